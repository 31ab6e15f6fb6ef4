/*
 * Shows the road segments of one asset type (jenis_aset) both as a list and as lines on a Google
 * map, and lets the user pick a road, attach photos or videos, view details, or export it as a
 * file. onViewCreated binds the views, registers a local broadcast receiver, asks for the map
 * asynchronously and sends the road request; the reply in onSuccess refills listRoad, which the
 * list adapter and the autocomplete adapter share, and draws the lines once the map exists.
 * Picking a road, from the list or a suggestion, goes to onClickProduk, which draws a wider
 * highlight. An export runs in stages: a storage permission check, the GET_EXPORT request and a
 * download, whose "message_progress" broadcasts end in a completion dialog. Marker photos are
 * stored by marker id in markers and put into info windows by getInfoWindow.
 */
package com.bm.surveyor.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.activities.AddImageActivity;
import com.bm.surveyor.activities.AddVideoActivity;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.DetailActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.adapters.DataRuasJalanAdapter;
import com.bm.surveyor.adapters.LokasiCompleteAdapter;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.interfaces.LatLngInterpolator;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.models.Download;
import com.bm.surveyor.models.ImagesItem;
import com.bm.surveyor.models.VideoItem;
import com.bm.surveyor.templates.LokasiCompletionView;
import com.bm.surveyor.templates.MarkerAnimation;
import com.bm.surveyor.templates.tokenautocomplete.TokenCompleteTextView;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the request callback, the map-ready callback, the list and suggestion click
 * listener, the map-type dialog listener, the token listener and the info-window adapter, so every
 * one of these paths reads and writes the same fields below.
 */
public class HomeTVFragment extends Fragment implements JsonObjectResponseCallback, OnMapReadyCallback, DataRuasJalanAdapter.OnClickProduk, View.OnClickListener, DialogTypeMap.OnClickButton, LokasiCompleteAdapter.OnClickDataLokasi, TokenCompleteTextView.TokenListener<DataRoadModel.Response_value>, GoogleMap.InfoWindowAdapter {

    private static final String TAG = HomeTVFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach. onSuccess and onFailure return early while it is
     * null, so replies that arrive after detach are dropped.
     */
    private MainActivity activity;
    /**
     * Null until onMapReady runs. onSuccess checks it before drawing, but onClickProduk,
     * onClickPilih and createMarker use it unchecked.
     */
    GoogleMap googleMap;
    // Initialize posisi objek google maps
    private final LatLng surabayaLatLng = new LatLng(-7.245771214246721, 112.7378713415857);
    private final MarkerOptions surabayaMarker = new MarkerOptions().position(surabayaLatLng);
    /**
     * Only connectPolyline assigns this, and it removes the previous line before adding a new one,
     * so at most one such red line is kept.
     */
    Polyline polyline = null;
    /**
     * A single location marker. getLokasi and showMarker remove the previous one before adding its
     * replacement.
     */
    Marker mCurrLocationMarker;
    private RecyclerView mRvListLoket;
    private AppCompatTextView mTextViewHeader;
    private LinearLayout mLinHeader;
    private ImageView mImageViewLayer;
    private LinearLayout mLinInputDataLokasi;
    private ImageView mImageViewCari;
    private LokasiCompletionView mEditTextCariAlamat;
    private DataRuasJalanAdapter dataRuasJalanAdapter;
    /**
     * The same list instance is given to both DataRuasJalanAdapter and LokasiCompleteAdapter, so
     * it must be changed in place (clear/addAll) and never reassigned, or one adapter would stop
     * seeing new rows.
     */
    private ArrayList<DataRoadModel.Response_value> listRoad = new ArrayList<>();
    /**
     * The last parsed road reply. onMapReady feeds it back through onSuccess when the data arrived
     * before the map did.
     */
    private DataRoadModel dataRoadModel;
    private Polyline polygon = null;
    /**
     * The highlighted road from the last onClickProduk. It is removed before the next highlight is
     * drawn, so only one road stands out at a time.
     */
    private Polyline polygon1 = null;
    /**
     * Cleared in onSuccess. It is drawn by connectPolyline and by onMapReady.
     */
    private List<LatLng> listLatLngs = new ArrayList<>();
    private LokasiCompleteAdapter lokasiCompleteAdapter;
    /**
     * Maps a marker id to its photo URL. createMarker writes it and getInfoWindow reads it. It is
     * created in onViewCreated, before any marker can exist.
     */
    private Hashtable<String, String> markers;
    /**
     * First the marker last made by createMarker, then whichever marker getInfoWindow was last
     * asked to draw. getInfoContents re-shows this one.
     */
    Marker marker;
    /**
     * Set when the export menu item is chosen and read by callRequestExport, which may run only
     * later, from onRequestPermissionsResult.
     */
    private String id_line;
    /**
     * Selects the header text, the "type" sent in the road and export requests, and the line
     * colour.
     */
    public int jenis_aset;
    /**
     * For jenis_aset outside 0 to 5 no branch assigns it, so the value from the previous
     * assignment (initially 0) is used.
     */
    private int color_type;
    private View subMenuView;
    /**
     * Set when the export reply succeeds. The receiver shows the completion dialog only while it
     * is non-null.
     */
    private String fileNameDownload;
    // The marker whose window has been shown again for its photo; see getInfoWindow.
    private String idMarkerFoto;
    public HomeTVFragment() {

    }

    /**
     * Needs googleMap to be set. It draws listLatLngs as one red 5-wide clickable line.
     */
    private void connectPolyline() {

        if(polyline!=null)
            polyline.remove();

        PolylineOptions polylineOptions = new PolylineOptions().addAll(listLatLngs).clickable(true);
        polyline = googleMap.addPolyline(polylineOptions);
        polyline.setColor(Color.RED);
        polyline.setWidth(5);
        
    }

    public HomeTVFragment( int jenis_aset) {
        this.jenis_aset = jenis_aset;
        // Kept in the arguments too, which the system gives back to a fragment that it recreates
        // through the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putInt("jenis_aset", jenis_aset);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built through the no-argument constructor has no arguments, so jenis_aset
        // stays 0 and the header falls to "Existing".
        if (getArguments() != null) jenis_aset = getArguments().getInt("jenis_aset");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_tv, container, false);
    } 

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound first, because everything below uses mRvListLoket,
        // mTextViewHeader and mEditTextCariAlamat.
        initView(view);
        // Uses activity, which onAttach has already set. It is paired with the unregister in
        // onDestroyView.
        registerReceiver();

        // The map is a child fragment. getMapAsync calls onMapReady later, possibly after the road
        // reply, which is why that reply is replayed there.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapHomeTv);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Created before requestDataRoad, so createMarker always finds the table when the reply
        // draws markers.
        markers = new Hashtable<>();

        dataRuasJalanAdapter = new DataRuasJalanAdapter(listRoad, this);
        mRvListLoket.setAdapter(dataRuasJalanAdapter);
        mRvListLoket.setLayoutManager(new LinearLayoutManager(activity));
        mRvListLoket.setItemAnimator(new DefaultItemAnimator());

        // Types 1 to 5 get their own header. Type 0 and any other value show "Existing". The
        // subtitle is "JATIM" in every branch.
        if (jenis_aset == 1) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Baik");
            activity.subTextTilte.setText("JATIM");
        } else if (jenis_aset == 2) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Rusak Ringan");
            activity.subTextTilte.setText("JATIM");
        } else if (jenis_aset == 3) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Rusak Berat");
            activity.subTextTilte.setText("JATIM");
        } else if (jenis_aset == 4) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Sedang");
            activity.subTextTilte.setText("JATIM");
        } else if (jenis_aset == 5) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Sedang Ditangani");
            activity.subTextTilte.setText("JATIM");
        } else {
            mTextViewHeader.setText("Lokasi Ruas Jalan Existing");
            activity.subTextTilte.setText("JATIM");
        }

        // The reply arrives in onSuccess with action code 3.
        requestDataRoad();

        // Built over the same listRoad, so the suggestions follow the latest reply without any
        // further call.
        lokasiCompleteAdapter = new LokasiCompleteAdapter(requireContext(),
                R.layout.lokasi_autocomplete, listRoad,
                this);
        mEditTextCariAlamat.setAdapter(lokasiCompleteAdapter);
        mEditTextCariAlamat.setTokenListener(this);
        // With a limit of 1, the search field holds at most one chosen road.
        mEditTextCariAlamat.setTokenLimit(1);
        mEditTextCariAlamat.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        mEditTextCariAlamat.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditTextCariAlamat.setSingleLine(true);
        // The Done key only hides the keyboard. Choosing a road goes through onClickLokasi
        // instead.
        mEditTextCariAlamat.setOnEditorActionListener(new DoneOnEditorActionListener());
    }

    /**
     * Builds {"type": jenis_aset}, wraps it with requestGetRoad and sends it with action code 3,
     * the value onSuccess tests for.
     */
    private void requestDataRoad() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", jenis_aset);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonObject = BaseActivity.stringJson.requestGetRoad(jsonObject);
        RequestUtils.transportWithJSONObjectResponse(activity, jsonObject, 3, this);
    }

    /**
     * Static, so it holds no reference to the fragment. It returns true only for Done, consuming
     * that key after hiding the keyboard, and false for other actions so the view handles them.
     */
    static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    private void initView(View itemView) {
        mRvListLoket = itemView.findViewById(R.id.rvListLoket);
        mTextViewHeader = itemView.findViewById(R.id.textViewHeader);
        mImageViewLayer = itemView.findViewById(R.id.imageViewLayer);
        // The layer and search icons both get this fragment as listener, but onClick acts only on
        // imageViewLayer.
        mImageViewLayer.setOnClickListener(this);
        mImageViewCari = itemView.findViewById(R.id.imageViewCari);
        mImageViewCari.setOnClickListener(this);
        mEditTextCariAlamat = itemView.findViewById(R.id.editTextCariAlamat);
        mLinHeader = itemView.findViewById(R.id.linHeader);
        mLinInputDataLokasi = itemView.findViewById(R.id.linInputDataLokasi);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Stored values 1 to 4 select normal, satellite, terrain or hybrid. Any other value leaves
        // the map's default type.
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

        String[] permision = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The request is made only when neither fine nor coarse location is granted. With either
        // one granted, the my-location layer is enabled and the camera moves.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is asked for, and through the activity. In this branch the camera
            // is not moved and no line is added here.
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
        } else {
            this.googleMap.setMyLocationEnabled(true);
            // Starting view at zoom 10 on the fixed surabayaLatLng point.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(surabayaLatLng, 10));
              // Draws the current listLatLngs as a red, 5-wide geodesic line. The returned
              // Polyline is not stored, so connectPolyline does not remove it.
              googleMap.addPolyline(new PolylineOptions()
                      .addAll(listLatLngs)
                      .clickable(true)
                      .geodesic(true)
                      .color(Color.RED)
                      .width(5));

        }
        // The roads of a list that came before the map are drawn now, from the reply kept in
        // dataRoadModel.
        if (dataRoadModel != null) {
            try {
                // The model is turned back into JSON with gson so the same parsing and drawing
                // path runs. googleMap is now set, so the drawing part is no longer skipped.
                onSuccess(3, new JSONObject(BaseActivity.gson.toJson(dataRoadModel)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles action code 3, the road list requested by requestDataRoad, and 11, the export, whose
     * file is then downloaded.
     */
    @Override
    public void onSuccess(int actionCode, JSONObject jsonObject) {
        // A reply that comes after onDetach has no screen left to show it on.
        if (activity == null) return;
        // Code 3 comes from both requestDataRoad and the replay in onMapReady.
        if (actionCode == 3) {
            Log.d(TAG, "onSuccess: " + jsonObject.toString());

            // Stored in the field so that onMapReady can replay it if the map is not ready yet.
            dataRoadModel = BaseActivity.gson.fromJson(jsonObject.toString(), DataRoadModel.class);


            // "00" means success. Any other code shows the reply's response_desc in a toast and
            // leaves the list and map as they were.
            if (dataRoadModel.getResponse_code().equals("00")) {

                // An empty response_value list changes nothing, so the previous rows and lines
                // stay.
                if (dataRoadModel.getResponse_value().size() > 0) {
                    // Refilled in place so that both adapters sharing listRoad see the new rows.
                    listRoad.clear();
                    listRoad.addAll(dataRoadModel.getResponse_value());
                    dataRuasJalanAdapter.notifyDataSetChanged();
                    // A list that comes before the map fills only the rows: onMapReady draws it.
                    if (googleMap == null) return;

                    if (polygon != null) {
                        polygon.remove();
                    }

                    listLatLngs.clear();
                    // Removes every line and marker from the map, including the highlight and the
                    // location marker, before all roads are drawn again. The markers table is not
                    // emptied.
                    googleMap.clear();

                    PolylineOptions lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path_sacondery = new ArrayList<>();

                    for (int i = 0; i < listRoad.size(); i++) {

                        // Each road point is a "lat,lng" string. The text before the comma is the
                        // latitude and the text after it the longitude; for example "-7.25,112.73"
                        // becomes LatLng(-7.25, 112.73).
                        JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());

                        // Colour by type: 0 black, 1 orange 800, 2 red 700, 3 red, 4 blue, 5
                        // yellow 900. onClickProduk uses the same table.
                        if (jenis_aset == 0) {
                            color_type = Color.BLACK;
                        } else if (jenis_aset == 1) {
                            color_type = ContextCompat.getColor(activity, R.color.md_orange_800);
                        } else if (jenis_aset == 2) {
                            color_type = ContextCompat.getColor(activity, R.color.md_red_700);
                        } else if (jenis_aset == 3) {
                            color_type = Color.RED;
                        } else if (jenis_aset == 4) {
                            color_type = Color.BLUE;
                        } else if (jenis_aset == 5) {
                            color_type = ContextCompat.getColor(activity, R.color.md_yellow_900);
                        }

                        lineOptions = new PolylineOptions()
                                .geodesic(true)
                                .color(color_type)
                                .width(5)
                                .clickable(true);


                        // One marker is added per image, placed at the road's first point and
                        // using the last image's title, description and photo. A road with no
                        // images gets no marker.
                        for (int k = 0; k < listRoad.get(i).getImages().size(); k++) {
                            try {

                                createMarker(Double.parseDouble(jsonArray.get(0).toString().split(",")[0]), Double.parseDouble(jsonArray.get(0).toString().split(",")[1]),
                                        listRoad.get(i).getImages().get(listRoad.get(i).getImages().size() - 1).getTitle(),
                                        listRoad.get(i).getImages().get(listRoad.get(i).getImages().size() - 1).getDesc(),
                                    listRoad.get(i).getImages().get(listRoad.get(i).getImages().size() - 1).getFoto());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // A point that throws JSONException is logged and skipped, and the loop
                        // goes on with the next point.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {


                                lineOptions.add(new LatLng(Double.parseDouble(jsonArray.get(j).toString().split(",")[0]), Double.parseDouble(jsonArray.get(j).toString().split(",")[1])));
                                googleMap.addPolyline(lineOptions);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

            } else {
                Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        } else if (actionCode == ActionCode.GET_EXPORT) {
            // Only the response code and description are read through BaseObject. The file fields
            // are read from the raw JSON below.
            BaseObject baseObject = BaseActivity.gson.fromJson(jsonObject.toString(), BaseObject.class);
            if (baseObject.getResponse_code().equals("00")) {
                try {
                    // The name is kept so the broadcast receiver can close the dialog and name the
                    // file once progress reaches 100.
                    fileNameDownload = jsonObject.getString("file_name");
                    // The action "message_progress" is the one registerReceiver listens for, so
                    // the download's progress comes back to mBroadcastReceiver. The progress
                    // dialog stays open until that receiver sees 100.
                    activity.startImageDownload(jsonObject.getString("url_path"), jsonObject.getString("url_file"), fileNameDownload, "message_progress");
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: ", e);
                }
            } else {
                // Closes the dialog that callRequestExport opened, because no download will
                // follow.
                activity.closeProgressBarDialog();
                Toast.makeText(activity, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onFailure(int actionCode, String errorCode, String message, Throwable throwable) {
        // Same guard as in onSuccess. The dialog is closed for any action code, including the road
        // request.
        if (activity == null) return;
        // A failed export closes its progress dialog, as the download never starts.
        activity.closeProgressBarDialog();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the first attach sets the field. The host must be MainActivity: another
        // AppCompatActivity makes the cast throw ClassCastException, and a context that is not an
        // AppCompatActivity leaves activity null.
        if (activity == null) {
            if (context instanceof AppCompatActivity) {
                activity = (MainActivity) context;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view that registered it; a view made again registers it anew.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        // Cleared before the super call so that late replies are dropped by the guards in
        // onSuccess and onFailure.
        activity = null;
        super.onDetach();
    }

    /**
     * Needs googleMap and markers to be set. It overwrites the marker field with the new marker.
     */
    protected void createMarker(double latitude, double longitude, String title, String snippet, String foto) {

        marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.defaultMarker()));

        // Keyed by marker id so that getInfoWindow can find the photo for the marker it is
        // drawing.
        markers.put(marker.getId(), foto);

        // The map shows one info window at a time, so after a loop of createMarker calls only the
        // last marker's window stays open.
        marker.showInfoWindow();
    }

    /**
     * Reverse-geocodes the point with an Indonesian locale and takes the first result. On
     * IOException or no result the address parts stay empty strings.
     */
    private void getLokasi(LatLng point) {
        Double latitude, longitude;
        longitude = point.longitude;
        latitude = point.latitude;

        new LatLngBounds.Builder();

        String addres = "";
        String adminArea = "";
        String thoroughfare = "";

        Geocoder gcd = new Geocoder(activity, new Locale("in", "ID"));
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(point.latitude, point.longitude, 1);
            if (addresses.size() > 0) {

                addres = addresses.get(0).getAddressLine(0);
                adminArea = addresses.get(0).getAdminArea();
                addresses.get(0).getSubAdminArea();
                thoroughfare = addresses.get(0).getThoroughfare();

            }
        } catch (IOException e) {
        }

        String nama = longitude + "\n" + latitude + "\n\nLokasi: " + addres + " " + adminArea + " " + thoroughfare;

        // getAddressLine can return null, hence the check. Commas become hyphens; for example "Jl.
        // A, Surabaya" becomes "Jl. A- Surabaya".
        String title = addres == null ? "" : addres.replaceAll(",", "-");

        //Menambahkan Marker pada Peta sesuai dengan postisi yang diberikan
        MarkerOptions mOptions = new MarkerOptions();
        // Only one location marker is kept: the old one is removed before the new one is added.
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        mOptions.position(point);
        mOptions.title(title);
        mOptions.icon(BitmapDescriptorFactory.defaultMarker());
        mCurrLocationMarker = googleMap.addMarker(mOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        // Zero-size bounds around the point. Once the map has loaded, the camera fits these bounds
        // with 30 px padding, which centres the point, and then zooms to 14.
        LatLngBounds bounds = new LatLngBounds(point, point);
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
            }
        });

    }

    /**
     * Only the target and zoom 19 are set. Bearing and tilt keep the builder defaults.
     */
    private CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng).zoom(19).build(); // Creates a CameraPosition from the builder
    }

    /**
     * A marker is replaced only if one already exists. The new one is placed at point and then
     * handed to MarkerAnimation to animate toward that same point.
     */
    private void showMarker(LatLng point) {
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions().title("Lokasi Aset")
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .position(point));
        }

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(point)));

        Double latitude, longitude;
        longitude = point.longitude;
        latitude = point.latitude;
        String addres = "";
        String adminArea = "";
        String thoroughfare = "";

        Geocoder gcd = new Geocoder(activity, new Locale("in", "ID"));
        List<Address> addresses;
        try {
            // The geocoded parts and the strings built from them are computed here, but the marker
            // and the camera do not depend on them.
            addresses = gcd.getFromLocation(point.latitude, point.longitude, 1);
            if (addresses.size() > 0) {

                addres = addresses.get(0).getAddressLine(0);
                adminArea = addresses.get(0).getAdminArea();
                addresses.get(0).getSubAdminArea();
                thoroughfare = addresses.get(0).getThoroughfare();

            }
        } catch (IOException e) {
        }

        String nama = longitude + "\n" + latitude + "\n\nLokasi: " + addres + " " + adminArea + " " + thoroughfare;

        String title = addres == null ? "" : addres.replaceAll(",", "-");


        LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
        MarkerAnimation.animateMarkerToGB(mCurrLocationMarker, point, latLngInterpolator);
    }

    /**
     * Turns the road's "lat,lng" strings into LatLngs, adds its photo markers, draws a highlight
     * and moves the camera to its first point. The road needs at least one point, or get(0)
     * throws.
     */
    @Override
    public void onClickProduk(DataRoadModel.Response_value produk) {

        Log.d(TAG, produk.getId_line());

        // The previous highlight is removed first, so only one selected road is highlighted at a
        // time.
        if (polygon != null) {
            polygon.remove();
        }

        if (polygon1 != null) {
            polygon1.remove();
        }
    
        List<LatLng> listLatLngsss = new ArrayList<>();
        listLatLngsss.clear();

        for (int i = 0; i < produk.getPolyline().size(); i++) {
            Log.d(TAG, "onClickProduk: "+produk.getPolyline().get(i).toString().split(",")[0]+" "+produk.getPolyline().get(i).toString().split(",")[1]);
            listLatLngsss.add(new LatLng(Double.parseDouble(produk.getPolyline().get(i).toString().split(",")[0]), Double.parseDouble(produk.getPolyline().get(i).toString().split(",")[1])));
        }

        // SphericalUtil.computeLength returns the path length in metres. Here it is only logged.
        Log.e("jakar ==> ", String.valueOf(SphericalUtil.computeLength(listLatLngsss)));

        // Same marker rule as in onSuccess: one marker per image, at the first point, using the
        // last image's data.
        for (int k = 0; k < produk.getImages().size(); k++) {

            Log.d(TAG, "onSuccess: "+produk.getImages().get(k).getFoto());

            createMarker(Double.parseDouble(produk.getPolyline().get(0).toString().split(",")[0]), Double.parseDouble(produk.getPolyline().get(0).toString().split(",")[1]),
                    produk.getImages().get( produk.getImages().size() - 1).getTitle(),
                    produk.getImages().get( produk.getImages().size() - 1).getDesc(),
                    produk.getImages().get( produk.getImages().size() - 1).getFoto());
        }

        if (jenis_aset == 0) {
            color_type = Color.BLACK;
        } else if (jenis_aset == 1) {
            color_type = ContextCompat.getColor(activity, R.color.md_orange_800);
        } else if (jenis_aset == 2) {
            color_type = ContextCompat.getColor(activity, R.color.md_red_700);
        } else if (jenis_aset == 3) {
            color_type = Color.RED;
        } else if (jenis_aset == 4) {
            color_type = Color.BLUE;
        } else if (jenis_aset == 5) {
            color_type = ContextCompat.getColor(activity, R.color.md_yellow_900);
        }

        // Width 10 against the 5 used in onSuccess makes the chosen road stand out over its normal
        // line.
        PolylineOptions polygonOptions1 =
                new PolylineOptions()
                        .addAll(listLatLngsss)
                        .clickable(true)
                        .geodesic(true)
                        .color(color_type)
                        .width(10)
                        .visible(true);

        polygon1 = googleMap.addPolyline(polygonOptions1);

        // Puts the road name in the search field, so picking from the list and picking a
        // suggestion look the same.
        mEditTextCariAlamat.setText(produk.getNama_ruas());

        activity.closeKeyboard(activity);
        // The camera centres on the road's first point at zoom 12.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(listLatLngsss.get(0)));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12.0f));
    }

    /**
     * The menu is anchored on the row's menu icon. Each item works on the road passed in, which
     * the listener captures.
     */
    @Override
    public void onClickProdukPopupMenu(DataRoadModel.Response_value produk, DataRuasJalanAdapter.AsetViewHolder viewHolder) {
        subMenuView = viewHolder.mIvMenu;

        PopupMenu popup = new PopupMenu(activity, viewHolder.mIvMenu);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_menu_list_road, popup.getMenu());


        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                // The confirmation dialog's "Tidak" button dismisses it.
                if (id == R.id.action_pop2) {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);

                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus ruas jalan ini ?");
                    myAlertDialog.setPositiveButton("Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    myAlertDialog.setNegativeButton("Tidak", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                } else if (id == R.id.action_pop3) {
                    // The add-photo and add-video screens get the same three extras: the road id,
                    // kab_kota and the road name.
                    Intent intent = new Intent(activity, AddImageActivity.class);
                    intent.putExtra("id_ruas_jalan", produk.getId_line());
                    intent.putExtra("kab_kota", produk.getNama_kab_kota());
                    intent.putExtra("ruas_jalan", produk.getNama_ruas());
                    startActivity(intent);
                } else if (id == R.id.action_pop4) {
                    Intent intent = new Intent(activity, AddVideoActivity.class);
                    intent.putExtra("id_ruas_jalan", produk.getId_line());
                    intent.putExtra("kab_kota", produk.getNama_kab_kota());
                    intent.putExtra("ruas_jalan", produk.getNama_ruas());
                    startActivity(intent);
                } else if (id == R.id.action_pop5) {
                    // Both lists go into the Bundle as Serializable, so their items must be
                    // serializable for DetailActivity to receive them.
                    ArrayList<ImagesItem> imageList = produk.getImages();
                    ArrayList<VideoItem> videoList = produk.getVideos();
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("id_ruas_jalan", produk.getId_line());
                    intent.putExtra("kab_kota", produk.getNama_kab_kota());
                    intent.putExtra("ruas_jalan", produk.getNama_ruas());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataFoto", imageList);
                    bundle.putSerializable("dataVideo", videoList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (id == R.id.action_pop6) {
                    // The id is saved in a field because the export may run only after the
                    // permission answer.
                    id_line = produk.getId_line();
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
                    // GRANTED only when both are granted. For example, 0 + -1 = -1 asks again, and
                    // 0 + 0 = 0 exports at once. The fragment itself asks, so the answer comes to
                    // its own onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                }
                                , RequestCode.REQUEST_CODE_GROUP_STORAGE);
                    } else {
                        callRequestExport();
                    }

                }

                // Returns true for every item, so the menu treats each click as handled.
                return true;
            }
        });

        popup.show();


    }

    @Override
    public void onClick(View v) {
        // Only the layer icon is handled. The chosen map type comes back through onClickPilih.
        switch (v.getId()) {
            case R.id.imageViewLayer:
                new DialogTypeMap(this).show(getChildFragmentManager(), "");
                break;
        }
    }

    /**
     * Tags 1 to 4 match the codes onMapReady reads. The tag is saved even when no branch matches,
     * and googleMap must already be set.
     */
    @Override
    public void onClickPilih(int tag) {
        if (tag == 1) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (tag == 2) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (tag == 3) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (tag == 4) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        PreferenceClass.setTypeMap(tag);
    }

    @Override
    public void onClickLokasi(DataRoadModel.Response_value produk) {
        // Choosing a suggestion does the same as choosing a list row.
        onClickProduk(produk);
    }

    /**
     * The token callbacks do nothing. A chosen road is handled in onClickLokasi.
     */
    @Override
    public void onTokenAdded(DataRoadModel.Response_value token) {

    }

    @Override
    public void onTokenRemoved(DataRoadModel.Response_value token) {

    }

    @Override
    public void onTokenIgnored(DataRoadModel.Response_value token) {

    }

    /**
     * Acts on this.marker, the marker getInfoWindow last drew, and ignores the marker passed in.
     * Hiding and showing again makes the map call getInfoWindow once more, because a shown info
     * window is a rendered image and later changes to its view do not appear.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (this.marker != null
                && this.marker.isInfoWindowShown()) {
            this.marker.hideInfoWindow();
            this.marker.showInfoWindow();
        }
        // Returning null leaves the map's default contents for any window that getInfoWindow does
        // not supply.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Saved so that getInfoContents can re-show this marker once its photo has loaded.
        this.marker = marker;

        View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);

        String s = marker.getId();
        String foto = null;
        // A marker with no stored entry, such as one added by getLokasi, has no photo and gets the
        // default image.
        if (markers != null && markers.size() > 0) {
            if (markers.get(marker.getId()) != null) {
                foto = markers.get(marker.getId());
            }
        }

        final ImageView image = v.findViewById(R.id.badge);

        // The photo field can arrive as the text "null" or as an empty string. Both count as no
        // photo and show ic_tanah_marker.
        if (foto != null && !foto.equalsIgnoreCase("null") && !foto.equalsIgnoreCase("")) {
            Log.d(TAG, "getInfoWindow: " + foto);
            // The load is asynchronous: this view is returned with the default state and is drawn
            // before the bitmap arrives. DiskCacheStrategy.NONE keeps the result out of the disk
            // cache.
            activity.glide.asBitmap()
                    .load(foto)
                    .optionalCenterCrop()
                    .encodeFormat(Bitmap.CompressFormat.WEBP)
                    .encodeQuality(50)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {

                // Runs asynchronously, after the window has already been drawn. It puts the bitmap
                // into the view and forces a redraw through getInfoContents, once per marker: that
                // redraw comes back here with the photo just loaded, and must not redraw again.
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                    image.setImageDrawable(drawable);
                    // idMarkerFoto holds only the last refreshed id. For example, opening A, then
                    // B, then A again refreshes A both times, but the redraw that follows each
                    // refresh does not redraw again.
                    if (!marker.getId().equals(idMarkerFoto)) {
                        idMarkerFoto = marker.getId();
                        getInfoContents(marker);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });
        } else {
            image.setImageResource(R.drawable.ic_tanah_marker);
        }

        String text = marker.getTitle();
        TextView tv = v.findViewById(R.id.title);

        // A missing title or snippet shows as empty text rather than leaving the layout's
        // placeholder.
        if (text != null) {
            tv.setText(text);
        } else {
            tv.setText("");
        }

        String text2 = marker.getSnippet();
        TextView tv2 = v.findViewById(R.id.snippet);
        if (text2 != null) {
            tv2.setText(text2);
        } else {
            tv2.setText("");
        }
        return v;
    }

    /**
     * Sends {"id_ruas": id_line, "type": jenis_aset} with GET_EXPORT and then opens the progress
     * dialog. onSuccess, onFailure or the receiver close it.
     */
    private void callRequestExport() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_ruas", id_line);
            jsonObject.put("type", jenis_aset);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonObject = MainActivity.stringJson.requestGetExport(jsonObject);
        RequestUtils.transportWithJSONObjectResponse(this.activity, jsonObject, ActionCode.GET_EXPORT, this);
        ViewGroup parentLay = activity.findViewById(R.id.contentHost);
        View viewLoadingBar = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, parentLay);
        TextView tvContentProgressBar = viewLoadingBar.findViewById(R.id.textContentProgressBar);
        tvContentProgressBar.setText(R.string.progress_bar_wording_data);
        activity.openProgressBarDialog(activity, viewLoadingBar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case RequestCode.REQUEST_CODE_GROUP_STORAGE:
                // An empty result, as when the request is cancelled, shows the warning. The sum
                // uses the same rule as the menu's check: both results must be granted before the
                // export starts.
                if (grantResults.length > 0
                        && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    callRequestExport();
                } else {
                    activity.new_popup_alert_two_buttonPermision(this.activity, "Peringatan", getResources().getString(R.string.content_alert_group_storage, getString(R.string.app_name)));
                }
                break;
        }
    }


    /**
     * Listens for "message_progress" broadcasts from the download. Progress below 100 is only
     * logged. At 100, with a file name known, it closes the progress dialog and names the
     * SPSD_JATIM folder under the public Downloads directory in the completion dialog.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The folder path is used only in the message text. The receiver does not read or
            // write the file.
            String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File folder = new File(filepath, "/SPSD_JATIM");

            Log.d(TAG, "onReceive: " + fileNameDownload);
            if (String.valueOf(intent.getAction()).equals("message_progress")) {
                //update progress
                Download download = intent.getParcelableExtra("download");
                assert download != null;
                Log.d(TAG, "onReceive 1: " + download.getProgress() + " " + download.getCurrentFileSize());
                if (download.getProgress() == 100 && fileNameDownload != null) {
                    activity.closeProgressBarDialog();
                    activity.new_popup_complete_dowload(requireContext(), "Information", "File KML tersimpan di folder " + folder.toString(), fileNameDownload);

                }
            }

        }
    };

    /**
     * A local broadcast registration, so only broadcasts sent inside this app reach the receiver.
     * It filters on the one action that onSuccess passes to startImageDownload.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }


}
