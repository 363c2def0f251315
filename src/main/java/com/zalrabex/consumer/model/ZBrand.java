/*
 * Holds one brand's id, label and logo text as plain mutable strings, each null until its setter
 * runs, with no checks or derived values.
 */
package com.zalrabex.consumer.model;

public class ZBrand {

    String id;
    String label;
    /**
     * A single String despite the plural name; this class never splits or parses it.
     */
    String logoUrls;

    public ZBrand () {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogoUrls() {
        return this.logoUrls;
    }

    public void setLogoUrls(String logoUrls) {
        this.logoUrls = logoUrls;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
