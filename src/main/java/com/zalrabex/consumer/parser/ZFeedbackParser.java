/*
 * Parses the feedback question list and builds the request bodies sent when a service is rated or
 * declined, or a provider preference is set. Questions come back as ZFeedback items. The
 * completion body reads the user's like or dislike choices back from the adapter that holds those
 * items.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.adapter.ZCompleteFeedbackAdapter;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZFeedback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZFeedbackParser {

    /**
     * Each element needs string "id" and "name" fields; if any one is missing, the whole result
     * becomes null.
     */
    public static ArrayList<ZFeedback> getFeedbackList(String response) {
        ArrayList<ZFeedback> feedbackArrayList = null;
        try {
            feedbackArrayList = new ArrayList<ZFeedback>();
            JSONArray feedbackArray = new JSONArray(response);
            for (int index = 0; index < feedbackArray.length(); index++) {
                JSONObject object = feedbackArray.getJSONObject(index);
                ZFeedback feedback = new ZFeedback();
                feedback.setFeedbackId(object.getString("id"));
                feedback.setFeedback(object.getString("name"));
                feedbackArrayList.add(feedback);
            }
        } catch (JSONException e) {
            Log.e("ZFeedbackParser", "" + e.getMessage());
            feedbackArrayList = null;
        }
        return feedbackArrayList;
    }

    /**
     * Builds {ticketId, serviceComplete:{replies, noOfStars}}. Replies are added only for ratings
     * of 3 or less, and only for items whose status is non-zero. A status equal to
     * Z_FEEDBACK_LIKE_STATUS sends reply 1, and any other non-zero status sends 0. For rating 2
     * with statuses like, 0 and another value, replies holds two entries with replies 1 and 0.
     * Rating 4 sends only noOfStars.
     */
    public static JSONObject feedbackServiceCompleteJSONObject(int rating, String ticketId,
        ZCompleteFeedbackAdapter adapter) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("ticketId", ticketId);
            JSONObject serviceCompleteObj = new JSONObject();
            if (rating <= 3) {
                JSONArray jsonArray = new JSONArray();
                for (int index = 0; index < adapter.getCount(); index++) {
                    ZFeedback feedback = adapter.getItem(index);
                    if (feedback.getFeedbackStatus() != 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("questionId", feedback.getFeedbackId());
                        jsonObject.put("reply", (feedback.getFeedbackStatus() == ZConstants.Z_FEEDBACK_LIKE_STATUS) ? 1 : 0);
                        jsonArray.put(jsonObject);
                    }
                }
                serviceCompleteObj.put("replies", jsonArray);
            }
            serviceCompleteObj.put("noOfStars", rating);
            object.put("serviceComplete", serviceCompleteObj);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Builds {ticketId, serviceDecline:{questionId}} from the chosen question's id.
     */
    public static JSONObject feedbackDeclineJSONObject(String ticketId, String feedbackId) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("ticketId", ticketId);
            JSONObject serviceDeclineObj = new JSONObject();
            serviceDeclineObj.put("questionId", feedbackId);
            object.put("serviceDecline", serviceDeclineObj);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Builds {provider: id, isPreferredProvider: true}.
     */
    public static JSONObject removeProviderJSONObject(String id) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("provider", id);
            object.put("isPreferredProvider", true);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }
}
