/*
 * Parses a JSON array of slider entries into ZSlider objects in server order; the "order" value is
 * stored but not used for sorting.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZSlider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZSliderParser {

    public static ArrayList<ZSlider> getSliderArrayList(String jsonResponses) {

        ArrayList<ZSlider> sliderArrayList = new ArrayList<>();
        try {
            JSONArray sliderJsonArray = new JSONArray(jsonResponses);
            for (int sliderIndex = 0; sliderIndex < sliderJsonArray.length(); sliderIndex++) {

                // Any item that is not an object throws, and the method then returns null instead
                // of a partial list; missing fields become "" or 0.
                JSONObject sliderJsonObject = sliderJsonArray.getJSONObject(sliderIndex);

                ZSlider slider = new ZSlider();

                slider.setId(sliderJsonObject.optString("id"));
                slider.setSliderURL(sliderJsonObject.optString("imageUrl"));
                slider.setOrder(sliderJsonObject.optInt("order"));

                sliderArrayList.add(slider);

            }

        } catch (JSONException je) {
            je.printStackTrace();
            sliderArrayList = null;
        }
        return sliderArrayList;

    }
}
