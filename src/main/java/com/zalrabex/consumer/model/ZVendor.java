/*
 * Holds one vendor's record as fourteen fields, filled through setters after the empty
 * constructor. They cover ids and codes, company name, email and postal address, primary and
 * secondary contact numbers, pin code, city, website and logo URLs, a timezone and a rating.
 * Strings start null, vendorPinCode starts at 0 and vendorRating at 0.0 until set.
 */
package com.zalrabex.consumer.model;

public class ZVendor {

    private String vendorId;
    private String companyName;
    private String vendorEmail;
    private String vendorAddress;
    private String primaryContactNumber;
    private String secondaryContactNumber;
    /**
     * An int, so it is 0 when unset and cannot keep leading zeros.
     */
    private int vendorPinCode;
    private String countryCode;
    private String vendorCity;
    private String websiteUrl;
    private String logoUrl;
    private String providerCode;
    /**
     * Kept as the string it is given; nothing here parses or checks it as a time zone id.
     */
    private String timezone;
    /**
     * A float, so fractional ratings such as 4.5 keep their fraction. No range is enforced here.
     */
    private float vendorRating;

    public ZVendor() {
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setVendorEmail(String vendorEmail) {
        this.vendorEmail = vendorEmail;
    }

    public void setVendorAddress(String vendorAddress) {
        this.vendorAddress = vendorAddress;
    }

    public void setPrimaryContactNumber(String primaryContactNumber) {
        this.primaryContactNumber = primaryContactNumber;
    }

    public void setSecondaryContactNumber(String secondaryContactNumber) {
        this.secondaryContactNumber = secondaryContactNumber;
    }

    public void setVendorPinCode(int vendorPinCode) {
        this.vendorPinCode = vendorPinCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setVendorCity(String vendorCity) {
        this.vendorCity = vendorCity;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVendorRating(float vendorRating) {
        this.vendorRating = vendorRating;
    }
}
