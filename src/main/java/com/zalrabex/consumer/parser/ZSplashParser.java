/*
 * Reads single pin values from a splash response, with each method parsing the text on its own.
 */
package com.zalrabex.consumer.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSplashParser {

    public static String getCountryPin(String jsonResponse) {
        try {
            JSONObject countryPinJsonObject = new JSONObject(jsonResponse);
            if (countryPinJsonObject != null) {
                // Returns "" when the key is absent and null when the text is not a JSON object;
                // getCityPin behaves the same way for "cityPin".
                return countryPinJsonObject.optString("countryPin");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }

    public static String getCityPin(String jsonResponse) {
        try {
            JSONObject cityPinJsonObject = new JSONObject(jsonResponse);
            if (cityPinJsonObject != null) {
                return cityPinJsonObject.optString("cityPin");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }
}
