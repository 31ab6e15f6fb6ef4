/*
 * Shows a form for editing one stored road-survey photo: its title, description and image, plus
 * read-only region, road and marker position taken from the launching Intent. onCreate fills the
 * form from the intent and an optional serialized photo record, then loads the stored image
 * through Glide into the preview. The camera button asks for permissions or offers a gallery or
 * camera choice, and either route replaces the preview bitmap. Submit validates the fields,
 * encodes the current bitmap as Base64 JPEG into a JSON body and sends it. The JSON callbacks
 * close the progress dialog and finish with RESULT_OK when the server answers code "00".
 */
package com.bm.surveyor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.ImagesItem;
import com.bm.surveyor.templates.RoundedView;
import com.bm.surveyor.templates.materialedittext.MaterialEditText;
import com.bm.surveyor.utils.RequestUtils;
import com.bm.surveyor.utils.Validate;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EditImageActivity extends BaseActivity implements JsonObjectResponseCallback {

    private OnBackPressedCallback callback;
    private static final String TAG = EditImageActivity.class.getName();


    protected MaterialEditText mEditTextJudulFoto, mEditTextKeteranganFoto;
    /**
     * Filled once in onCreate from Intent extras and the "foto" bundle; id_foto becomes image_id
     * in the edit request.
     */
    private String desc, kabKota, marker_position, id_ruas_jalan, ruas_jalan, id_foto;
    private TextView mTextViewKabKota, mTextViewRuasJalan, mTextViewMarkerPosition;

    private ImageView mImageView;
    /**
     * Its visibility doubles as the "an image is ready" flag. It turns visible only when Glide
     * delivers the stored image or a gallery or camera image decodes, and submit refuses to send
     * while it is not visible.
     */
    private RoundedView mRelImage;
    private ImageButton mCamera;
    private AppCompatButton mSubmit;
    /**
     * bitmap is the image encoded and sent on submit, replaced by whichever load finishes last;
     * bitmapx holds the decoded compressed file it is copied from.
     */
    protected Bitmap bitmap, bitmapx;
    private String title, imageName, selectedImagePath, imageUrl;
    private Toolbar mToolbar;
    private ImagesItem foto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_image);

        // Road id, region and road name come as plain extras; the photo itself comes inside a
        // nested bundle.
        Bundle bundle = getIntent().getBundleExtra("foto");
        id_ruas_jalan = getIntent().getStringExtra("id_ruas_jalan");
        kabKota = getIntent().getStringExtra("kab_kota");
        ruas_jalan = getIntent().getStringExtra("ruas_jalan");
        if (bundle != null) {
            // Once the bundle exists, its "dataFoto" entry is dereferenced without a check, so
            // callers passing the bundle must include it.
            foto = (ImagesItem) bundle.getSerializable("dataFoto");
            id_foto = foto.getId();
            marker_position = foto.getMarker_position();
            title = foto.getTitle();
            desc = foto.getDesc();
            // Keeps the text after the last slash, e.g. "dir/photo.jpg" gives "photo.jpg"; with no
            // slash lastIndexOf returns -1, so +1 gives 0 and the whole string is kept.
            imageName = foto.getFoto().substring(foto.getFoto().lastIndexOf('/') + 1);
            imageUrl = foto.getFoto();
        }

        // initView must run after setContentView, since it looks up views, and before the setText
        // calls below, which use the fields it assigns.
        initView();

        mEditTextJudulFoto.setText(title);
        mEditTextKeteranganFoto.setText(desc);
        mTextViewKabKota.setText(kabKota);
        mTextViewRuasJalan.setText(ruas_jalan);
        // AddImageActivity opens this form without a "foto" bundle: no stored photo to show.
        if (foto == null) {
            return;
        }
        // "1" shows as start, "2" as end, anything else as middle.
        if (marker_position.equals("1"))
            mTextViewMarkerPosition.setText("Awal");
        else if (marker_position.equals("2"))
            mTextViewMarkerPosition.setText("Akhir");
        else
            mTextViewMarkerPosition.setText("Tengah");

        // Loads the stored URL as a bitmap, caching the fitted result on disk as WEBP at quality
        // 75. Until onResourceReady runs, bitmap stays unset and the image area keeps its earlier
        // visibility.
        glide.asBitmap()
                .load(imageUrl)
                .optionalFitCenter()
                .encodeFormat(Bitmap.CompressFormat.WEBP)
                .encodeQuality(75)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(getResources(), resource);
                        mRelImage.setVisibility(View.VISIBLE);
                        mImageView.setImageDrawable(drawable);
                        // Keeping the loaded bitmap lets an unchanged photo be sent again on
                        // submit.
                        bitmap = resource;


                    }


                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure nothing is shown or set, so submit stays blocked until the
                        // user picks or captures an image.
                        super.onLoadFailed(errorDrawable);
                    }
                });

        // Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
        callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                finish();
            }
        };

        // PENTING! Daftarkan callback ke dispatcher
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Shows the stored file name taken from the photo URL.
        Toast.makeText(this, imageName, Toast.LENGTH_LONG).show();

    }

    private void initView() {

        // The title must be set before init(1) runs.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Foto");
        init(1);

        mRelImage = findViewById(R.id.relImage);
        mImageView = findViewById(R.id.imageView);
        mCamera = findViewById(R.id.camera);
        // The camera button opens the source chooser, or a permission request first.
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialog();
            }
        });

        mEditTextJudulFoto = findViewById(R.id.editTextJudulFoto);
        mEditTextKeteranganFoto = findViewById(R.id.editTextKeteranganFoto);
        mTextViewKabKota = findViewById(R.id.textViewKabKota);
        mTextViewRuasJalan = findViewById(R.id.textViewRuasJalan);
        mTextViewMarkerPosition = findViewById(R.id.textViewMarkerPosition);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: title, then description, then image present. The first
                // failure calls getar and stops, so only one message appears per tap.
                if (!Validate.checkEmptyEditText(mEditTextJudulFoto, "Judul Foto Tidak boleh Kosong")) {
                    getar();
                    return;
                }
                if (!Validate.checkEmptyEditText(mEditTextKeteranganFoto, "Keterangan Foto Tidak boleh Kosong")) {
                    getar();
                    return;
                }
                if (!(mRelImage.getVisibility() == View.VISIBLE)) {
                    getar();
                    new_popup_alert(EditImageActivity.this, "Info", "Anda harus mengupload gambar", false);
                    return;
                }

                editImage();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up also falls through to the superclass handler after finish.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only CAMERA is checked, but if it is missing the whole group is requested and no dialog
     * opens. The user has to tap again after granting, since the permission callback does not
     * reopen it.
     */
    private void startDialog() {

        String[] permision = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int permissionCHeckCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCHeckCamera != PackageManager.PERMISSION_GRANTED) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_CAMERA, permision);
        } else {
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
            myAlertDialog.setTitle("Pilihan Unggah Gambar");
            myAlertDialog.setMessage("pilih gambar dari galeri atau kamera?");

            myAlertDialog.setPositiveButton("Galeri",
                    (dialog, which) -> {
                        // Gallery route: pick from the shared image store, copy the pick to a
                        // file, compress it, then decode it into the preview.
                        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activityLauncher.launch(pictureActionIntent, result -> {

                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null) {
                                    Uri selectedImage = result.getData().getData();
                                    // The picked image is copied into a file, as compressImage works on a
                                    // path.
                                    selectedImagePath = copyPickedImage(selectedImage);
                                    // A copy that yields no path ends the handler with a toast,
                                    // and the previous image stays.
                                    if (selectedImagePath == null) {
                                        Toast.makeText(this, "Gambar tidak dapat dibuka", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String compstringbitmap = compressImage(selectedImagePath);
                                    bitmapx = BitmapFactory.decodeFile(compstringbitmap);
                                    // bitmap, not bitmapx, is what editImage encodes.
                                    bitmap = Bitmap.createBitmap(bitmapx);
                                    mImageView.setImageBitmap(bitmap);
                                    mRelImage.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(this, "Dibatalkan", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.cancel();
                    });

            myAlertDialog.setNegativeButton("Kamera",
                    (dialog, which) -> {
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(f));

                        StrictMode.VmPolicy.Builder builder = new
                                StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        activityLauncher.launch(intent, result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                File file = new File(Environment
                                        .getExternalStorageDirectory().toString());
                                // This scan has no effect on the outcome; the existence check
                                // below decides. files is null where the root may not be listed.
                                File[] files = file.listFiles();
                                for (File temp : files == null ? new File[0] : files) {
                                    if (temp.getName().equals("temp.jpg")) {
                                        break;
                                    }
                                }
                                // A RESULT_OK without the file on disk counts as a failed capture.
                                if (!f.exists()) {
                                    Toast.makeText(this,
                                                    "Error while capturing image", Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                                try {
                                    // Compressed first; geoTagPhoto then gets the compressed
                                    // file's path before it is decoded for display.
                                    String compstringbitmap = compressImage(f.getAbsolutePath());

                                    geoTagPhoto(compstringbitmap);

                                    bitmapx = BitmapFactory.decodeFile(compstringbitmap);
                                    bitmap = Bitmap.createBitmap(bitmapx);
                                    mImageView.setImageBitmap(bitmap);
                                    mRelImage.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(this, "Error while capturing image", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        dialog.cancel();
                    });
            myAlertDialog.show();
        }
    }

    /**
     * Opens a blocking progress dialog, then builds and sends the request. The dialog is closed
     * only by onSuccess or onFailure.
     */
    protected void editImage() {
        ViewGroup parent = findViewById(R.id.contentHost);
        // contentHost is an id that no view carries, so parent is null and inflate returns the
        // new, unattached loading layout.
        View view = View.inflate(this, R.layout.loading_bar_full_dialog, parent);
        TextView mTextContentProgreesBar = view.findViewById(R.id.textContentProgressBar);
        mTextContentProgreesBar.setText(R.string.progress_bar_wording);
        openProgressBarDialog(this, view);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 JPEG. Base64.DEFAULT inserts a line break every 76 output characters, so the
        // server must accept wrapped Base64.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        // A fresh millisecond count, e.g. "1234567890123", used as the new image name.
        String imgname = String.valueOf(Calendar.getInstance().getTimeInMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("image_id", id_foto);
            json.put("image_title", mEditTextJudulFoto.getText());
            json.put("image_desc", mEditTextKeteranganFoto.getText());

            // The image fields are added whenever the stored name differs from that fresh count.
            // For "photo.jpg" vs "1234567890123" they differ, so image_name_last, imgname and the
            // encoded image are all sent.
            if (!imageName.equals(imgname)) {
                json.put("image_name_last", imageName);
                json.put("imgname", imgname);
                json.put("image", encodedImage);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result comes back to this activity through onSuccess or onFailure, tagged with
        // ACTION_EDIT_IMAGE.
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestEditImage(json), ActionCode.ACTION_EDIT_IMAGE, this);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        closeProgressBarDialog();
        // The whole response is mapped onto BaseObject to read its code and description.
        BaseObject responseObject = gson.fromJson(response.toString(), BaseObject.class);
        // Only "00" counts as success; any other code keeps the form open for another try.
        if (responseObject.getResponse_code().equals("00")) {
            setResult(RESULT_OK);
            finish();
        }
        // The server's description is toasted in both outcomes.
        Toast.makeText(EditImageActivity.this, responseObject.getResponse_desc(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        closeProgressBarDialog();
        // Failure shows the transport's description and leaves the form and image unchanged.
        Toast.makeText(EditImageActivity.this, responseDescription, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult  --->: " + requestCode);
        // Both storage branches only log; no request code here triggers an upload, capture or
        // dialog.
        if (requestCode == RequestCode.REQUEST_CODE_WRITE_EXTENAL_STORAGE) {
            Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_WRITE_EXTENAL_STORAGE");

            if (grantResults.length > 0) {
                int writePermission = grantResults[0];
            }
        }
        if (requestCode == RequestCode.REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_READ_EXTERNAL_STORAGE");

            if (grantResults.length > 0) {
                int writePermission = grantResults[0];
            }

        }
    }
}
