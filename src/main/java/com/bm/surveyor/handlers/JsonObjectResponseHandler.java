/*
 * Turns the outcome of one OkHttp call into one JsonObjectResponseCallback call, tagged with the
 * actionCode given at construction so a shared callback can tell requests apart. A 2xx reply is
 * read and parsed into a JSONObject on the OkHttp thread and then passed to onSuccess. A transport
 * error, an unparsable body and a non-2xx status go to onFailure with codes "01", "02" and "03".
 * Each message comes from the failure_message string resource, with the code as its format
 * argument, and each callback call is posted through runOnUiThread.
 */
package com.bm.surveyor.handlers;

import android.content.res.Resources;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.surveyor.R;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectResponseHandler implements Callback {

    private AppCompatActivity context;
    private JsonObjectResponseCallback callback;
    private int actionCode;
    final Resources res;
    private Handler mHandler;

    /**
     * Resources are fetched once here and reused by every posted runnable.
     */
    public JsonObjectResponseHandler(AppCompatActivity context, JsonObjectResponseCallback callback, int actionCode) {
        this.context = context;
        this.callback = callback;
        this.actionCode = actionCode;
        res = context.getResources();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code "01" marks a transport failure, before or while the response arrived.
                String pesan = res.getString(R.string.failure_message, "01");
                callback.onFailure(actionCode, "01", pesan, e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it; a connection drop
                // during this read lands in the IOException catch below.
                String responseString = response.body().string();
                // Throws JSONException when the text is not a single JSON object, for example a
                // top-level array or an HTML page, which leads to code "02".
                JSONObject responseJson = new JSONObject(responseString);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(actionCode, responseJson);
                    }
                });
            } else {
                // The unread body is closed to release the connection before the failure is
                // reported.
                response.body().close();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String pesan = res.getString(R.string.failure_message, "03");
                        // An HTTP error status raises no exception, so a new Throwable carries the
                        // stack instead; the numeric HTTP status is not passed to the callback.
                        callback.onFailure(actionCode, "03", pesan, new Throwable().fillInStackTrace());
                    }
                });
            }
        } catch (IOException e) {
            // The connection broke while the body was read: reported as a transport failure.
            onFailure(call, e);
        } catch (JSONException e) {
            response.body().close();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String pesan = res.getString(R.string.failure_message, "02");
                    callback.onFailure(actionCode, "02", pesan, e);
                }
            });
        }
    }
}
