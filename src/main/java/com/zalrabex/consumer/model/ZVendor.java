package com.zalrabex.consumer.model;

public class ZVendor {

    private String vendorId;
    private String companyName;
    private String vendorEmail;
    private String vendorAddress;
    private int primaryContactNumber;
    private int secondaryContactNumber;
    private int vendorPinCode;
    private String countryCode;
    private String vendorCity;
    private String websiteUrl;
    private String logoUrl;
    private String providerCode;
    private String timezone;
    private float vendorRating;

    public ZVendor() {
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getVendorEmail() {
        return vendorEmail;
    }

    public void setVendorEmail(String vendorEmail) {
        this.vendorEmail = vendorEmail;
    }

    public String getVendorAddress() {
        return vendorAddress;
    }

    public void setVendorAddress(String vendorAddress) {
        this.vendorAddress = vendorAddress;
    }

    public int getPrimaryContactNumber() {
        return primaryContactNumber;
    }

    public void setPrimaryContactNumber(int primaryContactNumber) {
        this.primaryContactNumber = primaryContactNumber;
    }

    public int getSecondaryContactNumber() {
        return secondaryContactNumber;
    }

    public void setSecondaryContactNumber(int secondaryContactNumber) {
        this.secondaryContactNumber = secondaryContactNumber;
    }

    public int getVendorPinCode() {
        return vendorPinCode;
    }

    public void setVendorPinCode(int vendorPinCode) {
        this.vendorPinCode = vendorPinCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getVendorCity() {
        return vendorCity;
    }

    public void setVendorCity(String vendorCity) {
        this.vendorCity = vendorCity;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public float getVendorRating() {
        return vendorRating;
    }

    public void setVendorRating(float vendorRating) {
        this.vendorRating = vendorRating;
    }
}
