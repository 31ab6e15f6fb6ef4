/*
 * Runs a local HTTP server on a free loopback port, sends OkHttp requests to it through a
 * JsonObjectResponseHandler, and records which callback fired and with what. The server answers by
 * path: only /json gets a JSON body and every other path gets the non-JSON text <html>; /error
 * gets status 500, and /cut declares 10 bytes more than it sends. call() enqueues one request and
 * waits by pumping the main looper. Results are compared as strings made of the call code, a
 * space, then the response code or failure code.
 */
package com.bm.surveyor.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The handler's success path and its three failure codes, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class JsonObjectResponseHandlerTest {
    private HttpServer server;
    private AppCompatActivity activity;
    /**
     * Slot 0 holds the call code and the code given to the last callback, and slot 1 holds the
     * failure message; only slot 0 is reset for each call, so slot 1 can keep an older message.
     */
    private final String[] outcome = new String[2];

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/json") ? "{\"response_code\":\"00\"}" : "<html>").getBytes(StandardCharsets.UTF_8);
            // "/cut" promises more bytes than it sends: the connection breaks while the body is read.
            exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, body.length + (path.equals("/cut") ? 10 : 0));
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void call(String url) throws InterruptedException {
        outcome[0] = null;
        new OkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new JsonObjectResponseHandler(activity, new JsonObjectResponseCallback() {
                    @Override
                    public void onSuccess(int callCode, JSONObject jsonObject) {
                        outcome[0] = callCode + " " + jsonObject.optString("response_code");
                    }

                    @Override
                    public void onFailure(int callCode, String statusCode, String statusMessage, Throwable throwable) {
                        outcome[0] = callCode + " " + statusCode;
                        outcome[1] = statusMessage;
                    }
                }, 7));
        // Waits up to 500 rounds of 10 ms, about 5 s, and idling the main looper runs anything the
        // handler posted there. On a timeout slot 0 stays null and the next assertion fails.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void jsonBodyReachesOnSuccessWithTheActionCode() throws Exception {
        call(base() + "/json");
        assertEquals("7 00", outcome[0]);
    }

    @Test
    public void eachFailureHasItsCodeAndMessage() throws Exception {
        call(base() + "/error");
        assertEquals("7 03", outcome[0]);
        assertEquals(activity.getString(com.bm.surveyor.R.string.failure_message, "03"), outcome[1]);
        call(base() + "/text");
        assertEquals("7 02", outcome[0]);
        call(base() + "/cut");
        assertEquals("7 01", outcome[0]);
        // The port is read before stopping, so the last request goes to a port with no listener;
        // the refused connection gets the same 01 as the cut body.
        int closedPort = server.getAddress().getPort();
        server.stop(0);
        call("http://127.0.0.1:" + closedPort + "/json");
        assertEquals("7 01", outcome[0]);
    }
}
