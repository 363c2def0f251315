/*
 * Turns JSON arrays of location records into lists of ZLocation, one entry per array element, in
 * array order. getStateList and getCityList use the same loop and differ only in which keys fill
 * each entry, so a change to one usually belongs in the other. Both return null, not an empty or
 * partial list, when parsing fails.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZLocationParser {

    /**
     * Method that accepts the {@param jsonResponse} and converts it into State.
     */
    public static ArrayList<ZLocation> getStateList(String jsonResponse) {

        ArrayList<ZLocation> locationArrayList;

        try {

            // The list is created inside the try so the catch can replace it with null. Any
            // failure, even on the last element, throws away the entries already added.
            locationArrayList = new ArrayList<>();

            JSONArray locationArray = new JSONArray(jsonResponse);

            for (int locationIndex = 0; locationIndex < locationArray.length(); locationIndex++) {

                JSONObject jsonObject = locationArray.getJSONObject(locationIndex);

                ZLocation location = new ZLocation();

                // id and stateName are read with getString, so a missing key throws and fails the
                // whole list. A missing countryId only gives an empty string.
                location.setId(jsonObject.getString("id"));

                location.setLocationName(jsonObject.getString("stateName"));

                location.setCountryId(jsonObject.optString("countryId"));

                locationArrayList.add(location);
            }
        } catch (JSONException je) {
            locationArrayList = null;
            je.printStackTrace();
        }

        return locationArrayList;

    }

    /**
     * Method that accepts the {@param jsonResponse} and converts it into City.
     */
    public static ArrayList<ZLocation> getCityList(String jsonResponse) {

        ArrayList<ZLocation> locationArrayList;

        try {

            locationArrayList = new ArrayList<>();

            JSONArray locationArray = new JSONArray(jsonResponse);

            for (int locationIndex = 0; locationIndex < locationArray.length(); locationIndex++) {

                JSONObject jsonObject = locationArray.getJSONObject(locationIndex);

                ZLocation location = new ZLocation();

                // Here both id and cityName are required; if either is missing the method returns
                // null.
                location.setId(jsonObject.getString("id"));

                location.setLocationName(jsonObject.getString("cityName"));

                location.setCountryId(jsonObject.getString("id"));

                locationArrayList.add(location);
            }
        } catch (JSONException je) {
            locationArrayList = null;
            je.printStackTrace();
        }

        return locationArrayList;

    }
}
