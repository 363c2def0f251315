/*
 * Holds one service as its id, category id, name, image URL, brand id and a hasBrand flag. It is
 * Serializable, so default serialization also carries the fields of subclasses such as
 * ZVendorAcceptance. Strings start null and hasBrand starts false.
 */
package com.zalrabex.consumer.model;

public class ZService implements java.io.Serializable {

    private String serviceId;
    private String categoryId;
    private String serviceName;
    private boolean hasBrand;
    private String serviceImgUrl;
    private String serviceBrandId;

    public ZService() {
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Named isHasBrand because bean naming for a boolean is "is" plus the field name.
     */
    public boolean isHasBrand() {
        return hasBrand;
    }

    public void setHasBrand(boolean hasBrand) {
        this.hasBrand = hasBrand;
    }

    public String getServiceImgUrl() {
        return serviceImgUrl;
    }

    public void setServiceImgUrl(String serviceImgUrl) {
        this.serviceImgUrl = serviceImgUrl;
    }

    public String getServiceBrandId() {
        return serviceBrandId;
    }

    public void setServiceBrandId(String serviceBrandId) {
        this.serviceBrandId = serviceBrandId;
    }
}
