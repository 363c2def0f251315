/*
 * Fills offer models from consumer-service responses, extracts the consumer-service id, and builds
 * the consumer/service request body. Parse failures are logged rather than thrown.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.views.ZLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZConsumerServiceParser {

    /**
     * Updates the passed offer in place and returns the same instance. If the body cannot be
     * parsed, the offer comes back untouched.
     */
    public static ZOffer getOfferService(ZOffer offerService, String response) {
        try {
            JSONObject object = new JSONObject(response);
            offerService.setConsumerServiceId(object.optString("id"));
            offerService.setIsPreferredProvider(object.optBoolean("isPreferredProvider"));
        } catch (JSONException e) {
            ZLogger.showError("ZConsumerOfferService", "" + e.getMessage());
        }
        return offerService;
    }

    /**
     * putOpt skips null values, so a null consumer or service id leaves that key out instead of
     * failing.
     */
    public static JSONObject getConsumerJsonObject(String consumerId, String serviceId) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.putOpt("consumer", consumerId);
            object.putOpt("service", serviceId);
        } catch (JSONException e) {
            Log.e("ZServiceParser", "" + e.getMessage());
            object = null;
        }
        return object;
    }

    /**
     * Returns "" when "id" is absent and null when the body is malformed.
     */
    public static String getConsumerServiceId(String response) {
        String consumerServiceId = null;
        try {
            JSONObject object = new JSONObject(response);
            consumerServiceId = object.optString("id");
        } catch (JSONException e) {
            Log.e("ZServiceParser", "" + e.getMessage());
        }
        return consumerServiceId;
    }
}
