/*
 * Builds a small HTML page whose script writes the title into a div; the title is HTML-encoded,
 * then quoted as a JavaScript string, and a null title becomes the text null.
 */
package com.zalrabex.consumer.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ZRateCardCreator {
    public static String rateCardContent(String  title) {

        String input = "<html><body><div id='textDisplay'></div><" +
                "script" +
                " type='text/javascript'>" +
                "var text = " + JSONObject.quote(TextUtils.htmlEncode("" + title)) + ";" +
                "document.getElementById('textDisplay').innerHTML = text;" +
                "</" +
                "script></body></html>";

        Log.i("ZRateCardCreator", input);
        return input;
    }
}
