/*
 * Callback pair for one JSON request: the parsed object on success, or a status code, a message
 * and the cause on failure.
 */
package com.bm.surveyor.interfaces;

import org.json.JSONObject;

public interface JsonObjectResponseCallback {
    void onSuccess(int callCode, JSONObject jsonObject);
    void onFailure(int callCode, String statusCode, String statusMessage, Throwable throwable);
}
