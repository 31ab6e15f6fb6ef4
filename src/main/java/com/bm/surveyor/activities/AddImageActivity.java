package com.bm.surveyor.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.utils.RequestUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a photo to a road section: EditImageActivity's form, empty, with a marker position spinner,
 * posted as a new photo. The road id, district and road name come from the launching intent.
 */
public class AddImageActivity extends EditImageActivity {

    private Spinner mSpinnerMarkerPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("Tambah Foto");
        mSpinnerMarkerPosition = findViewById(R.id.spinnerMarkerPosition);
        // The order of these labels must match the code table in editImage, which is indexed by
        // this spinner's position.
        mSpinnerMarkerPosition.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Awal", "Tengah", "Akhir"}));
    }

    /**
     * EditImageActivity's form plus the marker position spinner.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The id passed in is ignored and the add layout, which holds the marker spinner, is
        // always set.
        super.setContentView(R.layout.activity_add_image);
    }

    /**
     * Called by the submit button once title, description and photo are there. Awal, Tengah and
     * Akhir are sent as marker_position "1", "0" and "2".
     */
    @Override
    protected void editImage() {
        // Inflated into contentHost only to resolve its layout; openProgressBarDialog detaches it
        // from that parent before putting it in the dialog.
        View view = View.inflate(this, R.layout.loading_bar_full_dialog, findViewById(R.id.contentHost));
        TextView mTextContentProgreesBar = view.findViewById(R.id.textContentProgressBar);
        mTextContentProgreesBar.setText(R.string.progress_bar_wording);
        openProgressBarDialog(this, view);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the photo is sent at the bitmap's full size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        JSONObject json = new JSONObject();
        try {
            json.put("id_ruas_jalan", getIntent().getStringExtra("id_ruas_jalan"));
            json.put("image_title", mEditTextJudulFoto.getText());
            json.put("image_desc", mEditTextKeteranganFoto.getText());
            // Position to code: 0 (Awal) gives "1", 1 (Tengah) gives "0", 2 (Akhir) gives "2".
            json.put("marker_position", new String[]{"1", "0", "2"}[mSpinnerMarkerPosition.getSelectedItemPosition()]);
            // The current time in milliseconds serves as the image name, for example
            // "1700000000000".
            json.put("imgname", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            // Base64.DEFAULT breaks the text into lines every 76 characters.
            json.put("image", Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still sent with the fields put so far.
            e.printStackTrace();
        }
        send(json);
    }

    /**
     * Posts the photo of a road (action 14); AddImageAsetActivity posts it for an asset.
     */
    protected void send(JSONObject json) {
        // The reply comes back to this activity's callbacks with ACTION_ADD_IMAGE.
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestAddImage(json), ActionCode.ACTION_ADD_IMAGE, this);
    }
}
