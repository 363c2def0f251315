/*
 * Converts tickets to and from JSON. getTicketJsonObject builds a booking request from a ZTicket
 * plus the consumer id held in ZApplication, getIdJSONObject wraps a bare ticket id, and getTicket
 * reads a server ticket back, including its nested offer and, when shown, the assigned agent. JSON
 * errors are logged and make the result null.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZProvider;
import com.zalrabex.consumer.model.ZTicket;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTicketParser {

    public static JSONObject getTicketJsonObject(ZTicket ticket) {
        JSONObject ticketJsonObject = null;
        try {
            ticketJsonObject = new JSONObject();
            // Concatenating with "" sends every value except the offer as text, so a start time of
            // 1500 becomes "1500" and a null description becomes the string "null".
            ticketJsonObject.put("utcStartTime", "" + ticket.getUtcStartTime());
            ticketJsonObject.put("description", "" + ticket.getDescription());
            ticketJsonObject.put("providerId", "" + ticket.getProviderId());
            ticketJsonObject.put("consumerId", "" + ZApplication.getInstance().getConsumerId());
            ticketJsonObject.put("serviceId", "" + ticket.getServiceId());
            // The offer id is passed unchanged, so a null id leaves this key out of the body.
            ticketJsonObject.put("providerServiceOffer", ticket.getOfferId());
        } catch (JSONException je) {
            Log.e("ZTicketParser", "" + je.getMessage());
            ticketJsonObject = null;
        }
        return ticketJsonObject;
    }

    /**
     * Wraps the value as {"id": ticketId}. A null ticketId yields an empty object.
     */
    public static JSONObject getIdJSONObject(String ticketId) {
        JSONObject ticketJsonObject = null;

        try {
            ticketJsonObject = new JSONObject();
            ticketJsonObject.put("id", ticketId);

        } catch (JSONException je) {
            Log.e("ZTicketParser", "getIdJSONObject: " + je.getMessage());
            ticketJsonObject = null;
        }
        return ticketJsonObject;

    }


    public static ZTicket getTicket(String jsonResponse) {
        ZTicket ticket = null;
        try {
            // Malformed text throws here and the method returns null. Otherwise missing flat
            // fields become "" and a missing start time becomes 0.
            JSONObject jsonObject = new JSONObject(jsonResponse);
            ticket = new ZTicket();
            ticket.setTicketId(jsonObject.optString("id"));
            ticket.setServiceId(jsonObject.optString("serviceId"));
            ticket.setProviderId(jsonObject.optString("providerId"));
            ticket.setDescription(jsonObject.optString("description"));
            ticket.setUtcStartTime(jsonObject.optLong("utcStartTime"));
            // The request sends only the offer id, but the response nests it in a
            // "providerServiceOffer" object, so the id is read from there; without that object the
            // offer id stays unset.
            JSONObject offerJsonObject = jsonObject.optJSONObject("providerServiceOffer");
            if (null != offerJsonObject) {
                ticket.setOfferId(offerJsonObject.optString("id"));
            }
            // Agent details are copied only when "showAgent" is true and "providerUserId" is an
            // object. The provider id comes from that object's "provider" field, and a missing
            // rating becomes NaN.
            if (jsonObject.optBoolean("showAgent")) {
                JSONObject jsonObjectProvider = jsonObject.optJSONObject("providerUserId");
                if (null != jsonObjectProvider) {
                    ZProvider provider = new ZProvider();
                    provider.setProviderId(jsonObjectProvider.optString("provider"));
                    provider.setProviderName(jsonObjectProvider.optString("fullName"));
                    provider.setProviderMobileNumber(jsonObjectProvider.optString("mobileNumber"));
                    provider.setSecondProviderNumber(jsonObjectProvider.optString("contactNumber"));
                    provider.setProviderLogoUrl(jsonObjectProvider.optString("imageUrl"));
                    provider.setProviderRating(jsonObjectProvider.optDouble("avgStarRating"));
                    ticket.setProvider(provider);

                }

            }


        } catch (JSONException je) {
            Log.e("ZTicketParser", "getTicket: " + je.getMessage());
            ticket = null;
        }
        return ticket;
    }


}
