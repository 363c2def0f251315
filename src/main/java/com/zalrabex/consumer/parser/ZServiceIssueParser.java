package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZServiceIssue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {{
 * "description":"Service Mismatched",
 * "id":"2311ad67-dd89-4163-abc5-14883f93a5c3"}}
 */

public class ZServiceIssueParser {


    /**
     * Keeps server order, except that the item described "Other" is moved to the end. Returns null
     * on any JSON error, including an item with no "description". Only the last "Other" is kept,
     * because otherIndex is overwritten each time one is seen.
     */
    public static ArrayList<ZServiceIssue> getServiceIssueList(String jsonResponse) {
        ArrayList<ZServiceIssue> serviceIssueArrayList = null;
        JSONObject serviceIssueJsonObject = null;
        try{
            serviceIssueArrayList = new ArrayList<>();
            JSONArray serviceIssueJsonArray = new JSONArray(jsonResponse);
            int otherIndex = 0;
            boolean hasOther = false;
            for (int serviceIssueIndex = 0;serviceIssueIndex < serviceIssueJsonArray.length(); serviceIssueIndex++){
                serviceIssueJsonObject = serviceIssueJsonArray.getJSONObject(serviceIssueIndex);
                if (!serviceIssueJsonObject.getString("description").equals("Other")){
                    ZServiceIssue serviceIssue = new ZServiceIssue();
                    serviceIssue.setDescription(serviceIssueJsonObject.optString("description"));
                    serviceIssue.setId(serviceIssueJsonObject.optString("id"));
                    serviceIssueArrayList.add(serviceIssue);
                }else {
                    otherIndex = serviceIssueIndex;
                    hasOther = true;
                }

            }
            // The "Other" option is moved to the end of the list
            if (serviceIssueJsonArray.length() > 0 && hasOther) {
                ZServiceIssue serviceIssue = new ZServiceIssue();
                serviceIssue.setDescription(serviceIssueJsonArray.getJSONObject(otherIndex).getString("description"));
                serviceIssue.setId(serviceIssueJsonArray.getJSONObject(otherIndex).optString("id"));
                serviceIssueArrayList.add(serviceIssue);
            }

        } catch (JSONException je) {
            Log.e("ZBookingParser", "" + je.getMessage());
            serviceIssueArrayList = null;
        }
        return serviceIssueArrayList;
    }

    public static JSONObject getBookingJsonObject(ZServiceIssue booking) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.putOpt("", ZApplication.getInstance().getConsumerId());

        } catch (JSONException e) {
            Log.e("ZBookingParser", "" + e.getMessage());
            jsonObject = null;
        }
        return jsonObject;
    }


}
