/*
 * Models a three-level tree of stations, each holding lines, each holding devices, with every
 * level implementing Parcelable. Each level's Parcel constructor reads fields in the same order
 * its writeToParcel writes them, and that order is the only thing matching the two sides. Only
 * scalar fields go through a Parcel: a station keeps its name and ID, a line its ID and name, and
 * a device every field except isBalance. After a Parcel round trip the subLines and subDevices
 * lists are therefore null, isOpen is false and isBalance is true, whatever they held before. The
 * toString methods nest, so printing a station also prints its lines and their devices.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Root of the tree; the only constructor shown takes a Parcel and is protected, so code outside
 * the package and its subclasses gets instances through CREATOR.
 */
public class DeviceBean implements Parcelable {

    private String stationName;
    private String stationID;
    /**
     * Not written to the Parcel, so a copy made through CREATOR starts with this list null.
     */
    private List<SubLinesBean> subLines;
    /**
     * Not written to the Parcel either, so every instance, including one read from a Parcel,
     * starts with this flag false until setIsOpen is called.
     */
    private boolean isOpen = false;

    /**
     * Must read the same fields in the same order that writeToParcel writes them: stationName,
     * then stationID.
     */
    protected DeviceBean(Parcel in) {
        stationName = in.readString();
        stationID = in.readString();
    }

    public String getStationName() {
        return stationName;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public List<SubLinesBean> getSubLines() {
        return subLines;
    }

    public void setSubLines(List<SubLinesBean> subLines) {
        this.subLines = subLines;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is the contract with the Parcel constructor; adding a field means adding it
        // at the same position on both sides.
        parcel.writeString(stationName);
        parcel.writeString(stationID);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework finds this public static final field by its name CREATOR and calls
     * it to rebuild instances and allocate arrays.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    /**
     * Middle level of the tree; only lineID and lineName survive a Parcel round trip.
     */
    public static class SubLinesBean implements Parcelable {

        private String lineID;
        private String lineName;
        /**
         * Not parcelled, so it is null on an instance read from a Parcel.
         */
        private List<SubDevicesBean> subDevices;

        /**
         * Reads lineID before lineName, matching the order used in writeToParcel.
         */
        protected SubLinesBean(Parcel in) {
            lineID = in.readString();
            lineName = in.readString();
        }

        public String getLineID() {
            return lineID;
        }

        public void setLineID(String lineID) {
            this.lineID = lineID;
        }

        public String getLineName() {
            return lineName;
        }

        public void setLineName(String lineName) {
            this.lineName = lineName;
        }

        public List<SubDevicesBean> getSubDevices() {
            return subDevices;
        }

        public void setSubDevices(List<SubDevicesBean> subDevices) {
            this.subDevices = subDevices;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Order must stay lineID, then lineName, to match the constructor.
            parcel.writeString(lineID);
            parcel.writeString(lineName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Printing subDevices invokes each device's own toString, so one call covers the whole
            // branch; a null list prints as "null".
            return "SubLinesBean{" +
                    "lineID='" + lineID + '\'' +
                    ", lineName='" + lineName + '\'' +
                    ", subDevices=" + subDevices +
                    '}';
        }

        public static final Creator<SubLinesBean> CREATOR = new Creator<SubLinesBean>() {
            @Override
            public SubLinesBean createFromParcel(Parcel in) {
                return new SubLinesBean(in);
            }

            @Override
            public SubLinesBean[] newArray(int size) {
                return new SubLinesBean[size];
            }
        };

        /**
         * Leaf level holding one device's location, identifiers, phase values ia, ib and ic, and
         * status strings; all of these are parcelled except isBalance.
         */
        public static class SubDevicesBean implements Parcelable {
            private double latitude;
            private String transIp;
            private String deviceCode;
            private String pole;
            private double longitude;
            private String workingState;
            private String stationName;
            private String lineName;
            private String updateDate;
            private String ia;
            private String ib;
            private String ic;
            /**
             * Starts true and is not parcelled, so a device read from a Parcel always reports true
             * here.
             */
            private Boolean isBalance = true;
            private long uploadTimestamp;
            private String hangStatus;

            /**
             * Fourteen reads in the exact order of writeToParcel, with the two doubles and the
             * long at positions one, five and ten; moving any read shifts every later value into
             * the wrong field.
             */
            public SubDevicesBean(Parcel in) {
                latitude = in.readDouble();
                transIp = in.readString();
                deviceCode = in.readString();
                pole = in.readString();
                longitude = in.readDouble();
                workingState = in.readString();
                stationName = in.readString();
                lineName = in.readString();
                updateDate = in.readString();
                // uploadTimestamp sits between updateDate and ia in the stream, matching its
                // position in writeToParcel.
                uploadTimestamp = in.readLong();
                ia = in.readString();
                ib = in.readString();
                ic = in.readString();
                hangStatus = in.readString();
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public String getTransIp() {
                return transIp;
            }

            public void setTransIp(String transIp) {
                this.transIp = transIp;
            }

            public String getDeviceCode() {
                return deviceCode;
            }

            public void setDeviceCode(String deviceCode) {
                this.deviceCode = deviceCode;
            }

            public String getPole() {
                return pole;
            }

            public void setPole(String pole) {
                this.pole = pole;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public String getWorkingState() {
                return workingState;
            }

            public void setWorkingState(String workingState) {
                this.workingState = workingState;
            }

            public void setStationName(String stationName) {
                this.stationName = stationName;
            }

            public void setLineName(String lineName) {
                this.lineName = lineName;
            }

            public String getStationName() {
                return stationName;
            }

            public String getLineName() {
                return lineName;
            }

            public void setUpdateDate(String updateDate) {
                this.updateDate = updateDate;
            }

            public void setIa(String ia) {
                this.ia = ia;
            }

            public void setIb(String ib) {
                this.ib = ib;
            }

            public void setIc(String ic) {
                this.ic = ic;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public String getIa() {
                return ia;
            }

            public String getIb() {
                return ib;
            }

            public String getIc() {
                return ic;
            }

            public long getUploadTimestamp() {
                return uploadTimestamp;
            }

            public void setUploadTimestamp(long uploadTimestamp) {
                this.uploadTimestamp = uploadTimestamp;
            }

            /**
             * Takes a primitive, so this setter cannot store null in the Boolean field.
             */
            public void setIsBalance(boolean balance) {
                isBalance = balance;
            }

            /**
             * Unboxes the field.
             */
            public boolean getBalance() {
                return isBalance;
            }

            public void setHangStatus(String status) {
                hangStatus = status;
            }

            public String getHangStatus() {
                return hangStatus;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                // Order must mirror the Parcel constructor exactly: latitude, transIp, deviceCode,
                // pole, longitude, workingState, stationName, lineName, updateDate,
                // uploadTimestamp, ia, ib, ic, hangStatus.
                parcel.writeDouble(latitude);
                parcel.writeString(transIp);
                parcel.writeString(deviceCode);
                parcel.writeString(pole);
                parcel.writeDouble(longitude);
                parcel.writeString(workingState);
                parcel.writeString(stationName);
                parcel.writeString(lineName);
                parcel.writeString(updateDate);
                parcel.writeLong(uploadTimestamp);
                parcel.writeString(ia);
                parcel.writeString(ib);
                parcel.writeString(ic);
                parcel.writeString(hangStatus);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public String toString() {
                return "SubDevicesBean{" +
                        "latitude=" + latitude +
                        ", transIp='" + transIp + '\'' +
                        ", deviceCode='" + deviceCode + '\'' +
                        ", pole='" + pole + '\'' +
                        ", longitude=" + longitude +
                        ", workingState='" + workingState + '\'' +
                        ", stationName='" + stationName + '\'' +
                        ", lineName='" + lineName + '\'' +
                        ", updateDate='" + updateDate + '\'' +
                        ", uploadTimestamp=" + uploadTimestamp +
                        ", ia='" + ia + '\'' +
                        ", ib='" + ib + '\'' +
                        ", ic='" + ic + '\'' +
                        ", hangStatus='" + hangStatus + '\'' +
                        ", isBalance=" + isBalance +
                        '}';
            }

            /**
             * Rebuilds devices through the public Parcel constructor.
             */
            public static final Creator<SubDevicesBean> CREATOR = new Creator<SubDevicesBean>() {
                @Override
                public SubDevicesBean createFromParcel(Parcel in) {
                    return new SubDevicesBean(in);
                }

                @Override
                public SubDevicesBean[] newArray(int size) {
                    return new SubDevicesBean[size];
                }
            };
        }
    }

    @Override
    public String toString() {
        // Nested output: subLines prints each line, and each line prints its devices.
        return "DeviceBean{" +
                "stationName='" + stationName + '\'' +
                ", stationID='" + stationID + '\'' +
                ", subLines=" + subLines +
                '}';
    }
}
