/*
 * Holds one slider entry as an id, a URL and an order number. The id and URL can be read back, but
 * order can only be set.
 */
package com.zalrabex.consumer.model;

public class ZSlider {

    private String id;
    private String sliderURL;
    private int order;

    public ZSlider() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSliderURL() {
        return sliderURL;
    }

    public void setSliderURL(String sliderURL) {
        this.sliderURL = sliderURL;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
