/*
 * Adds a provider id and a userSelected flag to the ZService fields. As a ZService subclass it is
 * Serializable as well, and userSelected starts false.
 */
package com.zalrabex.consumer.model;

public class ZVendorAcceptance extends ZService {

    private String providerId;
    private boolean userSelected;

    public ZVendorAcceptance() {
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }
}
