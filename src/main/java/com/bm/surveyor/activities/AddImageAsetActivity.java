package com.bm.surveyor.activities;

import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.utils.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a photo to the asset named by the "id_jurnal" intent extra; the form is AddImageActivity's.
 */
public class AddImageAsetActivity extends AddImageActivity {

    @Override
    protected void send(JSONObject json) {
        try {
            // The asset id joins the fields editImage already built; the rest of the request is
            // AddImageActivity's form.
            json.put("id_jurnal", getIntent().getStringExtra("id_jurnal"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestAddImageAset(json), ActionCode.ACTION_ADD_IMAGE_ASET, this);
    }
}
