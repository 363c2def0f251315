/*
 * Turns a server JSON array of wrapper items into ZProvider objects. getProviderList parses the
 * text, unwraps each item's "provider" object and hands it to getProvider, which copies the
 * fields. Items without a "provider" object are left out. Text that cannot be parsed yields an
 * empty list rather than null.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZProviderParser {

    public static ZProvider getProvider(JSONObject providerJsonObject) {
        ZProvider provider = new ZProvider();
        // A missing id, company name, logo or contact number stays null because of the explicit
        // fallback, while a missing address becomes "" and a missing rating becomes NaN.
        provider.setProviderId(providerJsonObject.optString("id", null));
        provider.setProviderName(providerJsonObject.optString("companyName", null));
        provider.setProviderLogoUrl(providerJsonObject.optString("logoUrl", null));
        provider.setProviderMobileNumber(providerJsonObject.optString("primaryContactNumber", null));
        provider.setProviderRating(providerJsonObject.optDouble("avgStarRating"));
        provider.setProviderAddress(providerJsonObject.optString("address"));
        return provider;
    }

    public static ArrayList<ZProvider> getProviderList(String jsonResponse) {
        ArrayList<ZProvider> providerArrayList = new ArrayList<>();
        try {
            JSONArray providerJsonArray = new JSONArray(jsonResponse);
            for (int providerIndex = 0; providerIndex < providerJsonArray.length(); providerIndex++) {
                JSONObject providerJsonObject = providerJsonArray.optJSONObject(providerIndex).optJSONObject("provider");
                if (providerJsonObject != null) {
                    ZProvider provider = ZProviderParser.getProvider(providerJsonObject);
                    providerArrayList.add(provider);
                }
            }
        } catch (JSONException e) {

        }
        return providerArrayList;
    }
}
