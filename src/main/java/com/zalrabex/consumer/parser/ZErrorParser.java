/*
 * Extracts fields from error response bodies. Each getter returns null, 0 or an empty string
 * instead of throwing when the body or key is missing.
 */
package com.zalrabex.consumer.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ZErrorParser {

    /**
     * Returns the nested "error" object, or null when it is absent or the text is not a JSON
     * object.
     */
    public static JSONObject getErrorJsonObject(String error) {
        JSONObject jsonObject = null;
        try {
            JSONObject object = new JSONObject(error);
            jsonObject = object.optJSONObject("error");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static int getHttpStatusCode(String error) {
        int status = 0;
        try {
            JSONObject object = new JSONObject(error);
            status = object.optInt("httpStatusCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    public static String getHttpErrorMessage(String error) {
        String message = null;
        try {
            JSONObject jsonObject = new JSONObject(error);
            message = jsonObject.optString("httpStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Takes an already parsed object, such as the one from getErrorJsonObject, and returns null
     * when it has no "hint".
     */
    public static String getResponseHint(JSONObject jsonObject) {
        String errorTag = null;
        try {
            errorTag = jsonObject.getString("hint");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorTag;
    }

}
