/*
 * Collects a new land or building asset from a form and posts it to the server as JSON. Text
 * fields are typed by hand or filled from map screens: the center screen returns a center string,
 * coordinates and a street name, and either polygon screen returns point lists and an area. Saving
 * checks the fields in a fixed order and stops at the first empty one, then builds the request,
 * sends it and opens a progress dialog. The success or failure callback later closes that dialog.
 * The asset type id from the launching intent picks the toolbar title and is sent with the
 * request.
 */
package com.bm.surveyor.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.templates.materialedittext.MaterialEditText;
import com.bm.surveyor.utils.RequestUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAsetActivity extends BaseActivity implements View.OnClickListener, JsonObjectResponseCallback {

    private static final String TAG = AddAsetActivity.class.getSimpleName();
    protected MaterialEditText mMaterialEditTextNamaJalan;
    protected MaterialEditText mMaterialEditTextKeteranganLokasi;
    protected MaterialEditText mMaterialEditTextLuas;
    protected MaterialEditText mMaterialEditTextNoSertifikat;
    protected MaterialEditText mMaterialEditTextNoregistrasi;
    private AppCompatButton mSimpanButton;
    /**
     * Polygon points as strings from the most recent polygon-screen result; a later result
     * replaces the whole list.
     */
    protected ArrayList<String> latlng;
    protected ArrayList<String> multiPolygon;
    /**
     * Center coordinates from the center screen; they stay 0 until that screen returns, and they
     * are forwarded to PetaAsetActivity so it can open there.
     */
    protected double lat;
    protected double lng;
    Bitmap bitmap;
    Drawable drawable;
    Boolean hasImage = false;
    String imagePath = "";
    private AppCompatButton mAppCompatButtonTitikLokasi;
    /**
     * Defaults to "1", the land type, but onCreate overwrites it with the intent extra.
     */
    private String id_aset = "1";
    private AppCompatButton mAppCompatButtonPointCenter;
    protected TextView mTextViewPointCenter;
    /**
     * Text of the chosen center point; callSimpanAset refuses to save while it is null or empty,
     * and only the center screen result sets it.
     */
    protected String lngCenter;
    String luas_area;
    private AppCompatButton mAppCompatButtonTitikLokasiPolygon;
    private OnBackPressedCallback callback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_aset);
        if (getIntent() != null){
            // The value drives the title in initView ("1" land, "2" building) and is sent as
            // id_aset in the request.
            id_aset = getIntent().getStringExtra("id_aset");
        }
        Log.d(TAG, "onCreate: "+id_aset);
        initView();
        // Enabled from the start, so back simply finishes without setResult, leaving the caller
        // with a cancelled result.
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        // Any id other than "1" or "2" keeps whatever title the layout gives the toolbar.
        if (id_aset.equals("1")) {
            toolbar.setTitle("Tambah Aset Tanah");
        } else if (id_aset.equals("2")) {
            toolbar.setTitle("Tambah Aset Bangunan Negara");
        }

        init(1);

        mMaterialEditTextNamaJalan = findViewById(R.id.materialEditTextNamaJalan);
        mMaterialEditTextKeteranganLokasi = findViewById(R.id.materialEditTextKeteranganLokasi);

        mMaterialEditTextLuas = findViewById(R.id.materialEditTextLuas);
        mMaterialEditTextNoSertifikat = findViewById(R.id.materialEditTextNoSertifikat);
        // The registration number field is bound to the view id materialEditTextNjop.
        mMaterialEditTextNoregistrasi = findViewById(R.id.materialEditTextNjop);

        mSimpanButton = findViewById(R.id.button_simpan);
        mSimpanButton.setOnClickListener(this);

        mAppCompatButtonPointCenter = findViewById(R.id.appCompatButtonPointCenter);
        // The result comes back through onActivityResult under the center-location request code.
        mAppCompatButtonPointCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAsetActivity.this, MapsCenterActivity.class);
                startActivityForResult(intent, RequestCode.REQUEST_CODE_PETA_ASET_CENTER_LOCATION);
            }
        });

        mAppCompatButtonTitikLokasi = findViewById(R.id.appCompatButtonTitikLokasi);
        mAppCompatButtonTitikLokasi.setOnClickListener(this);

        mTextViewPointCenter = findViewById(R.id.textViewPointCenter);

        mAppCompatButtonTitikLokasiPolygon = findViewById(R.id.appCompatButtonTitikLokasiPolygon);
        mAppCompatButtonTitikLokasiPolygon.setOnClickListener(this);
    }


    private void showAlertImage() {

        // All three permissions are requested together when only the camera one is missing; in
        // that case the method returns without a dialog, so the chooser appears only on a later
        // call once the camera is granted.
        String[] permision = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_CAMERA, permision);
        } else {

            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
            myAlertDialog.setTitle("Upload Gambar");
            myAlertDialog.setMessage("Pilih gambar dengan ?");
            // Cleared each time the chooser opens, before the user picks a source.
            hasImage = false;
            myAlertDialog.setPositiveButton("Galeri",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent pictureActionIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pictureActionIntent, RequestCode.REQUEST_CODE_GALERI);
                        }
                    });

            myAlertDialog.setNegativeButton("Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            // The capture app is told to write the photo to temp.jpg in the
                            // external storage root, replacing any earlier file of that name.
                            File f = new File(Environment
                                    .getExternalStorageDirectory(), "temp.jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(f));
                            startActivityForResult(intent, RequestCode.REQUEST_CODE_CAMERA);
                        }
                    });
            myAlertDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch that opens a screen builds its own intent; the save branch does not use this
        // one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button_simpan:
                callSimpanAset();
                break;

            case R.id.appCompatButtonTitikLokasi:
                // AddPointActivity returns the same polygon, multi_polygon and luas_area extras as
                // the map screen, and onActivityResult handles both alike.
                intent = new Intent(this, AddPointActivity.class);
                startActivityForResult(intent, RequestCode.REQUEST_CODE_POINT_POLYGON);
                break;

            case R.id.appCompatButtonTitikLokasiPolygon:
                intent = new Intent(this, PetaAsetActivity.class);
                // lat and lng are 0 when no center has been chosen yet.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                startActivityForResult(intent, RequestCode.REQUEST_CODE_PETA_ASET_LOCATION);
                break;
        }
    }

    private void callSimpanAset() {

        // Checks run in form order, and each one returns early, so only the first empty field is
        // flagged on each tap.
        if (String.valueOf(mMaterialEditTextNamaJalan.getText()).isEmpty()){
            mMaterialEditTextNamaJalan.setAnimation(animShake);
            mMaterialEditTextNamaJalan.startAnimation(animShake);
            mMaterialEditTextNamaJalan.setError("Jalan Tidak Boleh Kosong");
            getar();
            return;
        }

        if (String.valueOf(mMaterialEditTextKeteranganLokasi.getText()).isEmpty()){
            mMaterialEditTextKeteranganLokasi.setAnimation(animShake);
            mMaterialEditTextKeteranganLokasi.startAnimation(animShake);
            mMaterialEditTextKeteranganLokasi.setError("Keterangan Lokasi Tidak Boleh Kosong");
            getar();
            return;
        }

        if (lngCenter == null || lngCenter.equals("")){
            mAppCompatButtonPointCenter.setError("Titik Lokasi Tengah Aset Tidak Boleh Kosong");
            Toast.makeText(this, "Titik Lokasi Tengah Aset Tidak Boleh Kosong", Toast.LENGTH_LONG).show();
            getar();
            return;
        }

        // Polygon results fill this field with a " m2" suffix, e.g. area "120.5" becomes "120.5
        // m2", and requestSimpanAset sends that text unchanged as luas.
        if (String.valueOf(mMaterialEditTextLuas.getText()).isEmpty()){
            mMaterialEditTextLuas.setAnimation(animShake);
            mMaterialEditTextLuas.startAnimation(animShake);
            mMaterialEditTextLuas.setError("Luas Aset Tidak Boleh Kosong");
            getar();
            return;
        }

        if (String.valueOf(mMaterialEditTextNoSertifikat.getText()).isEmpty()){
            mMaterialEditTextNoSertifikat.setAnimation(animShake);
            mMaterialEditTextNoSertifikat.startAnimation(animShake);
            mMaterialEditTextNoSertifikat.setError("No Sertifikat Tidak Boleh Kosong");
            getar();
            return;
        }

        if (String.valueOf(mMaterialEditTextNoregistrasi.getText()).isEmpty()){
            mMaterialEditTextNoregistrasi.setAnimation(animShake);
            mMaterialEditTextNoregistrasi.startAnimation(animShake);
            mMaterialEditTextNoregistrasi.setError("No Registrasi Tidak Boleh Kosong");
            getar();
            return;
        }
        requestSimpanAset();
    }

    private void requestSimpanAset() {
        // Field values are read as text and sent as strings; no number parsing happens here.
        String alamat = String.valueOf(mMaterialEditTextNamaJalan.getText());
        String keterangan = String.valueOf(mMaterialEditTextKeteranganLokasi.getText());
        String luas = String.valueOf(mMaterialEditTextLuas.getText());
        String no_sertifikat = String.valueOf(mMaterialEditTextNoSertifikat.getText());
        String no_registrasi = String.valueOf(mMaterialEditTextNoregistrasi.getText());

        JSONObject includes = new JSONObject();
        JSONArray jsonPolygon = new JSONArray();
        // The polygon lists stay null until a location screen has returned a result
        if (latlng != null) {
            for (String point : latlng) {
                jsonPolygon.put(point);
            }
        }
        JSONArray jsonMultiPolygon = new JSONArray();
        if (multiPolygon != null) {
            for (String point : multiPolygon) {
                jsonMultiPolygon.put(point);
            }
        }

        try {
            // lngCenter is non-empty at this point because callSimpanAset checked it before
            // calling.
            includes.put("id_aset", id_aset);
            includes.put("alamat", alamat);
            includes.put("keterangan", keterangan);
            includes.put("luas", luas);
            includes.put("no_sertifikat", no_sertifikat);
            includes.put("no_registrasi", no_registrasi);
            includes.put("lng_center", lngCenter);
            includes.put("polygon", jsonPolygon);
            includes.put("multi_polygon", jsonMultiPolygon);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks close the dialog opened just below.
        send(includes);
        ViewGroup parent = findViewById(R.id.contentHost);
        // No view carries contentHost, so the loading view is inflated unattached and then shown
        // as the progress dialog, which is opened after the request has been dispatched.
        View view = View.inflate(this, R.layout.loading_bar_full_dialog_custom, parent);
        TextView textContentProgressBar = view.findViewById(R.id.textContentProgressBar);
        textContentProgressBar.setText(R.string.progress_bar_wording);
        openProgressBarDialog(this, view);
    }

    /**
     * Posts the form as a new asset; EditAsetActivity posts it as an edit. Action code 8 is passed
     * back to onSuccess/onFailure.
     */
    protected void send(JSONObject includes) {
        // Protected, so a subclass can post the same includes to another request; the action code
        // is handed back to onSuccess and onFailure, which both ignore it.
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestSaveAset(includes), ActionCode.SIMPAN, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so earlier center and polygon values stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.REQUEST_CODE_PETA_ASET_CENTER_LOCATION) {
                lngCenter = data.getStringExtra("lngCenter");
                lat = data.getDoubleExtra("lat", 0);
                lng = data.getDoubleExtra("lng", 0);
                Log.d(TAG, "onActivityResult: " + lngCenter);
                mTextViewPointCenter.setText(lngCenter);
                // The returned street name overwrites anything the user typed into the street
                // field.
                mMaterialEditTextNamaJalan.setText(data.getStringExtra("nama_jalan"));
            } else if (requestCode == RequestCode.REQUEST_CODE_POINT_POLYGON) {
                // A polygon result replaces both lists and the area together, so the saved polygon
                // and luas always come from the same screen.
                latlng = data.getStringArrayListExtra("polygon");
                multiPolygon = data.getStringArrayListExtra("multi_polygon");
                luas_area = data.getStringExtra("luas_area");
                // singletonList only wraps the list for the log line.
                Log.d(TAG, "onActivityResult: " + Collections.singletonList(latlng) + "  " + luas_area);
                mMaterialEditTextLuas.setText(luas_area + " m2");
            } else if (requestCode == RequestCode.REQUEST_CODE_PETA_ASET_LOCATION) {
                latlng = data.getStringArrayListExtra("polygon");
                multiPolygon = data.getStringArrayListExtra("multi_polygon");
                luas_area = data.getStringExtra("luas_area");
                Log.d(TAG, "onActivityResult: " + Collections.singletonList(latlng) + "  " + luas_area);
                mMaterialEditTextLuas.setText(luas_area + " m2");
            }
        }
    }

    /**
     * Takes the plain mean of the vertex coordinates rather than an area centroid: (0,0), (0,2)
     * and (2,0) give about (0.667, 0.667). An empty list divides 0.0 by 0 and yields NaN for both
     * values.
     */
    private LatLng getPolygonCenter(List<LatLng> vertices) {
        double lat = 0;
        double lng = 0;

        for (LatLng vertex : vertices) {
            lat += vertex.latitude;
            lng += vertex.longitude;
        }

        int numVertices = vertices.size();
        return new LatLng(lat / numVertices, lng / numVertices);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes without a result, and the item is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        Log.d(TAG, "onSuccess: "+response.toString());
        closeProgressBarDialog();
        BaseObject baseObject = gson.fromJson(response.toString(), BaseObject.class);
        // Only response code "00" counts as saved; then RESULT_OK reaches the caller and the
        // screen closes. Any other code shows the server's description and keeps the form filled
        // for another try.
        if(baseObject.getResponse_code().equals("00")){
            setResult(RESULT_OK);
            finish();
        }else{

            Toast.makeText(AddAsetActivity.this,baseObject.getResponse_desc(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // On failure the dialog is closed and the form stays as it was, so saving can be retried.
        closeProgressBarDialog();
        Toast.makeText(AddAsetActivity.this,responseDescription,Toast.LENGTH_LONG).show();
    }
}
