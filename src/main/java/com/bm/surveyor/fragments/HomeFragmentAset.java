/*
 * Shows the assets of one kind (jenis_aset) as pins on a Google map, with the same assets as rows
 * in a bottom sheet list and as suggestions in a search field. onAttach keeps the host
 * MainActivity, onViewCreated wires the views and the progress receiver, asks for the map and
 * sends the asset request, and onSuccess fills listAset and pins each asset once googleMap exists.
 * A row or suggestion pick moves the camera, outlines the asset's polygon and collapses the sheet.
 * Its popup menu opens edit, photo, video and detail screens, asks to delete, or starts an export
 * whose download progress arrives as a local broadcast. listAset is one list shared by both
 * adapters, and googleMap stays null until onMapReady.
 */
package com.bm.surveyor.fragments;

import android.Manifest;
import android.app.Activity;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.activities.AddImageAsetActivity;
import com.bm.surveyor.activities.AddVideoAsetActivity;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.DetailAsetActivity;
import com.bm.surveyor.activities.EditAsetActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.adapters.DataAsetAdapter;
import com.bm.surveyor.adapters.LokasiAsetCompleteAdapter;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.DataAsetModel;
import com.bm.surveyor.models.DataAsetModel.Response_value;
import com.bm.surveyor.models.Download;
import com.bm.surveyor.models.ImagesAsetItem;
import com.bm.surveyor.models.ImagesModel;
import com.bm.surveyor.models.VideoItem;
import com.bm.surveyor.templates.LokasiAsetCompletionView;
import com.bm.surveyor.templates.MultiDrawable;
import com.bm.surveyor.templates.tokenautocomplete.TokenAsetCompleteTextView;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for network replies, map readiness, list and suggestion clicks,
 * the map type dialog, tokens, info windows and cluster events, so each of these lands in a method
 * of this class.
 */
public class HomeFragmentAset extends Fragment implements
        JsonObjectResponseCallback
        , OnMapReadyCallback
        , DataAsetAdapter.OnClickProduk
        , View.OnClickListener
        , DialogTypeMap.OnClickButton
        , LokasiAsetCompleteAdapter.OnClickDataLokasi
        , TokenAsetCompleteTextView.TokenListener<Response_value>
        , GoogleMap.InfoWindowAdapter
        , ClusterManager.OnClusterClickListener<ImagesModel>
        , ClusterManager.OnClusterInfoWindowClickListener<ImagesModel>
        , ClusterManager.OnClusterItemClickListener<ImagesModel>
        , ClusterManager.OnClusterItemInfoWindowClickListener<ImagesModel>
{
    /**
     * Set by onClickProduk to "Jalan <nama_jalan>", and info_snippet to "Panjang <luas> M2". The
     * createMarkerWhenNoImage methods get these two values in place of the title and snippet
     * passed to createMarkerFirst, createMarkerCenter and createMarkerLast.
     */
    String info_title;
    String info_snippet;
    private static final String TAG = HomeFragmentAset.class.getSimpleName();
    private RecyclerView mRvListAset;
    private LinearLayout mSheetBottom;
    private LinearLayout mLinHeader, mLinInputDataLokasi;
    private AppCompatTextView mTextViewHeader;

    /**
     * Both preference strings are parsed when the fragment is built. A value that is not a number
     * makes Double.parseDouble throw, and the fragment then can't be created. getLoctionByName
     * later overwrites this centre with its geocoded point.
     */
    private LatLng centerLatLng = new LatLng(Double.parseDouble(PreferenceClass.getString("remoteConfigLatCenter"))
            , Double.parseDouble(PreferenceClass.getString("remoteConfigLongCenter")));
    private DataAsetAdapter dataAsetAdapter;

    /**
     * The same list object goes to DataAsetAdapter and LokasiAsetCompleteAdapter and is never
     * replaced. onSuccess only clears and refills it, so both the rows and the suggestions follow
     * each good reply.
     */
    private ArrayList<Response_value> listAset = new ArrayList<>();

    private DataAsetModel dataAsetModel;

    private BottomSheetBehavior sheetBehavior;
    private ImageView mImageViewLayer, mImageViewCari;
    private LokasiAsetCompletionView mEditTextCariAlamat;

    /**
     * Outline colour for the selected asset's polygon. It is changed only for id_aset "0", "1" and
     * "2", so it carries over between selections.
     */
    private int color_type = Color.RED;

    private LokasiAsetCompleteAdapter lokasiAsetCompleteAdapter;

    /**
     * One marker per slot (first, center, last). The createMarkerWhenNoImage methods remove the
     * slot's old marker before adding the new one, so those methods leave at most one marker per
     * slot.
     */
    Marker markerFirst, markerCenter, markerLast;
    GoogleMap googleMap;

    private MainActivity activity;
    private FragmentActivity mContext;

    /**
     * Sent as "jenis_aset" in the list and delete requests and as "type" in the export request.
     * The no-argument constructor leaves it at 1.
     */
    public int jenis_aset = 1;

    private View subMenuView, mapView;
    private Polygon polygon;
    /**
     * Maps a marker id to its photo URL. getInfoWindow reads it to pick the badge image; markers
     * absent from it get the default drawable.
     */
    private Hashtable<String, String> markers;
    /**
     * Asked for together, both after the notification check in onViewCreated and after the
     * location check in onMapReady.
     */
    String[] permision = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
    };

    /**
     * Reused for each selection: cleared and then filled with the picked asset's polygon points.
     */
    private List<LatLng> listLatLngs = new ArrayList<>();
    String[] permision_storage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    /**
     * Set when Export is picked in the popup menu and read by callRequestExport, so the export
     * goes out for the last asset whose menu chose it.
     */
    private String id_jurnal;

    private String id_upt;
    /**
     * Set from "file_name" in a successful export reply. The broadcast receiver closes the
     * progress dialog only once this is not null.
     */
    private String fileNameDownload;

    private ClusterManager<ImagesModel> mClusterManager;



    /**
     * With this constructor jenis_aset stays 1 and subtitle stays null, so the header reads
     * "Lokasi Tanah/Lahan" and the activity's subtitle text is set to null.
     */
    public HomeFragmentAset(){

    }

    /**
     * Stores one more than the value passed. For example, passing 0 gives jenis_aset 1, which the
     * header shows as "Lokasi Tanah/Lahan" and which the asset request sends to the server.
     */
    public HomeFragmentAset(int jenis_aset, String subtitle){
        this.jenis_aset = jenis_aset+1;
        this.subtitle = subtitle;
        Log.d(TAG, "HomeFragmentAset: "+this.jenis_aset);
    }

    /**
     * Shown in the host activity's subtitle text view in onViewCreated.
     */
    private String subtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout must hold the map fragment, the bottom sheet and every view that initView looks
     * up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_aset, container, false);
    }

    /**
     * Relies on onAttach having stored a MainActivity. If the host is another activity, activity
     * stays null and the calls through it below throw. initView has to run first, since every
     * later step uses the views it binds.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = this.getActivity();
        initView(view);

        // Registered before any export can start, so that the "message_progress" broadcasts of a
        // download reach mBroadcastReceiver.
        registerReceiver();

        // The map arrives later through onMapReady. googleMap stays null until then, so a list
        // that the asset request below brings first gets its pins there.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHomeAset));
        if (mapFragment != null) {
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }

        markers = new Hashtable<>();

        // The sheet's state changes drive the header and search input swap in the callback below.
        sheetBehavior = BottomSheetBehavior.from(mSheetBottom);

        dataAsetAdapter = new DataAsetAdapter(listAset, this);
        mRvListAset.setAdapter(dataAsetAdapter);
        mRvListAset.setLayoutManager(new LinearLayoutManager(activity));
        mRvListAset.setItemAnimator(new DefaultItemAnimator());


        // Expanded shows the search input and hides the header; collapsed does the reverse.
        // Dragging and other states leave both views as they were.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.d(TAG, "onStateChanged: "+newState);
                switch (newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                        mLinHeader.setVisibility(View.GONE);
                        mLinInputDataLokasi.setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mLinHeader.setVisibility(View.VISIBLE);
                        mLinInputDataLokasi.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // subTextTilte is a view of MainActivity, which is why this needs activity to be set.
        activity.subTextTilte.setText(subtitle);

        // Header text follows the shifted jenis_aset: 1 is Tanah/Lahan, 2 is Bangunan, and any
        // other value is Rumija.
        if(jenis_aset==1){
            mTextViewHeader.setText("Lokasi Tanah/Lahan");
        } else if(jenis_aset==2){
            mTextViewHeader.setText("Lokasi Bangunan");
        } else {
            mTextViewHeader.setText("Lokasi Rumija");
        }

        requestDataAset();

        // Built on listAset itself, so its suggestions are the assets of the last good reply. A
        // pick comes back through onClickLokasi.
        lokasiAsetCompleteAdapter = new LokasiAsetCompleteAdapter(requireContext(), R.layout.lokasi_autocomplete, listAset, this);
        mEditTextCariAlamat.setAdapter(lokasiAsetCompleteAdapter);
        mEditTextCariAlamat.setTokenListener(this);
        // Allows only one chosen token at a time in the search field.
        mEditTextCariAlamat.setTokenLimit(1);
        mEditTextCariAlamat.setTokenClickStyle(TokenAsetCompleteTextView.TokenClickStyle.Select);
        mEditTextCariAlamat.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditTextCariAlamat.setSingleLine(true);
        // The Done key only hides the keyboard; it starts no search.
        mEditTextCariAlamat.setOnEditorActionListener(new DoneOnEditorActionListener());

        // Only notifications are checked here, but the request asks for the whole permision group,
        // location included. The return ends the method, which has nothing after it.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_POST_NOTIFICATIONS, permision);
            return;
        }



    }

    /**
     * Sends {"jenis_aset": n} with action code LIST_DATA_ASET, so the reply reaches the list
     * branch of onSuccess. JSONObject.put throws only for a null key, so the catch is not reached
     * here.
     */
    private void requestDataAset() {
        JSONObject includes = new JSONObject();
        try {
            includes.put("jenis_aset", jenis_aset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.transportWithJSONObjectResponse(activity, BaseActivity.stringJson.requestGetDataAset(includes), ActionCode.LIST_DATA_ASET, this);
    }

    /**
     * Both image views share this fragment's onClick, which tells them apart by view id.
     */
    private void initView(View view) {
        mRvListAset = view.findViewById(R.id.rvListAset);
        mSheetBottom = view.findViewById(R.id.bottom_sheet_aset);
        mTextViewHeader = view.findViewById(R.id.textViewHeaderAset);
        mImageViewLayer = view.findViewById(R.id.imageViewLayerAset);
        mImageViewLayer.setOnClickListener(this);
        mImageViewCari = view.findViewById(R.id.imageViewCariAset);
        mImageViewCari.setOnClickListener(this);
        mEditTextCariAlamat = view.findViewById(R.id.editTextCariAlamatAset);
        mLinHeader = view.findViewById(R.id.linHeaderAset);
        mLinInputDataLokasi = view.findViewById(R.id.linInputDataLokasiAset);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The assets of a list that came before the map are pinned now, as onSuccess pins them.
        this.googleMap.setInfoWindowAdapter(this);
        // lng_center holds "lat,lng" despite its name: "-7.25,112.75" splits into latitude -7.25
        // and longitude 112.75. A value without a comma makes [1] throw.
        for (Response_value aset : listAset) {
            createMarker(Double.parseDouble(aset.getLng_center().split(",")[0])
                    , Double.parseDouble(aset.getLng_center().split(",")[1]), aset.getKeterangan(), aset.getNama_jalan());
        }

        // Preference values 1 to 4 match the tags that onClickPilih saves. Any other value leaves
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

        // When neither location permission is granted, the method asks and returns before enabling
        // the my-location layer and before the camera moves, so the map keeps its starting view.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);



            return;
        }
        this.googleMap.setMyLocationEnabled(true);

        // The zoom comes from a preference string parsed as a float; a value that is not a number
        // throws here.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                centerLatLng, Float.parseFloat(PreferenceClass.getString("remoteConfigZoomCenter")))
        );

    }

    /**
     * Geocodes a place name and moves the camera there at the given zoom. It needs googleMap to be
     * set. An IOException is only printed, and the camera then does not move.
     */
    private void getLoctionByName(String name, float zoom){
        Log.d(TAG, "getLoctionByName: "+name);
        name.replaceAll(" ", "%20");
        Geocoder geocoder = new Geocoder(activity);
        List<Address> addresses;
        try {
            // Only one result is asked for. If none comes back, the camera goes to the last centre
            // saved in centerLatLng.
            addresses = geocoder.getFromLocationName(name, 1);
            for(Address s : addresses){
                System.out.println("==> " + s.getLatitude() + " " + s.getLongitude());
                centerLatLng = new LatLng(s.getLatitude(), s.getLongitude());
            }

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    centerLatLng, zoom)
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // A reply that comes after onDetach has no screen left to show it on.
        if (activity == null) return;
        // The delete request in the popup menu also uses LIST_DATA_ASET, so its reply goes through
        // this same branch and must carry the same fields as a list reply.
        if (actionCode == ActionCode.LIST_DATA_ASET) {
            // The whole reply is mapped by Gson onto DataAsetModel; its response_value holds the
            // assets.
            dataAsetModel = BaseActivity.gson.fromJson(response.toString(), DataAsetModel.class);

            // "00" is the only code treated as success; any other code shows response_desc as a
            // toast.
            if (dataAsetModel.getResponse_code().equals("00")) {
                // Only a good reply replaces the rows. After a failed one the rows, like the pins,
                // stay as they were.
                listAset.clear();

                // A list that comes before the map fills only the rows: onMapReady pins them.
                if (googleMap != null) {
                    googleMap.setInfoWindowAdapter(this);
                    // The pins of the previous reply go first, so the map shows only this reply's assets.
                    googleMap.clear();
                }

                // On an empty reply the rows and pins are already cleared above, so the list and
                // the map end up empty.
                if (dataAsetModel.getResponse_value().size() > 0) {

                    listAset.addAll(dataAsetModel.getResponse_value());

                    for (int i = 0; googleMap != null && i < listAset.size(); i++) {
                        // The index i reads listAset for the position and response_value for the
                        // title and snippet; both hold the same items in the same order because
                        // listAset was filled with addAll of that list.
                        createMarker(Double.parseDouble(String.valueOf(listAset.get(i).getLng_center()).split(",")[0])
                                , Double.parseDouble(String.valueOf(listAset.get(i).getLng_center()).split(",")[1])
                                , dataAsetModel.getResponse_value().get(i).getKeterangan()
                                , dataAsetModel.getResponse_value().get(i).getNama_jalan());

                    }

                    onResume();
                }
                dataAsetAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, dataAsetModel.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        } else if (actionCode == ActionCode.GET_EXPORT){
            Log.d(TAG, "onSuccess: "+response.toString());
            BaseObject baseObject = BaseActivity.gson.fromJson(response.toString(), BaseObject.class);
            if (baseObject.getResponse_code().equals("00")) {
                try {
                    fileNameDownload = response.getString("file_name");
                    activity.startImageDownload(response.getString("url_path"), response.getString("url_file"), fileNameDownload, "message_progress");
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: ", e);
                }

            } else {
                // No download follows a refused export, so its progress dialog closes here.
                activity.closeProgressBarDialog();
                Toast.makeText(activity, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Every failed request, whether list, delete or export, ends here: the progress dialog that an
     * export opens is closed and the description is shown.
     */
    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        if (activity == null) return;
        activity.closeProgressBarDialog();
        Toast.makeText(activity, responseDescription, Toast.LENGTH_LONG).show();
    }

    /**
     * Centred on the point with the default icon. These markers are not put into the markers
     * table, so their info window shows the ic_tanah_marker badge.
     */
    protected Marker createMarker(double latitude, double longitude, String title, String snippet) {
        return googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.defaultMarker()));
    }

    /**
     * activity is set only when the host is a MainActivity; every other method here reaches the
     * host through this field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: "+context.getClass());
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    /**
     * activity must still be set here, since onDetach, which clears it, comes later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view that registered it; a view made again registers it anew.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, a late network callback finds it null and returns. The broadcast receiver
        // is already unregistered in onDestroyView.
        activity = null;
    }


    /**
     * Only markerposisi "1" adds a photo marker and records foto in the markers table. Any other
     * value falls back to the no-image first marker, drawn with info_title and info_snippet and
     * not with the title and snippet passed here.
     */
    protected void createMarkerFirst(double lat, double lng, String title, String snippet, String foto, String markerposisi) {

        Marker markerFirstNew;

        if (markerposisi.equals("1")) {
            markerFirstNew =
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .title(title)
                            .snippet(snippet)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_first)));

            markers.put(markerFirstNew.getId(), foto);
            markerFirst = markerFirstNew;
            markerFirst.showInfoWindow();
        } else {

            createMarkerWhenNoImageFirst(lat, lng, info_title, info_snippet);

        }
    }

    /**
     * Same as createMarkerFirst, but for the center slot, which takes markerposisi "0".
     */
    protected void createMarkerCenter(double lat, double lng, String title, String snippet, String foto, String markerposisi) {

        Marker markercenterNew;

        if (markerposisi.equals("0")) {
            markercenterNew = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(title)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_center)));

            markers.put(markercenterNew.getId(), foto);
            markerCenter = markercenterNew;
            markerCenter.showInfoWindow();
        } else {

            createMarkerWhenNoImageCenter(lat, lng, info_title, info_snippet);

        }
    }

    /**
     * Same as createMarkerFirst, but for the last slot, which takes markerposisi "2".
     */
    protected void createMarkerLast(double lat, double lng, String title, String snippet, String foto, String markerposisi) {

        Marker markerLastNew;

        if (markerposisi.equals("2")) {
            markerLastNew = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(title)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_last)));

            markers.put(markerLastNew.getId(), foto);
            markerLast = markerLastNew;
            markerLast.showInfoWindow();

        } else {

            createMarkerWhenNoImagelast(lat, lng, info_title, info_snippet);

        }
    }

    /**
     * Puts a single first-slot marker at the point with its info window open. Because foto is not
     * recorded, its info window shows the default badge. It needs googleMap to be set.
     */
    protected void createMarkerWhenNoImageFirst(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage first "+lat+" "+lng);
        if (markerFirst != null) {
            markerFirst.remove();
        }
        markerFirst = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_first)));

        markerFirst.showInfoWindow();
    }

    /**
     * Same as createMarkerWhenNoImageFirst, but for the center slot and its icon.
     */
    protected void createMarkerWhenNoImageCenter(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage center "+lat+" "+lng);
        if (markerCenter != null) {
            markerCenter.remove();
        }
        markerCenter = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_center)));

        markerCenter.showInfoWindow();

    }

    /**
     * Same as createMarkerWhenNoImageFirst, but for the last slot and its icon.
     */
    protected void createMarkerWhenNoImagelast(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage last "+lat+" "+lng);
        if (markerLast != null) {
            markerLast.remove();
        }

        markerLast = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_last)));

        markerLast.showInfoWindow();

    }

    /**
     * Only the target and a fixed zoom of 19 are set. Bearing and tilt keep the builder's defaults
     * of 0.
     */
    private CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng).zoom(19).build();
    }

    /**
     * Animates the camera to latLng at zoom 19, then reverse-geocodes the point with an Indonesian
     * locale. An IOException or an empty result leaves the address parts as empty strings.
     */
    private void showMarker(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(latLng)));
        Double lng = latLng.longitude;
        Double lat = latLng.latitude;
        String lokasi = "";
        String adminArea = "";
        String subadminArea = "";
        String thoroughfare = "";
        Geocoder gcd = new Geocoder(activity, new Locale("in", "ID"));
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latLng.latitude,
                    latLng.longitude, 1);
            if (addresses.size() > 0) {
                lokasi = addresses.get(0).getAddressLine(0);
                adminArea = addresses.get(0).getAdminArea();
                subadminArea = addresses.get(0).getSubAdminArea();
                thoroughfare = addresses.get(0).getThoroughfare();
            }
        } catch (IOException e) {

        }


        String lokasiText = lng + "\n" + lat + "\n" + "\nLokasi: " + lokasi + " " + adminArea+" "+thoroughfare;

        if(lokasi != null){
            lokasi.replaceAll(",", "-");
        }
    }

    /**
     * The row click and the suggestion pick share this path: centre the camera, replace the
     * outline, set the info strings and colour, fill the search field and collapse the sheet. It
     * needs googleMap to be set.
     */
    @Override
    public void onClickProduk(Response_value produk) {
        Log.d(TAG, produk.getId_jurnal());
        // Same "lat,lng" split as in onMapReady: index 0 is latitude and index 1 is longitude.
        double lat = Double.parseDouble(produk.getLng_center().split(",")[0]);
        double lng = Double.parseDouble(produk.getLng_center().split(",")[1]);
        showMarker(new LatLng(lat, lng));

        // Removing the previous outline keeps at most one polygon on the map at a time.
        if (polygon != null) {
            polygon.remove();
        }

        listLatLngs.clear();
        // Each polygon entry is read as "lat,lng" text. For example, ["-7.1,112.1", "-7.2,112.2"]
        // gives two points in that order.
        for(int i = 0; i < produk.getPolygon().size(); i++){
            listLatLngs.add(new LatLng(Double.parseDouble(produk.getPolygon().get(i).toString().split(",")[0]),
                    Double.parseDouble(produk.getPolygon().get(i).toString().split(",")[1])));
        }

        info_title = "Jalan "+produk.getNama_jalan();
        info_snippet =  "Panjang "+produk.getLuas()+" M2";

        // id_aset "0", "1" and "2" choose the outline's colour. Any other value keeps the colour
        // from the previous selection, red before any.
        if(produk.getId_aset().equals("0")){
            color_type = activity.getColor(R.color.md_blue_500);
        }else if(produk.getId_aset().equals("1")){
            color_type = activity.getColor(R.color.md_orange_800);
        }else if(produk.getId_aset().equals("2")){
            color_type = activity.getColor(R.color.md_red_700);
        }


        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(listLatLngs)
                .clickable(true)
                .geodesic(true)
                .strokeColor(color_type);
        // Kept in polygon so the next selection can remove it.
        polygon = googleMap.addPolygon(polygonOptions);


        // Fills the search field with the street name of the picked asset.
        mEditTextCariAlamat.setText(produk.getNama_jalan());

        activity.closeKeyboard(activity);
        // Collapsing the sheet also brings the header back through the sheet callback.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * subMenuView keeps the row's menu icon, which also anchors the popup.
     */
    @Override
    public void onClickProdukPopupMenu(Response_value produk, DataAsetAdapter.AsetViewHolder asetViewHolder) {
        subMenuView = asetViewHolder.mIvMenu;

        PopupMenu popup = new PopupMenu(activity, asetViewHolder.mIvMenu);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_menu_list_road, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuId = item.getItemId();
                if (menuId == R.id.action_pop1) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(activity, EditAsetActivity.class);
                    // EditAsetActivity gets the asset as a Serializable inside a bundle stored
                    // under "aset", not as a direct extra.
                    bundle.putSerializable("dataAset", produk);
                    intent.putExtra("aset", bundle);
                    // onActivityResult ignores the code 113 and reloads on any RESULT_OK.
                    startActivityForResult(intent, RequestCode.REQUEST_CODE_EDIT_ASET);
                } else if (menuId == R.id.action_pop2) {

                        // The asset is deleted only after "Ya" is pressed; "Tidak" just closes the
                        // dialog.
                        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
                        myAlertDialog.setTitle("Information");
                        myAlertDialog.setMessage("Apakah Anda yakin akan menghapus aset ini ?");
                        myAlertDialog.setPositiveButton("Ya",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject includes = new JSONObject();
                                        try {
                                            // The delete body carries id_jurnal and jenis_aset.
                                            // Its reply goes to onSuccess under LIST_DATA_ASET.
                                            includes.put("id_jurnal", produk.getId_jurnal());
                                            includes.put("jenis_aset", jenis_aset);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestUtils.transportWithJSONObjectResponse(activity, BaseActivity.stringJson.requestDeleteAset(includes), ActionCode.LIST_DATA_ASET, HomeFragmentAset.this);

                                    }
                                });
                        myAlertDialog.setNegativeButton("Tidak",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        myAlertDialog.show();

                } else if (menuId == R.id.action_pop3) {
                    // The photo screen gets only id_jurnal.
                    Intent intent = new Intent(activity, AddImageAsetActivity.class);
                    intent.putExtra("id_jurnal", produk.getId_jurnal());
                    startActivity(intent);

                } else if (menuId == R.id.action_pop4) {
                    Intent intent = new Intent(activity, AddVideoAsetActivity.class);
                    intent.putExtra("id_jurnal", produk.getId_jurnal());
                    startActivity(intent);

                } else if (menuId == R.id.action_pop5) {
                    // The detail screen gets the asset's photo and video lists as Serializable
                    // extras, alongside id_jurnal.
                    ArrayList<ImagesAsetItem> mImage = produk.getImages();
                    ArrayList<VideoItem> mVideo = produk.getVideos();
                    Intent intent = new Intent(activity, DetailAsetActivity.class);
                    intent.putExtra("id_jurnal", produk.getId_jurnal());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataFoto", mImage);
                    bundle.putSerializable("dataVideo", mVideo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }  else if (menuId == R.id.action_pop6) {

                    // Stored first so that callRequestExport can read it.
                    id_jurnal = produk.getId_jurnal();

                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only
                    // when both are granted. With a denial, the permissions are asked for through
                    // the activity and this branch does not call callRequestExport.
                    if(activity.checkSelfPermission(Manifest.permission.
                            WRITE_EXTERNAL_STORAGE)+activity.checkSelfPermission(Manifest.permission.
                            READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                        activity.requestPermissions(permision_storage,RequestCode.REQUEST_CODE_GROUP_STORAGE);
                    }else{
                        callRequestExport();
                    }
                }
                // Returning true marks every item, known or not, as handled.
                return true;
            }
        });
        //displaying the popup
        popup.show();

    }

    /**
     * Any RESULT_OK reloads the asset list, whatever the request code; other results change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            requestDataAset();
        }
    }


    /**
     * The search icon expands the sheet, which shows the search input through the sheet callback.
     * The layer icon opens DialogTypeMap, whose choice returns in onClickPilih.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewCariAset:
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.imageViewLayerAset:
                new DialogTypeMap(this).show(getChildFragmentManager(), "");
                break;
        }
    }

    /**
     * Tags 1 to 4 pick the normal, satellite, terrain or hybrid map. The tag is saved whatever its
     * value, and onMapReady reads it again the next time the map is made. It needs googleMap to be
     * set.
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

    /**
     * A suggestion pick runs the same steps as a tap on the row.
     */
    @Override
    public void onClickLokasi(Response_value produk) {
        onClickProduk(produk);
    }

    @Override
    public void onTokenAdded(Response_value token) {

    }

    @Override
    public void onTokenRemoved(Response_value token) {

    }

    @Override
    public void onTokenIgnored(Response_value token) {

    }

    /**
     * Static, so it keeps no reference to the fragment. Done hides the keyboard and returns true
     * to consume the action; any other action returns false, so default handling goes on.
     */
    static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the cluster size and its first item's name, then fits the camera around all of its
     * items with 100 px padding. Returning true stops the map's default click handling.
     */
    @Override
    public boolean onClusterClick(Cluster<ImagesModel> cluster) {
        String firstName = cluster.getItems().iterator().next().name;
        Toast.makeText(activity, cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        final LatLngBounds bounds = builder.build();

        // newLatLngBounds can throw when the map has not been laid out yet, so the exception is
        // caught and only printed.
        try {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<ImagesModel> cluster) {

    }

    /**
     * Returning false leaves the click to the map's default handling.
     */
    @Override
    public boolean onClusterItemClick(ImagesModel item) {
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(ImagesModel item) {

    }

    /**
     * Maps asks for contents only when getInfoWindow returns null. This method reopens an info
     * window that is already shown and returns null.
     */
    @Override
    public View getInfoContents(Marker marker) {

        if (marker != null
                && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        return null;
    }

    /**
     * Builds the whole info window from custom_info_window: a photo badge and the marker's title
     * and snippet. A null title or snippet is shown as empty text.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        String fotoMarker = null;
        String markerId = marker.getId();
        if (markers != null && markers.size() > 0) {
            if (markers.get(marker.getId()) != null) {
                fotoMarker = markers.get(marker.getId());
            }
        }
        ImageView bg_image = v.findViewById(R.id.badge);
        // A photo value that is missing, empty or the text "null" falls back to ic_tanah_marker.
        // Otherwise Glide loads the URL in the background and sets the badge when the bitmap is
        // ready.
        if(fotoMarker!= null && !fotoMarker.equalsIgnoreCase("null") && !fotoMarker.equalsIgnoreCase("")){
            Log.d(TAG, "getInfoWindow: "+fotoMarker);
            activity.glide.asBitmap().load(fotoMarker).optionalCenterCrop().
                    encodeFormat(Bitmap.CompressFormat.WEBP).encodeQuality(50).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);
                    bg_image.setImageDrawable(drawable);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });
        } else {
            bg_image.setImageResource(R.drawable.ic_tanah_marker);

        }
        String title = marker.getTitle();
        TextView titleUi = v.findViewById(R.id.title);
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = v.findViewById(R.id.snippet);
        if (snippet != null) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }

        return v;
    }

    /**
     * Sends {"id_ruas": id_jurnal, "type": jenis_aset} as GET_EXPORT and opens a progress dialog.
     * The dialog is closed by a refused reply in onSuccess, by onFailure, or by the receiver once
     * the download reaches 100.
     */
    public void callRequestExport(){
        JSONObject includes = new JSONObject();
        try {
            includes.put("id_ruas", id_jurnal);
            includes.put("type", jenis_aset);
        } catch (JSONException e) {
            Log.e(TAG, "callRequestExport: ", e);
        }
        JSONObject jsonObject = MainActivity.stringJson.requestGetExport(includes);
        RequestUtils.transportWithJSONObjectResponse(activity, jsonObject, ActionCode.GET_EXPORT, this);
        // No view carries contentHost, so it is null here and View.inflate returns the new,
        // unattached layout.
        ViewGroup contentHost = activity.findViewById(R.id.contentHost);
        View viewProgress = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, contentHost);
        TextView progressText = viewProgress.findViewById(R.id.textContentProgressBar);
        progressText.setText(R.string.progress_bar_wording_data);
        activity.openProgressBarDialog(activity, viewProgress);
    }

    /**
     * Listens only for local broadcasts with action "message_progress", the name that onSuccess
     * passes to startImageDownload.
     */
    private void registerReceiver(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Handles download progress. Only progress 100 with a known file name closes the dialog and
     * shows the completion popup; earlier updates are only logged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The folder path (the public Downloads directory plus SPSD_JATIM) is built only for
            // the text of the completion popup.
            String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File dir = new File(filepath, "/SPSD_JATIM");
            Log.d(TAG, "onReceive: "+fileNameDownload);
            if (String.valueOf(intent.getAction()).equals("message_progress")) {
                Download download = intent.getParcelableExtra("download");

                assert download != null;
                Log.d(TAG, "onReceive 1: "+download.getProgress()+" "+download.getCurrentFileSize());

                if(download.getProgress() == 100 && fileNameDownload != null) {
                    activity.closeProgressBarDialog();
                    activity.new_popup_complete_dowload(requireContext(), "Information","File KML tersimpan di folder "+dir.toString(), fileNameDownload);

                }
            }
        }
    };

    /**
     * Cluster renderer that draws one item's photo through IconGenerator and up to four photos for
     * a cluster. It uses activity, googleMap and mClusterManager as they are when it is
     * constructed.
     */
    private class PersonRenderer extends DefaultClusterRenderer<ImagesModel> {
        /**
         * Built when the renderer is created, from the activity at that time.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(activity);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(activity);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public PersonRenderer() {
            super(activity, googleMap, mClusterManager);

            Log.d(TAG, "PersonRenderer: ============================>");

            // The cluster generator draws the multi_profile layout, whose image view receives the
            // combined photos.
            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = multiProfile.findViewById(R.id.image);

            // A single item is drawn as a square image of custom_profile_image size, with
            // custom_profile_padding on every side.
            mImageView = new ImageView(activity);
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(ImagesModel person, MarkerOptions markerOptions) {
            Log.d(TAG, "onBeforeClusterItemRendered: ==========>");
            markerOptions.icon(getItemIcon(person)).title(person.name);
        }

        @Override
        protected void onClusterItemUpdated(ImagesModel person, Marker marker) {
            Log.d(TAG, "onClusterItemUpdated: ========>");
            marker.setIcon(getItemIcon(person));
            marker.setTitle(person.name);
        }

        /**
         * A one-slot array lets the anonymous Glide target write the icon, since a local used
         * inside it must be effectively final. The method returns whatever the slot holds when
         * into() returns.
         */
        private BitmapDescriptor getItemIcon(ImagesModel person) {
            Log.d(TAG, "getItemIcon: ===========>"+person.profilePhoto);

            final BitmapDescriptor[] icon = new BitmapDescriptor[1];

            activity.glide.asBitmap().load(person.profilePhoto).optionalCenterCrop().
                    encodeFormat(Bitmap.CompressFormat.WEBP).encodeQuality(50).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                    mImageView.setImageDrawable(drawable);
                    icon[0] = BitmapDescriptorFactory.fromBitmap(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });

            return icon[0];
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ImagesModel> cluster, MarkerOptions markerOptions) {
            markerOptions.icon(getClusterIcon(cluster));
        }

        @Override
        protected void onClusterUpdated(Cluster<ImagesModel> cluster, Marker marker) {
            marker.setIcon(getClusterIcon(cluster));
        }

        private BitmapDescriptor getClusterIcon(Cluster<ImagesModel> cluster) {
            // The capacity is the smaller of 4 and the cluster size: a cluster of 7 reserves 4
            // slots, a cluster of 2 reserves 2.
            List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            int width = mDimension;
            int height = mDimension;

            for (ImagesModel p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;


                activity.glide.asBitmap().load(p.profilePhoto).optionalCenterCrop().
                        encodeFormat(Bitmap.CompressFormat.WEBP).encodeQuality(50).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                        drawable.setBounds(0, 0, width, height);
                        // Each photo is sized to the item square and added when Glide delivers it.
                        profilePhotos.add(drawable);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });

            }
            // MultiDrawable gets the photos collected so far and is sized to one item square.
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The combined photos go only into mClusterImageView; the marker itself gets the
            // default icon.
            return BitmapDescriptorFactory.defaultMarker();
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Only groups of more than one item are drawn as a cluster.
            return cluster.getSize() > 1;
        }
    }
}
