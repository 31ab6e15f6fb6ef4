package com.bm.surveyor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server on a free loopback port for each test, and a remote-config store
 * whose apiUrl points at it, so that the app's own splash, RequestUtils and screens talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server for every test, so data stored in one test never reaches another.
     */
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, so repeated or overlapping runs don't clash.
        server = StubServer.start(0);
        Properties store = new Properties();
        // The path is relative to the working directory. Only apiUrl is overridden; every other
        // seed value is kept.
        try (Reader in = new FileReader("stubs/remote-config.properties")) {
            store.load(in);
        }
        store.setProperty("apiUrl", server.apiUrl());
        // A copy is written so the checked-in stub file is never rewritten. deleteOnExit only
        // removes it when the JVM ends, not after each test.
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        try (Writer out = new FileWriter(file)) {
            store.store(out, null);
        }
        // This must be set before any screen is built, or the app would read a store pointing at
        // another test's server.
        System.setProperty("remoteconfig.store", file.getPath());
    }

    @After
    public void stopServer() {
        // Queued tasks finish first, while this server is still up, so none of them reaches a
        // stopped server or spills into the next test.
        finishBackgroundTasks();
        server.stop();
    }

    /**
     * Lets the AsyncTasks queued so far finish and their results be handled (the road screens' tasks share one static
     * queue across tests, so a test's own are finished in that test).
     */
    protected static void finishBackgroundTasks() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it.
        CountDownLatch queue = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queue::countDown);
        waitFor(() -> queue.getCount() == 0);
        // Runs the onPostExecute work that those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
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
        // RequestUtils keeps its URL in a static field that survives between tests, so it is
        // pointed at this test's port explicitly.
        RequestUtils.setUrl(server.apiUrl());
    }

    /** The screen that the given one started, built as the host would with the app's own intent. */
    protected static Activity startNext(Activity from) {
        // This takes the intent off the shadow's queue, so a second call sees the next start, or
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The map that the app's SupportMapFragment handed over, with what the app drew on it. */
    protected static GoogleMap map(Fragment mapFragment) {
        // A one-slot array, because the lambda can only write to a variable that is effectively
        // final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync may deliver the map on a later turn of the looper.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Picks a child of MainActivity's drawer, as a tap on it, and returns the screen that it opened. */
    protected static Fragment pick(MainActivity main, int group, int child) {
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // A child only gets a flat list position once its group is expanded.
        drawer.expandGroup(group);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // Lets the fragment transaction started by the click commit before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A list's rows, laid out as a tall screen would lay them out, so that they exist as views. */
    protected static List<View> rowsOf(ViewGroup list) {
        // An exact 1080×5000 measure makes the list create views for every row that fits. Rows
        // beyond 5000 px still won't be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive from OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of 10 ms give roughly a 10 s cap. The looper is idled before each check, so
        // callbacks posted from other threads run first.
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
