/*
 * Shows a map with a bottom sheet that lists asset records, plus a one-token search box, and picks
 * the header texts from the asset type in the arguments. onViewCreated binds the views, asks the
 * child map fragment for its map and fills both adapters from the same listRoad, which onSuccess
 * refills in place. onMapReady comes later and applies the stored map type, zoom controls and the
 * location check before it moves the camera. Taps on the layer and search buttons, on the map type
 * dialog and on row popups all change either the map or the sheet, and an edit that returns
 * RESULT_OK collapses the sheet before requestDataAset is called again.
 */
package com.bm.surveyor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.EditAsetActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.adapters.DataRuasJalanAdapter;
import com.bm.surveyor.adapters.LokasiCompleteAdapter;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.interfaces.LatLngInterpolator;
import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.templates.LokasiCompletionView;
import com.bm.surveyor.templates.MarkerAnimation;
import com.bm.surveyor.templates.tokenautocomplete.TokenCompleteTextView;
import com.bm.surveyor.utils.PreferenceClass;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HomeFragmentAsli extends Fragment implements JsonObjectResponseCallback, OnMapReadyCallback, DataRuasJalanAdapter.OnClickProduk, View.OnClickListener, DialogTypeMap.OnClickButton, LokasiCompleteAdapter.OnClickDataLokasi, TokenCompleteTextView.TokenListener<DataRoadModel.Response_value> {

    private static final String TAG = HomeFragmentAsli.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached; the
     * header titles, the permission request, the Geocoder and the popups all go through it.
     */
    private MainActivity activity;
    private RecyclerView mRvListLoket;
    private LinearLayout mSheetBottom;
    /**
     * Built in onViewCreated, so onClick and onActivityResult only work once the view exists.
     */
    private BottomSheetBehavior sheetBehavior;
    private AppCompatTextView mTextViewHeader;
    private DataRuasJalanAdapter dataRuasJalanAdapter;
    private LokasiCompleteAdapter lokasiCompleteAdapter;
    private DataRoadModel dataRoadModel;
    private ImageView mImageViewLayer;
    private ImageView mImageViewCari;
    private LokasiCompletionView mEditTextCariAlamat;
    private LinearLayout mLinHeader;
    private LinearLayout mLinInputDataLokasi;
    private View subMenuView;

    /**
     * Fixed point that onMapReady animates the camera to once location permission is present.
     */
    private final LatLng samarindaLatLng = new LatLng(-0.496832, 117.1417613);
    private final MarkerOptions samarindaMarker = new MarkerOptions().position(this.samarindaLatLng);
    /**
     * The same list object is passed to both DataRuasJalanAdapter and LokasiCompleteAdapter, so
     * onSuccess clears and refills it rather than assigning a new list.
     */
    private ArrayList<DataRoadModel.Response_value> listRoad = new ArrayList<>();
    private List<LatLng> listLatLngs = new ArrayList<>();

    /**
     * Null until onMapReady runs; createMarker, getLokasi, showMarker and onClickPilih all
     * dereference it, so they need the map to be ready first.
     */
    GoogleMap googleMap;
    /**
     * The single location marker: getLokasi always removes the old one before adding, while
     * showMarker only replaces it when one already exists.
     */
    Marker mCurrLocationMarker;
    private Polygon polygon;
    /**
     * "1" selects the land texts and "2" the building texts; any other value, including the
     * default, takes the all-assets branch in onViewCreated.
     */
    public String jenis_aset = "";

    /**
     * The system uses this constructor when it recreates the fragment, and onCreate then restores
     * jenis_aset from the arguments.
     */
    public HomeFragmentAsli() {
    }

    /**
     * The value given here is kept in the arguments too, which the system gives back when it
     * recreates the fragment through the no-argument constructor; onCreate reads it from there.
     */
    @SuppressLint("ValidFragment")
    public HomeFragmentAsli(String jenis_aset) {
        this.jenis_aset = jenis_aset;
        Bundle arguments = new Bundle();
        arguments.putString("jenis_aset", jenis_aset);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here makes the asset type survive recreation, when only the
        // no-argument constructor has run.
        if (getArguments() != null) jenis_aset = getArguments().getString("jenis_aset");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_home_asli, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The map is a child fragment, so it is looked up through the child fragment manager; if
        // it is not found, onMapReady never runs and googleMap stays null.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment)fm.findFragmentById(R.id.mapHomeAsli);
        if(mapFragment != null) mapFragment.getMapAsync(this);
        // BottomSheetBehavior.from throws IllegalArgumentException unless mSheetBottom is a direct
        // child of a CoordinatorLayout with a bottom sheet behavior.
        sheetBehavior = BottomSheetBehavior.from(mSheetBottom);
        dataRuasJalanAdapter = new DataRuasJalanAdapter(this.listRoad, this);
        mRvListLoket.setAdapter(dataRuasJalanAdapter);
        mRvListLoket.setLayoutManager(new LinearLayoutManager(this.activity));
        mRvListLoket.setItemAnimator(new DefaultItemAnimator());
        // Collapsing shows the header row and hides the input row, and expanding does the reverse;
        // dragging, settling and other states leave both as they are.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.d(TAG, "onStateChanged: " + newState);
                switch (newState){
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mLinHeader.setVisibility(View.VISIBLE);
                        mLinInputDataLokasi.setVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        mLinHeader.setVisibility(View.GONE);
                        mLinInputDataLokasi.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        // Example: "2" sets the header to the building-location text and the host's subtitle to
        // the building title; the host activity is attached here, so activity is not null.
        if(jenis_aset.equals("1")){
            mTextViewHeader.setText("Lokasi Aset Tanah");
            activity.subTextTilte.setText("Aset Tanah KALTIM");
        }else if(jenis_aset.equals("2")){
            mTextViewHeader.setText("Lokasi Aset Bangunan Negara");
            activity.subTextTilte.setText("Aset Bangunan KALTIM");
        }else {
            mTextViewHeader.setText("Lokasi Semua Aset");
            activity.subTextTilte.setText("Aset KALTIM");
        }

        requestDataAset();
        // Gets the same listRoad as the list adapter, so search suggestions come from the records
        // loaded by onSuccess.
        lokasiCompleteAdapter = new LokasiCompleteAdapter(requireContext(), R.layout.lokasi_autocomplete, this.listRoad, this);
        mEditTextCariAlamat.setAdapter(lokasiCompleteAdapter);
        // A limit of 1 keeps at most one chosen location in the box, and the Select style selects
        // a token when it is tapped.
        mEditTextCariAlamat.setTokenLimit(1);
        mEditTextCariAlamat.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // The Done action and single-line mode make the keyboard show a Done key, which
        // DoneOnEditorActionListener handles by hiding the keyboard.
        mEditTextCariAlamat.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditTextCariAlamat.setSingleLine(true);
        mEditTextCariAlamat.setOnEditorActionListener(new DoneOnEditorActionListener());
    }

    private void requestDataAset() {

    }

    /**
     * Must run before the rest of onViewCreated, which uses these views; the two image views
     * report clicks to onClick, which dispatches on the view id.
     */
    private void initView(View itemView){
        this.mRvListLoket = itemView.findViewById(R.id.rvListLoket);
        this.mSheetBottom = itemView.findViewById(R.id.bottom);
        this.mTextViewHeader = itemView.findViewById(R.id.textViewHeader);
        this.mImageViewLayer = itemView.findViewById(R.id.imageViewLayer);
        this.mImageViewLayer.setOnClickListener(this);
        this.mImageViewCari = itemView.findViewById(R.id.imageViewCari);
        this.mImageViewCari.setOnClickListener(this);
        this.mEditTextCariAlamat = itemView.findViewById(R.id.editTextCariAlamat);
        this.mLinHeader = itemView.findViewById(R.id.linHeader);
        this.mLinInputDataLokasi = itemView.findViewById(R.id.linInputDataLokasi);
    }

    /**
     * Called once the map is ready; everything after the early return needs location permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The stored values 1 to 4 map to normal, satellite, terrain and hybrid; any other value
        // leaves the map's default type.
        if (PreferenceClass.getTypeMap() == 1){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else if (PreferenceClass.getTypeMap() == 2){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else if (PreferenceClass.getTypeMap() == 3){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }else if (PreferenceClass.getTypeMap() == 4){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        UiSettings mapSettings = this.googleMap.getUiSettings();
        mapSettings.setZoomControlsEnabled(true);

        String[] permision = { Manifest.permission.ACCESS_FINE_LOCATION };
        // Returns early only when neither fine nor coarse location is granted, and asks only for
        // fine location; in that case the my-location layer and camera move are skipped.
        if ((ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            this.activity.grantPermissionsGroup(this.activity, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
            return;
        }

        // setMyLocationEnabled needs a location permission, which is why the check comes first.
        this.googleMap.setMyLocationEnabled(true);

        // The zoom is stored as text and parsed here; a stored value that is not a number makes
        // Float.parseFloat throw.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(samarindaLatLng, Float.parseFloat(PreferenceClass.getString("remoteConfigZoomCenter"))));
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // Only action code 3 is handled. An empty result list empties the list and search too.
        if(actionCode == ActionCode.LIST_DATA_ASET) {
            Log.d(HomeFragmentAsli.TAG, "onSuccess: " + response.toString());
            // Gson maps the whole response onto DataRoadModel, and getResponse_value gives the
            // records.
            dataRoadModel = BaseActivity.gson.fromJson(response.toString(), DataRoadModel.class);
            // Clearing before refilling stops repeated responses from piling up duplicates in the
            // shared list.
            listRoad.clear();
            if(dataRoadModel.getResponse_value().size() > 0) {
                listRoad.addAll(dataRoadModel.getResponse_value());
                for (int i = 0; i < listRoad.size(); i++){
                }
                onResume();
            }
            // Called even when the result is empty, so the list view shows the cleared list.
            dataRuasJalanAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // Shows the server description for every action code, with no check of which request
        // failed.
        Toast.makeText(this.activity, responseDescription, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first activity it is given; any AppCompatActivity is cast to MainActivity, so
        // another host type would throw ClassCastException.
        if(this.activity == null && context instanceof AppCompatActivity) this.activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding the activity after it is
        // detached.
        this.activity = null;
        super.onDetach();
    }

    /**
     * The anchor (0.5, 0.5) puts the centre of the default icon on the point; the marker is
     * returned so the caller can keep or remove it.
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
     * Reverse-geocodes the point, puts a titled marker there in place of the old one, zooms to 14,
     * draws a fixed red outline and, once the map has loaded, fits the camera to the point.
     */
    private void getLokasi(LatLng latLng) {

        //Informasi Lokasi
        Double lng = latLng.longitude;
        Double lat = latLng.latitude;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        String locsr = "";
        String prov = "";
        String kota = "";
        String kabupaten = "";

        // The Indonesian locale ("in", "ID") makes the returned address text come back in that
        // language.
        Geocoder gcd = new Geocoder(activity, new Locale("in", "ID"));
        List<Address> addresses;
        try {
            // getFromLocation is a blocking lookup on the calling thread; asking for one result
            // means only the closest address is used, and an IOException leaves all strings empty.
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);

            if (addresses.size() > 0) {
                locsr = addresses.get(0).getAddressLine(0);
                prov = addresses.get(0).getAdminArea();
                kota = addresses.get(0).getSubAdminArea();
                kabupaten = addresses.get(0).getThoroughfare();
            }
        } catch (IOException exc) {

        }

        String lokasiInformasi = lng + "\n" + lat + "\n\n" + "Lokasi: " + locsr + " " + prov + " " + kabupaten;

        // getAddressLine can return null, so this guard keeps replaceAll from failing.
        if(locsr == null) {
            locsr = "";
        }

        // Example: "Jl. A, Kota B" becomes "Jl. A- Kota B", the text used as the marker title.
        locsr = locsr.replaceAll(",", "-");


        MarkerOptions options = new MarkerOptions();
        // Removing first keeps a single location marker on the map.
        if (mCurrLocationMarker != null) mCurrLocationMarker.remove();
        options.position(latLng);
        options.title(locsr);
        options.icon(BitmapDescriptorFactory.defaultMarker());

        mCurrLocationMarker = googleMap.addMarker(options);

        googleMap.moveCamera((CameraUpdateFactory.newLatLng(
                new LatLng(latLng.latitude,
                        latLng.longitude)
        )));

        // The move centres the map at once, and the animation then zooms to level 14 around that
        // centre.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

        // The first and last points are the same, so the geodesic red line draws a closed shape,
        // and it is added on every call.
        Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                .geodesic(true)
                .color(Color.RED)
                .add(new LatLng(-0.496292, 117.1426642))
                .add(new LatLng(-0.496335, 117.1438788))
                .add(new LatLng(-0.497221, 117.1439628))
                .add(new LatLng(-0.497202, 117.1428578))
                .add(new LatLng(-0.496292, 117.1426642))
        );

        // Both corners are the same point, so these bounds have zero size and centre on latLng.
        LatLngBounds bounds = new LatLngBounds(latLng,latLng);

        // newLatLngBounds throws IllegalStateException if the map has not been laid out yet, so
        // the fit waits for the loaded callback; a later call replaces this callback.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
            }
        });

    }

    /**
     * Only the target and zoom 19 are set, so bearing and tilt keep the builder defaults of 0.
     */
    private CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng).zoom(19).build();
    }

    /**
     * Animates the camera close in (zoom 19) on the point, reverse-geocodes it like getLokasi,
     * then slides the marker there along a spherical path.
     */
    private void showMarker(LatLng latLng) {

        // A new "Lokasi Aset" marker is added only when one already exists; otherwise
        // mCurrLocationMarker stays null.
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .title("Lokasi Aset")
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .position(latLng));
        }

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(latLng)));

        //Informasi Lokasi
        Double lng = latLng.longitude;
        Double lat = latLng.latitude;

        String locsr = "";
        String prov = "";
        String kota = "";
        String kabupaten = "";

        Geocoder gcd = new Geocoder(activity, new Locale("in", "ID"));
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);

            if (addresses.size() > 0) {
                locsr = addresses.get(0).getAddressLine(0);
                prov = addresses.get(0).getAdminArea();
                kota = addresses.get(0).getSubAdminArea();
                kabupaten = addresses.get(0).getThoroughfare();
            }
        } catch (IOException exc) {

        }

        String lokasiInformasi = lng + "\n" + lat + "\n\n" + "Lokasi: " + locsr + " " + prov + " " + kabupaten;

        // Guards against a null address line before commas are replaced.
        if(locsr != null) locsr = locsr.replaceAll(",", "-");

        // The Spherical interpolator moves the marker along the great-circle path between its old
        // and new positions.
        MarkerAnimation.animateMarkerToGB(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
    }


    @Override
    public void onClickProduk(DataRoadModel.Response_value produk) {

    }

    /**
     * Opens a popup on the row's menu icon: the first item opens the editor for the record, and
     * the second asks to confirm deletion.
     */
    @Override
    public void onClickProdukPopupMenu(DataRoadModel.Response_value produk, DataRuasJalanAdapter.AsetViewHolder viewHolder) {
        subMenuView = viewHolder.mIvMenu;

        PopupMenu popup = new PopupMenu(activity, viewHolder.mIvMenu);
        popup.getMenuInflater().inflate(R.menu.popup_menu_list_road, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                if (itemId == R.id.action_pop1) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(activity, EditAsetActivity.class);
                    // The record is cast to Parcelable, so Response_value must implement it or the
                    // cast throws; the bundle goes under "aset" with the record under "dataAset".
                    bundle.putParcelable("dataAset", (Parcelable) produk);
                    intent.putExtra("aset", bundle);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, RequestCode.REQUEST_CODE_EDIT_ASET);
                } else if (itemId == R.id.action_pop2) {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus aset ini ?");
                    myAlertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    myAlertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the "Tidak" button closes the dialog explicitly.
                            dialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                }
                // Returning true marks every menu click as handled.
                return true;
            }
        });
        popup.show();
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageViewLayer:
                // The dialog gets this fragment, whose onClickPilih receives the chosen map type.
                new DialogTypeMap(this).show(getChildFragmentManager(), "");
                break;
            case R.id.imageViewCari:
                // Expanding the sheet fires its callback, which swaps the header for the input
                // row.
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }


    @Override
    public void onClickPilih(int tag) {
        if (tag == 1){
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else if (tag == 2){
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else if (tag == 3){
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }else if (tag == 4){
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        PreferenceClass.setTypeMap(tag);
    }

    @Override
    public void onClickLokasi(DataRoadModel.Response_value produk) {
        // A search pick is handled the same way as a tap on a list row.
        onClickProduk(produk);
    }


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
     * Static, so it holds no reference to the fragment; it works only from the view it is given.
     */
    static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // On Done it hides the keyboard and returns true, which consumes the action; other
            // actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm =(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }
}
