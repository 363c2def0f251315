/*
 * Sends one HTTP request to a fixed URL and returns the response text. executeRequest copies
 * ZApplication's shared headers onto the connection, sets a JSON content type and writes the
 * optional body as UTF-8. It then reads the whole success or error stream into a string. The url
 * and the last status live in fields, so getStatusCode must be read after executeRequest returns
 * and before the next call on the same instance.
 */
package com.zalrabex.consumer.network;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.views.ZLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking JSON call over HttpURLConnection, run on ZServiceTask's worker thread. The body is
 * returned for every status, so callers can parse error payloads too. A failed connection gives
 * status 0 and a null body.
 */
public class ZRestClient {

    private static final String TAG = "ZRestClient";
    /**
     * Thirty seconds, applied separately to connecting and to each blocking read, so a whole call
     * can take longer than that.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private String url;
    /**
     * Stays 0 before the first call and is reset to 0 after any IOException; no real HTTP status
     * uses 0.
     */
    private int statusCode;

    public ZRestClient(String url) {
        this.url = url;
    }

    public String executeRequest(String method, String body) {
        String response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            HashMap<String, String> headers = ZApplication.getInstance().getHeaders();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Set after the shared headers, and setRequestProperty replaces earlier values, so
            // this Content-Type always wins.
            connection.setRequestProperty("Content-Type", "application/json");
            // With a null body no output stream is opened, so nothing is written after the
            // headers.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes("UTF-8"));
                outputStream.close();
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status
            // line, so the timeouts can fire here.
            statusCode = connection.getResponseCode();
            // Error statuses carry their body on the error stream, which is null when there is none.
            InputStream inputStream;
            // Only 2xx counts as success. For example, a 404 or 500 response is read from the
            // error stream and still returned as text.
            if (statusCode >= 200 && statusCode < 300) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            response = readStream(inputStream);
        } catch (IOException ioe) {
            // Also reached for a malformed URL, since MalformedURLException is an IOException, as
            // well as for timeouts and failed reads. The status is reset to 0 and the body to
            // null.
            ZLogger.showError(TAG, method + " " + url + ": " + ioe.getMessage());
            statusCode = 0;
            response = null;
        } finally {
            // Runs on both paths and closes this connection. A new connection is opened on every
            // call.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // A null stream, as with an error status that has no body, yields an empty string. A null
        // return from executeRequest therefore always means an IOException.
        if (inputStream != null) {
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            try {
                char[] buffer = new char[4096];
                int count;
                // read returns -1 at end of stream. Each pass appends only the characters actually
                // read; for example, a 5000-character body may arrive as 4096 and then 904.
                while ((count = reader.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, count);
                }
            } finally {
                // Closing the reader also closes the stream underneath it. It runs in finally, so
                // a failed read still releases the stream.
                reader.close();
            }
        }
        return stringBuilder.toString();
    }
}
