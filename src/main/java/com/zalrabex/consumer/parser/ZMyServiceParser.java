/*
 * Converts a JSON array of a consumer's registered services into ZMyService entries by reading
 * each element through getMyService. That method passes any nested provider object to
 * ZProviderParser.getProvider. Every field is read with opt* calls, so an absent key gives an
 * empty string, false or zero instead of an error.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZMyService;
import com.zalrabex.consumer.model.ZProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZMyServiceParser {

    /**
     * Method that accepts the {@param jsonResponses} and converts it into MyServiceArrayList.
     */
    public static ArrayList<ZMyService> getMyServiceArrayList(String jsonResponses) {

        ArrayList<ZMyService> myServicesArrayList = new ArrayList<>();

        // On a JSONException the list built so far is returned. Input that is not a valid array
        // gives an empty list, and a non-object element stops the loop but keeps the earlier
        // entries.
        try {
            JSONArray myServiceJsonArray = new JSONArray(jsonResponses);

            for (int myServiceIndex = 0; myServiceIndex < myServiceJsonArray.length(); myServiceIndex++) {

                JSONObject myServiceJsonObject = myServiceJsonArray.getJSONObject(myServiceIndex);

                ZMyService myService = getMyService(myServiceJsonObject);

                myServicesArrayList.add(myService);
            }

        } catch (JSONException je) {

        }

        return myServicesArrayList;
    }


    /**
     * Method that accepts the {@param myServiceJsonObject} and converts it into MyService.
     */
    private static ZMyService getMyService(JSONObject myServiceJsonObject) {
        ZMyService myService = new ZMyService();

        myService.setConsumerServiceId(myServiceJsonObject.optString("id"));

        // The service fields stay unset when the nested service value is absent or is not an
        // object.
        JSONObject serviceJsonObject = myServiceJsonObject.optJSONObject("service");

        if (serviceJsonObject != null) {
            myService.setServiceId(serviceJsonObject.optString("id"));
            myService.setServiceName(serviceJsonObject.optString("label"));
            myService.setCategoryId(serviceJsonObject.optString("categoryId"));
            myService.setHasBrand(serviceJsonObject.optBoolean("hasBrand"));
            myService.setServiceImgUrl(serviceJsonObject.optString("iconUrls"));
        }

        // The brand id is set only when a brand object is present; otherwise it keeps the model's
        // default.
        if (myServiceJsonObject.optJSONObject("brand") != null) {
            myService.setServiceBrandId(myServiceJsonObject.optJSONObject("brand").optString("id"));
        }

        if (myServiceJsonObject.optJSONObject("provider") != null) {
            JSONObject providerJsonObject = myServiceJsonObject.optJSONObject("provider");
            ZProvider provider = ZProviderParser.getProvider(providerJsonObject);
            myService.setProvider(provider);
        }

        myService.setOfferId(myServiceJsonObject.optString("offerId"));
        myService.setHasPreferredProvider(myServiceJsonObject.optBoolean("isPreferredProvider"));

        // A literal "null" text is treated as no ticket and leaves the ticket id unset. An absent
        // key gives an empty string, and that empty string is stored.
        String bookedTicket = myServiceJsonObject.optString("bookedTicket");
        if (bookedTicket != null && !bookedTicket.equals("null")) {
            myService.setTicketId(bookedTicket);
        }

        myService.setServiceIssue(myServiceJsonObject.optString("serviceIssue"));
        myService.setServiceDescription(myServiceJsonObject.optString("description"));
        myService.setHasTicket(myServiceJsonObject.optBoolean("tickect"));
        // Start and end times are read as longs and default to 0 when missing.
        myService.setServiceStartDate(myServiceJsonObject.optLong("utcStartTime"));
        myService.setServiceEndDate(myServiceJsonObject.optLong("utcEndTime"));
        return myService;
    }
}
