package com.bm.surveyor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server on a free loopback port for each test, and a remote-config store
 * whose apiUrl points at it, so that the app's own splash, RequestUtils and screens talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        Properties store = new Properties();
        try (Reader in = new FileReader("stubs/remote-config.properties")) {
            store.load(in);
        }
        store.setProperty("apiUrl", server.apiUrl());
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        try (Writer out = new FileWriter(file)) {
            store.store(out, null);
        }
        System.setProperty("remoteconfig.store", file.getPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The state that the splash and a login of the seed's UPT user leave behind. */
    protected void loggedIn() {
        PreferenceClass.putBoolean("firstStart", false);
        PreferenceClass.putString("remoteConfigApiUrl", server.apiUrl());
        PreferenceClass.putString("remoteConfigLatCenter", "-7.5360639");
        PreferenceClass.putString("remoteConfigLongCenter", "112.2384017");
        PreferenceClass.putString("remoteConfigZoomCenter", "8");
        PreferenceClass.setUser_id("1");
        PreferenceClass.setUser_name("surveyor");
        PreferenceClass.setPin("rahasia");
        PreferenceClass.setFid_upt("3");
        PreferenceClass.setNama_kab_kota("Jember");
        PreferenceClass.setLoggedIn(true);
        RequestUtils.setUrl(server.apiUrl());
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive from OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
