package com.zalrabex.consumer.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZOTPParser {
    /**
     * Method that accepts the {@param phoneNumber} and converts it into PhoneNumberJSONObject.
     */
    public static JSONObject phoneNumberJSONObject(String phoneNumber) {
        // Returns null only if put throws. A null phoneNumber leaves the key out rather than
        // failing.
        JSONObject phoneNumberJsonObject;
        try {
            phoneNumberJsonObject = new JSONObject();
            phoneNumberJsonObject.put("phoneNumber", phoneNumber);
        } catch (JSONException je) {
            phoneNumberJsonObject = null;
            je.printStackTrace();
        }
        return phoneNumberJsonObject;
    }

    /**
     * Method that accepts the {@param oneTimePassword} and converts it into OneTimePasswordJSONObject.
     */
    public static JSONObject oneTimePasswordJSONObject(String oneTimePassword) {
        // Same rules as the phone number body. A null oneTimePassword omits "otp".
        JSONObject oneTimePasswordJsonObject;
        try {
            oneTimePasswordJsonObject = new JSONObject();
            oneTimePasswordJsonObject.put("otp", oneTimePassword);
        } catch (JSONException je) {
            oneTimePasswordJsonObject = null;
            je.printStackTrace();
        }
        return oneTimePasswordJsonObject;

    }

    /**
     * Method that accepts the {@param phoneNumber}, {@param oneTimePassword} and converts it into OneTimePasswordJSONObject.
     */
    public static JSONObject oneTimePasswordJSONObject(String phoneNumber, String oneTimePassword) {
        // Both keys go into one request body. Either null argument just omits its own key.
        JSONObject oneTimePasswordJsonObject;
        try {
            oneTimePasswordJsonObject = new JSONObject();
            oneTimePasswordJsonObject.put("phoneNumber", phoneNumber);
            oneTimePasswordJsonObject.put("otp", oneTimePassword);
        } catch (JSONException je) {
            oneTimePasswordJsonObject = null;
            je.printStackTrace();
        }
        return oneTimePasswordJsonObject;

    }


}
