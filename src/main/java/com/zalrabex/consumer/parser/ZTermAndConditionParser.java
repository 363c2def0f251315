/*
 * Builds the request body that records acceptance of a terms version, pairing it with the device
 * id and local IP address supplied by ZApplication.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.components.ZApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTermAndConditionParser {

    public static JSONObject getTermAndConditionJsonObject(String termsVersion) {
        JSONObject termAndConditionJsonObject = null;
        try {
            termAndConditionJsonObject = new JSONObject();
            // JSONObject.put with a null value stores nothing, so a null id, address or version is
            // simply absent from the body.
            termAndConditionJsonObject.put("deviceId", ZApplication.getInstance().getAndroidId());
            termAndConditionJsonObject.put("ipAddress", ZApplication.getInstance().getLocalIpAddress());
            termAndConditionJsonObject.put("termsVersion", termsVersion);
        } catch (JSONException je) {
            je.printStackTrace();
            termAndConditionJsonObject = null;
        }
        return termAndConditionJsonObject;
    }
}
