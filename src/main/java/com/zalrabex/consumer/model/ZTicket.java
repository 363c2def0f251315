/*
 * Carries a booking's ids, description, start time, time text and image URL between screens as a
 * Parcelable, while the provider object stays local. writeToParcel and the Parcel constructor walk
 * the same nine values in the same order: eight strings and one long at the sixth place. A Parcel
 * stores no field names, so any field added, removed or moved in one method must be matched in the
 * other, or values land in the wrong fields.
 */
package com.zalrabex.consumer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service booking. It travels between screens as the "TicketParceLable" extra. The provider is
 * set only by the server parse and is not parcelled.
 */
public class ZTicket implements Parcelable {

    private String ticketId;
    private String serviceId;
    private String providerId;
    private String serviceBrandId;
    private String description;
    private long utcStartTime;
    private String time;
    private String serviceImgUrl;
    private String offerId;
    /**
     * Never written to the Parcel, so a ticket rebuilt from one always has a null provider.
     */
    private ZProvider provider;

    public ZTicket() {
    }

    /**
     * ticketId and provider are left null until setTicketId and setProvider are called.
     */
    public ZTicket(String serviceId, String providerId, String serviceBrandId, String description,
                   long utcStartTime, String time, String serviceImgUrl, String offerId) {
        this.serviceId = serviceId;
        this.providerId = providerId;
        this.serviceBrandId = serviceBrandId;
        this.description = description;
        this.utcStartTime = utcStartTime;
        this.time = time;
        this.serviceImgUrl = serviceImgUrl;
        this.offerId = offerId;
    }

    /**
     * Must mirror writeToParcel exactly. For example, moving readLong one place earlier would read
     * description's bytes as the start time and misalign everything after it.
     */
    protected ZTicket(Parcel in) {
        ticketId = in.readString();
        serviceId = in.readString();
        providerId = in.readString();
        serviceBrandId = in.readString();
        description = in.readString();
        utcStartTime = in.readLong();
        time = in.readString();
        serviceImgUrl = in.readString();
        offerId = in.readString();
    }

    /**
     * Android finds this public static CREATOR by name when unparcelling. getParcelableExtra on
     * the receiving screen returns a ticket built by createFromParcel.
     */
    public static final Creator<ZTicket> CREATOR = new Creator<ZTicket>() {
        @Override
        public ZTicket createFromParcel(Parcel in) {
            return new ZTicket(in);
        }

        @Override
        public ZTicket[] newArray(int size) {
            // Gives the platform a typed array for parcelled arrays; its entries stay null until
            // filled.
            return new ZTicket[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * flags is not consulted. The values are written in declaration order, and provider is
     * skipped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticketId);
        dest.writeString(serviceId);
        dest.writeString(providerId);
        dest.writeString(serviceBrandId);
        dest.writeString(description);
        dest.writeLong(utcStartTime);
        dest.writeString(time);
        dest.writeString(serviceImgUrl);
        dest.writeString(offerId);
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getServiceBrandId() {
        return serviceBrandId;
    }

    public void setServiceBrandId(String serviceBrandId) {
        this.serviceBrandId = serviceBrandId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getUtcStartTime() {
        return utcStartTime;
    }

    public void setUtcStartTime(long utcStartTime) {
        this.utcStartTime = utcStartTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getServiceImgUrl() {
        return serviceImgUrl;
    }

    public void setServiceImgUrl(String serviceImgUrl) {
        this.serviceImgUrl = serviceImgUrl;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public ZProvider getProvider() {
        return provider;
    }

    public void setProvider(ZProvider provider) {
        this.provider = provider;
    }
}
