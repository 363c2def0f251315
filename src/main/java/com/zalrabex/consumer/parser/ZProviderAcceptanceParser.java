/*
 * Builds the request body for a provider's service list and reads the response.
 * getProviderAcceptance creates the request. getProviderName reads the response's providerObj into
 * a name, and getProviderServiceList reads providerServices into ZVendorAcceptance entries. The
 * two getProviderService* builders turn the entries back into the body that is sent, tagged with
 * the consumer id from ZApplication. They include only entries whose isUserSelected is true.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZVendorAcceptance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZProviderAcceptanceParser {
    /**
     * Method that accepts the {@param providerCode} and converts it into ProviderAcceptance..
     */
    public static JSONObject getProviderAcceptance(String providerCode) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The limit is fixed at 10 for every request; only the provider code changes.
            jsonObject.put("providerCode", providerCode);
            jsonObject.put("limit", 10);
        } catch (JSONException je) {
            jsonObject = null;
        }
        return jsonObject;

    }

    /**
     * Method that accepts the {@param jsonResponse} and converts it into ProviderName..
     */
    public static String getProviderName(String jsonResponse) {

        String providerName = "";

        try {

            // A malformed response and a missing providerObj object both end in the catch and give
            // an empty name. A providerObj without companyName also gives an empty string.
            JSONObject mainJsonObject = new JSONObject(jsonResponse);

            JSONObject providerJsonObject = mainJsonObject.getJSONObject("providerObj");

            providerName = providerJsonObject.optString("companyName");


        } catch (JSONException je) {

            providerName = "";
        }
        return providerName;
    }

    /**
     * Method that accepts the {@param jsonResponses} and converts it into ProviderServiceList..
     */
    public static ArrayList<ZVendorAcceptance> getProviderServiceList(String jsonResponses) {

        ArrayList<ZVendorAcceptance> providerServiceList = new ArrayList<>();

        // Unlike the name lookup, any failure here returns null and throws away the entries
        // already parsed. Each element needs a service object and a provider string.
        try {

            JSONObject mainJsonObject = new JSONObject(jsonResponses);

            JSONArray providerServiceArray = mainJsonObject.getJSONArray("providerServices");

            for (int serviceIndex = 0; serviceIndex < providerServiceArray.length(); serviceIndex++) {

                JSONObject serviceJsonObject = providerServiceArray.getJSONObject(serviceIndex);

                JSONObject service = serviceJsonObject.getJSONObject("service");
                ZVendorAcceptance vendorAcceptance = getVendorService(service);
                // The provider id comes from the outer element, not the service object, so it is
                // set after getVendorService builds the entry.
                vendorAcceptance.setProviderId(serviceJsonObject.getString("provider"));

                providerServiceList.add(vendorAcceptance);

            }


        } catch (JSONException je) {

            providerServiceList = null;
            je.printStackTrace();
        }

        return providerServiceList;
    }

    /**
     * Method that accepts the {@param serviceJsonObject} and converts it into VendorService..
     */
    private static ZVendorAcceptance getVendorService(JSONObject serviceJsonObject) {

        // Service fields use optString, so a service object missing label, id or categoryId still
        // gives an entry with empty strings.
        ZVendorAcceptance vendorAcceptance = new ZVendorAcceptance();
        vendorAcceptance.setServiceName(serviceJsonObject.optString("label"));
        vendorAcceptance.setServiceId(serviceJsonObject.optString("id"));
        vendorAcceptance.setCategoryId(serviceJsonObject.optString("categoryId"));
        return vendorAcceptance;
    }

    /**
     * Method that accepts the {@param providerServiceList} and converts it into ProviderServiceJsonObject..
     */
    public static JSONObject getProviderServiceJsonObject
            (List<ZVendorAcceptance> providerServiceList) {
        try {

            JSONObject jsonObject;

            String consumerId = ZApplication.getInstance().getConsumerId();

            // Returns as soon as it finds the first selected entry, wrapping only that object
            // under arrayOrObject. Later selected entries are ignored.
            for (ZVendorAcceptance vendorAcceptance : providerServiceList) {

                if (vendorAcceptance.isUserSelected()) {

                    jsonObject = new JSONObject();
                    jsonObject.put("provider", vendorAcceptance.getProviderId());
                    jsonObject.put("service", vendorAcceptance.getServiceId());
                    jsonObject.put("serviceLabel", vendorAcceptance.getServiceName());
                    jsonObject.put("consumerId", consumerId);
                    jsonObject.put("isPreferredProvider", true);

                    JSONObject mainJsonObject = new JSONObject();
                    mainJsonObject.put("arrayOrObject", jsonObject);

                    return mainJsonObject;

                }
            }

        } catch (JSONException je) {
        }


        // Null here means that no entry was selected or that a put failed.
        return null;
    }

    /**
     * Method that accepts the {@param providerServiceList} and converts it into ProviderServiceJsonArray..
     */
    public static JSONObject getProviderServiceJsonArray
            (List<ZVendorAcceptance> providerServiceList) {
        JSONObject mainJsonObject;
        try {

            JSONObject jsonObject;

            JSONArray providerJsonArray = new JSONArray();

            String consumerId = ZApplication.getInstance().getConsumerId();

            // Every selected entry is added in list order. With none selected, the result still
            // wraps an empty array under arrayOrObject.
            for (ZVendorAcceptance vendorAcceptance : providerServiceList) {

                if (vendorAcceptance.isUserSelected()) {

                    jsonObject = new JSONObject();
                    jsonObject.put("provider", vendorAcceptance.getProviderId());
                    jsonObject.put("service", vendorAcceptance.getServiceId());
                    jsonObject.put("serviceLabel", vendorAcceptance.getServiceName());
                    jsonObject.put("consumerId", consumerId);
                    jsonObject.put("isPreferredProvider", true);

                    providerJsonArray.put(jsonObject);
                }

            }
            mainJsonObject = new JSONObject();
            mainJsonObject.put("arrayOrObject", providerJsonArray);

        } catch (JSONException je) {
            mainJsonObject = null;
        }


        return mainJsonObject;
    }
}
