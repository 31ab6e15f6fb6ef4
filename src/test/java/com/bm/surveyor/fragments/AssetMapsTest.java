/*
 * Drives MainActivity under Robolectric through the asset-map screens (HomeFragmentAset) that
 * drawer group 2 opens. It checks what they show against the records in server.assets(): the list
 * rows, the map markers, the polygon drawn for a tapped or searched asset, and the row menu's
 * delete and KML export. Most tests share one MainActivity through the main field, which open(int)
 * builds after loggedIn() on first use. The last two tests build their own activity. rows reads
 * the laid-out RecyclerView and pins reads the marker snippets, so most assertions compare those
 * two lists with the server's names, in order.
 */
package com.bm.surveyor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.templates.LokasiAsetCompletionView;
import com.bm.surveyor.utils.RequestUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The asset maps of the drawer group "Peta Polygon Aset": list, pins, polygon, search, delete and KML export. */
public class AssetMapsTest extends AppTest {
    /**
     * Shared screen for tests that go through open(int). It is null until the first such call,
     * which logs in and builds it.
     */
    private MainActivity main;

    @Test
    public void eachAssetMapShowsTheAssetsOfItsKind() {
        // Indexed by drawer child 0..2, which the loop below pairs with id_aset values "1".."3".
        String[] headers = {"Lokasi Tanah/Lahan", "Lokasi Bangunan", "Lokasi Rumija"};
        // Reuses one activity: each pass opens the next child over the previous screen.
        for (int child = 0; child < 3; child++) {
            HomeFragmentAset aset = open(child);
            List<String> names = new ArrayList<>();
            List<LatLng> centres = new ArrayList<>(), places = new ArrayList<>();
            for (Map<String, Object> a : server.assets()) {
                // id_aset is compared as a string. For example, child 0 keeps records whose
                // id_aset is "1". The expected names keep server.assets() order, so rows and pins
                // must come in that same order.
                if (a.get("id_aset").equals(String.valueOf(child + 1))) {
                    names.add((String) a.get("nama_jalan"));
                    // point parses lng_center as "first,second" into LatLng(first, second). That
                    // is the position the matching marker must have.
                    centres.add(point((String) a.get("lng_center")));
                }
            }
            for (Marker m : map(aset).getMarkers()) {
                places.add(m.getPosition());
            }
            assertEquals(headers[child], text(aset.requireView(), R.id.textViewHeaderAset));
            assertEquals(names, rows(aset));
            assertEquals(names, pins(aset));
            // Compared as ordered lists, so both the marker count and the marker order must match
            // the records.
            assertEquals(centres, places);
        }
    }

    @Test
    public void tappingARowDrawsItsPolygonAndGoesThere() {
        HomeFragmentAset aset = open(1);
        // The expected outline is record 3 of server.assets(), so the first row of child 1 must be
        // that record.
        row(aset, 0).performClick();
        GoogleMap map = map(aset);
        List<Polygon> polygons = map.getPolygons();
        assertEquals(1, polygons.size());
        assertEquals(points(server.assets().get(3).get("polygon")), polygons.get(0).getPoints());
        // The camera must end on this exact point after the tap.
        assertEquals(point("-8.1650,113.7170"), map.getCameraPosition().target);

        // A second tap must replace the first outline rather than add to it: exactly one polygon
        // remains, and it is record 4's.
        row(aset, 1).performClick();
        assertEquals("one outline at a time", 1, map.getPolygons().size());
        assertEquals(points(server.assets().get(4).get("polygon")), map.getPolygons().get(0).getPoints());
    }

    @Test
    public void searchFindsAnAsset() {
        HomeFragmentAset aset = open(0);
        // The search field is filled only after the search icon has been clicked.
        aset.requireView().findViewById(R.id.imageViewCariAset).performClick();
        LokasiAsetCompletionView search = aset.requireView().findViewById(R.id.editTextCariAlamatAset);
        search.setText("kepanjen");
        // The lowercase query must match exactly one suggestion, "Jl. Raya Kepanjen", so matching
        // ignores case.
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        // The suggestion list is the content of the popup window Robolectric last recorded for the
        // application.
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Called for its effect on the list before getChildAt(0); the rows it returns are not
        // used.
        rowsOf(suggestions);
        suggestions.getChildAt(0).performClick();
        assertEquals("Jl. Raya Kepanjen", search.getText().toString());
        // Picking the suggestion draws record 1's polygon as the map's first outline.
        assertEquals(points(server.assets().get(1).get("polygon")), map(aset).getPolygons().get(0).getPoints());
    }

    @Test
    public void deletingAnAssetRemovesIt() throws JSONException {
        HomeFragmentAset aset = open(0);
        // Row 0 of child 0 is id_jurnal 5000; action_pop2 is the delete item, confirmed on the
        // next line.
        menu(aset, 0, R.id.action_pop2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The land list starts with three rows, so two remain once the delete reply is handled.
        waitFor(() -> rows(aset).size() == 2);
        assertEquals(List.of("Jl. Raya Kepanjen", "Jl. Ahmad Yani"), rows(aset));
        assertEquals(rows(aset), pins(aset));
        // The server must no longer hold any record with id_jurnal "5000".
        assertTrue(server.assets().stream().noneMatch(a -> a.get("id_jurnal").equals("5000")));

        // Deleting an asset that another user has just deleted: the server says so, and the rows, pins and search stay as they
        // were. Its export is refused too, and the export's progress dialog closes.
        ask(main, BaseActivity.stringJson.requestDeleteAset(new JSONObject().put("id_jurnal", "5001").put("jenis_aset", 1)));
        // The screen now deletes a record the server no longer has, and the server's answer
        // arrives as the toast text awaited below.
        menu(aset, 0, R.id.action_pop2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Aset tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Jl. Raya Kepanjen", "Jl. Ahmad Yani"), rows(aset));
        assertEquals(rows(aset), pins(aset));
        // Granted beforehand, so the export below goes straight to the server without a permission
        // request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Exports the same already-deleted row 0, which the server refuses.
        menu(aset, 0, R.id.action_pop6);
        waitFor(() -> "Data tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the export's progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
        // The search must still find Kepanjen after the failed delete: its suggestions keep
        // exactly one match.
        aset.requireView().findViewById(R.id.imageViewCariAset).performClick();
        LokasiAsetCompletionView search = aset.requireView().findViewById(R.id.editTextCariAlamatAset);
        search.setText("kepanjen");
        waitFor(() -> search.getAdapter().getCount() == 1);

        // Child 2 starts with two rows. Each pass deletes row 0 and waits until one pin, then
        // none, are left.
        HomeFragmentAset rumija = open(2);
        for (int left = 1; left >= 0; left--) {
            menu(rumija, 0, R.id.action_pop2);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Effectively final copy of left, for use inside the lambda.
            int rowsLeft = left;
            waitFor(() -> pins(rumija).size() == rowsLeft);
        }
        assertEquals(List.of(), rows(rumija));
    }

    @Test
    public void kmlExportAsksForStorageThenSavesAFileWithThePolygon() throws Exception {
        HomeFragmentAset aset = open(0);
        // Without storage permission, the export first asks for it through the activity.
        menu(aset, 0, R.id.action_pop6);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(RequestCode.REQUEST_CODE_GROUP_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(storage);
        // The grant is delivered to the activity by hand, and the activity must pass it on to the
        // asset screen for the export to go on.
        main.onRequestPermissionsResult(RequestCode.REQUEST_CODE_GROUP_STORAGE, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The file is named after row 0's id_jurnal (5000), in SPSD_JATIM under the public
        // Downloads folder.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SPSD_JATIM/aset_5000.kml");
        // Waits until the latest dialog is an AlertDialog before checking the file.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(file.getPath(), ShadowDialog.getLatestDialog().isShowing() && file.isFile());
        String kml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved KML must hold a Polygon element and this coordinate pair.
        assertTrue(kml, kml.contains("<Polygon>") && kml.contains("113.6917,-8.17372"));

        // Another asset map's export is reported once, with its own file: the first map's receiver went with its view.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // Opens child 1 in the same activity; storage is already granted, so its row 0 exports at
        // once.
        menu(open(1), 0, R.id.action_pop6);
        waitFor(() -> !RekapExportTest.popups(main).isEmpty());
        // Exactly one message: a receiver still held by the first map would add a second.
        assertEquals(1, RekapExportTest.popups(main).size());
        assertTrue(RekapExportTest.popups(main).get(0).endsWith("\naset_5003.kml"));
    }

    /** The list can come before the map (with the real maps SDK the map comes late): its rows show, and its pins come with the map. */
    @Test
    public void aListThatComesBeforeTheMapIsPinnedWhenTheMapComes() throws JSONException {
        loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fetches child 0's list directly, before the asset screen exists, to hand it over later.
        JSONObject reply = ask(main, BaseActivity.stringJson.requestGetDataAset(new JSONObject().put("jenis_aset", 1)));
        server.stop(); // the screen's own request then fails, so only the list that came first can give pins
        main.goToHomeFragmentAset(0);
        // Runs the drawer's transaction now, so findFragmentById returns the new screen.
        main.getSupportFragmentManager().executePendingTransactions();
        HomeFragmentAset aset = (HomeFragmentAset) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Hands the earlier reply to the screen as if its own request had returned it.
        aset.onSuccess(ActionCode.LIST_DATA_ASET, reply);
        assertEquals(List.of("Jl. Gajah Mada, Kaliwates", "Jl. Raya Kepanjen", "Jl. Ahmad Yani"), rows(aset));
        // Pins equal rows, so the list delivered before the map still gets its markers once the
        // map is ready.
        assertEquals(rows(aset), pins(aset));
    }

    /** A reply that comes after the main screen has closed finds no screen to show it on, and is dropped. */
    @Test
    public void aReplyAfterTheMainScreenClosedIsDropped() {
        loggedIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragmentAset aset = open(screen.get(), 0);
        // The activity is fully torn down before the reply arrives.
        screen.pause().stop().destroy();
        // The test passes if this late failure is handled without throwing.
        aset.onFailure(ActionCode.LIST_DATA_ASET, "01", "Koneksi gagal", new IOException());
    }

    // ---- helpers ----

    /** The server's reply to a request sent as the asset map sends it (action code 3). */
    private static JSONObject ask(MainActivity main, JSONObject request) {
        // One-element array so the anonymous callback can store the reply.
        JSONObject[] reply = new JSONObject[1];
        // Sends the given request with action code LIST_DATA_ASET, whatever the request is; the
        // callback only keeps the body.
        RequestUtils.transportWithJSONObjectResponse(main, request, ActionCode.LIST_DATA_ASET, new JsonObjectResponseCallback() {
            public void onSuccess(int actionCode, JSONObject body) {
                reply[0] = body;
            }

            // A failure leaves reply[0] null, and the wait below does not end on it.
            public void onFailure(int actionCode, String code, String message, Throwable throwable) {
            }
        });
        // Blocks until the success callback has stored the body.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private HomeFragmentAset open(int child) {
        // Builds the shared screen on first use, after logging in.
        if (main == null) {
            loggedIn();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return open(main, child);
    }

    /** The drawer's "Peta Polygon Aset" child, until its list has arrived. */
    public static HomeFragmentAset open(MainActivity main, int child) {
        // Group 2 of the drawer holds the asset maps; child selects the kind.
        pick(main, 2, child);
        return shown(main);
    }

    /** The asset map now in MainActivity, once its list has arrived. */
    public static HomeFragmentAset shown(MainActivity main) {
        // Lets the main looper run the fragment transaction before the screen is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragmentAset aset = (HomeFragmentAset) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Returns only once the list has at least one row, so a kind with no assets would never
        // return.
        waitFor(() -> !rows(aset).isEmpty());
        return aset;
    }

    public static GoogleMap map(HomeFragmentAset aset) {
        // The map sits in a child fragment with id mapHomeAset; map(Fragment) comes from AppTest.
        return map(aset.getChildFragmentManager().findFragmentById(R.id.mapHomeAset));
    }

    /** The names under the map's pins. */
    public static List<String> pins(HomeFragmentAset aset) {
        List<String> names = new ArrayList<>();
        for (Marker m : map(aset).getMarkers()) {
            // Each marker's snippet carries the asset's name.
            names.add(m.getSnippet());
        }
        return names;
    }

    public static List<String> rows(HomeFragmentAset aset) {
        List<String> names = new ArrayList<>();
        // Reads each row's road name in the order rowsOf returns the rows.
        for (View row : rowsOf(aset.requireView().findViewById(R.id.rvListAset))) {
            names.add(text(row, R.id.textViewJalan));
        }
        return names;
    }

    private static View row(HomeFragmentAset aset, int i) {
        // Called for its effect on the list before getChildAt; its result is unused.
        rows(aset);
        // i indexes the RecyclerView's attached children.
        return ((RecyclerView) aset.requireView().findViewById(R.id.rvListAset)).getChildAt(i);
    }

    /** The row's menu, then the item. */
    public static void menu(HomeFragmentAset aset, int i, int item) {
        // Opens the row's PopupMenu, then calls its click listener with the item directly instead
        // of tapping the menu view.
        row(aset, i).findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static LatLng point(String latLng) {
        // Splits "lat,lng" on the comma with no range checks. For example, "-8.1650,113.7170"
        // gives LatLng(-8.165, 113.717). A string without a comma makes p[1] throw.
        String[] p = latLng.split(",");
        return new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }

    @SuppressWarnings("unchecked")
    private static List<LatLng> points(Object polygon) {
        List<LatLng> out = new ArrayList<>();
        // Unchecked cast: the server's polygon value is expected to be a list of "lat,lng"
        // strings.
        for (String p : (List<String>) polygon) {
            out.add(point(p));
        }
        return out;
    }
}
