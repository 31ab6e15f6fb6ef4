/*
 * Drives drawer group 3 of MainActivity: child 0 shows a recap of asset counts by regency, and
 * child 1 exports the KML of one asset kind. The recap is read from Jember's row and the grand
 * totals, and compared with counts built from server.assets(). Export tests grant or deny the two
 * storage permissions together and read the result from the popups shown on the main screen. One
 * test leaves the export screen behind and downloads a road's KML from group 1. Another checks
 * that replies arriving after the activity is destroyed are dropped. popups is package-visible and
 * is also used by AssetMapsTest.
 */
package com.bm.surveyor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.utils.RequestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The drawer's recap and KML export by asset kind. */
public class RekapExportTest extends AppTest {

    /**
     * The pair of storage permissions, always granted, denied or requested together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void recapCountsEachRegencysLandAndBuildingPoints() throws JSONException {
        // Group 3, child 0 is the recap screen.
        MainActivity main = drawer(3, 0);
        // Waits until the recap matches the server's own counts; the fixed text below then checks
        // those counts too.
        waitFor(() -> rekap(main).equals(expectedRekap()));
        assertEquals("Jember 1 Titik 1 Titik | 3 Titik 3 Titik", rekap(main));

        // A new land asset (id_aset "1") sent straight through RequestUtils, not through any
        // screen.
        JSONObject aset = new JSONObject().put("id_aset", "1").put("alamat", "Jl. Kartini").put("lng_center", "-8.17,113.70")
                .put("polygon", new JSONArray()).put("multi_polygon", new JSONArray());
        boolean[] saved = new boolean[1];
        RequestUtils.transportWithJSONObjectResponse(main, BaseActivity.stringJson.requestSaveAset(aset), ActionCode.SIMPAN, new JsonObjectResponseCallback() {
            public void onSuccess(int actionCode, JSONObject body) {
                saved[0] = true;
            }

            public void onFailure(int actionCode, String code, String message, Throwable throwable) {
            }
        });
        waitFor(() -> saved[0]);
        // The refresh button reloads the recap. Jember's land count must go from 1 to 2 and the
        // land total from 3 to 4, while building counts stay.
        main.findViewById(R.id.ivRefresh).performClick();
        waitFor(() -> rekap(main).equals("Jember 2 Titik 1 Titik | 4 Titik 3 Titik"));
        // Recounted from the server, which now includes the saved record.
        assertEquals(expectedRekap(), rekap(main));
    }

    @Test
    public void exportSavesTheKmlOfTheKindPickedAndSaysWhere() throws IOException {
        MainActivity main = drawer(3, 1);
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        ((RadioButton) main.findViewById(R.id.radioButton2)).setChecked(true);
        main.findViewById(R.id.button_simpan).performClick();
        waitFor(() -> popups(main).size() == 1);
        assertTrue(popups(main).get(0).endsWith("\naset_bangunan.kml"));
        String kml = new String(Files.readAllBytes(new File(downloads(), "SPSD_JATIM/aset_bangunan.kml").toPath()));
        for (Map<String, Object> aset : server.assets()) {
            // For every record, its name appears in the KML exactly when it is a building.
            assertEquals(aset.toString(), aset.get("id_aset").equals("2"), kml.contains("<name>" + aset.get("nama_jalan") + "</name>"));
        }
    }

    @Test
    public void withStorageRefusedTheWarningShows() {
        MainActivity main = drawer(3, 1);
        shadowOf(main.getApplication()).denyPermissions(STORAGE);
        // With storage denied, the save button must request the permission group first.
        main.findViewById(R.id.button_simpan).performClick();
        assertEquals(RequestCode.REQUEST_CODE_GROUP_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric answers the request itself, from the refused permissions, as the system would.
        assertEquals("[Izin penyimpanan belum diberikan. Beri BM Surveyor izin penyimpanan di Pengaturan agar file dapat disimpan.]",
                popups(main).toString());
    }

    /** An export screen left behind on the back stack must not break a road's KML download. */
    @Test
    public void aRoadKmlDownloadEndsWellWithAnExportScreenLeftBehind() {
        MainActivity main = drawer(3, 1);
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        // Group 1, child 2 opens a road list over the export screen.
        pick(main, 1, 2);
        RecyclerView roads = main.findViewById(R.id.rvListLoket);
        // The road list shows exactly two rows before row 0 is exported.
        waitFor(() -> roads.getChildCount() == 2);
        roads.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_pop6));
        waitFor(() -> popups(main).size() == 1);
        // The message ends with the folder, a line break, then the file name jalan_1000.kml.
        assertTrue(popups(main).get(0).endsWith("SPSD_JATIM\njalan_1000.kml"));
        assertTrue(new File(downloads(), "SPSD_JATIM/jalan_1000.kml").isFile());
    }

    /** Replies that come after the main screen has closed find no screen to show them on, and are dropped. */
    @Test
    public void repliesAfterTheMainScreenClosedAreDropped() {
        loggedIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // pick returns the fragment it showed, kept here past the activity's end.
        RekapFragment rekap = (RekapFragment) pick(screen.get(), 3, 0);
        ExportFragment export = (ExportFragment) pick(screen.get(), 3, 1);
        screen.pause().stop().destroy();
        // Both late failures must be handled after destroy without throwing.
        rekap.onFailure(ActionCode.GET_REKAP, "01", "Koneksi gagal", new IOException());
        export.onFailure(ActionCode.GET_EXPORT, "01", "Koneksi gagal", new IOException());
    }

    // ---- helpers ----

    private MainActivity drawer(int group, int child) {
        // Each call builds a fresh, logged-in MainActivity with the given drawer child picked.
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, group, child);
        return main;
    }


    /** Jember's row of the recap, then the two totals. */
    private static String rekap(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerViewRekap);
        // Returns "" until the list has at least three rows, so a wait keeps polling instead of
        // failing on a missing child.
        if (list == null || list.getChildCount() < 3) {
            return "";
        }
        // Child 2 of the recap list is Jember's row; the grand totals are found from the
        // activity's content root.
        return text(list.getChildAt(2), R.id.textViewKabupaten) + " " + text(list.getChildAt(2), R.id.textViewTotalTanah) + " "
                + text(list.getChildAt(2), R.id.textViewTotalBangunan) + " | " + text(main.findViewById(android.R.id.content),
                R.id.textViewGrandTotalTanah) + " " + text(main.findViewById(android.R.id.content), R.id.textViewGrandTotalBangunan);
    }

    /** The same line counted from what the server holds (Jember is regency 3509). */
    private String expectedRekap() {
        // Indexed by id_aset 1..3, with slot 0 unused. An id_aset above 3 would overflow the
        // array.
        int[] jember = new int[4], all = new int[4];
        for (Map<String, Object> aset : server.assets()) {
            int kind = Integer.parseInt((String) aset.get("id_aset"));
            all[kind]++;
            // For example, one Jember land record out of three land records gives "Jember 1 Titik
            // … | 3 Titik …".
            jember[kind] += aset.get("id_kab").equals("3509") ? 1 : 0;
        }
        return "Jember " + jember[1] + " Titik " + jember[2] + " Titik | " + all[1] + " Titik " + all[2] + " Titik";
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The messages of the popups showing on the main screen (earlier tests' screens stay registered for downloads). */
    static List<String> popups(MainActivity main) {
        List<String> messages = new ArrayList<>();
        // Looks through every dialog Robolectric has recorded, including those of earlier
        // activities.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // Unwraps ContextWrapper layers until reaching main or a context that is not a
            // wrapper. Dialogs of other activities end on something else and are skipped.
            while (owner instanceof ContextWrapper && owner != main) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Only showing dialogs of main that have a message view count.
            TextView message = owner == main && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    private static File downloads() {
        // Public Downloads folder; exports go to its SPSD_JATIM subfolder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
