/*
 * Builds a paging body holding limit and skip. Both are boxed ints, so putOpt always writes them;
 * limit 20 and skip 40 give {"limit":20,"skip":40}.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCommonParser {

    public static JSONObject getServiceParameterJsonObject(int limit, int skip) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.putOpt("limit", limit);
            object.putOpt("skip", skip);
        } catch (JSONException e) {
            Log.e("ZServiceParser", "" + e.getMessage());
            object = null;
        }
        return object;
    }
}
