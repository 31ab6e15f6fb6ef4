/*
 * Checks the asset screens end to end against the server from AppTest: the add form with its
 * centre and area pickers, the refusal of empty fields, the point grid fed by simulated device
 * fixes, the area map's drawing and reset, and editing a stored asset. Each test starts logged in
 * with fine location granted. A test moves forward with startNext, which builds the screen from
 * the next started intent, and hands results back with back before reading what the server stored.
 * PlaceGeocoder replaces Geocoder's reverse lookup, so every point resolves to the same street.
 */
package com.bm.surveyor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.fragments.AssetMapsTest;
import com.bm.surveyor.fragments.HomeFragmentAset;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adding an asset (form, centre from MapsCenterActivity, area from PetaAsetActivity or AddPointActivity) and editing one.
 */
@Config(shadows = AddAsetTest.PlaceGeocoder.class)
public class AddAsetTest extends AppTest {
    /**
     * Four corners of a rectangle 0.001 degree on each side, listed in tapping order; at this
     * latitude that is roughly 111 m by 110 m, about 12,270 m2.
     */
    private static final List<LatLng> AREA = List.of(new LatLng(-7.2570, 112.7515), new LatLng(-7.2570, 112.7525),
            new LatLng(-7.2580, 112.7525), new LatLng(-7.2580, 112.7515));

    @Before
    public void grantLocation() {
        // JUnit runs the superclass's @Before first, so the server already exists when loggedIn
        // points the app at it.
        loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void addingAnAssetStoresItAndItShowsOnReload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The asset map opened with index 1 is the one whose new asset the server stores with
        // id_aset 2, as the check below shows.
        AssetMapsTest.open(main, 1);
        main.findViewById(R.id.fab).performClick();
        AddAsetActivity add = (AddAsetActivity) startNext(main);

        add.findViewById(R.id.appCompatButtonPointCenter).performClick();
        MapsCenterActivity centre = (MapsCenterActivity) startNext(add);
        // The tap chooses the centre; after saving, back delivers it to the form, which shows it
        // as lat,lng text and fills the street from PlaceGeocoder's answer.
        map(centre.getSupportFragmentManager().findFragmentById(R.id.googleMapCenter)).performMapClick(new LatLng(-7.2575, 112.752));
        centre.findViewById(R.id.appCompatButtonSimpan).performClick();
        back(add, centre);
        assertEquals("-7.2575,112.752", text(add, R.id.textViewPointCenter));
        assertEquals("Jl. Tunjungan", text(add, R.id.materialEditTextNamaJalan));

        add.findViewById(R.id.appCompatButtonTitikLokasiPolygon).performClick();
        PetaAsetActivity peta = (PetaAsetActivity) startNext(add);
        GoogleMap petaMap = map(peta.getSupportFragmentManager().findFragmentById(R.id.googleMap));
        // The area map receives the chosen centre and marks it, so its first marker sits on that
        // point.
        assertEquals(new LatLng(-7.2575, 112.752), petaMap.getMarkers().get(0).getPosition());
        AREA.forEach(petaMap::performMapClick);
        peta.findViewById(R.id.appCompatButtonSimpan).performClick();
        back(add, peta);
        // new Locale("ID") gives the Indonesian locale with its decimal comma, and the expected
        // area text is built from the same corners in the same format.
        String luas = String.format(new Locale("ID"), "%.2f m2", SphericalUtil.computeArea(AREA));
        assertEquals(luas, text(add, R.id.materialEditTextLuas));

        type(add, R.id.materialEditTextKeteranganLokasi, "Gudang baru");
        type(add, R.id.materialEditTextNoSertifikat, "HP.20/2024");
        type(add, R.id.materialEditTextNjop, "REG-2-009");
        add.findViewById(R.id.button_simpan).performClick();
        waitFor(add::isFinishing);
        // The server keeps eight seeded assets at indexes 0 to 7, so the new one is at index 8.
        Map<String, Object> stored = server.assets().get(8);
        // lng_center holds the whole lat,lng text from the centre picker, not just a longitude.
        assertEquals(List.of("5008", "2", "Jl. Tunjungan", "Gudang baru", luas, "-7.2575,112.752"), List.of(stored.get("id_jurnal"),
                stored.get("id_aset"), stored.get("nama_jalan"), stored.get("keterangan"), stored.get("luas"), stored.get("lng_center")));
        // Each corner is stored as lat,lng text in Double's shortest form, so -7.2570 becomes
        // -7.257.
        assertEquals(List.of("-7.257,112.7515", "-7.257,112.7525", "-7.258,112.7525", "-7.258,112.7515"), stored.get("polygon"));

        back(main, add);
        // Handing the form's result back makes the map reload; a fourth row, the new street, shows
        // the list was fetched again.
        HomeFragmentAset reloaded = AssetMapsTest.shown(main);
        assertEquals("Lokasi Bangunan", text(main, R.id.textViewHeaderAset));
        waitFor(() -> AssetMapsTest.rows(reloaded).size() == 4);
        assertEquals("Jl. Tunjungan", AssetMapsTest.rows(reloaded).get(3));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        AddAsetActivity add = Robolectric.buildActivity(AddAsetActivity.class,
                new Intent().putExtra("id_aset", "1")).setup().get();
        // The fields appear in the order the form checks them; the 0 entry marks the centre point,
        // which is no text field and is refused with a toast instead of a field error.
        int[] fields = {R.id.materialEditTextNamaJalan, R.id.materialEditTextKeteranganLokasi, 0,
                R.id.materialEditTextLuas, R.id.materialEditTextNoSertifikat, R.id.materialEditTextNjop};
        for (int field : fields) {
            // Each press meets exactly one empty field, because every earlier one was filled after
            // its refusal.
            add.findViewById(R.id.button_simpan).performClick();
            if (field == 0) {
                assertEquals("Titik Lokasi Tengah Aset Tidak Boleh Kosong", ShadowToast.getTextOfLatestToast());
                // Feeds the centre picker's result straight into onActivityResult instead of
                // opening MapsCenterActivity.
                add.onActivityResult(RequestCode.REQUEST_CODE_PETA_ASET_CENTER_LOCATION, Activity.RESULT_OK, new Intent().putExtra("lngCenter", "-8.17,113.7").putExtra("nama_jalan", "1"));
                continue;
            }
            EditText empty = add.findViewById(field);
            assertTrue(empty.getError() + "", String.valueOf(empty.getError()).endsWith("Tidak Boleh Kosong"));
            // A refused field also carries the form's shake animation.
            assertEquals(add.animShake, empty.getAnimation());
            type(add, field, "1");
        }
        // The loop fills the last field but never presses again, so every press was refused and
        // the store still holds its eight seeded assets.
        assertFalse(add.isFinishing());
        assertEquals(8, server.assets().size());
    }

    @Test
    public void addPointFillsCellsFromTheDeviceLocationAndGivesTheArea() {
        AddAsetActivity add = Robolectric.buildActivity(AddAsetActivity.class,
                new Intent().putExtra("id_aset", "1")).setup().get();
        add.findViewById(R.id.appCompatButtonTitikLokasi).performClick();
        AddPointActivity point = (AddPointActivity) startNext(add);
        GridView cells = point.findViewById(R.id.gridView1);
        // Tapped before any location fix, cell 0 keeps its label Titik 1.
        cells.performItemClick(null, 0, 0);
        assertEquals("Titik 1", cells.getAdapter().getItem(0));
        LatLng elsewhere = new LatLng(-7.30, 112.80);
        point.findViewById(R.id.button1).performClick();
        tapAt(point, 4, elsewhere);
        point.findViewById(R.id.buttonClear).performClick();
        // The final polygon holds only the four corners, which shows that buttonClear dropped the
        // point tapped into cell 4 and that the loop's tap on cell 2 replaced the far point given
        // to it first.
        AREA.forEach(unused -> point.findViewById(R.id.button1).performClick());
        tapAt(point, 2, elsewhere);
        for (int i = 0; i < AREA.size(); i++) {
            tapAt(point, i, AREA.get(i));
        }
        assertEquals("-7.258,112.7525", cells.getAdapter().getItem(2));
        point.findViewById(R.id.button_simpan).performClick();
        assertEquals(List.of("-7.257,112.7515", "-7.257,112.7525", "-7.258,112.7525", "-7.258,112.7515"),
                shadowOf(point).getResultIntent().getStringArrayListExtra("polygon"));
        back(add, point);
        assertEquals(String.format("%.2f m2", SphericalUtil.computeArea(AREA)), text(add, R.id.materialEditTextLuas));
    }

    @Test
    public void theCentreMapWorksOnceLocationIsGranted() {
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
        MapsCenterActivity centre = Robolectric.buildActivity(MapsCenterActivity.class).setup().get();
        GoogleMap map = map(centre.getSupportFragmentManager().findFragmentById(R.id.googleMapCenter));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        // The screen is built without permission, and the grant then arrives through
        // onRequestPermissionsResult as the system delivers it; the saved lngCenter shows the tap
        // after the grant was taken.
        centre.onRequestPermissionsResult(RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        map.performMapClick(new LatLng(-7.2575, 112.752));
        centre.findViewById(R.id.appCompatButtonSimpan).performClick();
        assertEquals("-7.2575,112.752", shadowOf(centre).getResultIntent().getStringExtra("lngCenter"));
    }

    @Test
    public void aReopenedMapStartsWithoutTheLastArea() {
        PetaAsetActivity first = Robolectric.buildActivity(PetaAsetActivity.class).setup().get();
        // The first screen's four corners are saved before a second screen is built.
        AREA.forEach(map(first.getSupportFragmentManager().findFragmentById(R.id.googleMap))::performMapClick);
        first.findViewById(R.id.appCompatButtonSimpan).performClick();
        PetaAsetActivity again = Robolectric.buildActivity(PetaAsetActivity.class).setup().get();
        again.findViewById(R.id.appCompatButtonSimpan).performClick();
        // The second screen reports an area of 0,00, so no corners carry over from the first.
        assertEquals("0,00", shadowOf(again).getResultIntent().getStringExtra("luas_area"));
    }

    @Test
    public void drawnPolygonFollowsTheSeekBarsGivesItsAreaOnTapAndResets() {
        PetaAsetActivity peta = Robolectric.buildActivity(PetaAsetActivity.class).setup().get();
        GoogleMap map = map(peta.getSupportFragmentManager().findFragmentById(R.id.googleMap));
        AREA.forEach(map::performMapClick);
        ((SeekBar) peta.findViewById(R.id.seekBarRed)).setProgress(200);
        ((SeekBar) peta.findViewById(R.id.seekBarStrokeWidth)).setProgress(12);
        peta.findViewById(R.id.checkBoxPolygonFill).performClick();
        Polygon polygon = map.getPolygons().get(0);
        // Red progress 200 is 0xC8, so stroke and fill are both 0xFFC80000, opaque red, with the
        // fill box ticked, and the width follows the stroke bar at 12.
        assertEquals(List.of(0xFFC80000, 0xFFC80000, 12f), List.of(polygon.getStrokeColor(), polygon.getFillColor(), polygon.getStrokeWidth()));

        map.performPolygonClick(polygon);
        shadowOf(Looper.getMainLooper()).idle();
        String area = text(peta, com.google.android.material.R.id.snackbar_text);
        // The snackbar text is cut to its digits and dots before parsing, and the rectangle's area
        // must fall within 120 of 12290.
        assertEquals(12290, Double.parseDouble(area.replaceAll("[^0-9.]", "")), 120);

        peta.findViewById(R.id.buttonReset).performClick();
        assertTrue(map.getPolygons().isEmpty());
        // Reset removes the polygon but keeps one marker.
        assertEquals(1, map.getMarkers().size());
        peta.findViewById(R.id.appCompatButtonSimpan).performClick();
        assertEquals("0,00", shadowOf(peta).getResultIntent().getStringExtra("luas_area"));
        map.performMapClick(AREA.get(0));
        peta.findViewById(R.id.appCompatButtonSimpan).performClick();
        // A single tap after reset is stored as lng,lat, 112.7515,-7.257, the reverse of the
        // polygon extra's lat,lng order.
        assertEquals(List.of("112.7515,-7.257"), shadowOf(peta).getResultIntent().getStringArrayListExtra("multi_polygon"));
    }

    @Test
    public void editingAnAssetStoresTheChange() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragmentAset aset = AssetMapsTest.open(main, 0);
        // The first row's menu action on the first asset map opens EditAsetActivity filled from
        // the seeded asset.
        AssetMapsTest.menu(aset, 0, R.id.action_pop1);
        EditAsetActivity edit = (EditAsetActivity) startNext(main);
        assertEquals(List.of("Jl. Gajah Mada, Kaliwates", "Lahan kosong milik Pemprov", "HP.11/2012", "REG-1-001"),
                List.of(text(edit, R.id.materialEditTextNamaJalan), text(edit, R.id.materialEditTextKeteranganLokasi),
                        text(edit, R.id.materialEditTextNoSertifikat), text(edit, R.id.materialEditTextNjop)));

        type(edit, R.id.materialEditTextNamaJalan, "Jl. Gajah Mada 12, Kaliwates");
        edit.findViewById(R.id.button_simpan).performClick();
        waitFor(edit::isFinishing);
        Map<String, Object> stored = server.assets().get(0);
        assertEquals("Jl. Gajah Mada 12, Kaliwates", stored.get("nama_jalan"));
        // Fields left alone keep their seeded values: id_jurnal 5000, id_aset 1, the centre and
        // the four-point polygon.
        assertEquals(List.of("5000", "1", "-8.1735,113.6920", 4), List.of(stored.get("id_jurnal"), stored.get("id_aset"),
                stored.get("lng_center"), ((List<?>) stored.get("polygon")).size()));

        back(main, edit);
        waitFor(() -> AssetMapsTest.rows(aset).get(0).equals("Jl. Gajah Mada 12, Kaliwates"));
        // Rows and map pins must match in order, so the pins were redrawn from the same reloaded
        // data.
        assertEquals(AssetMapsTest.rows(aset), AssetMapsTest.pins(aset));
    }

    /** The device's reverse geocoder: the app's own Geocoder finds any place on Jl. Tunjungan (ShadowGeocoder's answers are per instance). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address place = new Address(Locale.getDefault());
            place.setThoroughfare("Jl. Tunjungan");
            place.setAddressLine(0, "Jl. Tunjungan, Surabaya");
            return new ArrayList<>(List.of(place));
        }
    }

    // ---- helpers ----

    private long fixes;

    /** The device's location moves to the point, then the cell is tapped. */
    private void tapAt(AddPointActivity point, int cell, LatLng at) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(at.latitude);
        here.setLongitude(at.longitude);
        // Every fix is two seconds newer than the last, starting at 2 s, so timestamps are
        // distinct and increasing.
        here.setElapsedRealtimeNanos(2_000_000_000L * ++fixes);
        shadowOf((LocationManager) point.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Lets the fix reach the screen's location listener before the cell is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        point.<GridView>findViewById(R.id.gridView1).performItemClick(null, cell, cell);
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity to, Activity done) {
        // A screen that has not finished has no result to hand back.
        assertTrue(done.isFinishing());
        // The finished screen's own intent serves as the request, as the system matches it; idling
        // then runs the receiver's result handling.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
