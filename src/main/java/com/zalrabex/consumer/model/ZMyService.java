/*
 * Extends ZService with one consumer's own record of a service: ids tying it to a consumer
 * service, ticket, offer and brand, issue and description text, start and end dates, the chosen
 * ZProvider and two flags. Every member is a plain field with a getter and setter, and no method
 * derives one value from another.
 */
package com.zalrabex.consumer.model;

public class ZMyService extends ZService {
    private String consumerServiceId;
    /**
     * Starts null and stays so until setTicketId runs; setting it leaves hasTicket untouched, so
     * callers must keep the two in step themselves.
     */
    private String ticketId = null;
    private String offerId;
    private String serviceBrandId;
    private String serviceIssue;
    private String serviceDescription;
    private boolean hasTicket = false;
    /**
     * Read through hasPreferredProvider() rather than an is- or get- getter, so tools that find
     * properties by getter name may not see it.
     */
    private boolean hasPreferredProvider = false;
    /**
     * Both dates are 0 until set, and nothing here checks that the end date comes after the start
     * date.
     */
    private long serviceStartDate;
    private long serviceEndDate;

    private ZProvider provider;

    public ZProvider getProvider() {
        return provider;
    }

    public void setProvider(ZProvider provider) {
        this.provider = provider;
    }

    public String getConsumerServiceId() {
        return consumerServiceId;
    }

    public void setConsumerServiceId(String consumerServiceId) {
        this.consumerServiceId = consumerServiceId;
    }

    public String getServiceBrandId() {
        return this.serviceBrandId;
    }

    public void setServiceBrandId(String serviceBrandId) {
        this.serviceBrandId = serviceBrandId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTicketId() {
        return this.ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getServiceIssue() {
        return this.serviceIssue;
    }

    public void setServiceIssue(String serviceIssue) {
        this.serviceIssue = serviceIssue;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public boolean isHasTicket() {
        return hasTicket;
    }

    public void setHasTicket(boolean hasTicket) {
        this.hasTicket = hasTicket;
    }

    public boolean hasPreferredProvider() {
        return hasPreferredProvider;
    }

    public void setHasPreferredProvider(boolean hasPreferredProvider) {
        this.hasPreferredProvider = hasPreferredProvider;
    }

    public long getServiceStartDate() {
        return serviceStartDate;
    }

    public void setServiceStartDate(long serviceStartDate) {
        this.serviceStartDate = serviceStartDate;
    }

    public long getServiceEndDate() {
        return serviceEndDate;
    }

    public void setServiceEndDate(long serviceEndDate) {
        this.serviceEndDate = serviceEndDate;
    }
}
