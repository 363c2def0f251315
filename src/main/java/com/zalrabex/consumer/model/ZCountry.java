/*
 * Holds a country as three strings, an id, a phone code and a short code. They are set one by one
 * after the empty constructor, and each getter returns null until its setter has run.
 */
package com.zalrabex.consumer.model;

public class ZCountry {

    private String id;
    private String countryPhoneCode;
    private String countryShortCode;

    public ZCountry() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCountryShortCode() {
        return countryShortCode;
    }

    public void setCountryShortCode(String countryShortCode) {
        this.countryShortCode = countryShortCode;
    }
}
