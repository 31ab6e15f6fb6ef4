package com.bm.surveyor.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.surveyor.handlers.JsonObjectResponseHandler;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends every request as one JSON POST to the API URL. The reply always reaches the callback later,
 * on the UI thread, through JsonObjectResponseHandler with the caller's action code.
 */
public class RequestUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static String url;

    public static void setUrl(String url) {
        RequestUtils.url = url;
    }

    /**
     * Before setUrl has run, the URL stored from remote config is used.
     */
    private static Call newCall(JSONObject jsonObject) {
        String apiUrl = url == null || url.isEmpty() ? PreferenceClass.getString("remoteConfigApiUrl") : url;
        Request request = new Request.Builder()
                .url(apiUrl)
                .post(RequestBody.create(JSON, jsonObject.toString()))
                .build();
        return client.newCall(request);
    }

    public static void transportWithJSONObjectResponse(AppCompatActivity activity, JSONObject jsonObject, int actionCode, JsonObjectResponseCallback callback) {
        newCall(jsonObject).enqueue(new JsonObjectResponseHandler(activity, callback, actionCode));
    }

    /**
     * Executes the call on a worker thread of its own instead of OkHttp's dispatcher; the handler
     * still posts the outcome to the UI thread.
     */
    public static void syntransportWithJSONObjectResponse(AppCompatActivity activity, JSONObject jsonObject, int actionCode, JsonObjectResponseCallback callback) {
        JsonObjectResponseHandler handler = new JsonObjectResponseHandler(activity, callback, actionCode);
        Call call = newCall(jsonObject);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = call.execute()) {
                    handler.onResponse(call, response);
                } catch (IOException e) {
                    handler.onFailure(call, e);
                }
            }
        }).start();
    }
}
