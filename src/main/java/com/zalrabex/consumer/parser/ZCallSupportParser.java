/*
 * Pulls "phoneNumber" from a JSON object response; an absent key gives an empty string and a
 * malformed body gives null.
 */
package com.zalrabex.consumer.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCallSupportParser {
    public static String getCallSupportMobileNumber(String response) {
        String phoneNumber = null;
        try {
            JSONObject object = new JSONObject(response);
            phoneNumber = object.optString("phoneNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }
}
