/*
 * Reads the user's country id and phone code from a response array. Also builds the JSON body for
 * creating a consumer account from the entered phone details, pin code and notification token.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZCountry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCountryParser {

    public static ZCountry getUserCountryDetails(String response) {
        ZCountry country = null;
        try {
            JSONArray jsonArray = new JSONArray(response);
            country = new ZCountry();
            // Each element overwrites the same ZCountry, so the last one wins. An empty array
            // returns a ZCountry with nothing set, while a missing "id" or "countryPhoneCode"
            // makes the result null.
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = jsonArray.getJSONObject(index);
                country.setId(object.getString("id"));
                country.setCountryPhoneCode(object.getString("countryPhoneCode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            country = null;
        }
        return country;
    }

    public static JSONObject getConsumerCreateJsonObject(String selectedCountrySymbol, String mobileNumber,
                                                         String pinCode, String consumerProviderCode, String gcmToken) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("notifToken", gcmToken);
            object.put("deviceOS", "android");
            object.put("pinCode", pinCode);
            object.put("countryCode", selectedCountrySymbol);
            object.put("phoneNumber", mobileNumber);
            // "providerCode" is sent only when a code was supplied; "deviceOS" is always
            // "android".
            if (null != consumerProviderCode) {
                object.put("providerCode", consumerProviderCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
