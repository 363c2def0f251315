/*
 * Converts brand list and brand id responses into models, and builds the single-key request bodies
 * that carry a brand id or a service id. getBrandList reads the nested "brand" object of each
 * array element. If any element lacks it, the whole list becomes null rather than partial.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZBrand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZBrandParser {

    public static ArrayList<ZBrand> getBrandList(String response) {
        ArrayList<ZBrand> brandArrayList = null;
        try {
            brandArrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = jsonArray.getJSONObject(index);
                JSONObject jsonObject = object.getJSONObject("brand");
                ZBrand brand = new ZBrand();
                // Missing brand fields become empty strings through optString.
                brand.setLabel(jsonObject.optString("label"));
                brand.setLogoUrls(jsonObject.optString("logoUrls"));
                brand.setId(jsonObject.optString("id"));
                brandArrayList.add(brand);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            brandArrayList = null;
        }
        return brandArrayList;
    }

    /**
     * Returns "" when "brand" is absent and null when the body is not a JSON object.
     */
    public static String getBrandServiceId(String response) {
        String id = null;
        try {
            JSONObject object = new JSONObject(response);
            id = object.optString("brand");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Produces {"brand": id}; serviceIdJSONObject below does the same under the key "serviceId".
     */
    public static JSONObject brandJSONObject(String id){
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("brand",id);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    public static JSONObject serviceIdJSONObject(String id){
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("serviceId",id);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
