/*
 * Shows road segments of one condition type and one regional unit on a Google map, with a bottom
 * sheet list and a one-token search field over the same roads. A road request goes out through
 * RequestUtils, and the reply comes back to onSuccess. There it is parsed into dataRoadModel and
 * copied into listRoad, which both adapters read, and each road is drawn as a polyline coloured by
 * its type. A reply that arrives before the map is ready waits in dataRoadModel until onMapReady
 * draws it. Tapping a road places first, centre and last markers whose info windows may load a
 * photo, and the row menu can delete the road, open the add-photo, add-video or detail screens, or
 * start a KML export. An export is finished by a local "message_progress" broadcast that closes
 * the progress dialog.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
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
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.models.Download;
import com.bm.surveyor.models.ImagesItem;
import com.bm.surveyor.models.ImagesModel;
import com.bm.surveyor.models.VideoItem;
import com.bm.surveyor.templates.LokasiCompletionView;
import com.bm.surveyor.templates.MultiDrawable;
import com.bm.surveyor.templates.tokenautocomplete.TokenCompleteTextView;
import com.bm.surveyor.utils.FormatString;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance takes the callbacks of the request helper, the map, the list and autocomplete
 * adapters, the map-type dialog, the token field and the cluster manager, so every handler reads
 * and changes the same fields below.
 */
public class HomeFragment extends Fragment implements
        JsonObjectResponseCallback,
        OnMapReadyCallback,
        DataRuasJalanAdapter.OnClickProduk,
        View.OnClickListener,
        DialogTypeMap.OnClickButton,
        LokasiCompleteAdapter.OnClickDataLokasi,
        TokenCompleteTextView.TokenListener<DataRoadModel.Response_value>,
        GoogleMap.InfoWindowAdapter,
        ClusterManager.OnClusterClickListener<ImagesModel>,
        ClusterManager.OnClusterInfoWindowClickListener<ImagesModel>,
        ClusterManager.OnClusterItemClickListener<ImagesModel>,
        ClusterManager.OnClusterItemInfoWindowClickListener<ImagesModel> {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Set in onAttach only when the host is a MainActivity, and cleared in onDetach. The reply
     * handlers check it for null, but most other methods use it directly, so the host must be a
     * MainActivity.
     */
    private MainActivity activity;
    private LinearLayout mLinHeader, mLinInputDataLokasi;
    private RecyclerView mRvListLoket;
    private LinearLayout mSheetBottom;
    private BottomSheetBehavior sheetBehavior;
    private View subMenuView;

    /**
     * id_upt is the value FormatString.getIdUpt gives for the constructor argument and is sent
     * with each road request; subtitle is shown in the activity's subtitle view.
     */
    private String subtitle, id_upt;
    /**
     * Keeps the raw constructor number, which onSuccess passes to FormatString.getKab for the
     * camera lookup.
     */
    private int id_kab_kota_index;

    private AppCompatTextView mTextViewHeader;
    private ImageView mImageViewLayer, mImageViewCari;
    private LokasiCompletionView mEditTextCariAlamat;


    private Spinner mSpinnerNamaRuas;

    /**
     * Host activity taken in onViewCreated; getInfoWindow uses its resources to wrap a loaded
     * photo bitmap.
     */
    private FragmentActivity mContext;

    /**
     * Read while the fragment object is built, so both preference strings must already hold
     * decimal numbers; Double.valueOf throws on a null or non-numeric string. getLoctionByName can
     * later replace this centre.
     */
    private LatLng centerLatLng = new LatLng(Double.valueOf(PreferenceClass.getString("remoteConfigLatCenter")), Double.valueOf(PreferenceClass.getString("remoteConfigLongCenter")));
    Polyline polyline = null;
    /**
     * One list shared by DataRuasJalanAdapter and LokasiCompleteAdapter; it is cleared and
     * refilled in place, never replaced, so both adapters keep seeing the current roads.
     */
    private ArrayList<DataRoadModel.Response_value> listRoad = new ArrayList<>();
    private DataRuasJalanAdapter dataRuasJalanAdapter;

    /**
     * Latest parsed road reply. It also holds a reply that came before the map existed, for
     * onMapReady to draw.
     */
    private DataRoadModel dataRoadModel;
    /**
     * Road condition type code, first from the constructor and then from the spinner position; it
     * goes into the road, delete and export requests.
     */
    public int jenis_aset = 0;

    private Polyline polygon1 = null;
    private LokasiCompleteAdapter lokasiCompleteAdapter;
    /**
     * Spinner labels, rebuilt in each onViewCreated.
     */
    private ArrayList<String> spinnerArray_type = new ArrayList<String>();

    /**
     * The same array is requested both for notifications in onViewCreated and for location in
     * onMapReady, so either request asks for both permissions.
     */
    String[] permision = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
    };
    private List<LatLng> listLatLngs = new ArrayList<LatLng>();
    String[] permision_storage = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Shared by every colour choice. A road whose type is not "0" to "5" keeps the colour of the
     * road before it, or 0, a fully transparent colour, if it is the first.
     */
    private int color_type;
    private ClusterManager<ImagesModel> mClusterManager;
    private View mapView;
    private BitmapDescriptor transparent;

    /**
     * The system uses this constructor when it recreates the fragment, which leaves the type at 0
     * and the subtitle and id_upt null.
     */
    public HomeFragment() {
    }

    /**
     * Example: (3, n, s) makes the header "Lokasi Ruas Jalan Rusak Berat", starts the spinner at
     * "Jalan Rusak Berat" and sends type 3 with the first road request.
     */
    public HomeFragment(int jenis_aset, int idupt, String subtitle) {
        this.jenis_aset = jenis_aset;
        this.subtitle = subtitle;
        this.id_upt = FormatString.getIdUpt(idupt);
        this.id_kab_kota_index = idupt;
        Log.d(TAG, "HomeFragment: " + id_upt + " " + jenis_aset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * initView must run first, because the bottom sheet, the adapters, the spinner and the search
     * field all use views it looks up. The receiver registered here is unregistered in
     * onDestroyView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initView(view);
        registerReceiver();
        // The map is a child fragment, so it is found through the child fragment manager.
        // getMapAsync calls onMapReady later, and until then googleMap stays null.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHome);
        if (mapFragment != null) {
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }

        // A fresh photo table for each view; getInfoWindow reads it and checks for null first.
        markers = new Hashtable<>();
        // Expanding the sheet swaps the header for the search input, and collapsing swaps them
        // back; hidden, dragging and settling change nothing.
        sheetBehavior = BottomSheetBehavior.from(mSheetBottom);
        dataRuasJalanAdapter = new DataRuasJalanAdapter(listRoad, this);
        mRvListLoket.setAdapter(dataRuasJalanAdapter);
        mRvListLoket.setLayoutManager(new LinearLayoutManager(activity));
        mRvListLoket.setItemAnimator(new DefaultItemAnimator());
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                Log.d(TAG, "onStateChanged: " + newState);
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        mLinHeader.setVisibility(View.GONE);
                        mLinInputDataLokasi.setVisibility(View.VISIBLE);
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        mLinHeader.setVisibility(View.VISIBLE);
                        mLinInputDataLokasi.setVisibility(View.GONE);
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Header text by type: values 1 to 9 each have a title, and 0, negatives and anything
        // above 9 fall to "Lokasi Ruas Jalan Existing".
        activity.subTextTilte.setText(subtitle);
        if (jenis_aset == 1) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Baik");
        } else if (jenis_aset == 2) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Rusak Ringan");
        } else if (jenis_aset == 3) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Rusak Berat");
        } else if (jenis_aset == 4) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Sedang");
        } else if (jenis_aset == 5) {
            mTextViewHeader.setText("Lokasi Ruas Jalan Sedang Ditangani");
        } else if (jenis_aset == 6) {
            mTextViewHeader.setText("Lokasi Aset Tanah");
        } else if (jenis_aset == 7) {
            mTextViewHeader.setText("Lokasi Aset Bangunan");
        } else if (jenis_aset == 8) {
            mTextViewHeader.setText("Lokasi Aset Lahan");
        } else if (jenis_aset == 9) {
            mTextViewHeader.setText("Lokasi Aset Rumija");
        } else {
            mTextViewHeader.setText("Lokasi Ruas Jalan Existing");
        }

        // The spinner position is used directly as the type sent to the server. The order of these
        // six entries must therefore match the server's type codes 0 to 5. A recreated view starts
        // the list afresh.
        spinnerArray_type.clear();
        spinnerArray_type.add(0, "Jalan Existing");
        spinnerArray_type.add(1, "Jalan Baik");
        spinnerArray_type.add(2, "Jalan Rusak Ringan");
        spinnerArray_type.add(3, "Jalan Rusak Berat");
        spinnerArray_type.add(4, "Jalan Rusak Sedang");
        spinnerArray_type.add(5, "Jalan Sedang Ditangani");
        ArrayAdapter adapterRuas = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray_type);
        adapterRuas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerNamaRuas.setAdapter(adapterRuas);
        mSpinnerNamaRuas.setSelection(jenis_aset);
        mSpinnerNamaRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner also reports its initial selection, the type passed to the
                // constructor, so this listener sends the first road request after setup.
                jenis_aset = position;
                // onSuccess only adds lines and never removes earlier ones, so clearing the map
                // here keeps the lines of the previous type from staying on screen.
                if (googleMap != null) googleMap.clear();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestDataRoad();
                    }
                });

                Log.d(TAG, "onItemSelected: " + jenis_aset);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Built over listRoad, so the search suggestions are always the roads of the last reply.
        // One token at a time, and tapping a token selects it.
        lokasiCompleteAdapter = new LokasiCompleteAdapter(requireContext(), R.layout.lokasi_autocomplete, listRoad, this);

        mEditTextCariAlamat.setAdapter(lokasiCompleteAdapter);
        mEditTextCariAlamat.setTokenListener(this);
        mEditTextCariAlamat.setTokenLimit(1);

        mEditTextCariAlamat.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // Done as the IME action together with a single line makes the keyboard show a Done key,
        // which DoneOnEditorActionListener turns into hiding the keyboard.
        mEditTextCariAlamat.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // "done" button on keyboard
        mEditTextCariAlamat.setSingleLine(true);
        mEditTextCariAlamat.setOnEditorActionListener(new DoneOnEditorActionListener());


        // Only the notification permission is checked here. When it is missing, the shared array
        // is requested under the notification request code.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_POST_NOTIFICATIONS, permision);
            return;
        }
    }

    /**
     * Sends {"type": jenis_aset, "id_upt": id_upt} wrapped by stringJson.requestGetRoad. The reply
     * comes back to onSuccess or onFailure under LIST_DATA_RUAS_JALAN. Example: spinner at
     * position 1 sends type 1 for the stored unit.
     */
    private void requestDataRoad() {
        JSONObject includes = new JSONObject();
        try {
            includes.put("type", jenis_aset);
            includes.put("id_upt", id_upt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.transportWithJSONObjectResponse(activity, BaseActivity.stringJson.requestGetRoad(includes), ActionCode.LIST_DATA_RUAS_JALAN, HomeFragment.this);
    }


    /**
     * Looks up every view the fragment keeps. The layer and search icons send their clicks to
     * onClick.
     */
    private void initView(View itemView) {
        mRvListLoket = itemView.findViewById(R.id.rvListLoket);
        mSheetBottom = itemView.findViewById(R.id.bottom_sheet);
        mTextViewHeader = itemView.findViewById(R.id.textViewHeader);
        mImageViewLayer = itemView.findViewById(R.id.imageViewLayer);
        mImageViewLayer.setOnClickListener(this);
        mImageViewCari = itemView.findViewById(R.id.imageViewCari);
        mImageViewCari.setOnClickListener(this);
        mEditTextCariAlamat = itemView.findViewById(R.id.editTextCariAlamat);
        mLinHeader = itemView.findViewById(R.id.linHeader);
        mLinInputDataLokasi = itemView.findViewById(R.id.linInputDataLokasi);
        mSpinnerNamaRuas = itemView.findViewById(R.id.spinnerNamaRuas);
    }

    /**
     * Null until onMapReady. onSuccess and the spinner listener check it, but the marker, camera
     * and map-type methods assume the map is ready.
     */
    GoogleMap googleMap;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A road list reply that came before the map waits in dataRoadModel and is drawn now.
        if (dataRoadModel != null) {
            try {
                // The waiting model is turned back into JSON with gson, so the same onSuccess code
                // that handles live replies draws it.
                onSuccess(ActionCode.LIST_DATA_RUAS_JALAN, new JSONObject(BaseActivity.gson.toJson(dataRoadModel)));
            } catch (JSONException e) {
                Log.e(TAG, "onMapReady: ", e);
            }
        }
        // Stored map type from onClickPilih: 1 normal, 2 satellite, 3 terrain, 4 hybrid; any other
        // value keeps the map's default type.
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

        // Goes on only if fine or coarse location is granted. Otherwise it asks and returns,
        // leaving the my-location layer off and the camera where it was.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            activity.grantPermissionsGroup(activity, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
            return;
        }
        googleMap.setMyLocationEnabled(true);
        // Zoom comes from the stored "remoteConfigZoomCenter" string, parsed as a float.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, Float.parseFloat(PreferenceClass.getString("remoteConfigZoomCenter"))));
    }

    private void getLoctionByName(String name, float zoom) {
        Log.d(TAG, "getLoctionByName: " + name);
        name.replaceAll(" ", "%20");
        Geocoder geocoder = new Geocoder(activity);
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(name, 1);
            for (Address s : addresses) {
                System.out.println("==> " + s.getLatitude() + " " + s.getLongitude());
                centerLatLng = new LatLng(s.getLatitude(), s.getLongitude());
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Branches on the action code: road lists, from a load or a delete, are drawn, and export
     * replies start the download.
     */
    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // A reply that comes after the fragment left its activity is dropped.
        if (activity == null) return;
        if (actionCode == ActionCode.LIST_DATA_RUAS_JALAN) {
            // Before parsing, the camera is sent through Utils.getLoctionByName using the name
            // FormatString.getKab gives for the stored index, at zoom 8.5. This is skipped while
            // the map is not ready.
            if (googleMap != null) Utils.getLoctionByName(activity, googleMap, FormatString.getKab(id_kab_kota_index), 8.5f);
            dataRoadModel = BaseActivity.gson.fromJson(response.toString(), DataRoadModel.class);
            // Before the map is ready the reply only waits in dataRoadModel; onMapReady handles it.
            if (googleMap == null) return;
            // listRoad is emptied before the response code is checked, so a refused reply leaves
            // an empty list after the adapter refresh.
            listRoad.clear();
            if (polyline != null) {
                polyline.remove();
            }
            listLatLngs.clear();
            // Only the code "00" is drawn; any other code shows the server's response_desc as a
            // toast.
            if (dataRoadModel.getResponse_code().equals("00")) {
                // Makes getInfoWindow render the windows of the road markers placed by
                // onClickProduk.
                googleMap.setInfoWindowAdapter(HomeFragment.this);

                if (dataRoadModel.getResponse_value().size() > 0) {
                    listRoad.addAll(dataRoadModel.getResponse_value());

                    ArrayList<Object> latLngTexts = new ArrayList<>();
                    for (int i = 0; i < listRoad.size(); i++) {
                        // Each road's polyline is a list of "lat,lng" strings read as a JSON
                        // array; a polyline that cannot be read as an array throws JSONException
                        // out of this loop.
                        JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                        new JSONArray(listRoad.get(i).getImages());

                        // line colour by road condition type
                        if (listRoad.get(i).getType().equals("0")) {
                            color_type = activity.getColor(R.color.md_blue_500);
                        } else if (listRoad.get(i).getType().equals("1")) {
                            color_type = activity.getColor(R.color.md_orange_800);
                        } else if (listRoad.get(i).getType().equals("2")) {
                            color_type = activity.getColor(R.color.md_red_700);
                        }
                        else if (listRoad.get(i).getType().equals("3")) {
                            color_type = Color.RED;
                        }else if (listRoad.get(i).getType().equals("4")) {
                            color_type = Color.CYAN;
                        }else if (listRoad.get(i).getType().equals("5")) {
                            color_type = activity.getColor(R.color.md_yellow_900);
                        }
                        PolylineOptions polylineOptions = new PolylineOptions()
                                .geodesic(true)
                                .color(color_type)
                                .width(5)
                                .clickable(true);
                        for (int k = 0; k < listRoad.get(i).getImages().size(); k++) {
                        }


                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                // Example: "-7.25,112.75" splits into latitude -7.25 and longitude
                                // 112.75. A point without a comma or with non-numeric parts throws
                                // from split or parseDouble rather than being skipped.
                                double lat = Double.parseDouble(jsonArray.get(j).toString().split(",")[0]);
                                double lng = Double.parseDouble(jsonArray.get(j).toString().split(",")[1]);
                                polylineOptions.add(new LatLng(lat, lng));
                            } catch (JSONException jsonExc) {
                                Log.e(TAG, "onSuccess: ", jsonExc);
                            }
                        }
                        // One geodesic, clickable line of width 5 per road.
                        googleMap.addPolyline(polylineOptions);
                        SphericalUtil.computeLength(polylineOptions.getPoints());
                    }

                    for (int j = 0; j < latLngTexts.size(); j++) {
                        double lat = Double.parseDouble(latLngTexts.get(j).toString().split(",")[0]);
                        double lng = Double.parseDouble(latLngTexts.get(j).toString().split(",")[1]);
                    }

                }

            } else {
                Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
            // Refreshes the bottom sheet list for the new set, an empty set, or a refused reply.
            dataRuasJalanAdapter.notifyDataSetChanged();

        } else if (actionCode == ActionCode.GET_EXPORT) {
            Log.d(TAG, "onSuccess: " + response.toString());
            BaseObject baseObject = BaseActivity.gson.fromJson(response.toString(), BaseObject.class);
            if (baseObject.getResponse_code().equals("00")) {
                try {
                    // Kept so the receiver can name the finished file and knows an export is
                    // running.
                    fileNameDownload = response.getString("file_name");
                    // The last argument is the broadcast action that mBroadcastReceiver listens
                    // for, so the download's progress reports reach this fragment.
                    activity.startImageDownload(
                            response.getString("url_path"),
                            response.getString("url_file"),
                            fileNameDownload,
                            "message_progress");
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: ", e);
                }


            } else {
                // On a refused export the progress dialog opened by callRequestExport is closed
                // here, because no download will broadcast.
                activity.closeProgressBarDialog();
                Toast.makeText(activity, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Used for every action code: it closes any progress dialog and shows the description. A call
     * that comes after detach is dropped.
     */
    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        if (activity == null) return;
        activity.closeProgressBarDialog();
        Toast.makeText(activity, responseDescription, Toast.LENGTH_LONG).show();
    }

    /**
     * Any host that is not a MainActivity leaves activity null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: " + context.getClass());
        if (context instanceof MainActivity)
            activity = (MainActivity) context;
    }

    /**
     * Clearing the reference makes late replies stop at the null check in onSuccess and onFailure.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * activity is still set here, because onDestroyView runs before onDetach.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view that registered it; a new view registers it again.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Places the photo marker at the first point only when the image's position code is "1".
     * Otherwise a plain first marker is placed with the stored road title and snippet, not the
     * image's.
     */
    protected void createMarkerFirst(double lat, double lng, String title, String snippet, String foto, String markerposisi) {
        if (markerposisi.equals("1")) {
            if (markerFirst != null) markerFirst.remove();
            markerFirst = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(title)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_first)));
            // Links this marker's id to the photo URL so getInfoWindow can load it.
            markers.put(markerFirst.getId(), foto);
            markerFirst.showInfoWindow();
        } else {
            // Falls back to info_title and info_snippet, which onClickProduk sets, instead of the
            // title and snippet arguments, so the fallback shows the road name and length.
            createMarkerWhenNoImageFirst(lat, lng, info_title, info_snippet);
        }

    }

    /**
     * Same pattern as createMarkerFirst for the centre point, with position code "0".
     */
    protected void createMarkerCenter(double lat, double lng, String title, String snippet, String foto, String markerposisi) {
        if (markerposisi.equals("0")) {
            if (markerCenter != null) markerCenter.remove();
            markerCenter = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(title)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_center)));
            markers.put(markerCenter.getId(), foto);
            markerCenter.showInfoWindow();
        } else {
            createMarkerWhenNoImageCenter(lat, lng, info_title, info_snippet);
        }

    }

    /**
     * Same pattern for the last point, with position code "2".
     */
    protected void createMarkerLast(double lat, double lng, String title, String snippet, String foto, String markerposisi) {
        if (markerposisi.equals("2")) {
            if (markerLast != null) markerLast.remove();
            markerLast = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(title)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_last)));
            markers.put(markerLast.getId(), foto);
            markerLast.showInfoWindow();
        } else {
            createMarkerWhenNoImagelast(lat, lng, info_title, info_snippet);
        }


    }

    /**
     * One marker per slot. Every create method removes the slot's old marker before adding, so at
     * most one first, one centre and one last marker are on the map at once.
     */
    Marker markerFirst;
    Marker markerCenter;
    Marker markerLast;

    /**
     * A plain marker; its id is never put in the photo table, so its info window shows the default
     * drawable.
     */
    protected void createMarkerWhenNoImageFirst(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage first " + lat + " " + lng);
        if (markerFirst != null) markerFirst.remove();
        markerFirst = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_first)));

        markerFirst.showInfoWindow();
    }

    protected void createMarkerWhenNoImageCenter(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage center " + lat + " " + lng);
        if (markerCenter != null) markerCenter.remove();
        markerCenter = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_center)));

        markerCenter.showInfoWindow();
    }

    protected void createMarkerWhenNoImagelast(double lat, double lng, String title, String snippet) {
        Log.d(TAG, "createMarkerWhenNoImage last " + lat + " " + lng);
        if (markerLast != null) markerLast.remove();
        markerLast = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_last)));

        markerLast.showInfoWindow();
    }

    /**
     * Marker id to photo URL; only the three photo variants add entries.
     */
    private Hashtable<String, String> markers;
    /**
     * Set by onClickProduk as "Jalan " + name and "Panjang " + length + " Km"; for example a
     * length of 2.5 gives "Panjang 2.5 Km".
     */
    String info_title, info_snippet;

    /**
     * Centred on the point at zoom 19; no bearing or tilt is set.
     */
    private CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng).zoom(19).build();
    }

    /**
     * Animates to zoom 19 on the point, then asks the geocoder for one address.
     */
    private void showMarker(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(latLng)));
        Double lng = latLng.longitude;
        Double lat = latLng.latitude;
        String placeName = "";
        String adminArea = "";
        String city = "";
        String thoroughFare = "";

        Geocoder gcd = new Geocoder(activity, new Locale("in_ID"));
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                placeName = addresses.get(0).getAddressLine(0);
                adminArea = addresses.get(0).getAdminArea();
                city = addresses.get(0).getSubAdminArea();
                thoroughFare = addresses.get(0).getThoroughfare();
            }
        } catch (IOException e) {
            // address lookup is optional
        }
        String snippet = lng + "\n" + lat + "\n\n" + "Lokasi: " + placeName + " " + adminArea + " " + thoroughFare;
        if (placeName != null)
            placeName.replaceAll(",", "-");
    }

    /**
     * Centres on a road and places its first, centre and last markers. It is reached from a list
     * tap and, through onClickLokasi, from a search pick.
     */
    @Override
    public void onClickProduk(DataRoadModel.Response_value produk) {
        Log.d(TAG, produk.getId_line());
        List<LatLng> list = new ArrayList<>();
        list.clear();
        // latng_center is a "lat,lng" string, e.g. "-7.2,112.7" gives LatLng(-7.2, 112.7).
        LatLng latLngCenter = new LatLng(Double.parseDouble(produk.getLatng_center().split(",")[0]), Double.parseDouble(produk.getLatng_center().split(",")[1]));


        for (int i = 0; i < produk.getPolyline().size(); i++) {
            list.add(new LatLng(Double.parseDouble(produk.getPolyline().get(i).toString().split(",")[0]), Double.parseDouble(produk.getPolyline().get(i).toString().split(",")[1])));
        }
        // Stored before the markers are made because the create methods fall back to these fields.
        info_title = "Jalan " + produk.getNama_ruas();
        info_snippet = "Panjang " + produk.getJarak() + " Km";
        // Without images, all three markers are plain ones with the road name and length.
        if (produk.getImages().isEmpty()) {
            createMarkerWhenNoImageFirst(Double.parseDouble(produk.getLatng_first().toString().split(",")[0]), Double.parseDouble(produk.getLatng_first().toString().split(",")[1]), "Jalan " + produk.getNama_ruas(), "Panjang " + produk.getJarak() + " Km");
            createMarkerWhenNoImageCenter(Double.parseDouble(produk.getLatng_center().toString().split(",")[0]), Double.parseDouble(produk.getLatng_center().toString().split(",")[1]), "Jalan " + produk.getNama_ruas(), "Panjang " + produk.getJarak() + " Km");
            createMarkerWhenNoImagelast(Double.parseDouble(produk.getLatng_last().toString().split(",")[0]), Double.parseDouble(produk.getLatng_last().toString().split(",")[1]), "Jalan " + produk.getNama_ruas(), "Panjang " + produk.getJarak() + " Km");

        } else {
            for (int k = 0; k < produk.getImages().size(); k++) {
                Log.d(TAG, "onSuccess: " + produk.getImages().get(k).getFoto());
                Log.d(TAG, "onSuccess: " + produk.getImages().get(k).getMarker_position());
            }
            // All three calls use the last image in the list, and only the slot matching its
            // marker_position shows the photo. Example: position "0" makes the centre marker carry
            // the photo and the image's title and description, while first and last fall back to
            // the road name and length. Each call opens its info window, and the map shows one
            // window at a time, so the last marker's window stays open.
            createMarkerFirst(Double.parseDouble(produk.getLatng_first().toString().split(",")[0]), Double.parseDouble(produk.getLatng_first().toString().split(",")[1]), produk.getImages().get(produk.getImages().size() - 1).getTitle(), produk.getImages().get(produk.getImages().size() - 1).getDesc(), produk.getImages().get(produk.getImages().size() - 1).getFoto(), produk.getImages().get(produk.getImages().size() - 1).getMarker_position());
            createMarkerCenter(Double.parseDouble(produk.getLatng_center().toString().split(",")[0]), Double.parseDouble(produk.getLatng_center().toString().split(",")[1]), produk.getImages().get(produk.getImages().size() - 1).getTitle(), produk.getImages().get(produk.getImages().size() - 1).getDesc(), produk.getImages().get(produk.getImages().size() - 1).getFoto(), produk.getImages().get(produk.getImages().size() - 1).getMarker_position());
            createMarkerLast(Double.parseDouble(produk.getLatng_last().toString().split(",")[0]), Double.parseDouble(produk.getLatng_last().toString().split(",")[1]), produk.getImages().get(produk.getImages().size() - 1).getTitle(), produk.getImages().get(produk.getImages().size() - 1).getDesc(), produk.getImages().get(produk.getImages().size() - 1).getFoto(), produk.getImages().get(produk.getImages().size() - 1).getMarker_position());

        }
        if (produk.getType().equals("0")) {
            color_type = activity.getColor(R.color.md_blue_500);
        } else if (produk.getType().equals("1")) {
            color_type = activity.getColor(R.color.md_orange_800);
        } else if (produk.getType().equals("2")) {
            color_type = activity.getColor(R.color.md_red_700);
        }
        else if (produk.getType().equals("3")) {
            color_type = Color.RED;
        }else if (produk.getType().equals("4")) {
            color_type = Color.CYAN;
        }else if (produk.getType().equals("5")) {
            color_type = activity.getColor(R.color.md_yellow_900);
        }

        // Writes the road name into the search field and hides the keyboard.
        mEditTextCariAlamat.setText(produk.getNama_ruas());
        activity.closeKeyboard(activity);
        // showMarker starts a zoom-19 animation, but the later move and zoomTo(12) stop it, so the
        // camera ends centred on the road at zoom 12.
        showMarker(latLngCenter);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLngCenter));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        // Collapsing the sheet brings the header back through the sheet callback.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onClickProdukPopupMenu(DataRoadModel.Response_value produk, DataRuasJalanAdapter.AsetViewHolder asetViewHolder) {
        // The popup is anchored to the row's menu icon.
        subMenuView = asetViewHolder.mIvMenu;
        PopupMenu popup = new PopupMenu(activity, asetViewHolder.mIvMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_list_road, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Delete asks for confirmation first; "Tidak" only dismisses the dialog.
                if (id == R.id.action_pop2) {
                    //hapus ruas jalan
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus ruas jalan ini ?");
                    myAlertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject includes = new JSONObject();
                            try {
                                includes.put("id_line", produk.getId_line());
                                // The type sent is the spinner's current type, so the reply is the
                                // list for the type on screen.
                                includes.put("type", jenis_aset);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The reply's list is drawn afresh, without the deleted road's line.
                            googleMap.clear();
                            RequestUtils.transportWithJSONObjectResponse(activity, BaseActivity.stringJson.requestDeleteJalan(includes), ActionCode.LIST_DATA_RUAS_JALAN, HomeFragment.this);


                        }
                    });
                    myAlertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                } else if (id == R.id.action_pop3) {
                    //tambah foto
                    Intent intent = new Intent(activity, AddImageActivity.class);
                    intent.putExtra("id_ruas_jalan", produk.getId_line());
                    intent.putExtra("kab_kota", produk.getNama_kab_kota());
                    intent.putExtra("ruas_jalan", produk.getNama_ruas());
                    startActivity(intent);

                } else if (id == R.id.action_pop4) {
                    //tambah video
                    Intent intent = new Intent(activity, AddVideoActivity.class);
                    intent.putExtra("id_ruas_jalan", produk.getId_line());
                    intent.putExtra("kab_kota", produk.getNama_kab_kota());
                    intent.putExtra("ruas_jalan", produk.getNama_ruas());
                    startActivity(intent);

                } else if (id == R.id.action_pop5) {
                    // detail foto video ruas jalan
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
                    //download data KML
                    id_line = produk.getId_line();
                    // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when both
                    // are granted. For example, granted write and denied read give -1, and the
                    // request is made.
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // On this path only the permission request is made; no export starts from
                        // it.
                        activity.requestPermissions(permision_storage, RequestCode.REQUEST_CODE_GROUP_STORAGE);
                    } else {
                        callRequestExport();
                    }

                }
                return true;
            }
        });


        popup.show();
    }

    /**
     * The layer icon opens DialogTypeMap, which answers through onClickPilih, and the search icon
     * expands the bottom sheet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewLayer:
                new DialogTypeMap(this).show(getChildFragmentManager(), "");
                break;
            case R.id.imageViewCari:
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }

    /**
     * Same mapping as onMapReady. The tag is saved even when it is outside 1 to 4, and onMapReady
     * then keeps the default type.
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
     * A search pick goes down the same path as a list tap.
     */
    @Override
    public void onClickLokasi(DataRoadModel.Response_value produk) {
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

    @Override
    public boolean onClusterClick(Cluster<ImagesModel> cluster) {
        // Show a toast with some info when the cluster is clicked.
        String firstName = cluster.getItems().iterator().next().name;
        Toast.makeText(activity, cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();

        // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
        // inside of bounds, then animate to center of the bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        // Animate camera to the bounds
        try {
            // 100 px of padding around the bounds; a failure to move the camera is only logged.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true stops the default cluster click handling.
        return true;

    }

    @Override
    public void onClusterInfoWindowClick(Cluster<ImagesModel> cluster) {

    }

    /**
     * Returning false leaves single items to the default handling, which centres the marker and
     * opens its window.
     */
    @Override
    public boolean onClusterItemClick(ImagesModel item) {
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(ImagesModel item) {

    }

    @Override
    public View getInfoContents(Marker marker) {
        if (marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // A new view for every draw; the map takes a snapshot of it, so a later change in this
        // view is not seen without redrawing.
        View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);

        String idPlacemark = marker.getId();
        String img_url = null;
        // Only photo markers have a URL; all other markers get the default image.
        if (markers != null && markers.size() > 0) {
            //safety checking
            if (markers.get(marker.getId()) != null)
                img_url = markers.get(marker.getId());

        }
        final ImageView badge = v.findViewById(R.id.badge);
        // The map draws the window once, from the view returned below, so a photo that comes later
        // is shown by drawing the window again; that time Glide hands it over from memory at once.
        final boolean[] drawn = new boolean[1];
        // The text "null", in any case, and an empty string are both treated as no photo.
        if (img_url != null && !img_url.equalsIgnoreCase("null") && !img_url.equalsIgnoreCase("")) {
            Log.d(TAG, "getInfoWindow: " + img_url);

            activity.glide
                    .asBitmap()
                    .load(img_url)
                    .optionalCenterCrop()
                    .encodeFormat(Bitmap.CompressFormat.WEBP)
                    .encodeQuality(50)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                            Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);
                            badge.setImageDrawable(drawable);
                            // Redrawing calls getInfoWindow again, and there Glide answers from
                            // memory inside into(), before drawn is set. The flag is therefore
                            // still false, so the second call does not redraw again and no loop
                            // starts.
                            if (drawn[0] && marker.isInfoWindowShown()) marker.showInfoWindow();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        } else {
            badge.setImageResource(R.drawable.ic_tanah_marker);
        }

        // A missing title or snippet is shown as empty text.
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

        // Set only after the view is filled, so a photo delivered during into() needs no redraw.
        drawn[0] = true;
        return v;
    }

    /**
     * Done hides the keyboard and consumes the action; any other action returns false and keeps
     * the default handling.
     */
    static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    /**
     * File name from the export reply; the receiver shows its popup only when this is set.
     */
    private String fileNameDownload;


    /**
     * Sends the KML export request for the stored road id and type with action code 11. It then
     * opens a progress dialog, which is closed by onFailure, by a refused reply in onSuccess or by
     * the receiver when the download reaches 100.
     */
    public void callRequestExport() {
        // The stored road id is sent under the key "id_ruas" together with the current type.
        JSONObject includes = new JSONObject();

        try {
            includes.put("id_ruas", id_line);
            includes.put("type", jenis_aset);

        } catch (JSONException exc) {
            Log.e(TAG, "callRequestExport: ", exc);
        }
        JSONObject jsonObject = MainActivity.stringJson.requestGetExport(includes);
        RequestUtils.transportWithJSONObjectResponse(activity, jsonObject, ActionCode.GET_EXPORT, this);
        // The progress layout is inflated into the activity's contentHost and handed to
        // openProgressBarDialog.
        ViewGroup parentView = activity.findViewById(R.id.contentHost);
        View layoutDialog = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, parentView);
        ((TextView) layoutDialog.findViewById(R.id.textContentProgressBar)).setText(R.string.progress_bar_wording_data);
        activity.openProgressBarDialog(activity, layoutDialog);
    }

    /**
     * Handles the download progress broadcasts started by an export.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Downloads subfolder is used only in the completion message.
            String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

            File folder = new File(filepath, "/SPSD_JATIM");
            Log.d(TAG, "onReceive: " + fileNameDownload);
            // String.valueOf turns a null action into "null", so such an intent is ignored instead
            // of throwing.
            if (String.valueOf(intent.getAction()).equals("message_progress")) {
                Download download = intent.getParcelableExtra("download");
                // A progress broadcast without a "download" extra throws.
                if (download == null) {
                    throw new AssertionError();
                }
                Log.d(TAG, "onReceive 1: " + download.getProgress() + " " + download.getCurrentFileSize());
                // Only a completed download (progress 100) with a known file name closes the
                // dialog and shows the saved location; progress reports below 100 are only logged.
                if (download.getProgress() == 100 && fileNameDownload != null) {
                    activity.closeProgressBarDialog();
                    activity.new_popup_complete_dowload(requireContext(), "Information", "File KML tersimpan di folder " + folder.toString(), fileNameDownload);
                }
            }
        }
    };
    /**
     * Road id taken from the KML menu action; it is sent by callRequestExport.
     */
    private String id_line;


    /**
     * Local broadcasts only, for "message_progress"; paired with the unregister in onDestroyView.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Cluster renderer for ImagesModel items. Its constructor reads activity, googleMap and
     * mClusterManager, so all three must be set before it is built.
     */
    private class PersonRenderer extends DefaultClusterRenderer<ImagesModel> {
        /**
         * Built when the renderer is built, so activity must already be attached.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(activity);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(activity);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public PersonRenderer() {
            super(activity, googleMap, mClusterManager);
            Log.d(TAG, "PersonRenderer: ============================>");
            // Cluster icons are drawn from the multi_profile layout and its image view.
            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(activity);
            // Single item icons are square, the size of custom_profile_image, with
            // custom_profile_padding on each side.
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        /**
         * A single item gets its photo icon and its name as the marker title.
         */
        @Override
        protected void onBeforeClusterItemRendered(@NonNull ImagesModel person, @NonNull MarkerOptions markerOptions) {
            // Draw a single person.
            // Set the info window to show their name.
            Log.d(TAG, "onBeforeClusterItemRendered: ==========>");
            markerOptions.icon(getItemIcon(person)).title(person.name);

        }

        /**
         * Applies the same icon and title to a marker that is reused.
         */
        @Override
        protected void onClusterItemUpdated(@NonNull ImagesModel person, @NonNull Marker marker) {
            // Same implementation as onBeforeClusterItemRendered() (to update cached markers)
            Log.d(TAG, "onClusterItemUpdated: ========>");
            marker.setIcon(getItemIcon(person));
            marker.setTitle(person.name);
        }

        /**
         * Get a descriptor for a single person (i.e., a marker outside a cluster) from their
         * profile photo to be used for a marker icon. The descriptor is only set once the
         * photo has loaded.
         */
        private BitmapDescriptor getItemIcon(ImagesModel person) {
            Log.d(TAG, "getItemIcon: ===========>" + person.profilePhoto);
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
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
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

        /**
         * A cluster marker takes the icon from getClusterIcon, both when first drawn and when its
         * cached marker is updated.
         */
        @Override
        protected void onBeforeClusterRendered(@NonNull Cluster<ImagesModel> cluster, @NonNull MarkerOptions markerOptions) {
            // Draw multiple people.
            markerOptions.icon(getClusterIcon(cluster));
        }

        @Override
        protected void onClusterUpdated(@NonNull Cluster<ImagesModel> cluster, @NonNull Marker marker) {
            // Same implementation as onBeforeClusterRendered() (to update cached markers)
            marker.setIcon(getClusterIcon(cluster));
        }

        /**
         * Loads up to four profile photos of the cluster into the cluster image view and
         * returns the default marker icon.
         */
        private BitmapDescriptor getClusterIcon(Cluster<ImagesModel> cluster) {
            List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            final int width = mDimension;
            final int height = mDimension;


            for (ImagesModel p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;
                activity.glide
                        .asBitmap()
                        .load(p.profilePhoto)
                        .optionalCenterCrop()
                        .encodeFormat(Bitmap.CompressFormat.WEBP)
                        .encodeQuality(50)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                                drawable.setBounds(0, 0, width, height);
                                profilePhotos.add(drawable);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });
            }
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);

            return BitmapDescriptorFactory.defaultMarker();
        }


        /**
         * Two or more items in one spot are drawn as a cluster, and one item as a single marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(@NonNull Cluster cluster) {
            return cluster.getSize() > 1;

        }


    }

    /**
     * Posts a JSON string on a background thread, then draws the road reply on the main thread the
     * same way onSuccess does.
     */
    private class BackgroundTask extends AsyncTask<String, String, Response> {

        OkHttpClient client;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        /**
         * The API URL is read from preferences when the task object is made.
         */
        String url = PreferenceClass.getString("remoteConfigApiUrl");

        @Override
        protected Response doInBackground(String... params) {
            // params[0] is the JSON body, sent as UTF-8 JSON.
            RequestBody body = RequestBody.create(JSON, params[0]);

            // Identity encoding asks the server for an uncompressed body; the tag marks the call
            // in the client.
            Request request = new Request.Builder()
                    .header("Accept-Encoding", "identity")
                    .header("Content-Type", "application/json")
                    .url(url)
                    .post(body)
                    .tag("SPSD_JATIM")
                    .build();
            // A new client is made for every call.
            client = Utils.getNewHttpClientInterCeptor(5);
            try {
                return client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure returns null, which onPostExecute reports with code "02".
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    // A successful status is parsed and drawn; any other status closes the body
                    // and is reported with code "03".
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body().string());
                        dataRoadModel = BaseActivity.gson.fromJson(json.toString(), DataRoadModel.class);
                        listRoad.clear();
                        if (polyline != null) {
                            polyline.remove();
                        }
                        listLatLngs.clear();
                        if (dataRoadModel.getResponse_code().equals("00")) {
                            googleMap.setInfoWindowAdapter((GoogleMap.InfoWindowAdapter) mContext);

                            if (dataRoadModel.getResponse_value().size() > 0) {
                                listRoad.addAll(dataRoadModel.getResponse_value());
                                ArrayList<Object> latLngTexts = new ArrayList<>();
                                for (int i = 0; i < listRoad.size(); i++) {
                                    JSONArray jsonArray = new JSONArray(listRoad.get(i).getPolyline());
                                    new JSONArray(listRoad.get(i).getImages());


                                    if (listRoad.get(i).getType().equals("0")) {
                                        color_type = activity.getColor(R.color.md_blue_500);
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
                                    for (int k = 0; k < listRoad.get(i).getImages().size(); k++) {
                                    }
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        try {
                                            double lat = Double.parseDouble(jsonArray.get(j).toString().split(",")[0]);
                                            double lng = Double.parseDouble(jsonArray.get(j).toString().split(",")[1]);
                                            polylineOptions.add(new LatLng(lat, lng));
                                        } catch (JSONException exc) {
                                            Log.e(TAG, "onSuccess: ", exc);
                                        }
                                    }
                                    googleMap.addPolyline(polylineOptions);
                                    SphericalUtil.computeLength(polylineOptions.getPoints());
                                }
                                for (int j = 0; j < latLngTexts.size(); j++) {
                                    double lat = Double.parseDouble(latLngTexts.get(j).toString().split(",")[0]);
                                    double lng = Double.parseDouble(latLngTexts.get(j).toString().split(",")[1]);
                                }

                            }
                        } else {
                            Toast.makeText(activity, dataRoadModel.getResponse_desc(), Toast.LENGTH_LONG).show();
                        }
                        // Refreshes the list for the new set, an empty set, or a refused reply.
                        dataRuasJalanAdapter.notifyDataSetChanged();


                    } else {
                        response.body().close();
                        String pesan = activity.getResources().getString(R.string.failure_message, "03");
                        Toast.makeText(activity, pesan, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                }
            } else {

                // Failure code "02" means no response came back.
                String pesan = activity.getResources().getString(R.string.failure_message, "02");
                Toast.makeText(activity, pesan, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
