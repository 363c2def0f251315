package com.zalrabex.consumer.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZLoginParser {

    /**
     * Method that accepts the {@param jsonResponse} and converts it into ReinstalledApp.
     */
    public static boolean isReInstallApp(String jsonResponse) {
        // Unparseable text and a missing "reinstall" key both give false, so a false result can't
        // tell a failure from a real answer.
        try {

            JSONObject userJsonObject = new JSONObject(jsonResponse);

            return userJsonObject.optBoolean("reinstall");

        } catch (JSONException je) {

        }

        return false;
    }

    /**
     * Method that accepts the {@param jsonResponses} and converts it into ZoboLaunchedForPinJsonObject.
     */
    public static boolean isZoboLaunchedForPinJsonObject(String jsonResponses) {
        try {
            JSONObject zoboLaunchedJsonObject = new JSONObject(jsonResponses);
            if (zoboLaunchedJsonObject != null) {
                return zoboLaunchedJsonObject.optBoolean("launch");
            }
        } catch (JSONException e) {

        }

        return false;
    }

    /**
     * Method that accepts the {@param jsonResponse} and converts it into ZoboLaunchedForPinMessageJsonObject.
     */
    public static String getZoboLaunchedForPinMessageJsonObject(String jsonResponse) {
        // Returns null only when the text isn't a JSON object. A parsed object without "hint"
        // gives an empty string.
        try {
            JSONObject zoboLaunchedJsonObject = new JSONObject(jsonResponse);
            if (zoboLaunchedJsonObject != null) {
                return zoboLaunchedJsonObject.optString("hint");
            }
        } catch (JSONException e) {

        }

        return null;
    }

    /**
     * Method that accepts the {@param pinCode} and converts it into ZoboLaunchedForPinJsonObject.
     */
    public static JSONObject getZoboLaunchedForPinJsonObject(String pinCode) {

        // A null pinCode leaves the "pinCode" key out instead of failing, because put with a null
        // value removes the key.
        JSONObject zoboLaunchedForPinJsonObject;
        try {

            zoboLaunchedForPinJsonObject = new JSONObject();
            zoboLaunchedForPinJsonObject.put("pinCode", pinCode);
            return zoboLaunchedForPinJsonObject;
        } catch (JSONException e) {

        }

        return null;
    }

    /**
     * Method that accepts the {@param jsonResponse} and converts it into AppAvailable.
     */
    public static boolean isAppAvailable(String jsonResponse) {
        // False for unparseable text, for a missing "isActive" key, and for an explicit false.
        try {
            JSONObject appStatusJsonObject = new JSONObject(jsonResponse);
            if (appStatusJsonObject != null) {
                return appStatusJsonObject.optBoolean("isActive");
            }
        } catch (JSONException e) {

        }

        return false;
    }
}
