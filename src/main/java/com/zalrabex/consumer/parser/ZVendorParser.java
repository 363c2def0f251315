/*
 * Handles vendor data. getVendorList turns a server array of {"provider": {...}} wrappers into
 * ZVendor objects, the two request builders name a provider and a service for the server, and
 * getProviderId reads the provider id back from a response.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.model.ZVendor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVendorParser {


    /**
     * Items without a "provider" object are skipped. Contact numbers are kept as text, so a missing
     * one becomes "". The pin code goes through optInt, so a missing or non-numeric value becomes
     * 0. A missing rating becomes NaN, which stays NaN after the float cast. Returns null on
     * malformed JSON.
     */
    public static List<ZVendor> getVendorList(String jsonResponse) {

        List<ZVendor> vendorList = null;
        try {
            // The list is created before parsing, but the catch replaces it with null, so callers
            // get either every parsed vendor or null.
            vendorList = new ArrayList<>();
            JSONArray vendorJsonArray = new JSONArray(jsonResponse);
            for (int vendorIndex = 0; vendorIndex < vendorJsonArray.length(); vendorIndex++) {
                // A new ZVendor is created for every item, but it is added only when the item
                // holds a "provider" object.
                ZVendor vendor = new ZVendor();
                JSONObject jsonObject = vendorJsonArray.optJSONObject(vendorIndex);
                JSONObject vendorJsonObject = jsonObject.optJSONObject("provider");
                if (null != vendorJsonObject) {

                    // Text fields fall back to "" when absent, so callers see empty strings rather
                    // than null.
                    vendor.setVendorId(vendorJsonObject.optString("id"));

                    vendor.setCompanyName(vendorJsonObject.optString("companyName"));
                    vendor.setVendorEmail(vendorJsonObject.optString("email"));
                    vendor.setVendorAddress(vendorJsonObject.optString("address"));
                    vendor.setPrimaryContactNumber(vendorJsonObject.optString("primaryContactNumber"));
                    vendor.setSecondaryContactNumber(vendorJsonObject.optString("secondaryContactNumber"));
                    vendor.setVendorPinCode(vendorJsonObject.optInt("pinCode"));
                    vendor.setCountryCode(vendorJsonObject.optString("countryCode"));
                    vendor.setVendorCity(vendorJsonObject.optString("city"));
                    vendor.setWebsiteUrl(vendorJsonObject.optString("websiteUrl"));
                    vendor.setLogoUrl(vendorJsonObject.optString("logoUrl"));
                    vendor.setProviderCode(vendorJsonObject.optString("providerCode"));
                    vendor.setTimezone(vendorJsonObject.optString("timezone"));

                    vendor.setVendorRating((float) vendorJsonObject.optDouble("avgStarRating"));


                    vendorList.add(vendor);
                }

            }
        } catch (JSONException je) {
            Log.e("ZVendorParser", "getVendorList: " + je.getMessage());
            vendorList = null;
        }
        return vendorList;
    }

    public static JSONObject getVendorJsonObject(String providerId, String serviceId) {
        JSONObject jsonRequestObject = null;
        try {
            jsonRequestObject = new JSONObject();
            // putOpt omits a null id, so two null ids give {} and ("p1", null) gives
            // {"provider":"p1"}.
            jsonRequestObject.putOpt("provider", providerId);
            jsonRequestObject.putOpt("service", serviceId);

        } catch (JSONException je) {
            Log.e("ZServiceParser", "" + je.getMessage());
            jsonRequestObject = null;
        }
        return jsonRequestObject;

    }

    public static JSONObject getProviderJsonObject(String providerId, String serviceId, boolean isPreferredProvider) {
        JSONObject jsonRequestObject = null;
        try {
            jsonRequestObject = new JSONObject();
            jsonRequestObject.putOpt("provider", providerId);
            jsonRequestObject.putOpt("service", serviceId);
            // The boolean is boxed and can never be null, so isPreferredProvider is always
            // written, unlike the two ids.
            jsonRequestObject.putOpt("isPreferredProvider", isPreferredProvider);

        } catch (JSONException je) {
            Log.e("ZServiceParser", "" + je.getMessage());
            jsonRequestObject = null;
        }
        return jsonRequestObject;

    }

    public static String getProviderId(String jsonResponse) {
        String providerId = null;
        try {
            // Returns "" when "provider" is absent and null when the text is not a JSON object.
            JSONObject jsonObject = new JSONObject(jsonResponse);
            providerId = jsonObject.optString("provider");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return providerId;
    }
}
