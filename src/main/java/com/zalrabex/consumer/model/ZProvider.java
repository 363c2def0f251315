/*
 * Holds one provider's details for display: id, name, logo and profile URLs, two phone numbers, a
 * rating, an address, about text and an array of photo strings. Each is a plain field with a
 * getter and setter, with nothing validated or derived. Being java.io.Serializable, a provider can
 * be written out inside a serialized ZOffer, which holds one.
 */
package com.zalrabex.consumer.model;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding or
 * removing a field stops earlier serialized providers from being read back.
 */
public class ZProvider implements java.io.Serializable {

    private String providerId;
    private String providerName;
    private String providerLogoUrl;
    private String providerProfileUrl;
    private String providerMobileNumber;
    /**
     * Kept as a separate field from providerMobileNumber; neither setter touches the other number.
     */
    private String secondProviderNumber;
    /**
     * A double that is 0.0 until set; no range is enforced here.
     */
    private double providerRating;
    private String providerAddress;
    private String aboutProvider;

    public String[] getProviderPhotos() {
        return providerPhotos;
    }

    public void setProviderPhotos(String[] providerPhotos) {
        this.providerPhotos = providerPhotos;
    }

    /**
     * Stored and returned by reference rather than copied, so edits to the returned array reach
     * this object.
     */
    private String[] providerPhotos;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderLogoUrl() {
        return providerLogoUrl;
    }

    public void setProviderLogoUrl(String providerLogoUrl) {
        this.providerLogoUrl = providerLogoUrl;
    }

    public String getProviderProfileUrl() {
        return providerProfileUrl;
    }

    public void setProviderProfileUrl(String providerProfileUrl) {
        this.providerProfileUrl = providerProfileUrl;
    }

    public String getProviderMobileNumber() {
        return providerMobileNumber;
    }

    public void setProviderMobileNumber(String providerMobileNumber) {
        this.providerMobileNumber = providerMobileNumber;
    }

    public String getSecondProviderNumber() {
        return secondProviderNumber;
    }

    public void setSecondProviderNumber(String secondProviderNumber) {
        this.secondProviderNumber = secondProviderNumber;
    }

    public double getProviderRating() {
        return providerRating;
    }

    public void setProviderRating(double providerRating) {
        this.providerRating = providerRating;
    }

    public String getProviderAddress() {
        return providerAddress;
    }

    public void setProviderAddress(String providerAddress) {
        this.providerAddress = providerAddress;
    }

    public String getAboutProvider() {
        return aboutProvider;
    }

    public void setAboutProvider(String aboutProvider) {
        this.aboutProvider = aboutProvider;
    }

}
