/*
 * Callback that receives a finished request's id, HTTP status code and response body.
 */
package com.zalrabex.consumer.network;

import com.zalrabex.consumer.model.ZConstants;

public interface ZServiceNotifier {
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId,
        int statusCode,
        String data);
}
