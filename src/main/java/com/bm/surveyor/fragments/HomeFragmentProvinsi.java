/*
 * Shows provincial road lines on a Google map, coloured by each road's type, for the road
 * condition picked in a spinner, and starts a file export whose download finishes through a local
 * broadcast. Picking a type draws the copy cached in preferences for that type at once, then posts
 * a request on a background task. The reply replaces the cache, and redraws only when it differs
 * and its type is still picked. onMapReady draws any roads that came before the map, and onSuccess
 * handles road and export replies from the shared request helper. The host activity, set in
 * onAttach and cleared in onDetach, gates the reply and failure callbacks, and most UI work goes
 * through it.
 */
package com.bm.surveyor.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bm.surveyor.R;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.adapters.LokasiCompleteAdapter;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.DataRoadAllModel;
import com.bm.surveyor.models.Download;
import com.bm.surveyor.models.ImagesModel;
import com.bm.surveyor.templates.LokasiCompletionView;
import com.bm.surveyor.templates.MultiDrawable;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;
import com.bm.surveyor.utils.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the JSON reply callback passed to RequestUtils (onSuccess and onFailure) and as
 * the map-ready callback. Several fields here are shared state between the spinner handler, the
 * background task and the reply callbacks.
 */
public class HomeFragmentProvinsi extends Fragment implements JsonObjectResponseCallback, OnMapReadyCallback {

    //region Properties
    private static final String TAG = HomeFragmentProvinsi.class.getSimpleName();
    /**
     * Null before onAttach, after onDetach, or when the host is not a MainActivity; the reply and
     * failure callbacks return early while it is null.
     */
    private MainActivity activity;
    /**
     * Root view of the nested map fragment, searched in onMapReady for the my-location button.
     */
    private View mapView;
    /**
     * Maps a marker id to its street title; only the three createMarker methods fill it, and
     * onViewCreated replaces it with an empty table for each new view.
     */
    private Hashtable<String, String> markers;
    private AppCompatTextView mTextViewHeader;
    private LinearLayout mLinHeader, mLinInputDataLokasi;
    private ImageView mImageViewCari, mImageViewLayer;
    private Spinner mSpinnerNamaRuas;
    private View subMenuView;
    private String id_line;
    private LokasiCompletionView mEditTextCariAlamat;
    private LokasiCompleteAdapter lokasiCompleteAdapter;
    /**
     * Last parsed road list; onMapReady treats a non-null value as a sign that roads were loaded
     * before the map existed.
     */
    private DataRoadAllModel dataRoadModel;
    private BitmapDescriptor transparent;
    /**
     * Built from two preference strings when the fragment object is created, so a stored value
     * that is not a decimal number makes Double.parseDouble throw during construction.
     */
    private final LatLng centerLatLng = new LatLng(Double.parseDouble(PreferenceClass.getString("remoteConfigLatCenter")),
            Double.parseDouble(PreferenceClass.getString("remoteConfigLongCenter")));
    /**
     * Colour chosen for the road being drawn; a road whose type is not "0" to "5" keeps the
     * previous road's colour, or 0 for the first road of a fragment.
     */
    private int color_type;
    Polyline polyline = null;
    /**
     * Road records of the list being drawn; every parse clears it before adding the new records.
     */
    private ArrayList<DataRoadAllModel.Response_value> listRoad = new ArrayList<>();
    /**
     * Index of the picked road type; each spinner selection overwrites it, and it forms the cache
     * key suffix and the export's "type" value.
     */
    public int jenis_aset = 0;
    private Polyline polygon1 = null;
    private ClusterManager<ImagesModel> mClusterManager;
    private ArrayList<String> spinnerArray_type = new ArrayList<>();
    /**
     * Location and notification permissions, asked together from both onViewCreated and
     * onMapReady.
     */
    String[] permision = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Cleared together with listRoad whenever a new road list is parsed.
     */
    private List<LatLng> listLatLngs = new ArrayList<>();
    /**
     * Each createMarkerWhenNoImage method removes the marker held here before adding its
     * replacement, so those methods keep one marker of each kind.
     */
    Marker markerFirst, markerCenter, markerLast;
    String[] permision_storage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Listens for "message_progress" broadcasts from the activity's download; only a broadcast
     * reporting 100 percent, with an export file name known, closes the progress dialog and shows
     * the completion popup.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The folder path is worked out on every broadcast, but it is only used in the popup's
            // message text.
            String getExtStore = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File folderSPSD = new File(getExtStore, "/SPSD_JATIM");
            Log.d(TAG, "onReceive: " + fileNameDownload);
            if (Objects.equals(intent.getAction(), "message_progress")) {
                Download download = intent.getParcelableExtra("download");
                // Android does not evaluate assert statements by default, so a broadcast without
                // the "download" extra fails on the next line with a NullPointerException rather
                // than here.
                assert download != null;
                Log.d(TAG, "onReceive 1: " + download.getProgress() + " " + download.getCurrentFileSize());
                // Intermediate progress values are only logged; the popup shows only when progress
                // equals exactly 100.
                if (download.getProgress() == 100) {
                    // Set by the first successful export reply and never cleared afterwards, so
                    // any later 100 percent broadcast also opens the popup.
                    if (fileNameDownload != null) {
                        activity.closeProgressBarDialog();
                        activity.new_popup_complete_dowload(requireContext(), "Information", "File KML tersimpan di folder " + folderSPSD.toString(), fileNameDownload);
                    }
                }
            }
        }
    };
    /**
     * File name from the export reply, passed to the completion popup.
     */
    private String fileNameDownload;
    /**
     * Null until onMapReady runs; the spinner handler and the background task check it, while
     * onSuccess and the marker methods use it directly.
     */
    GoogleMap googleMap;
    /**
     * Shown as the activity's subtitle text; it stays null when the framework recreates the
     * fragment through the no-argument constructor.
     */
    private String subtitle;
    //endregion


    public HomeFragmentProvinsi() {
    }


    /**
     * The framework recreates fragments with the no-argument constructor, so after recreation
     * jenis_aset starts at 0 and subtitle is null.
     */
    public HomeFragmentProvinsi(int jenis_aset, String subtitle) {
        this.jenis_aset = jenis_aset;
        this.subtitle = subtitle;
        Log.d(TAG, "HomeFragment: " + jenis_aset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the nested map fragment mapHomeProvinsi and the road-type spinner.
        return inflater.inflate(R.layout.fragment_home_provinsi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must come before the spinner setup below, which uses the spinner bound here.
        initView(view);
        // Each registration here pairs with the unregistration in onDestroyView.
        registerReceiver();
        // The map fragment is nested in this layout, so it is found through the child fragment
        // manager. getMapAsync calls back later, so the rest of this method runs before the map
        // exists.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHomeProvinsi);
        if (mapFragment != null) {
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }
        markers = new Hashtable<>();
        // The activity field is used without a null check, so this needs a MainActivity host; a
        // null subtitle shows empty text.
        activity.subTextTilte.setText(subtitle);
        // The list order matters: each position is sent as the road type and used in the cache
        // key. Road records are coloured by their own type string, "0" to "5". A recreated view
        // starts the list afresh.
        spinnerArray_type.clear();
        spinnerArray_type.add(0, "Jalan Existing");
        spinnerArray_type.add(1, "Jalan Baik");
        spinnerArray_type.add(2, "Jalan Rusak Ringan");
        spinnerArray_type.add(3, "Jalan Rusak Berat");
        spinnerArray_type.add(4, "Jalan Rusak Sedang");
        spinnerArray_type.add(5, "Jalan Sedang Ditangani");

        // The adapter shows the six labels in list order, so spinner position n is road type n.
        ArrayAdapter<String> adapterRuas = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray_type);
        adapterRuas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerNamaRuas.setAdapter(adapterRuas);

        // Android reports the spinner's initial selection once it is laid out, so position 0 is
        // drawn and requested without any user action.
        mSpinnerNamaRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The cache key below and the type captured by the new BackgroundTask both follow
                // this assignment.
                jenis_aset = position;

                if (googleMap != null) {
                    // Clearing removes every polyline and marker from the previous type, so roads
                    // of two types never show at once. If the map is not ready yet, this and the
                    // drawing below are skipped, and onMapReady draws the cached roads.
                    googleMap.clear();
                }
                // onItemSelected already runs on the UI thread, so runOnUiThread runs each
                // runnable at once; the cached roads are drawn before the request is sent.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty object means nothing is cached for this type, so nothing is
                        // drawn until the reply arrives.
                        JSONObject jsonObject = PreferenceClass.getJSONObject("dataListJalanProvinsi" + jenis_aset);
                        listRoad.clear();
                        if (jsonObject.length() > 0) {
                            // Setting dataRoadModel here is what lets onMapReady redraw these
                            // roads if the map was not ready yet.
                            dataRoadModel = BaseActivity.gson.fromJson(jsonObject.toString(), DataRoadAllModel.class);
                            listLatLngs.clear();
                            listRoad.addAll(dataRoadModel.getResponse_value());
                            for (int i = 0; i < listRoad.size(); i++) {
                                // Each polyline entry is a "latitude,longitude" string, wrapped in
                                // a JSONArray so it can be read by index.
                                JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                                // Type strings "0" to "5" map to six colours; a colour resource is
                                // read from the activity and a plain colour constant is used
                                // directly.
                                if (listRoad.get(i).getType().equals("0")) {
                                    color_type = activity.getColor(R.color.md_blue_900);
                                } else if (listRoad.get(i).getType().equals("1")) {
                                    color_type = activity.getColor(R.color.md_orange_800);
                                } else if (listRoad.get(i).getType().equals("2")) {
                                    color_type = activity.getColor(R.color.md_red_700);
                                } else if (listRoad.get(i).getType().equals("3")) {
                                    color_type = Color.RED;
                                } else if (listRoad.get(i).getType().equals("4")) {
                                    color_type = Color.CYAN;
                                } else if (listRoad.get(i).getType().equals("5")) {
                                    color_type = activity.getColor(R.color.md_yellow_900);
                                }


                                // Each road becomes one geodesic, clickable line, 5 pixels wide,
                                // in the colour chosen above.
                                PolylineOptions polylineOptions = new PolylineOptions()
                                        .geodesic(true)
                                        .color(color_type)
                                        .width(5)
                                        .clickable(true);
                                double latitude, longitude;
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    try {
                                        // For the entry "1.5,2.5", the split gives latitude 1.5
                                        // and longitude 2.5. Only JSONException is caught, so an
                                        // entry without a comma or with non-numeric text throws
                                        // out of this loop.
                                        latitude = Double.parseDouble(jsonArray.get(j).toString().split(",")[0]);
                                        longitude = Double.parseDouble(jsonArray.get(j).toString().split(",")[1]);
                                        LatLng latLng = new LatLng(latitude, longitude);
                                        polylineOptions.add(latLng);

                                    } catch (JSONException jsonException) {
                                        Log.e(TAG, "onSuccess: ", jsonException);
                                    }
                                }

                                // With no map yet, the options are built but dropped; onMapReady
                                // later draws the same cache.
                                if (googleMap != null) googleMap.addPolyline(polylineOptions);
                            }
                        }
                    }
                });

                // Queued after the cache draw, so the request goes out only once the cached roads
                // are on the map.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request body carries only the picked position under "type".
                        JSONObject includes = new JSONObject();
                        try {
                            includes.put("type", position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // requestGetRoadProvinsi wraps the includes into the request JSON; the
                        // task captures jenis_aset, which now equals position, as the type it
                        // caches the reply under.
                        new BackgroundTask().execute(MainActivity.stringJson.requestGetRoadProvinsi(includes).toString());
                    }
                });
                Log.d(TAG, "onItemSelected: " + jenis_aset);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Notification permission is asked once per view while it is not granted; the result is
        // handled by the activity's permission flow.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_POST_NOTIFICATIONS, permision);
        }
    }

    /**
     * Binds the header and the spinner; the other view fields are not bound here.
     */
    private void initView(View view) {
        mTextViewHeader = view.findViewById(R.id.textViewHeader);
        mSpinnerNamaRuas = view.findViewById(R.id.spinnerNamaRuas);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stored before anything else so that onSuccess, reached just below, can draw on it.
        this.googleMap = googleMap;
        // Roads that came before the map, from the cache or a reply, are drawn now from the cache of
        // the type shown.
        JSONObject cached = PreferenceClass.getJSONObject("dataListJalanProvinsi" + jenis_aset);
        // dataRoadModel is non-null once the spinner handler or a reply has parsed roads.
        // onSuccess then redraws the cached JSON through its road-list branch, which draws only
        // when that JSON has response code "00" and a non-empty list.
        if (dataRoadModel != null && cached.length() > 0) onSuccess(ActionCode.LIST_DATA_RUAS_JALAN, cached);
        // Map type preference values 1 to 4 choose normal, satellite, terrain and hybrid; any
        // other value leaves the map's default type.
        if (PreferenceClass.getTypeMap() == 1) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (PreferenceClass.getTypeMap() == 2) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (PreferenceClass.getTypeMap() == 3) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (PreferenceClass.getTypeMap() == 4) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Without fine or coarse location permission, it asks for the permissions and returns, so
        // the my-location layer, the camera move and the button placement are skipped for this
        // map.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
            return;
        }
        // Only reached when at least one location permission is granted, which
        // setMyLocationEnabled requires.
        this.googleMap.setMyLocationEnabled(true);
        // Zoom 7 on the configured centre point.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 7f));
        // The button is moved only when the map view has a child with id 1. The button itself is
        // then looked up by its tag.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
            // and move it to the bottom of the map
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // A value of 0 removes the top alignment, so the bottom rule below takes effect.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // With the bottom rule set, the 30 pixel right and bottom margins place the button in
            // the bottom-right corner.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
        }
    }


    /**
     * Handles the road list and export action codes; replies with any other code are ignored.
     */
    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // A reply that comes after the fragment left its activity is dropped.
        if (activity == null) return;
        if (actionCode == ActionCode.LIST_DATA_RUAS_JALAN) {
            // Parsing replaces dataRoadModel even when the reply code is not "00".
            dataRoadModel = BaseActivity.gson.fromJson(response.toString(), DataRoadAllModel.class);
            listRoad.clear();
            // Removes a line held in this field, if one is set, before the new list is drawn.
            if (polyline != null) {
                polyline.remove();
            }
            listLatLngs.clear();

            // Only response code "00" is drawn; an empty list with code "00" draws nothing and
            // shows no message.
            if (dataRoadModel.getResponse_code().equals("00")) {
                if (dataRoadModel.getResponse_value().size() > 0) {
                    listRoad.addAll(dataRoadModel.getResponse_value());
                    ArrayList<Object> latLngTexts = new ArrayList<>();

                    for (int i = 0; i < listRoad.size(); i++) {
                        ArrayList<String> polylinePoints = listRoad.get(i).getPolyline();
                        JSONArray jsonArray = new JSONArray(polylinePoints);
                        if (listRoad.get(i).getType().equals("0")) {
                            color_type = activity.getColor(R.color.md_blue_900);
                        } else if (listRoad.get(i).getType().equals("1")) {
                            color_type = activity.getColor(R.color.md_orange_800);
                        } else if (listRoad.get(i).getType().equals("2")) {
                            color_type = activity.getColor(R.color.md_red_700);
                        } else if (listRoad.get(i).getType().equals("3")) {
                            color_type = Color.RED;
                        } else if (listRoad.get(i).getType().equals("4")) {
                            color_type = Color.CYAN;
                        } else if (listRoad.get(i).getType().equals("5")) {
                            color_type = activity.getColor(R.color.md_yellow_900);
                        }
                        PolylineOptions polylineOptions = new PolylineOptions()
                                .geodesic(true)
                                .color(color_type)
                                .width(5)
                                .clickable(true);
                        double latitude, longitude;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                latitude = Double.parseDouble(jsonArray.get(j).toString().split(",")[0]);
                                longitude = Double.parseDouble(jsonArray.get(j).toString().split(",")[1]);
                                LatLng latLng = new LatLng(latitude, longitude);
                                polylineOptions.add(latLng);

                            } catch (JSONException jsonException) {
                                Log.e(TAG, "onSuccess: ", jsonException);
                            }
                        }

                        // Reached from onMapReady after the map is stored. Lines drawn here are
                        // added on top of any already on the map, since this branch does not clear
                        // it.
                        googleMap.addPolyline(polylineOptions);
                        SphericalUtil.computeLength(polylineOptions.getPoints());
                    }
                    for (int i = 0; i < latLngTexts.size(); i++) {
                        double latitude = Double.parseDouble(latLngTexts.get(i).toString().split(",")[0]);
                        double longitude = Double.parseDouble(latLngTexts.get(i).toString().split(",")[1]);
                    }
                }

            } else {
                // A refused road list shows the server's description for a long toast.
                Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        } else if (actionCode == ActionCode.GET_EXPORT) {
            Log.d(TAG, "onSuccess: " + response.toString());
            // The export reply is first read as a BaseObject, only to check its response code.
            BaseObject baseObject = BaseActivity.gson.fromJson(response.toString(), BaseObject.class);
            if (baseObject.getResponse_code().equals("00")) {
                try {
                    // The download reports progress under "message_progress", which the receiver
                    // above listens for. The progress dialog stays open until the broadcast
                    // reports 100 percent.
                    fileNameDownload = response.getString("file_name");
                    activity.startImageDownload(response.getString("url_path"), response.getString("url_file"), fileNameDownload, "message_progress");
                } catch (JSONException e) {
                    // When a key is missing, the error is logged and the progress dialog opened by
                    // callRequestExport stays open.
                    Log.e(TAG, "onSuccess: ", e);
                }
            } else {
                // A refused export closes the dialog before showing the server's description.
                activity.closeProgressBarDialog();
                Toast.makeText(activity, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // A failure closes the progress dialog whatever the action code, then shows the
        // description as a toast.
        if (activity == null) return;
        activity.closeProgressBarDialog();
        Toast.makeText(activity, responseDescription, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: " + context.getClass());
        // The activity is kept only when the host is MainActivity. Nearly every other method uses
        // it without a null check, so this fragment assumes a MainActivity host.
        if (context instanceof MainActivity) {
            // The host is cast once here, so later calls can reach MainActivity's own fields and
            // methods.
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes replies that arrive after detaching return early.
        this.activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view that registered it; a new view registers it again.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * Adds a blue marker, records its id against titleStreet, and opens its info window. The map
     * keeps only one info window open, so a later showInfoWindow call on another marker closes
     * this one.
     */
    protected void createMarkerFirst(double latitude, double longitude, String subadminarea, String thoroughfare, String titleStreet, String markerType) {
        markerFirst = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(subadminarea).snippet(thoroughfare).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        markers.put(markerFirst.getId(), titleStreet);
        markerFirst.showInfoWindow();
    }

    /**
     * Same as createMarkerFirst, but with a red marker kept in markerCenter.
     */
    protected void createMarkerCenter(double latitude, double longitude, String subadminarea, String thoroughfare, String titleStreet, String markerType) {
        markerCenter = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(subadminarea).snippet(thoroughfare).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        markers.put(markerCenter.getId(), titleStreet);
        markerCenter.showInfoWindow();
    }

    /**
     * Same as createMarkerFirst, but with an orange marker kept in markerLast.
     */
    protected void createMarkerLast(double latitude, double longitude, String subadminarea, String thoroughfare, String titleStreet, String markerType) {
        markerLast = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(subadminarea).snippet(thoroughfare).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        markers.put(markerLast.getId(), titleStreet);
        markerLast.showInfoWindow();
    }

    /**
     * Unlike createMarkerFirst, this replaces the previous blue marker and does not record the new
     * one in the markers table.
     */
    protected void createMarkerWhenNoImageFirst(double latitude, double longitude, String subadminarea, String thoroughfare) {
        Log.d(TAG, "createMarkerWhenNoImage first" + " " + latitude + " " + longitude);
        if (markerFirst != null) {
            markerFirst.remove();
        }
        markerFirst = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(subadminarea).snippet(thoroughfare).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        markerFirst.showInfoWindow();
    }

    protected void createMarkerWhenNoImageCenter(double latitude, double longitude, String subadminarea, String thoroughfare) {
        Log.d(TAG, "createMarkerWhenNoImage center" + " " + latitude + " " + longitude);
        if (markerCenter != null) {
            markerCenter.remove();
        }
        markerCenter = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(subadminarea).snippet(thoroughfare).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        markerCenter.showInfoWindow();
    }

    protected void createMarkerWhenNoImagelast(double latitude, double longitude, String subadminarea, String thoroughfare) {
        Log.d(TAG, "createMarkerWhenNoImage last" + " " + latitude + " " + longitude);
        if (markerLast != null) {
            markerLast.remove();
        }
        markerLast = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(subadminarea).snippet(thoroughfare).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        markerLast.showInfoWindow();
    }

    /**
     * Zoom 19 on the point; bearing and tilt keep their defaults.
     */
    private CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng).zoom(19).build();
    }

    /**
     * Animates to the point, then looks up the first address for it with the geocoder on the
     * calling thread.
     */
    private void showMarker(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(latLng)));
        Double longitude = latLng.longitude;
        Double latitude = latLng.latitude;
        String location_display = "";
        String adminArea = "";
        String thoroughfare = "";
        String subAdminArea = "";
        // The locale is built from the string "in_ID" exactly as written.
        Geocoder gcd = new Geocoder(activity, new Locale("in_ID"));
        List<Address> addresses = null;
        try {
            // On IOException the address strings stay empty. Address parts the geocoder lacks come
            // back null and appear as "null" in the snippet text.
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                location_display = addresses.get(0).getAddressLine(0);
                adminArea = addresses.get(0).getAdminArea();
                subAdminArea = addresses.get(0).getSubAdminArea();
                thoroughfare = addresses.get(0).getThoroughfare();
            }
        } catch (IOException e) {
        }
        // Longitude comes before latitude in this text, each on its own line.
        String snippet = longitude + "\n" + latitude + "\n" + "\n" + "Lokasi: " + location_display + " " + adminArea + " " + thoroughfare;
        if (location_display != null) {
            location_display.replaceAll(",", "-");
        }
    }

    /**
     * Cluster renderer for ImagesModel items. Its super call and icon generators read activity,
     * googleMap and mClusterManager when it is built, so all three must be set first.
     */
    private class PersonRenderer extends DefaultClusterRenderer<ImagesModel> {
        private final IconGenerator mIconGenerator = new IconGenerator(activity);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(activity);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public PersonRenderer() {
            super(activity, googleMap, mClusterManager);
            Log.d(TAG, "PersonRenderer: ============================>");

            // Clusters draw through the multi_profile layout's image view. Single items use a
            // square image view sized by custom_profile_image and padded by
            // custom_profile_padding.
            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = multiProfile.findViewById(R.id.image);

            // The square image view built below is the content that mIconGenerator draws for
            // single items.
            mImageView = new ImageView(activity);
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(ImagesModel person, MarkerOptions markerOptions) {
            // Draw a single person.
            // Set the info window to show their name.
            Log.d(TAG, "onBeforeClusterItemRendered: ==========>");
            // The marker title is the item's name; the icon comes from getItemIcon.
            markerOptions.icon(getItemIcon(person)).title(person.name);
        }

        @Override
        protected void onClusterItemUpdated(ImagesModel person, Marker marker) {
            Log.d(TAG, "onClusterItemUpdated: ========>");
            // Same implementation as onBeforeClusterItemRendered() (to update cached markers)
            marker.setIcon(getItemIcon(person));
            marker.setTitle(person.name);
        }

        /**
         * Get a descriptor for a single person (i.e., a marker outside a cluster) from their
         * profile photo to be used for a marker icon
         *
         * @param person person to return an BitmapDescriptor for
         * @return the person's profile photo as a BitmapDescriptor
         */
        private BitmapDescriptor getItemIcon(ImagesModel person) {
            // Glide loads the photo without a disk cache, and the target stores the descriptor in
            // a one-slot array from its callback.
            Log.d(TAG, "getItemIcon: ===========>" + person.profilePhoto);
            // One-slot array, so the anonymous target can write the descriptor that this method
            // returns.
            final BitmapDescriptor[] icon = new BitmapDescriptor[1];
            activity.glide
                    .asBitmap()
                    .load(person.profilePhoto)
                    .optionalCenterCrop()
                    .encodeFormat(Bitmap.CompressFormat.WEBP)
                    .encodeQuality(50)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                            mImageView.setImageDrawable(drawable);
                            icon[0] = BitmapDescriptorFactory.fromBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
            // Returns whatever the callback has stored by the time into() returns, which is null
            // if the load has not finished.
            return icon[0];
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ImagesModel> cluster, MarkerOptions markerOptions) {
            markerOptions.icon(getClusterIcon(cluster));
        }

        @Override
        protected void onClusterUpdated(Cluster<ImagesModel> cluster, Marker marker) {
            // Same implementation as onBeforeClusterRendered() (to update cached markers)
            marker.setIcon(getClusterIcon(cluster));
        }

        /**
         * Get a descriptor for multiple people (a cluster) to be used for a marker icon. Note: this
         * method runs on the UI thread.
         *
         * @param cluster cluster to draw a BitmapDescriptor for
         * @return a BitmapDescriptor representing a cluster
         */
        private BitmapDescriptor getClusterIcon(Cluster<ImagesModel> cluster) {
            // Capacity is at most 4, matching the cap in the loop below.
            List<Drawable> profilePhotos = new ArrayList<>(Math.min(4, cluster.getSize()));
            int width = mDimension;
            int height = mDimension;

            // Loads start for items in order. Photos are added only in the load callbacks, so the
            // cap of 4 counts finished loads, not loads started.
            for (ImagesModel p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;
                activity.glide.asBitmap()
                        .load(p.profilePhoto)
                        .optionalCenterCrop()
                        .encodeFormat(Bitmap.CompressFormat.WEBP)
                        .encodeQuality(50)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                                drawable.setBounds(0, 0, width, height);
                                profilePhotos.add(drawable);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });

            }
            // MultiDrawable combines whatever photos have arrived so far, within the same square
            // bounds as a single item.
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The cluster's image view is updated, but the marker itself gets the default marker
            // icon.
            return BitmapDescriptorFactory.defaultMarker();
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one item.
            return cluster.getSize() > 1;
        }
    }


    /**
     * On the keyboard's Done action, it hides the keyboard and consumes the event. Any other
     * action returns false, so the default handling runs.
     */
    static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME_ACTION_DONE code is handled; the KeyEvent is not read.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            // Returning false lets the text view apply its normal handling for this action.
            return false;
        }
    }

    /**
     * Sends the export request for id_line and the current type, then opens the progress dialog.
     * The reply arrives in onSuccess under GET_EXPORT.
     */
    public void callRequestExport() {
        // The export is keyed by id_line and the currently picked type.
        JSONObject includes = new JSONObject();
        try {
            includes.put("id_ruas", id_line);
            includes.put("type", jenis_aset);
        } catch (JSONException e) {
            Log.e(TAG, "callRequestExport: ", e);
        }
        // requestGetExport wraps these values into the full request JSON.
        JSONObject jsonObject = MainActivity.stringJson.requestGetExport(includes);
        // This fragment is passed as the callback, so the reply comes back to onSuccess or
        // onFailure.
        RequestUtils.transportWithJSONObjectResponse(activity, jsonObject, ActionCode.GET_EXPORT, this);
        ViewGroup parent = activity.findViewById(R.id.contentHost);
        // No view carries contentHost, so the loading view is inflated unattached and handed to
        // the activity's progress dialog. onFailure or a refused reply closes the dialog, and the
        // download's 100 percent broadcast closes it on success.
        View loadingView = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, parent);
        // The dialog text is set before the view is handed to the activity.
        TextView textContentProgress = loadingView.findViewById(R.id.textContentProgressBar);
        textContentProgress.setText(R.string.progress_bar_wording_data);
        activity.openProgressBarDialog(activity, loadingView);
    }

    /**
     * Handles only the storage group request; other request codes just pass to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.REQUEST_CODE_GROUP_STORAGE) {
            // Granted is 0 and denied is -1, so the sum is 0 only when both permissions are
            // granted: 0 + 0 = 0, but 0 + (-1) = -1 and (-1) + (-1) = -2.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                callRequestExport();
            } else {
                // Any denial shows a two-button warning with the app's name filled into the
                // message.
                activity.new_popup_alert_two_buttonPermision(activity, "Peringatan", getResources().getString(R.string.content_alert_group_storage, getString(R.string.app_name)));
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only within this process, to receivers registered with it.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        // Only the progress action used by the export download is received.
        intentFilter.addAction("message_progress");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);

    }


    /**
     * Posts one JSON request body to the configured API URL on a worker thread, and handles the
     * road reply on the UI thread in onPostExecute.
     */
    private class BackgroundTask extends AsyncTask<String, String, Response> {
        OkHttpClient client;
        /**
         * Media type of the posted body.
         */
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        /**
         * The URL is read from preferences when the task object is created, not when it runs.
         */
        String url = PreferenceClass.getString("remoteConfigApiUrl");
        // The type that the request is sent for; the spinner may show another when the reply comes.
        final int type = jenis_aset;

        @Override
        protected Response doInBackground(String... strings) {
            // Only the first string argument is sent as the body.
            RequestBody body = RequestBody.create(JSON, strings[0]);
            // Identity encoding asks for an uncompressed body. The tag lets calls be found by the
            // same string later.
            Request request = new Request.Builder()
                    .header("Accept-Encoding", "identity")
                    .header("Content-Type", "application/json")
                    .url(url)
                    .post(body)
                    .tag("SPSD_JATIM")
                    .build();
            // A new client is built for each task through the app's Utils helper.
            client = Utils.getNewHttpClientInterCeptor(5);
            try {
                // execute() blocks on this worker thread until the reply or an IOException
                // arrives.
                Response response = client.newCall(request).execute();
                // The body is read here, off the UI thread, and handed on in memory.
                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().string())).build();
            } catch (IOException e) {
                // A network failure returns null, which onPostExecute reports with failure code
                // "02".
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            // A null response shows failure message code "02", and an HTTP error shows code "03"
            // after closing the body. A reply that comes after the fragment left its activity is
            // dropped.
            if (activity == null) return;
            // Only a non-null response reaches the success and HTTP error branches below.
            if (response != null) {
                try {
                    if (response.isSuccessful()) {
                        // Reads the in-memory body copied in doInBackground, so this read does no
                        // network work.
                        JSONObject responseJson = new JSONObject(response.body().string());
                        // dataRoadModel is replaced even when the reply is for a type the spinner
                        // has left.
                        dataRoadModel = BaseActivity.gson.fromJson(responseJson.toString(), DataRoadAllModel.class);
                        listRoad.clear();
                        listLatLngs.clear();
                        // A reply code other than "00" shows the server's description; an empty
                        // list with code "00" changes nothing.
                        if (dataRoadModel.getResponse_code().equals("00")) {
                            if (dataRoadModel.getResponse_value().size() > 0) {
                                // The cached copy for the type that was requested is replaced, and
                                // the roads drawn again, only when it differs from the fresh
                                // response. When they match, nothing is redrawn here and the map
                                // keeps what the spinner handler drew from the cache. The roads of
                                // a type that the spinner has left meanwhile are only cached, and
                                // new roads replace those drawn from the old cache.
                                if (!PreferenceClass.getJSONObject("dataListJalanProvinsi" + type).toString().equals(responseJson.toString())) {
                                    // For example, a reply for type 2 that differs from its cache
                                    // is stored. If the spinner has moved to type 3 by then, the
                                    // method returns right after storing it.
                                    PreferenceClass.putJSONObject("dataListJalanProvinsi" + type, responseJson);
                                    // Compares the captured type with the type picked now.
                                    if (type != jenis_aset) return;
                                    // Clears the lines drawn from the old cache, so the fresh
                                    // roads replace them.
                                    if (googleMap != null) googleMap.clear();
                                    listRoad.addAll(dataRoadModel.getResponse_value());

                                    // Drawn the same way as in the spinner handler, with the same
                                    // colour mapping and "latitude,longitude" parsing.
                                    for (int i = 0; i < listRoad.size(); i++) {
                                        JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                                        if (listRoad.get(i).getType().equals("0")) {
                                            color_type = activity.getColor(R.color.md_blue_900);
                                        } else if (listRoad.get(i).getType().equals("1")) {
                                            color_type = activity.getColor(R.color.md_orange_800);
                                        } else if (listRoad.get(i).getType().equals("2")) {
                                            color_type = activity.getColor(R.color.md_red_700);
                                        } else if (listRoad.get(i).getType().equals("3")) {
                                            color_type = Color.RED;
                                        } else if (listRoad.get(i).getType().equals("4")) {
                                            color_type = Color.CYAN;
                                        } else if (listRoad.get(i).getType().equals("5")) {
                                            color_type = activity.getColor(R.color.md_yellow_900);
                                        }
                                        PolylineOptions polylineOptions = new PolylineOptions()
                                                .geodesic(true)
                                                .color(color_type)
                                                .width(5)
                                                .clickable(true);
                                        double latitude;
                                        double longitude;
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            try {
                                                latitude = Double.parseDouble(jsonArray.get(j).toString().split(",")[0]);
                                                longitude = Double.parseDouble(jsonArray.get(j).toString().split(",")[1]);
                                                LatLng latLng = new LatLng(latitude, longitude);
                                                polylineOptions.add(latLng);

                                            } catch (JSONException jsonException) {
                                                Log.e(TAG, "onSuccess: ", jsonException);
                                            }
                                        }

                                        if (googleMap != null) googleMap.addPolyline(polylineOptions);
                                    }
                                }
                            }
                        } else {
                            // A refused road list shows the server's description for a long toast.
                            Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The error body is closed before the "03" message is shown.
                        response.body().close();
                        String pesan = activity.getResources().getString(com.bm.surveyor.R.string.failure_message, "03");
                        Toast.makeText(activity, pesan, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the reply shows the same "02" message
                    // as a failed network call.
                    Toast.makeText(activity, activity.getResources().getString(com.bm.surveyor.R.string.failure_message, "02"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null response means doInBackground caught an IOException.
                String pesan = activity.getResources().getString(com.bm.surveyor.R.string.failure_message, "02");
                Toast.makeText(activity, pesan, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
