/*
 * Records a road path as taps on a map, ties it to a road and a regency chosen from server-loaded
 * lists, and submits the path with its length. onCreate reads the road type and ids from the
 * intent, asks for the map and starts the road and regency requests, whose replies onSuccess turns
 * into spinner contents by action code. Once the map is ready and location is permitted, each tap
 * adds a marker, extends four parallel lists, redraws one polyline and updates the length in
 * jarak, and resetMap empties them. saveMap sends these with the spinner ids and shows a progress
 * dialog that onSuccess or onFailure closes.
 */
package com.bm.surveyor.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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
import androidx.core.content.ContextCompat;

import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.KabupatenModel;
import com.bm.surveyor.models.ListRuasJalanModel;
import com.bm.surveyor.utils.FormatString;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;
import com.bm.surveyor.utils.Utils;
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

public class AddRoadActivity extends BaseActivity implements OnMapReadyCallback, BaseActivity.OnChangeListen, JsonObjectResponseCallback {
    /**
     * Road kind from the intent, 0 by default; it picks the toolbar title for 0 to 3 and is sent
     * unchanged as "type".
     */
    private int type;
    /**
     * Regency position from the intent, turned into a place name by FormatString.getKab when the
     * map first centres.
     */
    private int id_kab_kota_index;
    private static final String TAG = AddRoadActivity.class.getSimpleName();
    private FrameLayout frameLayout;
    private GoogleMap googleMap;
    private AppCompatButton buttonClear,buttonSimpan;
    /**
     * The one line drawn through all taps; connectPolyline replaces it on each tap.
     */
    private Polyline polyline = null;
    /**
     * Tap positions in order, the input both for the drawn line and for the length.
     */
    private final List<LatLng> listLatLngs = new ArrayList<>();
    private List<Marker> listMarkers = new ArrayList<>();
    String[] permision = {ACCESS_FINE_LOCATION};
    /**
     * Each tap as "lat,lng", sent as "marker"; its first entry also becomes "marker_center".
     */
    ArrayList<String> arrListMarker = new ArrayList<String>();
    /**
     * The same taps as "lng,lat", longitude first, sent as "multi_marker".
     */
    ArrayList<String> arrListMultiPolyline = new ArrayList<String>();
    /**
     * Camera target used when the map opens; camera moves and the geocoder lookup overwrite it.
     */
    private LatLng centerLatLng = new LatLng(-7.245771214246721, 112.7378713415857);
    /**
     * Path length in whole metres as text, null until the first tap.
     */
    private String jarak;
    int tapCount = 0;

    private Spinner mSpinnerNamaRuas, mSpinnerKabKkota;
    /**
     * Backing lists of the two spinners; each reply clears and refills its list, so a repeated
     * request does not duplicate entries.
     */
    private ArrayList<ListRuasJalanModel.Response_value> spinnerArray_ruas = new ArrayList<>();
    private ArrayList<KabupatenModel.Response_value> spinnerArray_kabkota = new ArrayList<>();

    /**
     * id_upt comes from the intent and filters the road list; idRuas and id_kab_kota stay null
     * until their spinner has a selection.
     */
    private String id_upt, idRuas, id_kab_kota;

    private OnBackPressedCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_road);

        type = getIntent().getIntExtra("type", 0);
        id_upt = getIntent().getStringExtra("id_upt");
        id_kab_kota_index = getIntent().getIntExtra("id_kab_kota_index", 0);

        // If the layout has no map fragment the activity stops with an AssertionError instead of
        // running without a map.
        SupportMapFragment mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMapAddRoad));
        if (mapView != null) {
            mapView.getMapAsync(this);
        } else {
            throw new AssertionError();
        }
        // setupUI must run first: it finds buttonClear, the spinners and the save button that the
        // following calls and the request replies use.
        setupUI();
        setButtonClearListener();
        prepareSpinnerRuas();
        prepareSpinnerKabKota();

        // Back ends the activity without setting a result, so the caller receives RESULT_CANCELED.
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void setButtonClearListener() {
        buttonClear.setOnClickListener(view -> resetMap());
    }

    private void setupUI() {
        toolbar = findViewById(R.id.toolbar);
        // A type other than 0 to 3 sets no title here.
        if(type == 0){
            toolbar.setTitle("Tambah Ruas Jalan Exiting");
        }else if(type == 1){
            toolbar.setTitle("Tambah Ruas Jalan Rusak");
        }else if(type == 2){
            toolbar.setTitle("Tambah Ruas Jalan Sedang");
        }else if(type == 3){
            toolbar.setTitle("Tambah Ruas Jalan Sedang Ditangani");
        }
        init(1);
        frameLayout = findViewById(R.id.frameLayout);
        mSpinnerNamaRuas = findViewById(R.id.spinnerNamaRuas);
        mSpinnerKabKkota = findViewById(R.id.spinnerNamaKabKota);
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
        // The toolbar's up arrow ends the activity like back; the item is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveMap() {
        Log.d(TAG, "saveMap: " + arrListMarker.toString());
        String mapaArea = String.valueOf(mSpinnerNamaRuas.getSelectedItem());
        // Copies the tap strings into JSON arrays in tap order, so the first tap stays at index 0.
        JSONArray jsonMarker = new JSONArray();
        for (String point : arrListMarker) {
            jsonMarker.put(point);
        }

        JSONArray jsonMultiPolyline = new JSONArray();
        for (String point : arrListMultiPolyline) {
            jsonMultiPolyline.put(point);
        }
        JSONObject jsonSaveRoad = new JSONObject();
        try {
            jsonSaveRoad.put("marker", jsonMarker);
            jsonSaveRoad.put("multi_marker", jsonMultiPolyline);
            // The first tapped point is used as the centre; with no points opt(0) is null, which
            // leaves "marker_center" out while the keys after it are still put.
            jsonSaveRoad.put("marker_center",jsonMarker.opt(0));
            jsonSaveRoad.put("id_upt", id_upt);
            // A null idRuas, id_kab_kota or jarak likewise drops its key, since JSONObject.put
            // with a null value removes the name.
            jsonSaveRoad.put("idruas", idRuas);
            jsonSaveRoad.put("idkabkota", id_kab_kota);
            jsonSaveRoad.put("jarak", jarak);
            jsonSaveRoad.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject object = stringJson.requestSaveRoad(jsonSaveRoad);
        // Action code 8 is neither 6 nor 13, so its reply takes the last branch of onSuccess,
        // which ends the activity once the road is saved.
        RequestUtils.transportWithJSONObjectResponse(this, object, ActionCode.SIMPAN, this);

        // Inflating with contentHost as root attaches the loading layout to it;
        // openProgressBarDialog then shows it until a reply closes it.
        ViewGroup view = findViewById(R.id.contentHost);
        View loadingBar = View.inflate(this, R.layout.loading_bar_full_dialog_custom, view);
        TextView textView = loadingBar.findViewById(R.id.textContentProgressBar);
        textView.setText(R.string.progress_bar_wording);
        openProgressBarDialog(this, loadingBar);
    }

    private void prepareSpinnerRuas() {
        JSONObject object = new JSONObject();
        try {
            // The road list is requested for the unit in id_upt; onSuccess handles its
            // ACTION_GET_RUAS_JALAN reply.
            object.put("id_upt", id_upt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestGetRuasJalan(object), ActionCode.ACTION_GET_RUAS_JALAN, this);
    }

    private void prepareSpinnerKabKota() {
        // The regency list takes no parameters; its LIST_KABUPATEN reply fills the regency
        // spinner.
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestGetKabupaten(), ActionCode.LIST_KABUPATEN, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Keeps centerLatLng on the current camera target, so a later onMapReady run starts where
        // the camera was.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.d("Camera postion change", cameraPosition + "");
                centerLatLng = cameraPosition.target;
            }
        });
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Returns early when neither location permission is granted, so the map click listener is
        // not set and taps add no points until the grant runs onMapReady again.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
            return;
        }
        // The camera first goes to centerLatLng at zoom 10, then the regency name from
        // id_kab_kota_index is handed to Utils.getLoctionByName with zoom 10.
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 10));
        setGoogleMapClickListener();
        setPolylineClickListener();
        Utils.getLoctionByName(this, googleMap, FormatString.getKab(id_kab_kota_index),10);
    }

    /**
     * A location grant asked for by onMapReady sets the map up as onMapReady does when it is held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permision has one entry, so grantResults[0] is the fine-location answer; a denial leaves
        // the map without the tap listener.
        if (requestCode == RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(googleMap);
        }
    }

    private void setPolylineClickListener() {
        // Only logs the tapped line's details; connectPolyline makes each line clickable so this
        // fires.
        googleMap.setOnPolylineClickListener(polyline -> {
            Log.w(TAG, "setPolylineClickListener: id " + polyline.getId());
            Log.w(TAG, "setPolylineClickListener: point " + polyline.getPoints());
            Log.w(TAG, "setPolylineClickListener: tag " + polyline.getTag());
            Log.w(TAG, "setPolylineClickListener: join " + polyline.getJointType());
        });
    }

    private void setGoogleMapClickListener() {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                {
                    // The four lists grow together by one entry per tap, so index n in each refers
                    // to the n-th tap.
                    Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                    tapCount++;
                    listMarkers.add(marker);
                    listLatLngs.add(latLng);

                    arrListMarker.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
                    // Longitude comes first here, the reverse of arrListMarker.
                    arrListMultiPolyline.add(marker.getPosition().longitude + "," + marker.getPosition().latitude);
                    Log.i(TAG, "setGoogleMapClickListener: " + latLng.latitude + " " + latLng.longitude + "  " + marker.getId() + "  " + marker.getPosition());
                    connectPolyline();
                    Log.e("jakar ==> ", String.valueOf(SphericalUtil.computeLength(listLatLngs)));
                    // computeLength sums the geodesic lengths of consecutive segments in metres,
                    // and one point gives 0; the int cast truncates, e.g. 150.9 m becomes "150".
                    double dist = SphericalUtil.computeLength(listLatLngs) ;
                    jarak = String.valueOf((int) dist);
                }
            }
        });
    }

    private void connectPolyline() {
        // Only one line exists at a time: the old one is removed and a new one is built from every
        // point, so each tap redraws the whole path.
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
        // Same permission check as onMapReady; without a grant the update is dropped and the user
        // is asked again.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
            return;
        }
        if (googleMap != null) {
            // Each update hides the zoom controls that onMapReady enabled and zooms to 22 on the
            // new fix.
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng latLong = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition pos = new CameraPosition.Builder().target(latLong).zoom(22).build();
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
            // A new "It's Me!" marker is added on every update; these are not in listMarkers, so
            // only the googleMap.clear in resetMap removes them.
            googleMap.addMarker(new MarkerOptions().position(latLong).title("It's Me!"));
        } else {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps",Toast.LENGTH_SHORT).show();
        }
    }

    private void resetMap() {
        // Removes the drawn items and empties the four lists so the next tap starts a new path.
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
        // clear also removes markers outside listMarkers, such as those added by onChangeListen.
        googleMap.clear();
    }

    @Override
    public void onSuccess(int actionCode, JSONObject body) {
        // Closes the progress dialog first for every reply, whichever request it answers.
        closeProgressBarDialog();
        if (actionCode == ActionCode.LIST_KABUPATEN) {
            // The body is serialised back to text and parsed by Gson into the model.
            KabupatenModel kabupatenModel = gson.fromJson(body.toString(), KabupatenModel.class);

            spinnerArray_kabkota.clear();
            spinnerArray_kabkota.addAll(kabupatenModel.getResponse_value());

            // ArrayAdapter shows each entry through its toString.
            ArrayAdapter<KabupatenModel.Response_value> adapterKabkota = new ArrayAdapter<KabupatenModel.Response_value>(this,
                    android.R.layout.simple_spinner_item, spinnerArray_kabkota);
            adapterKabkota.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerKabKkota.setAdapter(adapterKabkota);
            mSpinnerKabKkota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected regency's id becomes id_kab_kota, which saveMap sends as
                    // "idkabkota".
                    KabupatenModel.Response_value kabupaten = (KabupatenModel.Response_value) adapterView.getSelectedItem();
                    id_kab_kota = kabupaten.getId_kab();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else if (actionCode == ActionCode.ACTION_GET_RUAS_JALAN) {
            ListRuasJalanModel listRuasJalanModel = gson.fromJson(body.toString(), ListRuasJalanModel.class);

            // Response code "00" marks a usable road list; any other code disables save and shows
            // "tidak ada data", though the list is still refilled below.
            if (listRuasJalanModel.getResponse_code().equals("00")) {
                buttonSimpan.setEnabled(true);
            } else {
                buttonSimpan.setEnabled(false);
                Toast.makeText(getApplicationContext(), "tidak ada data",Toast.LENGTH_SHORT).show();
            }

            spinnerArray_ruas.clear();
            spinnerArray_ruas.addAll(listRuasJalanModel.getResponse_value());

            ArrayAdapter<ListRuasJalanModel.Response_value> adapterRuas = new ArrayAdapter<ListRuasJalanModel.Response_value>(this,
                    android.R.layout.simple_spinner_item, spinnerArray_ruas);
            adapterRuas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerNamaRuas.setAdapter(adapterRuas);
            mSpinnerNamaRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected road's id becomes idRuas, which saveMap sends as "idruas".
                    ListRuasJalanModel.Response_value ruas = (ListRuasJalanModel.Response_value) adapterView.getSelectedItem();
                    idRuas = ruas.getIdRuas();
                    // Before the map is ready only the id is kept; onMapReady centres on the
                    // regency. Road id "0" centres on the regency alone at zoom 10; any other road
                    // is looked up by regency plus road name at zoom 16.
                    if (googleMap == null) return;
                    if(idRuas.equals("0")){
                        Utils.getLoctionByName(AddRoadActivity.this,googleMap,PreferenceClass.getNama_kab_kota(), 10);
                    }else{
                        Utils.getLoctionByName(AddRoadActivity.this,googleMap,PreferenceClass.getNama_kab_kota()+ " "+ ruas.getNama_ruas(), 16);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            // Any other reply is parsed only for its code and description.
            BaseObject baseObject = gson.fromJson(body.toString(), BaseObject.class);
            Toast.makeText(this, baseObject.getResponse_desc(),Toast.LENGTH_SHORT).show();
            // Any other action code is taken as the save reply: it shows the server message and,
            // only when the road was saved ("00"), closes with RESULT_OK; otherwise the points
            // stay for another try.
            if (baseObject.getResponse_code().equals("00")) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onFailure(int actionCode, String errorCode, String message, Throwable throwable) {
        // A failed request of any kind closes the dialog and shows the message; taps and
        // selections are kept for another try.
        closeProgressBarDialog();
        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the first geocoder match for the name and moves the camera there at the given zoom;
     * with no match the camera goes to the current centerLatLng.
     */
    private void getLoctionByName(String locationName, float zoom) {
        Log.d(TAG, "getLoctionByName: " + locationName);
        String location = locationName;
        location.replaceAll(" ", "%20");

        Geocoder gc = new Geocoder(this);
        try {
            // At most one address is asked for, so the loop sets centerLatLng at most once.
            List<Address> ads = gc.getFromLocationName(locationName, 1);
            for (Address ad : ads) {
                System.out.println("==> " + ad.getLatitude() + " " + ad.getLongitude());
                centerLatLng = new LatLng(ad.getLatitude(), ad.getLongitude());
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
