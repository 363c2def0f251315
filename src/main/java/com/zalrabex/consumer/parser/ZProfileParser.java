package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZProfileParser {
    /**
     * Method that accepts the {@param jsonResponse} and converts it into Profile.
     */
    public static ZProfile getUserProfileData(String jsonResponse) {

        // Returns null when the text isn't a JSON object. Missing fields become empty strings, and
        // a missing pin code becomes 0.
        ZProfile profile;

        try {

            profile = new ZProfile();

            JSONObject mainJsonObject = new JSONObject(jsonResponse);

            profile.setUserName(mainJsonObject.optString("fullName"));

            profile.setAddress(mainJsonObject.optString("address"));

            profile.setState(mainJsonObject.optString("state"));

            profile.setCity(mainJsonObject.optString("city"));

            // Read as an int, so a pin code sent as text such as "012345" is stored as 12345.
            profile.setPinCode(mainJsonObject.optInt("pinCode"));


        } catch (JSONException je) {

            profile = null;

            je.printStackTrace();
        }

        return profile;
    }

    /**
     * Method that accepts the {@param profile} and converts it into UserProfileJSONObject.
     */
    public static JSONObject userProfileJsonObject(ZProfile profile) {
        // Writes the same five keys that getUserProfileData reads. A null string field omits its
        // key. profile must not be null.
        JSONObject userProfileJsonObject;
        try {
            userProfileJsonObject = new JSONObject();
            userProfileJsonObject.put("address", profile.getAddress());
            userProfileJsonObject.put("pinCode", profile.getPinCode());
            userProfileJsonObject.put("city", profile.getCity());
            userProfileJsonObject.put("state", profile.getState());
            userProfileJsonObject.put("fullName", profile.getUserName());
        } catch (JSONException je) {
            userProfileJsonObject = null;
            je.printStackTrace();
        }
        return userProfileJsonObject;

    }
}
