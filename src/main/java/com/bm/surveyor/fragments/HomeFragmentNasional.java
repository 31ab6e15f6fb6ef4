/*
 * Shows national road segments on a Google map, filtered by a road-condition type picked from a
 * spinner, and lets the user export road data as a downloadable file. Picking a type clears the
 * map, draws the roads cached in PreferenceClass under "dataListJalanNasional" plus the type, and
 * starts BackgroundTask. That task's reply rewrites the cache and redraws only when it differs
 * from the cached copy. onSuccess handles replies delivered through RequestUtils: road lists are
 * drawn, and an export reply starts a download whose progress comes back as "message_progress"
 * local broadcasts. The host MainActivity, set in onAttach and cleared in onDetach, is used by
 * most methods, and googleMap can only be used after onMapReady.
 */
package com.bm.surveyor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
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

import okhttp3.Call;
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
 * Implements JsonObjectResponseCallback so RequestUtils can hand replies to onSuccess and
 * onFailure, told apart by action code, and OnMapReadyCallback so getMapAsync can hand over the
 * map.
 */
public class HomeFragmentNasional extends Fragment implements JsonObjectResponseCallback, OnMapReadyCallback {

    private static final String TAG = HomeFragmentNasional.class.getSimpleName();

    /**
     * Set only when the host context is a MainActivity. UI calls, the broadcast manager and the
     * permission requests all go through it, and the reply handlers test it for null to drop late
     * replies.
     */
    private MainActivity activity;

    private AppCompatTextView mTextViewHeader;

    private Spinner mSpinnerNamaRuas;
    private LinearLayout mLinHeader;
    private LinearLayout mLinInputDataLokasi;
    private LokasiCompletionView mEditTextCariAlamat;
    private LokasiCompleteAdapter lokasiCompleteAdapter;
    private ImageView mImageViewCari;

    private ImageView mImageViewLayer;

    /**
     * Parsed from two remote-config strings when the fragment object is built, before any
     * lifecycle call. If either stored text is not a number, Double.parseDouble throws and the
     * fragment cannot be created. onMapReady uses it as the camera target.
     */
    private final LatLng centerLatLng = new LatLng(Double.parseDouble(PreferenceClass.getString("remoteConfigLatCenter")),Double.parseDouble(PreferenceClass.getString("remoteConfigLongCenter")));

    private View mapView;
    /**
     * Holds the latest OkHttp call of a BackgroundTask; it is written on the background thread in
     * doInBackground.
     */
    Call call;

    //Map data
    GoogleMap googleMap;

    /**
     * Written only by BackgroundTask.onPostExecute, where it is left holding the options of the
     * last road drawn; the other drawing loops use local options.
     */
    PolylineOptions lineOptions;
    Polyline polyline = null,
            polygon1 = null;
    private ArrayList<DataRoadAllModel.Response_value> listRoad = new ArrayList<>();
    Marker markerFirst, markerLast,markerCenter;

    /**
     * Maps a map marker id to the caller's id for markers made by createMarkerFirst,
     * createMarkerCenter and createMarkerLast. It is created in onViewCreated, so those methods
     * must not run before that.
     */
    private Hashtable<String, String> markers;
    private ClusterManager<ImagesModel> mClusterManager;

    private DataRoadAllModel dataRoadModel;
    /**
     * Shared by all three drawing loops and never reset between roads. A road whose type is not
     * "0" to "5" is drawn in the colour the previous road got. If it is the first road drawn in
     * this fragment's life, it gets colour int 0, which is fully transparent.
     */
    private int color_type;
    /**
     * A label's index is the position passed to onItemSelected, which becomes the request type and
     * part of the cache key. Reordering this list therefore changes which type each label requests
     * and which cache it reads.
     */
    private ArrayList<String> spinnerArray_type = new ArrayList< >();
    /**
     * The whole array is passed both by the notification check in onViewCreated and by the
     * location check in onMapReady.
     */
    String[] permision = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};
    String[] permision_storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Set from the export reply's file_name. The receiver shows the completion popup only once
     * this is non-null, so progress broadcasts that arrive before any export reply only log.
     */
    private String fileNameDownload;
    private View subMenuView;
    private String subtitle;
    private BitmapDescriptor transparent;
    private String id_line;

    /**
     * The arguments live only in this instance. When the system recreates the fragment it uses the
     * no-argument constructor, which leaves jenis_aset at 0 and subtitle null; onViewCreated then
     * writes that null into the activity's subtitle view.
     */
    public HomeFragmentNasional( int jenis_aset, String subtitle) {
        this.jenis_aset = jenis_aset;
        this.subtitle = subtitle;
        Log.d(TAG, "HomeFragment: "+jenis_aset);
    }
    public HomeFragmentNasional() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Current road type. It is written by the constructor and by each spinner selection, and read
     * for the cache key, the request bodies and the export. BackgroundTask copies it when created,
     * so a later selection does not change the type that task's reply is filed under.
     */
    public int jenis_aset = 0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_nasional, container, false);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before the spinner is used below, and registerReceiver before any
        // export can finish; onDestroyView unregisters the receiver again.
        initView(view);
        registerReceiver();

        // The map is a child fragment declared in the layout. getMapAsync calls onMapReady later,
        // so googleMap can still be null while the spinner's first selection draws, which is why
        // that drawing code checks it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHomeNasional);
        if (mapFragment != null) {
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }
        markers = new Hashtable< String, String >();
        activity.subTextTilte.setText(subtitle);
        // A recreated view starts the list afresh.
        spinnerArray_type.clear();
        spinnerArray_type.add(0, "Jalan Existing");
        spinnerArray_type.add(1, "Jalan Baik");
        spinnerArray_type.add(2, "Jalan Rusak Ringan");
        spinnerArray_type.add(3, "Jalan Rusak Berat");
        spinnerArray_type.add(4, "Jalan Rusak Sedang");
        spinnerArray_type.add(5, "Jalan Sedang Ditangani");

        ArrayAdapter<String> adapterRuas = new ArrayAdapter< >(getActivity(), android.R.layout.simple_spinner_item, spinnerArray_type);
        adapterRuas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Once laid out, the Spinner reports its selected position (0 at first) to the listener
        // set below. That loads the roads of that type, so the listener is what first fills the
        // map.
        mSpinnerNamaRuas.setAdapter(adapterRuas);

        mSpinnerNamaRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onItemSelected(AdapterView< ? > adapterView, View view, int position, long id) {
                // Each new selection replaces the type and wipes every polyline and marker on the
                // map before anything is drawn again.
                jenis_aset = position;
                if(googleMap != null){
                    googleMap.clear();
                }

                // onItemSelected already runs on the UI thread, where runOnUiThread runs its
                // Runnable at once. The two runnables therefore run in order: the request starts
                // first, then the cached roads are drawn.
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        JSONObject includes = new JSONObject();
                        try {
                            includes.put("type", position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This request runs off the UI thread and only comes back through
                        // onPostExecute, so the cached roads drawn by the next runnable appear
                        // first and the network result can replace them later.
                        new BackgroundTask().execute(MainActivity.stringJson.requestGetRoadNasional(includes).toString());
                    }
                });

                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onItemSelected: dataListJalanNasional"+jenis_aset);
                        // Reads the reply last stored by BackgroundTask for this type; an object
                        // with no keys is treated as no cache.
                        JSONObject jsonObjectOld = PreferenceClass.getJSONObject("dataListJalanNasional"+jenis_aset);
                        // Emptied even when no cache exists, so listRoad holds only the roads of
                        // the type just selected.
                        listRoad.clear();

                        if(jsonObjectOld.length() > 0){
                            // dataRoadModel is set from the cache here; onMapReady tests it to
                            // decide whether to replay the cache.
                            dataRoadModel = BaseActivity.gson.fromJson(jsonObjectOld.toString(), DataRoadAllModel.class);
                            Log.d(TAG, "onViewCreated > 0: ");
                            listRoad.addAll(dataRoadModel.getResponse_value());

                            // Each road carries its points in getPolyline() and its condition in
                            // getType(), a string compared against "0" to "5".
                            for(int i =0;i<listRoad.size();i++){
                                JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                                if(listRoad.get(i).getType().equals("0")){
                                    color_type = Color.RED;
                                }else if(listRoad.get(i).getType().equals("1")){
                                    color_type = activity.getColor(R.color.md_orange_800);
                                }else if(listRoad.get(i).getType().equals("2")){
                                    color_type = activity.getColor(R.color.md_red_700);
                                }else if(listRoad.get(i).getType().equals("3")){
                                    color_type = Color.RED;
                                }else if(listRoad.get(i).getType().equals("4")){
                                    color_type = Color.CYAN;
                                }else if(listRoad.get(i).getType().equals("5")){
                                    color_type = activity.getColor(R.color.md_yellow_900);
                                }

                                PolylineOptions lineOptions = new PolylineOptions()
                                        .geodesic(true)
                                        .color(color_type)
                                        .width(5)
                                        .clickable(true);

                                // Each point is the text "lat,lng"; for example "-7.25,112.75"
                                // becomes LatLng(-7.25, 112.75). A point without a comma throws
                                // ArrayIndexOutOfBoundsException and a non-numeric part throws
                                // NumberFormatException; the JSONException catch handles neither.
                                for (int ii = 0; ii < jsonArray.length(); ii++) {
                                    try {
                                        lineOptions.add(new LatLng(
                                                Double.parseDouble(jsonArray.get(ii).toString().split(",")[0]),
                                                Double.parseDouble(jsonArray.get(ii).toString().split(",")[1])));
                                    } catch (JSONException e) {
                                        Log.e(TAG, "onSuccess: ", e);
                                    }
                                }

                                // A road is drawn only once the map is ready. If onMapReady comes
                                // later, it replays the same cache through onSuccess.
                                if (googleMap != null) googleMap.addPolyline(lineOptions);
                            }
                        }else{
                            Log.d(TAG, "run: =====> ga ada data di awal");
                        }

                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView< ? > adapterView) {

            }
        });

        // Notification permission is checked here and location only in onMapReady.
        if(activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
            activity.grantPermissionsGroup( activity, RequestCode.REQUEST_CODE_POST_NOTIFICATIONS, permision);
        }
    }

    /**
     * Sends the current type through RequestUtils with action code LIST_DATA_RUAS_JALAN. The reply
     * is then drawn by onSuccess, not by BackgroundTask, and is not written to the cache.
     */
    private void requestDataRoad(){
        JSONObject data = new JSONObject();
        try {
            data.put("type",jenis_aset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject mJsonObject = BaseActivity.stringJson.requestGetRoadNasional(data);
        RequestUtils.syntransportWithJSONObjectResponse(activity, mJsonObject, ActionCode.LIST_DATA_RUAS_JALAN, this);
    }


    /**
     * Binds the header text view and the spinner; onViewCreated needs the spinner before it sets
     * the adapter.
     */
    private void initView(View view){

        mTextViewHeader = view.findViewById(R.id.textViewHeader);
        mSpinnerNamaRuas = view.findViewById(R.id.spinnerNamaRuas);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Roads that came before the map, from the cache or a reply, are drawn now from the cache of
        // the type shown.
        JSONObject cached = PreferenceClass.getJSONObject("dataListJalanNasional" + jenis_aset);
        // dataRoadModel is non-null only after a cache read or a reply, so a first run with no
        // cache replays nothing. onSuccess draws the replayed roads without clearing the map
        // first.
        if (dataRoadModel != null && cached.length() > 0) onSuccess(ActionCode.LIST_DATA_RUAS_JALAN, cached);

        // getTypeMap is read again for each test; any value other than 1 to 4 leaves the map's
        // default type.
        if(PreferenceClass.getTypeMap() == 1)
        {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if(PreferenceClass.getTypeMap() == 2)
        {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if(PreferenceClass.getTypeMap() == 3)
        {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        else if(PreferenceClass.getTypeMap() == 4)
        {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // The my-location layer needs fine or coarse location. With neither, the permissions are
        // requested and the method returns, so in this call the camera does not move and the
        // location button is not repositioned.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
            return;
        }else{
            this.googleMap.setMyLocationEnabled(true);
            // Zoom 7 is a wide view; each zoom step halves the visible span, so it covers far more
            // ground than the zoom 19 used by showMarker.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 7f));
        }

        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
            // and next place it, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // The top rule is cleared first because a RelativeLayout child with both top and
            // bottom rules is stretched between them instead of sitting at the bottom.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are in pixels: 30 on the right and 30 at the bottom, none on the left or
            // top.
            layoutParams.setMargins(0, 0, 30, 30);
        }
    }

    @Override
    public void onSuccess(int actionCode, JSONObject mJsonObject) {
        // A reply that comes after the fragment left its activity is dropped.
        if (activity == null) return;
        // Action code 4 is the road list request from requestDataRoad. Code 11 is the export
        // request from callRequestExport.
        if(actionCode == ActionCode.LIST_DATA_RUAS_JALAN){
            // listRoad is cleared before the code check. A reply that is not "00" therefore leaves
            // it empty, while earlier polylines stay on the map because this path never clears it.
            dataRoadModel = BaseActivity.gson.fromJson(mJsonObject.toString(), DataRoadAllModel.class);
            listRoad.clear();

            if(polyline != null){
                polyline.remove();
            }

            // "00" is the only response_code treated as success; a "00" reply with an empty list
            // draws nothing and shows no message.
            if(dataRoadModel.getResponse_code().equals("00")){
                if (dataRoadModel.getResponse_value().size() > 0) {
                    listRoad.addAll(dataRoadModel.getResponse_value());
                    ArrayList<Object> latLngTexts = new ArrayList<>();

                    for(int i =0;i<listRoad.size();i++){
                        JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                        if(listRoad.get(i).getType().equals("0")){
                            color_type = Color.RED;
                        }else if(listRoad.get(i).getType().equals("1")){
                            color_type = activity.getColor(R.color.md_orange_800);
                        }else if(listRoad.get(i).getType().equals("2")){
                            color_type = activity.getColor(R.color.md_red_700);
                        }else if(listRoad.get(i).getType().equals("3")){
                            color_type = Color.RED;
                        }else if(listRoad.get(i).getType().equals("4")){
                            color_type = Color.CYAN;
                        }else if(listRoad.get(i).getType().equals("5")){
                            color_type = activity.getColor(R.color.md_yellow_900);
                        }

                        PolylineOptions lineOptions = new PolylineOptions()
                                .geodesic(true)
                                .color(color_type)
                                .width(5)
                                .clickable(true);

                        for (int ii = 0; ii < jsonArray.length(); ii++) {
                            try {
                                double lat = Double.parseDouble(jsonArray.get(ii).toString().split(",")[0]);
                                double lng = Double.parseDouble(jsonArray.get(ii).toString().split(",")[1]);
                                lineOptions.add(new LatLng(lat, lng));
                            } catch (JSONException e) {
                                Log.e(TAG, "onSuccess: ", e);
                            }
                        }

                        // Unlike the other two drawing loops, this call has no null check, so this
                        // branch needs googleMap to be set; the replay from onMapReady meets that.
                        googleMap.addPolyline(lineOptions);

                        // computeLength sums the great-circle distances between consecutive
                        // points, in metres.
                        double lengthPolyline = SphericalUtil.computeLength(lineOptions.getPoints());
                    }

                    for (int i = 0; i < latLngTexts.size(); i++) {
                        double lat = Double.parseDouble(latLngTexts.get(i).toString().split(",")[0]);
                        double lng = Double.parseDouble(latLngTexts.get(i).toString().split(",")[1]);
                    }
                }
            }else{
                Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        }else if(actionCode == ActionCode.GET_EXPORT){
            Log.d(TAG, "onSuccess: " + mJsonObject.toString());
            BaseObject baseObject = BaseActivity.gson.fromJson(mJsonObject.toString(), BaseObject.class);
            // On "00", file_name is kept for the receiver and the download is started with the
            // action "message_progress", the same action registerReceiver listens for.
            if(baseObject.getResponse_code().equals("00")){
                try {
                    fileNameDownload = mJsonObject.getString("file_name");
                    activity.startImageDownload(mJsonObject.getString("url_path"),mJsonObject.getString("url_file"), fileNameDownload, "message_progress");
                } catch (JSONException e) {
                    // A reply missing any of the three keys only logs; no download starts.
                    Log.e(TAG, "onSuccess: ", e);
                }

            } else{
                // A refused export closes the progress dialog opened by callRequestExport here; a
                // finished download closes it in the receiver instead.
                activity.closeProgressBarDialog();
                Toast.makeText(activity, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        if (activity == null) return;
        // Every failed request closes the progress dialog and shows the description, whatever its
        // action code.
        activity.closeProgressBarDialog();
        Toast.makeText(activity, responseDescription, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: "+context.getClass());
        // Any other host leaves activity null; most methods dereference it, so this fragment needs
        // a MainActivity host.
        if(context instanceof MainActivity){
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null checks at the start of onSuccess, onFailure and onPostExecute test this field.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        // onDestroyView runs before onDetach, so activity is still set when the receiver is
        // unregistered below.
        super.onDestroyView();
        // The receiver goes with the view that registered it; a new view registers it again.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Adds a blue marker, records its id against id_marker in markers and opens its info window.
     * The marker already held in markerFirst is not removed, so repeated calls leave earlier ones
     * on the map and only the newest stays in the field. Needs googleMap and markers to be set.
     */
    protected void createMarkerFirst(double latitude, double longitude, String title, String snippet, String id_marker, String x) {
        markerFirst =  googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        markers.put(markerFirst.getId(), id_marker);
        markerFirst.showInfoWindow();
    }

    /**
     * Same as createMarkerFirst with a red marker held in markerCenter.
     */
    protected void createMarkerCenter(double latitude, double longitude, String title, String snippet, String id_marker, String x) {
        markerCenter = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        markers.put(markerCenter.getId(), id_marker);
        markerCenter.showInfoWindow();

    }

    /**
     * Same as createMarkerFirst with an orange marker held in markerLast.
     */
    protected void createMarkerLast(double latitude, double longitude, String title, String snippet, String id_marker, String x) {
        markerLast =  googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        markers.put(markerLast.getId(), id_marker);
        markerLast.showInfoWindow();
    }

    /**
     * Replaces the blue start marker: the previous markerFirst is removed first, so these calls
     * leave at most one on the map. The new marker is not entered in markers.
     */
    protected void createMarkerWhenNoImageFirst(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage first "+lat+" "+lng);
        if (markerFirst!=null){
            markerFirst.remove();
        }
        markerFirst =  googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        markerFirst.showInfoWindow();
    }

    /**
     * Same as createMarkerWhenNoImageFirst for the red markerCenter.
     */
    protected void createMarkerWhenNoImageCenter(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage center "+lat+" "+lng);

        if (markerCenter!=null){
            markerCenter.remove();
        }
        markerCenter = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        markerCenter.showInfoWindow();

    }

    /**
     * Same as createMarkerWhenNoImageFirst for the orange markerLast.
     */
    protected void createMarkerWhenNoImagelast(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage last "+lat+" "+lng);

        if (markerLast!=null){
            markerLast.remove();
        }
        markerLast =  googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        markerLast.showInfoWindow();

    }

    /**
     * Sets only target and zoom 19, so bearing and tilt keep the builder's default of 0.
     */
    private CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng).zoom(19).build();
    }

    private void showMarker(LatLng dataLatLng) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(dataLatLng)));
        Double longitude = dataLatLng.longitude;
        Double latitude = dataLatLng.latitude;

        String knownName = "";
        String lokasi = "";
        String thoroughfare = "";


        // Geocoder.getFromLocation blocks the calling thread until the lookup returns, and at most
        // one address is asked for.
        Geocoder gcd = new Geocoder(activity, new Locale("in_ID"));
        List< Address > addresses;
        // An IOException leaves knownName, lokasi and thoroughfare as empty strings; an empty
        // result list does the same.
        try {
            addresses = gcd.getFromLocation(dataLatLng.latitude, dataLatLng.longitude, 1);
            if (addresses.size() > 0) {
                knownName = addresses.get(0).getAddressLine(0);
                lokasi = addresses.get(0).getAdminArea();
                addresses.get(0).getSubAdminArea();
                thoroughfare = addresses.get(0).getThoroughfare();
            }
        } catch (IOException e) {
        }

        // Longitude comes first. For LatLng(-7.25, 112.75) the text is 112.75, a line break,
        // -7.25, an empty line, then "Lokasi:" and the three parts. Any part that is null appears
        // as "null".
        String desc = longitude + "\n" + latitude + "\n" + "\n" + "Lokasi: " + knownName+" "+lokasi+" "+thoroughfare;
        if(knownName!=null){
            // Commas become hyphens, so "Jl. A, Kota B" becomes "Jl. A- Kota B".
            String lokcode = knownName.replaceAll(",", "-");
        }
    }

    /**
     * Sends the export request with action code GET_EXPORT and then shows a progress dialog. That
     * dialog closes when onSuccess gets a refusal, when onFailure runs, or when the receiver sees
     * progress 100 with a file name set.
     */
    public void callRequestExport() {
        JSONObject params = new JSONObject();
        try {
            // When id_line is null, JSONObject.put removes the key, so the body then has no
            // id_ruas.
            params.put("id_ruas", id_line);
            params.put("type", jenis_aset);
        } catch (JSONException e) {
            Log.e(TAG, "callRequestExport: ", e);
        }

        JSONObject mJsonObject = MainActivity.stringJson.requestGetExport(params);

        RequestUtils.transportWithJSONObjectResponse(activity, mJsonObject, ActionCode.GET_EXPORT, this);
        ViewGroup viewGroup = activity.findViewById(R.id.contentHost);
        // With a non-null root, View.inflate attaches the layout to contentHost and returns that
        // root, so the text view below is found inside contentHost.
        @SuppressLint("InflateParams") View dialogView = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, viewGroup);
        ((TextView) dialogView.findViewById(R.id.textContentProgressBar)).setText(R.string.progress_bar_wording_data);
        activity.openProgressBarDialog(activity, dialogView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RequestCode.REQUEST_CODE_GROUP_STORAGE){
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // are granted: 0 + 0 = 0 runs the export, while 0 + -1 = -1 shows the alert.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                callRequestExport();
            } else {
                // A denial shows the storage-permission alert, worded with the app name, instead
                // of exporting.
                activity.new_popup_alert_two_buttonPermision(activity, "Peringatan", getResources().getString(R.string.content_alert_group_storage, getString(R.string.app_name)));
            }
        }

    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so each view registers once.
     */
    private void registerReceiver(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Downloads/SPSD_JATIM path is only used in the completion message text.
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File file = new File(root, "/SPSD_JATIM");
            Log.d(TAG, "onReceive: "+fileNameDownload);
            // String.valueOf turns a null action into "null", which fails the comparison instead
            // of throwing.
            if(String.valueOf(intent.getAction()).equals("message_progress")){
                Download download = intent.getParcelableExtra("download");
                // Every "message_progress" broadcast must carry a Download under "download"; one
                // without it throws AssertionError.
                if (download == null) {
                    throw new AssertionError();
                }
                Log.d(TAG, "onReceive 1: "+download.getProgress()+" "+download.getCurrentFileSize());
                // Progress below 100 only logs; at 100 the dialog closes and the popup names the
                // folder and the file.
                if(download.getProgress() == 100){
                    if(fileNameDownload != null){
                        activity.closeProgressBarDialog();
                        // requireContext throws IllegalStateException if the fragment is not
                        // attached when the broadcast arrives.
                        activity.new_popup_complete_dowload(requireContext(), "Information", "File KML tersimpan di folder " + file.toString(), fileNameDownload);
                    }
                }
            }
        }
    };

    /**
     * Static, so it holds no reference to the fragment and can be shared by any text field.
     */
    static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // On Done the keyboard is hidden and true marks the action as consumed; any other
            // action returns false, leaving the default handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    /**
     * Posts the road-list body on a background thread and handles the reply on the UI thread,
     * filing it under the type captured when the task was created.
     */
    private class BackgroundTask extends AsyncTask<String, String, Response> {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client;
        /**
         * The API URL is read once, when the task is created on the UI thread.
         */
        String url = PreferenceClass.getString("remoteConfigApiUrl");
        // The type that the request is sent for; the spinner may show another when the reply comes.
        final int type = jenis_aset;
        @Override
        protected Response doInBackground(String... strings) {
            // Only the first execute argument is sent, as a JSON body.
            RequestBody requestData = RequestBody.create(JSON, strings[0]);
            // Setting Accept-Encoding to identity asks for an uncompressed body. Because the
            // header is set by hand, OkHttp does not add gzip and decompress on its own.
            Request request = new Request.Builder().header("Accept-Encoding", "identity").header("Content-Type", "application/json")
                    .url(
                            url
                    )

                    .post(requestData)
                    .tag("dataListJalanNasional"+jenis_aset)
                    .build();

            client = Utils.getNewHttpClientInterCeptor(5);

            try {
                call = client .newCall(request);
                // execute blocks this background thread. string() reads and closes the original
                // body, so the response is rebuilt around an in-memory copy that onPostExecute can
                // read again.
                Response response = call.execute();
                // The body is read here, off the UI thread, and handed on in memory.
                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().string())).build();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result makes onPostExecute show the failure message with code "02".
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            // A reply that comes after the fragment left its activity is dropped.
            if (activity == null) return;
            if (response != null) {
                try {
                    if (response.isSuccessful()) {
                        // A body that is not a JSON object throws here, lands in the catch below
                        // and shows code "02".
                        JSONObject mJsonObject = new JSONObject(response.body().string());
                        // dataRoadModel is replaced and listRoad cleared before the type check, so
                        // a reply for an earlier type still empties listRoad.
                        dataRoadModel = BaseActivity.gson.fromJson(mJsonObject.toString(), DataRoadAllModel.class);
                        listRoad.clear();
                        Log.d(TAG, "onPostExecute: dataListJalanNasional"+type);
                        // A "00" reply with an empty list is neither stored nor drawn, so the
                        // cached roads drawn earlier stay.
                        if (dataRoadModel.getResponse_code().equals("00")) {
                            if (dataRoadModel.getResponse_value().size() > 0) {
                                // The response is compared with and stored under the type it was
                                // requested for, even if the spinner changed meanwhile.
                                JSONObject jsonObjectOld = PreferenceClass.getJSONObject("dataListJalanNasional"+type);
                                // The cache is only rewritten and the roads only drawn again when
                                // the response differs from the stored one. When it is the same,
                                // the roads drawn from the cache in onItemSelected stay as they are.
                                if(!jsonObjectOld.toString().equals(mJsonObject.toString())){
                                    // With no cache, the stored object has no keys and its text
                                    // differs from any reply, so the first "00" reply with roads
                                    // is always stored.
                                    PreferenceClass.putJSONObject("dataListJalanNasional"+type, mJsonObject);
                                    // Another type's roads are only cached; the new roads replace
                                    // those drawn from the old cache.
                                    if (type != jenis_aset) return;
                                    // Clearing removes the cached roads drawn in onItemSelected
                                    // and any markers before the new roads are added.
                                    if (googleMap != null) googleMap.clear();
                                    listRoad.addAll(dataRoadModel.getResponse_value());

                                    for(int i =0;i<listRoad.size();i++){
                                        JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                                        if(listRoad.get(i).getType().equals("0")){
                                            color_type = Color.RED;
                                        }else if(listRoad.get(i).getType().equals("1")){
                                            color_type = activity.getColor(R.color.md_orange_800);
                                        }else if(listRoad.get(i).getType().equals("2")){
                                            color_type = activity.getColor(R.color.md_red_700);
                                        }else if(listRoad.get(i).getType().equals("3")){
                                            color_type = Color.RED;
                                        }else if(listRoad.get(i).getType().equals("4")){
                                            color_type = Color.CYAN;
                                        }else if(listRoad.get(i).getType().equals("5")){
                                            color_type = activity.getColor(R.color.md_yellow_900);
                                        }

                                        // Kept in the field, which ends up holding the last road's
                                        // options.
                                        lineOptions = new PolylineOptions()
                                                .geodesic(true)
                                                .color(color_type)
                                                .width(5)
                                                .clickable(true);

                                        for (int ii = 0; ii < jsonArray.length(); ii++) {
                                            try {
                                                lineOptions.add(new LatLng(
                                                        Double.parseDouble(jsonArray.get(ii).toString().split(",")[0]),
                                                        Double.parseDouble(jsonArray.get(ii).toString().split(",")[1])));
                                            } catch (JSONException e) {
                                                Log.e(TAG, "onSuccess: ", e);
                                            }
                                        }
                                        if (googleMap != null) googleMap.addPolyline(lineOptions);
                                    }

                                }


                            }
                        } else {
                            // A reply that is not "00" shows its description and leaves the cache
                            // and the map as they were.
                            Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // An HTTP status outside 200 to 299 closes the body and shows the failure
                        // message with code "03".
                        response.body().close();
                        String pesan = activity.getResources().getString(R.string.failure_message, "03");
                        Toast.makeText(activity, pesan, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Any exception while reading, parsing or drawing shows code "02".
                    Toast.makeText(activity, activity.getResources().getString(R.string.failure_message, "02"), Toast.LENGTH_SHORT).show();
                }
            } else {
                String pesan = activity.getResources().getString(R.string.failure_message, "02");
                Toast.makeText(activity, pesan, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders ImagesModel items of mClusterManager on googleMap, with a photo icon for a single
     * item and a combined photo view for a group. Both fields must be set before construction,
     * since the super call reads them.
     */
    private class PersonRenderer extends DefaultClusterRenderer<ImagesModel> {
        /**
         * Field initializers run right after the super constructor and read activity, so it must
         * be non-null then.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(activity);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(activity);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public PersonRenderer() {
            super(activity, googleMap, mClusterManager);
            Log.d(TAG, "PersonRenderer: ============================>");
            // The inflated multi_profile view is the cluster generator's content, and its image
            // view receives the MultiDrawable built in getClusterIcon.
            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(activity);
            // mDimension sizes both the single-item image view and the bounds of each cluster
            // photo.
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
            // The item's name becomes the marker title shown in its info window.
            markerOptions.icon(getItemIcon(person)).title(person.name);
        }

        @Override
        protected void onClusterItemUpdated(ImagesModel person, Marker marker) {
            // Same implementation as onBeforeClusterItemRendered() (to update cached markers)
            Log.d(TAG, "onClusterItemUpdated: ========>");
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
            Log.d(TAG, "getItemIcon: ===========>"+person.profilePhoto);
            // The one-element array lets the anonymous target write the result. The method returns
            // whatever icon[0] holds when into() returns, which is null unless Glide delivered the
            // bitmap during that call.
            final BitmapDescriptor[] icon = new BitmapDescriptor[1];
            // DiskCacheStrategy.NONE keeps the loaded photo out of Glide's disk cache, so each
            // load that misses memory fetches it again.
            activity.glide.asBitmap().load( person.profilePhoto )
                    .optionalCenterCrop()
                    .encodeFormat(Bitmap.CompressFormat.WEBP)
                    .encodeQuality(50)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                            mImageView.setImageDrawable(drawable);
                            icon[0] = BitmapDescriptorFactory.fromBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                        }
                    });
            return icon[0];
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ImagesModel> cluster, MarkerOptions markerOptions) {
            // Draw multiple people.
            markerOptions.icon(getClusterIcon(cluster));
        }

        @Override
        protected void onClusterUpdated(Cluster<ImagesModel> cluster, Marker marker) {
            // Same implementation as onBeforeClusterRendered() (to update cached markers)

            marker.setIcon(getClusterIcon(cluster));
        }
        private BitmapDescriptor getClusterIcon(Cluster<ImagesModel> cluster) {
            List<Drawable> profilePhotos = new ArrayList<Drawable>();
            final int width = mDimension;
            final int height = mDimension;

            for (ImagesModel p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;
                // The limit counts bitmaps already delivered to profilePhotos, not loads started,
                // so a load may start for every item before four have arrived.
                activity.glide.asBitmap().load(p.profilePhoto)
                        .optionalCenterCrop()
                        .encodeFormat(Bitmap.CompressFormat.WEBP)
                        .encodeQuality(50)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                                drawable.setBounds(0, 0, width, height);
                                // Photos are added in the order their loads finish, not in item
                                // order.
                                profilePhotos.add(drawable);
                            }
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);

                            }
                        });
            }
            // The MultiDrawable is built from the list as it stands now, so photos that arrive
            // later are added to the list but were not there when it was built.
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The marker always gets the default icon; the combined photos only go to
            // mClusterImageView.
            return BitmapDescriptorFactory.defaultMarker();
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one item.
            return cluster.getSize() > 1;
        }

    }
}
