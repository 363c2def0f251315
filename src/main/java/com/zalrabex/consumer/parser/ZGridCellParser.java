package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZHomeGrid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZGridCellParser {

    /**
     * Method that accepts the {@param jsonResponses} and converts it into Grid Display Objects.
     */
    public static ArrayList<ZHomeGrid> getGridCellArrayList(String jsonResponses) {

        // Any JSONException discards the whole list, so the caller gets null rather than the cells
        // parsed so far. An empty JSON array gives an empty list.
        ArrayList<ZHomeGrid> gridCellArrayList = new ArrayList<>();

        try {

            JSONArray gridJsonArray = new JSONArray(jsonResponses);

            // Read once before the loop and reused for every cell, so all cells pick their image
            // URL by the same density key.
            String deviceDPI = ZApplication.getInstance().getDeviceDPI();

            for (int gridIndex = 0; gridIndex < gridJsonArray.length(); gridIndex++) {

                JSONObject gridCellJsonObject = gridJsonArray.getJSONObject(gridIndex);

                ZHomeGrid gridCell = getGridCell(gridCellJsonObject, deviceDPI);

                gridCellArrayList.add(gridCell);
            }
        } catch (JSONException e) {
            gridCellArrayList = null;
            e.printStackTrace();
        }

        return gridCellArrayList;
    }

    /**
     * Method that accepts the {@param gridCellJsonObject} and converts it into Grid Display Objects.
     */
    private static ZHomeGrid getGridCell(JSONObject gridCellJsonObject, String deviceDPI) throws JSONException {
        ZHomeGrid gridCell = new ZHomeGrid();
        gridCell.setId(gridCellJsonObject.optString("id"));
        gridCell.setTitle(gridCellJsonObject.optString("title"));
        gridCell.setNextScreenName(gridCellJsonObject.optString("nextScreenName"));
        gridCell.setPriority(gridCellJsonObject.optInt("priority"));
        // A missing "imageUrl" object throws and fails the whole parse. A missing "android" object
        // or density key only leaves the URL empty.
        gridCell.setImageURL(getImageUrlForDPI(gridCellJsonObject.getJSONObject("imageUrl").optJSONObject("android"), deviceDPI));
        return gridCell;
    }

    /**
     * Method that accepts the {@param jsonObject}, {@param deviceDPI} and returns the value stored for that DPI,
     * or an empty string if there is none.
     */
    private static String getImageUrlForDPI(JSONObject jsonObject, String deviceDPI) {
        if (jsonObject != null && jsonObject.has(deviceDPI)) {
            return jsonObject.optString(deviceDPI);
        }
        return "";
    }


}
