package com.bm.surveyor.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.surveyor.handlers.JsonObjectResponseHandler;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends every request as one JSON POST to the API URL. The reply always reaches the callback later,
 * on the UI thread, through JsonObjectResponseHandler with the caller's action code.
 */
public class RequestUtils {

    /**
     * One JSON media type and one OkHttp client serve every call, so connections and threads are
     * pooled across requests.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Stays null until setUrl runs. It is static, so a value set once holds for every later
     * caller.
     */
    private static String url;

    public static void setUrl(String url) {
        RequestUtils.url = url;
    }

    /**
     * Before setUrl has run, the URL stored from remote config is used.
     */
    public static void transportWithJSONObjectResponse(AppCompatActivity activity, JSONObject jsonObject, int actionCode, JsonObjectResponseCallback callback) {
        // The URL is resolved on every call, so a setUrl made later takes effect on the next
        // request. An empty string counts as unset, the same as null.
        String apiUrl = url == null || url.isEmpty() ? PreferenceClass.getString("remoteConfigApiUrl") : url;
        Request request = new Request.Builder()
                .url(apiUrl)
                .post(RequestBody.create(JSON, jsonObject.toString()))
                .build();
        // enqueue returns at once. Code after this call runs before the reply has arrived.
        client.newCall(request).enqueue(new JsonObjectResponseHandler(activity, callback, actionCode));
    }

    /**
     * The same request; its reply also reaches the callback later, on the UI thread.
     */
    public static void syntransportWithJSONObjectResponse(AppCompatActivity activity, JSONObject jsonObject, int actionCode, JsonObjectResponseCallback callback) {
        // Delegates unchanged, so both entry points resolve the URL and deliver the reply in the
        // same way.
        transportWithJSONObjectResponse(activity, jsonObject, actionCode, callback);
    }
}
