/*
 * Holds a package's title, description, original price and offer price. It is Serializable, and
 * all four fields are Strings or ints, so default Java serialization writes the whole object.
 */
package com.zalrabex.consumer.model;

public class ZPackage implements java.io.Serializable {

    private String packageTitle;
    private String packageDescription;
    private int packageOriginalPrice;
    /**
     * Both prices are whole ints with no unit recorded here. Nothing checks that the offer price
     * is lower than the original price.
     */
    private int packageOfferPrice;

    public ZPackage() {
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }

    public int getPackageOriginalPrice() {
        return packageOriginalPrice;
    }

    public void setPackageOriginalPrice(int packageOriginalPrice) {
        this.packageOriginalPrice = packageOriginalPrice;
    }

    public int getPackageOfferPrice() {
        return packageOfferPrice;
    }

    public void setPackageOfferPrice(int packageOfferPrice) {
        this.packageOfferPrice = packageOfferPrice;
    }
}
