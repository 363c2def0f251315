/*
 * Holds one location as an id, a location name and a country id. All three start null, and the
 * country id can be set but not read through this class.
 */
package com.zalrabex.consumer.model;

public class ZLocation {

    private String id;
    private String locationName;
    private String countryId;

    public ZLocation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
