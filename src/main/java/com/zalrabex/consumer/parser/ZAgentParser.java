/*
 * Reads agent assignment details from JSON response strings. isAgentAssigned returns the
 * "isAssigned" flag. It falls back to false, after logging, when the body is malformed or the key
 * is missing or not a boolean.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.model.ZAgentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAgentParser {

    public static boolean isAgentAssigned(String response) {
        boolean isAssigned = false;
        try {
            JSONObject object = new JSONObject(response);
            isAssigned = object.getBoolean("isAssigned");
        } catch (JSONException e) {
            Log.e("ZAgentParser", "" + e.getMessage());
        }
        return isAssigned;
    }

    public static ZAgentInfo getAgentInfo(String response) {
        ZAgentInfo agentInfo = null;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject providerUserObj = object.optJSONObject("providerUser");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return agentInfo;
    }
}
