/*
 * Carries one offer as shown and booked in the app: its ids, title, description, image and
 * highlight arrays, start and end dates, booking count, booked and preferred flags, a list of
 * ZPackage entries and the linked ZProvider and ZService. All members are fields with getters and
 * setters, none computed from the others. The class implements java.io.Serializable, and
 * serializing an offer also serializes every object its fields reference, so those must be
 * serializable too.
 */
package com.zalrabex.consumer.model;

import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding or
 * removing a field stops earlier serialized offers from being read back.
 */
public class ZOffer implements java.io.Serializable {
    private String offerId = null;
    private String providerImgURL = null;
    private String offerTitle = null;
    private String offerServiceId = null;
    private String description = null;
    /**
     * ticketId and offerTicketId are separate fields with separate setters; nothing here copies
     * one into the other.
     */
    private String ticketId = null;
    private String offerTicketId = null;
    private String consumerServiceId = null;
    private String brandServiceId = null;
    /**
     * Null until setPackageArrayList runs; the getter returns the stored list itself, so changes
     * made through it alter this offer.
     */
    private ArrayList<ZPackage> packageArrayList;

    public ZProvider getProvider() {
        return provider;
    }

    public void setProvider(ZProvider provider) {
        this.provider = provider;
    }

    private ZProvider provider;
    /**
     * Arrays are stored and returned by reference, so a caller editing an array returned by a
     * getter changes this offer too.
     */
    private String[] offerImgURLs = null;
    private String[] highlights = null;
    /**
     * Starts at 0 and changes only through setOfferBookingCount; no method here increments it.
     */
    private int offerBookingCount = 0;
    /**
     * Dates default to 0 when not set, and effectiveUTCEndDate is held apart from offerEndDate
     * rather than derived from it.
     */
    private long offerStartDate = 0;
    private long offerEndDate = 0;
    private long effectiveUTCEndDate = 0;
    private boolean isServiceBooked = false;
    private boolean isPreferredProvider = false;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public ZService getService() {
        return service;
    }

    public void setService(ZService service) {
        this.service = service;
    }

    private ZService service;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getOfferTicketId() {
        return offerTicketId;
    }

    public void setOfferTicketId(String offerTicketId) {
        this.offerTicketId = offerTicketId;
    }


    public String getConsumerServiceId() {
        return consumerServiceId;
    }

    public void setConsumerServiceId(String consumerServiceId) {
        this.consumerServiceId = consumerServiceId;
    }

    public String getBrandServiceId() {
        return brandServiceId;
    }

    public void setBrandServiceId(String brandServiceId) {
        this.brandServiceId = brandServiceId;
    }

    public String getOfferId() {
        return this.offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String[] getOfferImgURLs() {
        return this.offerImgURLs;
    }

    public void setOfferImgURLs(String[] offerImgURLs) {
        this.offerImgURLs = offerImgURLs;
    }

    public String getProviderImgURL() {
        return this.providerImgURL;
    }

    public void setProviderImgURL(String providerImgURL) {
        this.providerImgURL = providerImgURL;
    }

    public String getOfferTitle() {
        return this.offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getOfferServiceId() {
        return this.offerServiceId;
    }

    public void setOfferServiceId(String offerServiceId) {
        this.offerServiceId = offerServiceId;
    }

    public String[] getHighlights() {
        return this.highlights;
    }

    public void setHighlights(String[] highlights) {
        this.highlights = highlights;
    }

    public int getOfferBookingCount() {
        return this.offerBookingCount;
    }

    public void setOfferBookingCount(int offerBookingCount) {
        this.offerBookingCount = offerBookingCount;
    }

    public long getOfferStartDate() {
        return this.offerStartDate;
    }

    public void setOfferStartDate(long offerStartDate) {
        this.offerStartDate = offerStartDate;
    }

    public long getOfferEndDate() {
        return this.offerEndDate;
    }

    public void setOfferEndDate(long offerEndDate) {
        this.offerEndDate = offerEndDate;
    }

    public long getEffectiveUTCEndDate() {
        return effectiveUTCEndDate;
    }

    public void setEffectiveUTCEndDate(long effectiveUTCEndDate) {
        this.effectiveUTCEndDate = effectiveUTCEndDate;
    }

    public boolean isServiceBooked() {
        return isServiceBooked;
    }

    public void setIsServiceBooked(boolean isServiceBooked) {
        this.isServiceBooked = isServiceBooked;
    }

    public boolean isPreferredProvider() {
        return isPreferredProvider;
    }

    public void setIsPreferredProvider(boolean isPreferredProvider) {
        this.isPreferredProvider = isPreferredProvider;
    }

    public ArrayList<ZPackage> getPackageArrayList() {
        return packageArrayList;
    }

    public void setPackageArrayList(ArrayList<ZPackage>  packageArrayList) {
        this.packageArrayList = packageArrayList;
    }
}
