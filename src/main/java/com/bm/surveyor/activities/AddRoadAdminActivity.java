/*
 * Lets a user pick a regency and a road from server-fed dropdowns, trace the road by tapping
 * points on a Google map, and send the traced points with their length to the server. Picking a
 * regency requests its road list and geocodes the regency name to move the camera; picking a road
 * geocodes the regency and road names together the same way. Each tap adds a marker and a point to
 * four parallel lists, redraws one red polyline through all points and recomputes the length in
 * meters; the clear button empties those lists. The save button posts the lists, selected ids,
 * length and screen type, and all three server replies arrive in onSuccess, told apart by action
 * code.
 */
package com.bm.surveyor.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.KabupatenModel;
import com.bm.surveyor.models.ListRuasJalanModel;
import com.bm.surveyor.utils.RequestUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRoadAdminActivity extends BaseActivity implements OnMapReadyCallback, BaseActivity.OnChangeListen, JsonObjectResponseCallback {


    private static final String TAG = AddRoadActivity.class.getSimpleName();


    private GoogleMap googleMap;
    /**
     * The one route line on the map; connectPolyline removes it before adding a new one, so at
     * most one is shown.
     */
    private Polyline polyline = null;
    /**
     * Tapped points in tap order; the polyline and the length are both computed from this list.
     */
    private final List<LatLng> listLatLngs = new ArrayList<>();
    private AppCompatButton buttonClear;
    private Spinner mSpinnerNamaRuas, mSpinnerNamaKabKota;
    private FrameLayout frameLayout;
    /**
     * Tapped markers in tap order, kept only so resetMap can take them off the map.
     */
    private List<Marker> listMarkers = new ArrayList<>();
    private AppCompatButton buttonSimpan;
    /**
     * Only fine location is requested, though the permission checks also accept a coarse grant.
     */
    String[] permision = {ACCESS_FINE_LOCATION};


    String namaruas,  namaKab;

    /**
     * One "lat,lng" string per tap, sent as "marker"; its first entry also becomes
     * "marker_center".
     */
    ArrayList<String> arrListMarker = new ArrayList<>();
    /**
     * The same taps written as "lng,lat", longitude first, sent as "multi_marker".
     */
    ArrayList<String> arrListMultiPolyline = new ArrayList<>();
    /**
     * Route length in whole meters as text; set by each tap and still null before the first one.
     */
    private String jarak;
    /**
     * Camera target, starting at a fixed coordinate and then overwritten by geocoding results and
     * by every camera move.
     */
    private LatLng centerLatLng = new LatLng(-7.245771214246721, 112.7378713415857);
    /**
     * Backing list for the road spinner, cleared and refilled on each road-list reply so the
     * adapter shows the latest list.
     */
    private ArrayList<ListRuasJalanModel.Response_value> spinnerArray_ruas = new ArrayList<ListRuasJalanModel.Response_value>();
    /**
     * Backing list for the regency spinner, refilled only on a successful regency-list reply.
     */
    private ArrayList<KabupatenModel.Response_value> spinnerArray_kab = new ArrayList<KabupatenModel.Response_value>();
    /**
     * Ids of the current spinner selections; id_kab_kota goes with the road-list request, and both
     * go with the save. They stay null until an item is selected.
     */
    private String idRuas, id_kab_kota;

    /**
     * Screen variant from the intent extra "type" (default 0); it picks the toolbar title and is
     * sent with the save.
     */
    private int type;
    private OnBackPressedCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_road_admin);
        // Read before setupUI because the toolbar title depends on it.
        type = getIntent().getIntExtra("type", 0);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMapAddRoadAdmin);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        } else {
            // The screen cannot run without its map fragment, so a missing fragment stops it here.
            throw new AssertionError();
        }

        // setupUI must run before setButtonClearListener because it assigns buttonClear; reversing
        // them would throw a NullPointerException.
        setupUI();
        setButtonClearListener();
        // Starts the chain: the regency reply fills the first spinner, whose selection then
        // requests the roads.
        prepareSpinnerKabKota();
        // Back press closes the screen.
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void setButtonClearListener() {
        buttonClear.setOnClickListener(view -> {
            resetMap();
        });

    }

    /**
     * Sets the toolbar title for type 0 to 3 (any other value leaves the title unchanged), binds
     * the spinners and buttons, and wires the save button to saveMap.
     */
    private void setupUI() {
        toolbar = findViewById(R.id.toolbar);
        switch (type) {
            case 0:
                toolbar.setTitle("Tambah Ruas Jalan Exiting");
                break;
            case 1:
                toolbar.setTitle("Tambah Ruas Jalan Rusak");
                break;
            case 2:
                toolbar.setTitle("Tambah Ruas Jalan Sedang");
                break;
            case 3:
                toolbar.setTitle("Tambah Ruas Jalan Sedang Ditangani");
                break;
        }
        init(1);
        frameLayout = findViewById(R.id.frameLayout);
        mSpinnerNamaKabKota = findViewById(R.id.spinnerNamaKabKota);
        mSpinnerNamaRuas = findViewById(R.id.spinnerNamaRuas);
        buttonClear = findViewById(R.id.buttonReset);
        buttonSimpan = findViewById(R.id.appCompatButtonSimpan);
        buttonSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMap();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Geocodes a place name on the calling thread and animates the camera to it at the given zoom.
     * An IOException is only printed, and the camera then stays where it is.
     */
    private void getLoctionByName(String namaLokasi, float zoom) {
        String addressNoSpace = namaLokasi;
        addressNoSpace.replaceAll(" ", "%20");
        Geocoder geoCoder = new Geocoder(this);
        try {
            // At most one match is requested; on an empty result the loop does nothing and the
            // camera moves to the last stored point instead. Before the map is ready the point is
            // only stored, and onMapReady moves the camera to it.
            List<Address> addresses = geoCoder.getFromLocationName(namaLokasi, 1);
            for (Address address : addresses) {
                System.out.println("==> " + address.getLatitude() + " " + address.getLongitude());
                centerLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            }
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the tap strings into JSON arrays in tap order and posts them. For example, one tap at
     * (-7.25, 112.74) sends marker ["-7.25,112.74"] and multi_marker ["112.74,-7.25"].
     */
    private void saveMap() {
        Log.d(TAG, "saveMap: " + arrListMarker.toString());
        String.valueOf(mSpinnerNamaRuas.getSelectedItem());
        JSONArray jsonMarker = new JSONArray();
        for (String data : arrListMarker) {
            jsonMarker.put(data);
        }
        JSONArray jsonMultiPolyline = new JSONArray();
        for (String data : arrListMultiPolyline) {
            jsonMultiPolyline.put(data);
        }

        JSONObject includes = new JSONObject();
        try {
            includes.put("marker", jsonMarker);
            includes.put("multi_marker", jsonMultiPolyline);
            // opt(0) is null when no point has been tapped, so the request then goes out without
            // "marker_center" but with the fields after it.
            includes.put("marker_center", jsonMarker.opt(0));
            // org.json drops a key whose value is null, so ids not yet selected, or jarak before
            // any tap, are left out of the request rather than sent as null.
            includes.put("id_kab_kota", id_kab_kota);
            includes.put("idruas", idRuas);
            includes.put("jarak", jarak);
            includes.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = stringJson.requestSaveRoad(includes);
        // The reply comes back to onSuccess or onFailure of this activity with ActionCode.SIMPAN.
        RequestUtils.transportWithJSONObjectResponse(this, jsonObject, ActionCode.SIMPAN, this);
        // The loading dialog opens after the request is sent; onSuccess and onFailure both close
        // it.
        ViewGroup viewGroup = findViewById(R.id.contentHost);
        View dialogView = View.inflate(this, R.layout.loading_bar_full_dialog_custom, viewGroup);
        TextView loadingText = dialogView.findViewById(R.id.textContentProgressBar);
        loadingText.setText(R.string.progress_bar_wording);
        openProgressBarDialog(this, dialogView);
    }

    /**
     * Requests the roads of the currently selected regency; the ACTION_GET_RUAS_JALAN branch of
     * onSuccess handles the reply.
     */
    private void prepareSpinnerRuas() {
        JSONObject includes = new JSONObject();
        try {
            includes.put("id_kab_kota", id_kab_kota);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = stringJson.requestGetRuasJalan(includes);
        RequestUtils.transportWithJSONObjectResponse(this, jsonObject, ActionCode.ACTION_GET_RUAS_JALAN, this);
    }

    private void prepareSpinnerKabKota() {
        JSONObject jsonObject = stringJson.requestGetKabupaten();
        RequestUtils.transportWithJSONObjectResponse(this, jsonObject, ActionCode.LIST_KABUPATEN, this);

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Every camera move stores the new center and redraws the polyline. Any exception in this
        // block is printed, so a failure here leaves the camera usable.
        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.d("Camera postion change" + "", cameraPosition + "");
                centerLatLng = cameraPosition.target;
                try {
                    Location mLocation = new Location(mCurrentLocation);
                    mLocation.setLatitude(centerLatLng.latitude);
                    mLocation.setLongitude(centerLatLng.longitude);
                    connectPolyline();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Map features that need location, and tap handling, are set up only when fine or coarse
        // location is already granted; otherwise taps add no points until the grant makes the map
        // ready again.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) &&
                PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION)) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
        } else {
            // With permission held, the map shows the device location and zooms to centerLatLng at
            // 10, so a regency geocoded before the map was ready is shown now.
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 10f));
            setGoogleMapClickListener();
        }
    }

    /**
     * A location grant asked for by onMapReady sets the map up as onMapReady does when it is held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(googleMap);
        }
    }


    /**
     * Each tap adds a marker, records the point in both string formats, redraws the line and
     * recomputes the length.
     */
    private void setGoogleMapClickListener() {



        googleMap.setOnMapClickListener(latLng -> {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            Marker marker = googleMap.addMarker(markerOptions);
            listMarkers.add(marker);
            listLatLngs.add(latLng);


            // The four lists get one entry per tap in the same order, so index i in each list
            // refers to the same tap. resetMap clears all four together.
            arrListMarker.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
            arrListMultiPolyline.add(marker.getPosition().longitude + "," + marker.getPosition().latitude);
            Log.i(TAG, "setGoogleMapClickListener: " + latLng.latitude + " " + latLng.longitude + "  " + marker.getId() + "  " + marker.getPosition());
            connectPolyline();
            Log.e("jakar ==> ", String.valueOf(SphericalUtil.computeLength(listLatLngs)));

            // computeLength adds up the great-circle distances between consecutive points in
            // meters, and the int cast truncates. For example, segments of 400.6 m and 250.9 m
            // total 651.5, giving "651"; a single tap gives "0".
            double dist = SphericalUtil.computeLength(listLatLngs);
            jarak = String.valueOf((int) dist);

        });

    }

    /**
     * Redraws the whole path from listLatLngs as geodesic segments with round joints. It runs
     * after each tap and on every camera move, and an empty list produces an empty line.
     */
    private void connectPolyline() {
        if (polyline != null) {
            polyline.remove();
        }
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(listLatLngs)
                .clickable(true)
                .geodesic(true);
        polyline = googleMap.addPolyline(polylineOptions);
        polyline.setJointType(JointType.ROUND);
        polyline.setColor(Color.RED);
        polyline.setWidth(5);


    }


    @Override
    public void onChangeListen(Location location) {
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) &&
                PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION)) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
        } else {

            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                LatLng latLong = new LatLng(location.getLatitude(), location.getLongitude());
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLong)
                        .zoom(22).build();
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions().position(latLong).title("It's Me!"));
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes the route line and the tap markers off the map and empties all four tap lists, so the
     * next tap starts a new route.
     */
    private void resetMap() {

        // The polyline field still refers to the removed line; the next redraw replaces it with
        // one built from the emptied list.
        if (polyline != null) {
            polyline.remove();
        }
        for (Marker marker : listMarkers) {
            marker.remove();
        }
        listMarkers.clear();
        listLatLngs.clear();
        arrListMarker.clear();
        arrListMultiPolyline.clear();
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // Runs for every reply, including the list replies that opened no dialog.
        closeProgressBarDialog();
        // Action codes match the ones passed to RequestUtils: 13 is the road list, 6 is the
        // regency list, and any other code (8, the save) is the save reply.
        if (actionCode == ActionCode.ACTION_GET_RUAS_JALAN) {

            ListRuasJalanModel listRuasJalanModel = gson.fromJson(response.toString(), ListRuasJalanModel.class);
            // The save button is enabled only when the road list comes back with code "00". The
            // spinner is still refilled from the reply either way.
            if (listRuasJalanModel.getResponse_code().equals("00")) {
                buttonSimpan.setEnabled(true);
            } else {
                buttonSimpan.setEnabled(false);
                Toast.makeText(getApplicationContext(), "tidak ada data", Toast.LENGTH_SHORT).show();
            }
            spinnerArray_ruas.clear();
            spinnerArray_ruas.addAll(listRuasJalanModel.getResponse_value());
            ArrayAdapter<ListRuasJalanModel.Response_value> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, spinnerArray_ruas);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Once laid out, a Spinner reports its first item as selected, so a new road list
            // moves the camera without any user action.
            mSpinnerNamaRuas.setAdapter(adapter);

            mSpinnerNamaRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    ListRuasJalanModel.Response_value ruas = (ListRuasJalanModel.Response_value) adapterView.getSelectedItem();
                    idRuas = ruas.getIdRuas();
                    namaruas = namaKab+" "+ruas.getNama_ruas();
                    // Road id "0" zooms to the regency alone at level 10. Any other road geocodes
                    // "regency road" at level 16, so regency "X" with road "Y" searches for "X Y".
                    if (idRuas.equals("0")) {
                        getLoctionByName(namaKab, 10f);
                    } else {
                        getLoctionByName(namaruas, 16f);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else if (actionCode == ActionCode.LIST_KABUPATEN) {
            KabupatenModel kabupatenModel = gson.fromJson(response.toString(), KabupatenModel.class);
            // On any other code the previous regency list and its adapter stay, and only a toast
            // is shown.
            if (kabupatenModel.getResponse_code().equals("00")) {
                spinnerArray_kab.clear();
                spinnerArray_kab.addAll(kabupatenModel.getResponse_value());
                ArrayAdapter<KabupatenModel.Response_value> adapter = new ArrayAdapter<KabupatenModel.Response_value>(this,
                        android.R.layout.simple_spinner_item, spinnerArray_kab);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerNamaKabKota.setAdapter(adapter);

                mSpinnerNamaKabKota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        KabupatenModel.Response_value kabupaten = (KabupatenModel.Response_value) adapterView.getSelectedItem();
                        id_kab_kota = kabupaten.getId_kab();
                        // Selecting a regency stores its id, requests its roads, and then centers
                        // on the regency name; the road reply later replaces the road spinner.
                        prepareSpinnerRuas();
                        namaKab = kabupaten.getNama_kab();

                        getLoctionByName(namaKab, 10f);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "tidak ada data", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached only for the save request; the screen returns RESULT_OK only when the road
            // was saved ("00"), otherwise it stays with its points.
            BaseObject baseObject = gson.fromJson(response.toString(), BaseObject.class);
            Toast.makeText(this, baseObject.getResponse_desc(), Toast.LENGTH_SHORT).show();
            if (baseObject.getResponse_code().equals("00")) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        closeProgressBarDialog();
        Toast.makeText(this, responseDescription, Toast.LENGTH_SHORT).show();
    }
}
