/*
 * Drives MainActivity's road screens: Jalan Nasional (group 0, child 0), Jalan Provinsi (group 0,
 * child 1) and the UPT lists (group 1, child n). Tests count and colour the polylines on each map,
 * read the bottom-sheet rows, and check markers and camera after a tap or a search. They also
 * cover the map-type dialog, delete, KML export with storage permission, a refused session, an
 * empty list and a stopped server. Helpers look up the current screen in frame_container on every
 * call, because each pick replaces it. The screens' requests run as AsyncTasks: hold() blocks
 * AsyncTask.SERIAL_EXECUTOR to delay them, and repliesDone() reads RequestUtils' OkHttp client to
 * tell when no call is running.
 */
package com.bm.surveyor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.templates.LokasiCompletionView;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

/**
 * The road maps picked from the main drawer: Jalan Nasional, Jalan Provinsi and the UPT screens, with their list,
 * search, map type, delete and KML export, against the stand-in server.
 */
public class RoadMapsTest extends AppTest {
    /**
     * Child indices within drawer group 1.
     */
    private static final int JEMBER = 2, BANYUWANGI = 0;

    @Test
    public void nasionalShowsTheNationalRoadsOfTheChosenType() {
        MainActivity main = main();
        // The start screen is Jalan Nasional, which draws its two lines before anything is picked.
        waitFor(() -> lines(main, R.id.mapHomeNasional).size() == 2); // the start screen
        pick(main, 0, 0);
        assertEquals(2, lines(main, R.id.mapHomeNasional).size());
        finishBackgroundTasks(); // its own request too, before the user changes the type

        // Type 1 leaves one line, coloured md_orange_800.
        type(main, 1);
        waitFor(() -> lines(main, R.id.mapHomeNasional).size() == 1);
        assertEquals(main.getColor(R.color.md_orange_800), lines(main, R.id.mapHomeNasional).get(0).getColor());
    }

    @Test
    public void provinsiShowsTheProvincialRoadsOfTheChosenType() {
        MainActivity main = main();
        pick(main, 0, 1);
        assertEquals("Jalan Provinsi", main.subTextTilte.getText().toString());
        waitFor(() -> lines(main, R.id.mapHomeProvinsi).size() == 4); // 1 provincial line + 3 UPT roads of type 0

        type(main, 3);
        // Type 3 also gives four lines, every one red.
        waitFor(() -> lines(main, R.id.mapHomeProvinsi).size() == 4);
        for (Polyline line : lines(main, R.id.mapHomeProvinsi)) {
            assertEquals(android.graphics.Color.RED, line.getColor());
        }
    }

    @Test
    public void uptShowsItsRoadsOfTheChosenTypeInListAndMap() {
        MainActivity main = upt(JEMBER);
        // Type 0 rows of the Jember child, in list order.
        assertEquals(List.of("Jember - Arjasa", "Lumajang - Pasirian"), names(main));
        assertEquals(2, lines(main, R.id.mapHome).size());

        type(main, 1);
        // Type 1 swaps both rows for that type's two roads.
        waitFor(() -> names(main).equals(List.of("Jember - Ambulu", "Lumajang - Klakah")));
        assertEquals(2, lines(main, R.id.mapHome).size());
        assertEquals(main.getColor(R.color.md_orange_800), lines(main, R.id.mapHome).get(0).getColor());
    }

    @Test
    public void tappingARowPutsItsMarkersAndZoomsThere() {
        MainActivity main = upt(JEMBER);
        // Taps another row first, so the assertions below show the second tap replaced its markers
        // rather than adding to them.
        row(main, "Lumajang - Pasirian").findViewById(R.id.linMain).performClick();
        idle();
        row(main, "Jember - Arjasa").findViewById(R.id.linMain).performClick(); // its photo sits at the centre
        idle();

        GoogleMap map = map(main, R.id.mapHome);
        List<Integer> icons = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            icons.add(marker.getIcon().resourceId);
        }
        // Exactly three markers, with first, centre and last icons in that order.
        assertEquals(List.of(R.drawable.ic_marker_first, R.drawable.ic_marker_center, R.drawable.ic_marker_last), icons);
        Polyline road = lines(main, R.id.mapHome).get(0);
        // The first marker sits on the polyline's first point and the last marker on its last
        // point.
        assertEquals(road.getPoints().get(0), map.getMarkers().get(0).getPosition());
        assertEquals(road.getPoints().get(road.getPoints().size() - 1), map.getMarkers().get(2).getPosition());
        // The camera centres on the middle marker at zoom 12.
        assertEquals(map.getMarkers().get(1).getPosition(), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void searchFindsARoadByName() {
        MainActivity main = upt(JEMBER);
        screen(main).requireView().findViewById(R.id.imageViewCari).performClick();
        LokasiCompletionView search = screen(main).requireView().findViewById(R.id.editTextCariAlamat);
        // Lowercase "pasir" must match only "Lumajang - Pasirian".
        search.setText("pasir");
        idle();
        search.showDropDown();
        idle();
        // Reads the AutoCompleteTextView's private popup field mPopup by reflection to reach its
        // list.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        assertEquals(1, suggestions.getAdapter().getCount());
        // The row is built from the adapter and clicked directly.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        idle();

        assertEquals("Lumajang - Pasirian", search.getText().toString());
        GoogleMap map = map(main, R.id.mapHome);
        assertEquals(3, map.getMarkers().size());
        // The markers follow the second polyline, which is the Pasirian road.
        assertEquals(lines(main, R.id.mapHome).get(1).getPoints().get(0), map.getMarkers().get(0).getPosition());
        assertEquals(map.getMarkers().get(1).getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void mapTypeDialogChangesAndKeepsTheMapType() {
        MainActivity main = upt(JEMBER);
        screen(main).requireView().findViewById(R.id.imageViewLayer).performClick();
        idle();
        // The map-type dialog is found among the screen's child fragments by type; get() throws if
        // none is shown.
        DialogFragment dialog = (DialogFragment) screen(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogTypeMap).findFirst().get();
        View view = dialog.requireView();
        view.findViewById(R.id.radioButtonSatelite).performClick();
        view.findViewById(R.id.appCompatButtonPilih).performClick();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(main, R.id.mapHome).getMapType());

        // Picking the same child again builds the screen anew, and the satellite type must carry
        // over.
        pick(main, 1, JEMBER); // the screen again: the type is kept
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(main, R.id.mapHome).getMapType());
    }

    @Test
    public void deletingARoadRemovesItFromListMapAndServer() {
        MainActivity main = upt(JEMBER);
        menu(main, "Jember - Arjasa", R.id.action_pop2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> names(main).equals(List.of("Lumajang - Pasirian")));
        assertEquals(1, lines(main, R.id.mapHome).size());
        // Deleting Arjasa removes id_line 1000 on the server and keeps 1001.
        assertFalse(ids(server.roads()).contains("1000"));
        assertTrue(ids(server.roads()).contains("1001"));
    }

    @Test
    public void exportingARoadSavesItsKmlAndTellsWhere() throws Exception {
        MainActivity main = upt(JEMBER);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(main, "Jember - Arjasa", R.id.action_pop6);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SPSD_JATIM");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String kml = new String(Files.readAllBytes(new File(folder, "jalan_1000.kml").toPath()), "UTF-8");
        // Each server point is "lat,lng", and the KML must hold it reversed. Double.valueOf
        // normalises the digits, so "-8.10,113.50" is looked for as "113.5,-8.1".
        for (Object point : (List<?>) road("1000").get("polyline")) { // "lat,lng" -> KML "lng,lat"
            String[] latLng = point.toString().split(",");
            assertTrue(kml, kml.contains(Double.valueOf(latLng[1]) + "," + Double.valueOf(latLng[0])));
        }
        // The exact text: folder path, a line break, then the file name.
        assertEquals("File KML tersimpan di folder " + folder + "\njalan_1000.kml", message());
    }

    @Test
    public void storagePermissionAnswerReachesTheRoadScreen() {
        MainActivity main = upt(JEMBER);
        menu(main, "Jember - Arjasa", R.id.action_pop6);
        assertEquals(RequestCode.REQUEST_CODE_GROUP_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // A denial shows the storage warning, formatted with the app name.
        main.onRequestPermissionsResult(RequestCode.REQUEST_CODE_GROUP_STORAGE, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.content_alert_group_storage, main.getString(R.string.app_name)), message());

        shadowOf(main.getApplication()).grantPermissions(storage);
        // After a grant, the same export goes on and reports its file.
        main.onRequestPermissionsResult(RequestCode.REQUEST_CODE_GROUP_STORAGE, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> message().endsWith("\njalan_1000.kml"));
    }

    @Test
    public void provinsiRedrawsItsCachedTypeWhenTheServersRoadsChanged() {
        MainActivity main = main();
        pick(main, 0, 1);
        // Four lines: one provincial line plus the three type-0 UPT roads.
        waitFor(() -> lines(main, R.id.mapHomeProvinsi).size() == 4);
        finishBackgroundTasks();
        pick(main, 1, JEMBER);
        waitFor(() -> !names(main).isEmpty());
        // Deletes one of those three UPT roads from the Jember list.
        menu(main, "Jember - Arjasa", R.id.action_pop2); // one of the three UPT roads of type 0
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(main).equals(List.of("Lumajang - Pasirian")));

        pick(main, 0, 1);
        finishBackgroundTasks();
        // Reopened, Jalan Provinsi must draw three lines, so it cannot redraw its earlier type-0
        // lines unchanged.
        waitFor(() -> lines(main, R.id.mapHomeProvinsi).size() == 3);
    }

    @Test
    public void aReplyForTheTypeLeftBehindIsKeptForItAndNotDrawnForTheNewOne() {
        MainActivity main = main();
        finishBackgroundTasks();
        // Blocks the serial AsyncTask executor so Jalan Provinsi's type-0 request queues and
        // waits.
        CountDownLatch held = hold();
        try {
            pick(main, 0, 1);
            type(main, 3); // before the reply for type 0
        } finally {
            // In finally, so a failing step cannot leave the executor blocked.
            held.countDown();
        }
        finishBackgroundTasks();
        // The four lines drawn are type 3's (all red), not the held type-0 reply's.
        waitFor(() -> lines(main, R.id.mapHomeProvinsi).size() == 4);
        for (Polyline line : lines(main, R.id.mapHomeProvinsi)) {
            assertEquals(android.graphics.Color.RED, line.getColor());
        }

        // With the server stopped, type 0 can come only from what its delayed reply left behind.
        server.stop();
        type(main, 0); // drawn from what was kept for type 0
        // Checked without waiting: the four type-0 lines are drawn at once.
        assertEquals(4, lines(main, R.id.mapHomeProvinsi).size());
    }

    @Test
    public void leavingTheAppWhileTheRoadsLoadEndsQuietly() {
        loggedIn();
        // The screens' road requests stay queued while the activity goes away and the server
        // stops.
        CountDownLatch held = hold();
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            pick(controller.get(), 0, 1); // Jalan Nasional and Jalan Provinsi both wait for their roads
            server.stop();
            controller.get().getOnBackPressedDispatcher().onBackPressed(); // Back on a road screen closes the app
            controller.pause().stop().destroy();
        } finally {
            held.countDown();
        }
        // The test passes if those failed replies, handled after the screens left, do not throw.
        finishBackgroundTasks(); // their failed requests come back after the screens left
    }

    @Test
    public void eachExportTellsWhereOnceAlsoWithTheScreenOpenedAgain() {
        MainActivity main = upt(JEMBER);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(main, "Jember - Arjasa", R.id.action_pop6);
        // One export gives one .kml message.
        waitFor(() -> told() == 1);
        // Reopens the same UPT child, building a new screen.
        pick(main, 1, JEMBER);
        waitFor(() -> !names(main).isEmpty());

        menu(main, "Jember - Arjasa", R.id.action_pop6);
        // Waits for a second message, then requires exactly two, so a duplicate report would be
        // caught when it arrives in time.
        waitFor(() -> told() >= 2);
        assertEquals(2, told());
    }

    @Test
    public void aRefusedExportClosesItsProgressDialog() {
        MainActivity main = upt(JEMBER);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A wrong PIN makes the server refuse the session.
        PreferenceClass.setPin("salah"); // the server no longer takes the session
        menu(main, "Jember - Arjasa", R.id.action_pop6);

        waitFor(() -> "Sesi tidak valid, silakan login kembali".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must also close the export's progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyListShowsNoRoadsAndNoError() {
        MainActivity main = upt(JEMBER);
        // The Banyuwangi child has no roads.
        pick(main, 1, BANYUWANGI);
        // Keeps the toast shown while switching, to check that no newer toast follows.
        String drawerToast = ShadowToast.getTextOfLatestToast();
        waitFor(RoadMapsTest::repliesDone);

        assertTrue(names(main).isEmpty());
        assertTrue(lines(main, R.id.mapHome).isEmpty());
        // After all replies are handled, the latest toast is unchanged, so the empty list raised
        // no error.
        assertEquals(drawerToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServersRefusalReachesTheRoadScreens() {
        loggedIn();
        // Set before the activity is built, so the start screen's own request is already refused.
        PreferenceClass.setPin("salah");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String refused = "Sesi tidak valid, silakan login kembali";
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())); // Jalan Nasional
        assertTrue(lines(main, R.id.mapHomeNasional).isEmpty());

        pick(main, 1, JEMBER);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names(main).isEmpty());
        assertTrue(lines(main, R.id.mapHome).isEmpty());
    }

    @Test
    public void withTheServerDownNasionalDrawsItsCachedRoadsAndBothScreensSaySo() {
        MainActivity main = main();
        waitFor(() -> lines(main, R.id.mapHomeNasional).size() == 2);
        // Stopped only after Jalan Nasional has drawn, and kept, its two lines.
        server.stop();

        pick(main, 0, 0);
        // Reopened, Jalan Nasional draws its two kept lines at once.
        assertEquals(2, lines(main, R.id.mapHomeNasional).size());
        // Jalan Nasional reports failure code "02", and the UPT screen below reports "01".
        waitFor(() -> main.getString(R.string.failure_message, "02").equals(ShadowToast.getTextOfLatestToast()));

        pick(main, 1, JEMBER);
        waitFor(() -> main.getString(R.string.failure_message, "01").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names(main).isEmpty());
    }

    // ---- helpers ----

    private MainActivity main() {
        loggedIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity with the UPT screen of drawer child n picked, its first list shown. */
    private MainActivity upt(int n) {
        // Waits until the UPT list shows at least one row, so an empty child would never return.
        MainActivity main = main();
        pick(main, 1, n);
        waitFor(() -> !names(main).isEmpty());
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Picks a road type (setSelection(int) would report the pick twice under Robolectric). */
    private static void type(MainActivity main, int type) {
        ((Spinner) screen(main).requireView().findViewById(R.id.spinnerNamaRuas)).setSelection(type, false);
        // Lets the selection's handling run on the main looper.
        idle();
    }

    private static GoogleMap map(MainActivity main, int mapId) {
        // Each map is a child fragment of the current screen, found by its id.
        return map(screen(main).getChildFragmentManager().findFragmentById(mapId));
    }

    private static List<Polyline> lines(MainActivity main, int mapId) {
        return map(main, mapId).getPolylines();
    }

    /** The rows of the bottom-sheet list, laid out. */
    private static List<View> rows(MainActivity main) {
        // The bottom-sheet list has the id rvListLoket on every UPT screen.
        return rowsOf(screen(main).requireView().findViewById(R.id.rvListLoket));
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main)) {
            names.add(((TextView) row.findViewById(R.id.textViewJalan)).getText().toString());
        }
        return names;
    }

    private static View row(MainActivity main, String name) {
        for (View row : rows(main)) {
            if (((TextView) row.findViewById(R.id.textViewJalan)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Fails the test when no row shows that name.
        throw new AssertionError("no row " + name);
    }

    /** Opens the row's menu and picks the item. */
    private static void menu(MainActivity main, String name, int item) {
        row(main, name).findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Runs the main looper so the chosen action's first steps happen before the caller checks.
        idle();
    }

    /** The latest dialog's message. */
    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns "" when the latest dialog has no message view.
        return message == null ? "" : message.getText().toString();
    }

    /** How many popups have told where an exported KML file is. */
    private static long told() {
        // Counts the AlertDialogs Robolectric recorded as shown whose message ends in ".kml". A
        // recorded AlertDialog without a message view would throw.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().endsWith(".kml")).count();
    }

    /** Holds the road screens' own requests (AsyncTasks) back, as a slow server would, until the latch is counted down. */
    private static CountDownLatch hold() {
        CountDownLatch held = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time, so every AsyncTask queued after this one
        // waits until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure.
                throw new AssertionError(e);
            }
        });
        return held;
    }

    /** No request of the app's RequestUtils is still on its way, and the replies are handled. */
    private static boolean repliesDone() {
        // Reads RequestUtils' private static OkHttp client by reflection.
        OkHttpClient client = ReflectionHelpers.getStaticField(RequestUtils.class, "client");
        // Checks for running calls before idling, so replies that already finished get handled on
        // the main looper while the result still reports the earlier check.
        boolean done = client.dispatcher().runningCallsCount() == 0;
        idle();
        return done;
    }

    private Map<String, Object> road(String id) {
        // get() throws when no road has that id_line.
        return server.roads().stream().filter(r -> r.get("id_line").equals(id)).findFirst().get();
    }

    private static List<String> ids(List<Map<String, Object>> roads) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> road : roads) {
            // String.valueOf so the ids compare as strings whatever type the map holds.
            ids.add(String.valueOf(road.get("id_line")));
        }
        return ids;
    }
}
