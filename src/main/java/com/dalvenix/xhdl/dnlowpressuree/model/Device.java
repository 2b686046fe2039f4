/*
 * Mutable data holder for one device record. It has string fields for code, pole, working
 * condition, point description, status and rate, two double coordinates and an int install type,
 * each with a getter and a setter. Three constructors fill growing subsets of these fields.
 * Whatever a constructor leaves out stays null for strings and 0 for numbers until a setter
 * assigns it.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

public class Device {
    private String DevCode;
    private String DevPole;
    private double Longitude;
    private double Latitude;
    private String WorkingCondition;
    private String DevicePointdescription;
    /**
     * Only the nine-argument constructor or setInstallType assigns this; after the other
     * constructors it reads 0.
     */
    private int InstallType;
    private String DeviceStatus;
    private String RealRate;

    public String getDevCode() {
        return DevCode;
    }

    public void setDevCode(String devCode) {
        DevCode = devCode;
    }

    public String getDevPole() {
        return DevPole;
    }

    public void setDevPole(String devPole) {
        DevPole = devPole;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getWorkingCondition() {
        return WorkingCondition;
    }

    public void setWorkingCondition(String workingCondition) {
        WorkingCondition = workingCondition;
    }

    public int getInstallType() {
        return InstallType;
    }

    public void setInstallType(int installType) {
        InstallType = installType;
    }

    public String getDeviceStatus() {
        return DeviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        DeviceStatus = deviceStatus;
    }

    public String getRealRate() {
        return RealRate;
    }

    public void setRealRate(String realRate) {
        RealRate = realRate;
    }

    public String getDevicePointdescription() {
        return DevicePointdescription;
    }

    public void setDevicePointdescription(String devicePointdescription) {
        DevicePointdescription = devicePointdescription;
    }

    /**
     * Leaves DevicePointdescription, DeviceStatus and RealRate null and InstallType 0.
     */
    public Device(String devCode, String devPole, double longitude, double latitude, String workingCondition) {
        DevCode = devCode;
        DevPole = devPole;
        Longitude = longitude;
        Latitude = latitude;
        WorkingCondition = workingCondition;
    }

    /**
     * Same as the five-argument form plus the point description; status, rate and install type
     * stay unset.
     */
    public Device(String devCode, String devPole, double longitude, double latitude, String workingCondition, String devicePointdescription) {
        DevCode = devCode;
        DevPole = devPole;
        Longitude = longitude;
        Latitude = latitude;
        WorkingCondition = workingCondition;
        DevicePointdescription = devicePointdescription;
    }

    /**
     * Unlike the two shorter constructors, latitude comes before longitude here, so the coordinate
     * arguments must be reordered when switching forms; e.g. (code, pole, 30.5, 120.1, ...) stores
     * Latitude 30.5 and Longitude 120.1.
     */
    public Device(String devCode, String devPole, double latitude, double longitude, String workingCondition, String devicePointdescription, int installType, String deviceStatus, String realRate) {
        DevCode = devCode;
        DevPole = devPole;
        Latitude = latitude;
        Longitude = longitude;
        WorkingCondition = workingCondition;
        DevicePointdescription = devicePointdescription;
        InstallType = installType;
        DeviceStatus = deviceStatus;
        RealRate = realRate;
    }

    /**
     * Every field starts null or 0 and is filled only through the setters.
     */
    public Device() {
    }
}
