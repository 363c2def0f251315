/*
 * Holds a user's profile as name, address, state, city and pin code, filled through setters after
 * the empty constructor.
 */
package com.zalrabex.consumer.model;

public class ZProfile {

    private String userName;
    private String address;
    private String state;
    private String city;
    /**
     * Stored as an int, so it is 0 until set and cannot hold leading zeros or non-digit
     * characters.
     */
    private int pinCode;

    public ZProfile() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPinCode() {
        return pinCode;
    }

    public void setPinCode(int pinCode) {
        this.pinCode = pinCode;
    }
}
