/*
 * Checks AddRoadActivity opened from a UPT's road map: the spinners it loads, drawing a road with
 * map taps, saving it and seeing it back on the map, plus reset, a UPT with no road sections, and
 * the location grant on both add screens. uptMap logs in, grants location and picks a UPT's map
 * from the drawer. openForm presses the add button and waits until both spinners have adapters,
 * because their data arrives from the server on OkHttp's threads. PlaceGeocoder answers the name
 * lookups that move the form's camera.
 */
package com.bm.surveyor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.constants.RequestCode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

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

/** Adding a road from a UPT road map's add button. */
@Config(shadows = AddRoadTest.PlaceGeocoder.class)
public class AddRoadTest extends AppTest {

    @Test
    public void addedRoadShowsOnTheMapUnderTheTypeShown() {
        MainActivity main = uptMap(2);
        waitFor(() -> rows(main).equals("[Jember - Arjasa, Lumajang - Pasirian]"));
        ((Spinner) main.findViewById(R.id.spinnerNamaRuas)).setSelection(2);
        waitFor(() -> rows(main).equals("[Jember - Rambipuji, Lumajang - Yosowilangun]"));
        AddRoadActivity add = openForm(main);
        // Taken before the form finishes, so that its result can later be handed back to main.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        Spinner ruas = add.findViewById(R.id.spinnerNamaRuas), kab = add.findViewById(R.id.spinnerNamaKabKota);
        // The road spinner puts an entry for every regency ahead of the UPT's 11 sections, 12
        // items in all; the regency spinner has 15.
        assertEquals("[Seluruh Kabupaten, Jember - Arjasa, Jember - Ambulu]", items(ruas, 3));
        assertEquals(12, ruas.getCount());
        assertEquals("[Banyuwangi, Bojonegoro, Jember]", items(kab, 3));
        assertEquals(15, kab.getCount());
        kab.setSelection(2);
        ruas.setSelection(2);
        GoogleMap map = map(add.getSupportFragmentManager().findFragmentById(R.id.googleMapAddRoad));
        // The camera reaching PlaceGeocoder's latitude shows the form looked up the chosen regency
        // by name.
        waitFor(() -> map.getCameraPosition().target.latitude == -8.1724);

        map.performMapClick(new LatLng(-8.17, 113.70));
        map.performMapClick(new LatLng(-8.16, 113.71));
        map.performMapClick(new LatLng(-8.15, 113.73));
        assertEquals(3, map.getMarkers().size());
        // Each tap adds a marker and extends a single polyline, so three taps give three markers
        // and a three-point line.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        add.findViewById(R.id.appCompatButtonSimpan).performClick();
        waitFor(add::isFinishing);
        assertEquals("Ruas jalan berhasil disimpan", ShadowToast.getTextOfLatestToast());
        // The server's 18 seeded roads fill indexes 0 to 17, so the new road is at index 18 with
        // id_line 1018.
        Map<String, Object> road = server.roads().get(18);
        // type 2 matches the spinner position chosen on the map, fid_upt 3 comes from loggedIn,
        // and each point is stored as lat,lng text.
        assertEquals("1018 302 2 3 3509 4030 [-8.17,113.7, -8.16,113.71, -8.15,113.73]", String.join(" ",
                (String) road.get("id_line"), (String) road.get("id_ruas"), (String) road.get("type"),
                (String) road.get("fid_upt"), (String) road.get("id_kab"), (String) road.get("jarak"), road.get("polyline").toString()));

        // Handing the result back reloads the map; a third polyline, the kept spinner position and
        // the new name in the sheet show the saved road was fetched.
        shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> map(main).getPolylines().size() == 3);
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinnerNamaRuas)).getSelectedItemPosition());
        assertEquals("Lokasi Ruas Jalan Rusak Ringan", ((TextView) main.findViewById(R.id.textViewHeader)).getText().toString());
        waitFor(() -> rows(main).equals("[Jember - Rambipuji, Lumajang - Yosowilangun, Jember - Ambulu]"));
    }

    @Test
    public void afterResetNoPointsAreLeftAndTheServerRefusesTheSave() {
        AddRoadActivity add = openForm(uptMap(2));
        GoogleMap map = map(add.getSupportFragmentManager().findFragmentById(R.id.googleMapAddRoad));
        map.performMapClick(new LatLng(-8.17, 113.70));
        map.performMapClick(new LatLng(-8.16, 113.71));
        // Reset removes both markers and the line.
        add.findViewById(R.id.buttonReset).performClick();
        assertEquals(0, map.getMarkers().size() + map.getPolylines().size());
        add.findViewById(R.id.appCompatButtonSimpan).performClick();
        // The save is still sent, and the refusal arrives later as a toast, so it is awaited; the
        // road count stays at 18.
        waitFor(() -> "Titik ruas jalan minimal 2".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(18, server.roads().size());
    }

    @Test
    public void aUptWithoutRoadSectionsCannotSave() {
        // Child 0 of the drawer's UPT list has no road sections, so the form shows the no-data
        // toast, leaves the road spinner empty and disables saving.
        AddRoadActivity add = openForm(uptMap(0));
        waitFor(() -> "tidak ada data".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.findViewById(R.id.appCompatButtonSimpan).isEnabled());
        assertEquals(0, ((Spinner) add.findViewById(R.id.spinnerNamaRuas)).getCount());
    }

    @Test
    public void aLocationGrantLetsPointsBeTapped() {
        loggedIn();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        Intent extras = new Intent().putExtra("type", 1).putExtra("id_upt", "3").putExtra("id_kab_kota_index", 2);
        for (Class<? extends BaseActivity> screen : List.of(AddRoadActivity.class, AddRoadAdminActivity.class)) {
            // Denied again before each screen, since the first screen's grant would otherwise
            // carry over to the second.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
            BaseActivity add = Robolectric.buildActivity(screen, extras).setup().get();
            GoogleMap map = map(add.getSupportFragmentManager().findFragmentById(
                    screen == AddRoadActivity.class ? R.id.googleMapAddRoad : R.id.googleMapAddRoadAdmin));
            // By the time its map is handed over, each screen has asked for fine location with
            // this request code.
            assertEquals(RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, shadowOf(add).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
            add.onRequestPermissionsResult(RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, fine, new int[]{PackageManager.PERMISSION_GRANTED});
            map.performMapClick(new LatLng(-8.17, 113.70));
            // After the grant, one tap must give exactly one marker on each screen.
            assertEquals(screen.getSimpleName(), 1, map.getMarkers().size());
        }
    }

    // ---- helpers ----

    /** The main screen showing the road map of the UPT at the drawer's child index. */
    private MainActivity uptMap(int upt) {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granted before the drawer pick, so the map screen starts with location access.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pick(main, 1, upt);
        // The bottom sheet's list appears only after the map screen is shown, so waiting for it
        // marks the screen ready.
        waitFor(() -> main.findViewById(R.id.rvListLoket) != null);
        return main;
    }

    /** The add button's form, once its two spinners have loaded. */
    private static AddRoadActivity openForm(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        AddRoadActivity add = (AddRoadActivity) startNext(main);
        Spinner ruas = add.findViewById(R.id.spinnerNamaRuas), kab = add.findViewById(R.id.spinnerNamaKabKota);
        waitFor(() -> ruas.getAdapter() != null && kab.getAdapter() != null);
        return add;
    }

    private static GoogleMap map(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return AppTest.map(home.getChildFragmentManager().findFragmentById(R.id.mapHome));
    }

    /** The road names listed on the map's bottom sheet. */
    private static String rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvListLoket);
        List<String> names = new ArrayList<>();
        // Before the sheet exists the list is null, and the result is then [].
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewJalan)).getText().toString());
        }
        return names.toString();
    }

    /**
     * Reads only the first n items, which must exist in the spinner.
     */
    private static String items(Spinner spinner, int n) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names.add(spinner.getItemAtPosition(i).toString());
        }
        return names.toString();
    }

    /** Stands in for the device's geocoder: it knows the regency Jember only. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if (name.equals("Jember")) {
                Address place = new Address(Locale.getDefault());
                place.setLatitude(-8.1724);
                place.setLongitude(113.7005);
                found.add(place);
            }
            return found;
        }
    }
}
