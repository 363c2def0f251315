package com.zalrabex.consumer.util;

import android.util.Log;

public class ZRateCardCreator {
    public static String rateCardContent(String  title) {

        String input = "<html><body><div id='textDisplay'></div><" +
                "script" +
                " type='text/javascript'>" +
                "var text = " + "\"" + title + "\"" + ";" +
                "document.getElementById('textDisplay').innerHTML = text;" +
                "</" +
                "script></body></html>";

        Log.i("ZRateCardCreator", input);
        return input;
    }
}
