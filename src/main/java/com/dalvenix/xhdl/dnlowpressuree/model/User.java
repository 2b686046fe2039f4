/*
 * Mutable bean created empty and filled through setters, holding one stored login per instance.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

/**
 * One stored login: the name and, under UserPhone, the password.
 */
public class User {
    private String UserName;
    private String UserPhone;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        UserPhone = userPhone;
    }

    public User() {
    }
}
