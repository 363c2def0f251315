/*
 * Converts a server array of {"service": {...}} wrappers into ZService objects, and builds the
 * request body that names a chosen service for the current consumer. getServiceList walks the
 * array and passes each inner object to getService. getServiceJsonObject goes the other way and
 * takes the consumer id from ZApplication.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.views.ZLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {{
 * "service" :
 * {
 * "id":"1234-56-789,
 * "categoryId:"78-0900,
 * "label" :"AC Dry service"
 * }
 * }
 */
public class ZServiceParser {

    public static List<ZService> getServiceList(String jsonResponse) {
        List<ZService> serviceList = null;
        try {
            serviceList = new ArrayList<>();
            JSONArray serviceJsonArray = new JSONArray(jsonResponse);
            for (int serviceIndex = 0; serviceIndex < serviceJsonArray.length(); serviceIndex++) {
                // getJSONObject throws for any item that is not an object, so a single such item
                // makes the whole method return null.
                JSONObject serviceParentJsonObject = serviceJsonArray.getJSONObject(serviceIndex);
                JSONObject serviceJsonObject = serviceParentJsonObject.optJSONObject("service");
                // A missing "service" object still yields an empty ZService, so a successful
                // result has one entry per array item.
                ZService service = getService(serviceJsonObject);
                serviceList.add(service);
            }
        } catch (JSONException jsone) {
            ZLogger.showError("ZServiceParser", "" + jsone.getMessage());
            serviceList = null;
        }
        return serviceList;
    }

    public static ZService getService(JSONObject serviceJsonObject) {
        ZService service = new ZService();
        if (serviceJsonObject != null) {
            service.setServiceId(serviceJsonObject.optString("id"));
            service.setCategoryId(serviceJsonObject.optString("categoryId"));
            service.setServiceName(serviceJsonObject.optString("label"));
            // hasBrand becomes false when absent, and "iconUrls" is read as text whatever JSON
            // value it holds.
            service.setHasBrand(serviceJsonObject.optBoolean("hasBrand"));
            service.setServiceImgUrl(serviceJsonObject.optString("iconUrls"));
        }
        return service;
    }

    public static JSONObject getServiceJsonObject(ZService service) {
        JSONObject jsonRequestObject = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("consumerId", ZApplication.getInstance().getConsumerId());
            jsonObject.putOpt("service", service.getServiceId());
            jsonObject.putOpt("serviceLabel", service.getServiceName());
            // putOpt leaves out a null id or name, and the fields are then nested under
            // "arrayOrObject", e.g.
            // {"arrayOrObject":{"consumerId":"c1","service":"s1","serviceLabel":"AC"}}.
            jsonRequestObject = new JSONObject();
            jsonRequestObject.put("arrayOrObject", jsonObject);
        } catch (JSONException je) {
            ZLogger.showError("ZServiceParser", "" + je.getMessage());
            jsonRequestObject = null;
        }
        return jsonRequestObject;
    }


}
