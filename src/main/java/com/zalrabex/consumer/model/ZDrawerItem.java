/*
 * A mutable pair of title and mobile number. ZDrawerFragment rewrites both on row 0 when the saved
 * profile changes, then asks the adapter to redraw that row.
 */
package com.zalrabex.consumer.model;

/**
 * One navigation drawer row. A non-null mobileNumber marks the profile row.
 */
public class ZDrawerItem {

    private String title;
    private String mobileNumber;

    public ZDrawerItem(String title, String mobileNumber) {
        this.title = title;
        this.mobileNumber = mobileNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
