package com.bm.surveyor.activities;

import android.os.Bundle;

import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.models.DataAsetModel;
import com.bm.surveyor.utils.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits an asset: AddAsetActivity's form filled from the "dataAset" item of the "aset" bundle
 * extra, posted as an edit of that asset.
 */
public class EditAsetActivity extends AddAsetActivity {

    private DataAsetModel.Response_value aset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the extra below is in the intent when the form is built.
        aset = (DataAsetModel.Response_value) getIntent().getBundleExtra("aset").getSerializable("dataAset");
        // The form reads the asset kind from this extra.
        getIntent().putExtra("id_aset", aset.getId_aset());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Edit Aset");
        mMaterialEditTextNamaJalan.setText(aset.getNama_jalan());
        mMaterialEditTextKeteranganLokasi.setText(aset.getKeterangan());
        mMaterialEditTextLuas.setText(aset.getLuas());
        mMaterialEditTextNoSertifikat.setText(aset.getNo_sertifikat());
        mMaterialEditTextNoregistrasi.setText(aset.getNo_registrasi());
        // The stored centre and outline stay as they are unless a picker returns new ones.
        lngCenter = aset.getLng_center();
        mTextViewPointCenter.setText(lngCenter);
        // lng_center holds "lat,lng": for example "-7.25,112.75" gives lat -7.25 and lng 112.75.
        lat = Double.parseDouble(lngCenter.split(",")[0]);
        lng = Double.parseDouble(lngCenter.split(",")[1]);
        // The outline and multipolygon are kept as stored and sent again unless a picker replaces
        // them.
        latlng = aset.getPolygon();
        multiPolygon = aset.getMultipolygon();
    }

    @Override
    protected void send(JSONObject includes) {
        try {
            // Names the asset to edit; the other fields come from AddAsetActivity's form.
            includes.put("id_jurnal", aset.getId_jurnal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestEditAset(includes), ActionCode.EDIT, this);
    }
}
