/*
 * Runs one REST call off the main thread and hands the outcome to a ZServiceNotifier. A
 * constructor fixes the notifier, the request type and the request id, plus an optional JSON
 * object or array body. execute is then called with the path as its first argument. doInBackground
 * joins the base URL and path, sends GET, POST or PUT through ZRestClient and stores the status
 * code. onPostExecute then runs on the main thread, logs the result and passes the id, status and
 * body to the notifier.
 */
package com.zalrabex.consumer.network;

import android.os.AsyncTask;

import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.views.ZLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ZServiceTask extends AsyncTask<String, String, String> {

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order. It
     * stays 0 when requestType matches no case.
     */
    private int statusCode;
    private int requestType;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private static String TAG = "ZServiceTask";
    private ZServiceNotifier serviceNotifier;
    private ZConstants.Z_API_REQUEST_ID requestId;

    public ZServiceTask(ZServiceNotifier serviceNotifier, int requestType, ZConstants.Z_API_REQUEST_ID requestId,
                        JSONArray jsonArray) {
        this.serviceNotifier = serviceNotifier;
        this.requestType = requestType;
        this.requestId = requestId;
        this.jsonArray = jsonArray;
    }

    public ZServiceTask(ZServiceNotifier serviceNotifier, int requestType, ZConstants.Z_API_REQUEST_ID requestId,
                        JSONObject jsonObject) {
        this.serviceNotifier = serviceNotifier;
        this.requestType = requestType;
        this.requestId = requestId;
        this.jsonObject = jsonObject;
    }

    public ZServiceTask(ZServiceNotifier serviceNotifier, int requestType, ZConstants.Z_API_REQUEST_ID requestId) {
        this.serviceNotifier = serviceNotifier;
        this.requestType = requestType;
        this.requestId = requestId;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        // When the "z.base.url" system property is set, it replaces ZConstants.Z_BASE_URL.
        // params[0] is appended directly, with no separator added.
        String requestURL = System.getProperty("z.base.url", ZConstants.Z_BASE_URL) + params[0];
        ZLogger.showDebug(TAG, "Request is -> " + requestURL);
        if (null != jsonObject) {
            ZLogger.showDebug(TAG, "Request parameter is -> " + jsonObject);
        }
        switch (requestType) {
            case ZConstants.Z_SERVICES_REQUEST_GET: {
                ZRestClient restClient = new ZRestClient(requestURL);
                response = restClient.executeRequest("GET", null);
                statusCode = restClient.getStatusCode();
                break;
            }
            case ZConstants.Z_SERVICES_REQUEST_POST: {
                ZRestClient restClient = new ZRestClient(requestURL);
                // The object body takes precedence; the array is sent only when no object was
                // given.
                if (jsonObject != null) {
                    response = restClient.executeRequest("POST", jsonObject.toString());
                } else {
                    response = restClient.executeRequest("POST", jsonArray.toString());
                }
                statusCode = restClient.getStatusCode();
                break;
            }
            case ZConstants.Z_SERVICES_REQUEST_PUT: {
                ZRestClient restClient = new ZRestClient(requestURL);
                // Without a JSON object no PUT is sent and the response stays null.
                if (jsonObject != null) {
                    response = restClient.executeRequest("PUT", jsonObject.toString());
                }
                statusCode = restClient.getStatusCode();
                break;
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            ZLogger.showDebug(TAG, "Response is -> " + jsonResponse);
        } else {
            ZLogger.showDebug(TAG, "Status code is -> " + statusCode);
        }
        // Called for every status, not only HTTP 200, so the notifier must check statusCode
        // itself. On a non-200 status the body is passed on without being logged.
        serviceNotifier.serviceNotifier(requestId, statusCode, jsonResponse);
    }
}
