/*
 * Lets the user change an existing survey photo's title, description and image, then sends the
 * edit to the server. onCreate reads the photo record and road context from the intent, fills the
 * form and loads the current image with Glide into the shared bitmap field. The camera button
 * offers a gallery or camera source; both paths compress the chosen image, decode it and replace
 * bitmap. Submitting checks both text fields and that the image container is visible, then
 * editImage encodes bitmap as a Base64 JPEG into a JSON request whose outcome arrives through
 * onSuccess or onFailure.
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
import androidx.annotation.NonNull;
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

public class EditImageAsetActivity extends BaseActivity implements JsonObjectResponseCallback {

    private static final String TAG = EditImageAsetActivity.class.getName();
    private OnBackPressedCallback callback;
    /**
     * Its visibility is the form's "image present" flag: it is made visible only together with
     * assigning bitmap, and the submit handler refuses to send while it is hidden.
     */
    private RoundedView mRelImage;
    private ImageView mImageView;
    private ImageButton mCamera;
    private MaterialEditText mEditTextJudulFoto;
    private MaterialEditText mEditTextKeteranganFoto;
    private TextView mTextViewKabKota;
    private TextView mTextViewRuasJalan;
    private TextView mTextViewMarkerPosition;
    private Toolbar mToolbar;
    private AppCompatButton mSubmit;
    /**
     * bitmap is what editImage encodes and sends, whether it came from Glide, the gallery or the
     * camera; decodedBitmap holds the decoded compressed file it is built from.
     */
    private Bitmap bitmap, decodedBitmap;
    private String id_foto, marker_position, title, desc, imageUrl, imageName;
    private String id_ruas_jalan, kabKota, ruas_jalan;
    private ImagesItem foto;
    private String selectedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_image_aset);


        // The photo record arrives as a Serializable inside a nested bundle, while the road
        // context comes as plain string extras.
        Bundle bundle = getIntent().getBundleExtra("foto");
        id_ruas_jalan = getIntent().getStringExtra("id_ruas_jalan");
        kabKota = getIntent().getStringExtra("kab_kota");
        ruas_jalan = getIntent().getStringExtra("ruas_jalan");



        if (bundle != null) {
            foto = (ImagesItem) bundle.getSerializable("dataFoto");

            id_foto = foto.getId();
            marker_position = foto.getMarker_position();
            title = foto.getTitle();
            desc = foto.getDesc();
            // Keeps only the part after the last slash, so "dir/pic.jpg" gives "pic.jpg"; with no
            // slash lastIndexOf returns -1, the start becomes 0 and the whole string is kept.
            imageName = foto.getFoto().substring(foto.getFoto().lastIndexOf('/') + 1);
            imageUrl = foto.getFoto();
        }



        // initView must run first, because the fields filled below are only assigned there.
        initView();
        mEditTextJudulFoto.setText(title);
        mEditTextKeteranganFoto.setText(desc);
        mTextViewKabKota.setText(kabKota);
        mTextViewRuasJalan.setText(ruas_jalan);

        // Maps the stored marker code to a label: "1" shows "Awal", "2" shows "Akhir", and any
        // other value, such as "3", shows "Tengah".
        if(marker_position.equals("1")) {
            mTextViewMarkerPosition.setText("Awal");
        } else if (marker_position.equals("2")) {
            mTextViewMarkerPosition.setText("Akhir");
        } else {
            mTextViewMarkerPosition.setText("Tengah");
        }

        // Glide decodes the current photo as a Bitmap and caches it on disk as WEBP at quality 75;
        // the target below receives it once ready.
        glide.asBitmap()
                .load(imageUrl)
                .optionalFitCenter()
                .encodeFormat(Bitmap.CompressFormat.WEBP)
                .encodeQuality(75)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                        Drawable dr;
                        dr = new BitmapDrawable(getResources(), resource);
                        mRelImage.setVisibility(View.VISIBLE);
                        mImageView.setImageDrawable(dr);
                        // Storing the loaded image lets an unchanged photo be re-sent on submit
                        // without picking a new one.
                        bitmap = resource;
                    }


                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                });

        // Back simply closes the screen without setting a result, so the caller sees no success.
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        // Shows the file name taken from the stored photo path.
        Toast.makeText(this, imageName, Toast.LENGTH_LONG).show();

    }

    private void initView() {

        toolbar = findViewById(R.id.toolbar);


        toolbar.setTitle("Edit Foto");

        // Called after the toolbar title is set; init is inherited and takes the toolbar prepared
        // above.
        init(1);

        mRelImage = findViewById(R.id.relImage);
        mImageView = findViewById(R.id.imageView);
        mCamera = findViewById(R.id.camera);
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Checks run in order (title, then description, then image) and stop at the first
                // failure, so only one message appears per tap.
                if (!Validate.checkEmptyEditText(mEditTextJudulFoto, "Judul Foto Tidak boleh Kosong")) {
                    getar();
                    return;
                }
                if (!Validate.checkEmptyEditText(mEditTextKeteranganFoto, "Keterangan Foto Tidak boleh Kosong")) {
                    getar();
                    return;
                }
                // A hidden container means no image was loaded or chosen, which would leave bitmap
                // unset for editImage.
                if (mRelImage.getVisibility() != View.VISIBLE) {
                    getar();
                    new_popup_alert(EditImageAsetActivity.this, "Info", "Anda harus mengupload gambar", false);
                    return;
                }

                editImage();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        // Home closes the screen, yet the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void startDialog() {
        // The whole group is requested, but only CAMERA is checked below.
        String[] permision = {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };

        // Without CAMERA the permission request is made and the method returns without showing the
        // source dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_CAMERA, permision);
            return;
        }

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(EditImageAsetActivity.this);
        myAlertDialog.setTitle("Pilihan Unggah Gambar");
        myAlertDialog.setMessage("pilih gambar dari galeri atau kamera?");

        myAlertDialog.setPositiveButton("Galeri",
                (dialog, which) -> {
                    Intent pictureActionIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The callback runs with the picker's result; results other than RESULT_OK are
                    // ignored with no message.
                    activityLauncher.launch(pictureActionIntent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (result.getData() != null) {
                                Uri selectedImage = result.getData().getData();
                                // The picked image is copied into a file, as compressImage works on a
                                // path.
                                selectedImagePath = copyPickedImage(selectedImage);
                                // A null path means the copy failed, so the current image stays in
                                // place.
                                if (selectedImagePath == null) {
                                    Toast.makeText(this, "Gambar tidak dapat dibuka", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // compressImage returns the path of the compressed file, which is
                                // then decoded into the bitmap shown and later uploaded.
                                String compstringbitmap = compressImage(selectedImagePath);
                                decodedBitmap = BitmapFactory.decodeFile(compstringbitmap);

                                bitmap = Bitmap.createBitmap(decodedBitmap);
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
                    // The capture writes to a fixed temp.jpg in the external storage root, so
                    // every capture reuses the same path.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

                    // Reset the VM policy so the file:// Uri can be handed to the camera app
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            File file = new File(Environment.getExternalStorageDirectory().toString());
                            // files is null where the storage root may not be listed.
                            File[] files = file.listFiles();
                            // The scan only breaks on temp.jpg; whether the photo exists is
                            // decided by the f.exists() check below.
                            for (File temp : files == null ? new File[0] : files) {
                                if (temp.getName().equals("temp.jpg")) {
                                    break;
                                }
                            }

                            try {
                                // A RESULT_OK with no file at the target path is reported as a
                                // capture error instead of decoding nothing.
                                if (!f.exists()) {
                                    Toast.makeText(this, "Error while capturing image", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                String compstringbitmap = compressImage(f.getAbsolutePath());
                                // Unlike the gallery path, the camera path runs geoTagPhoto on the
                                // compressed file before decoding it.
                                geoTagPhoto(compstringbitmap);
                                decodedBitmap = BitmapFactory.decodeFile(compstringbitmap);

                                bitmap = Bitmap.createBitmap(decodedBitmap);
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

    private void editImage(){
        ViewGroup viewGroup = findViewById(R.id.contentHost);
        // No view carries contentHost, so the loading layout is inflated unattached and then shown
        // through the base class progress dialog.
        View dialogView = View.inflate(this, R.layout.loading_bar_full_dialog, viewGroup);
        TextView text = dialogView.findViewById(R.id.textContentProgressBar);
        text.setText(R.string.progress_bar_wording);
        // The progress dialog stays open until onSuccess or onFailure closes it.
        openProgressBarDialog(EditImageAsetActivity.this, dialogView);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is always re-encoded as JPEG at quality 100 regardless of source, and
        // Base64.DEFAULT breaks the output into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        // The new name is the current time in milliseconds as a string, for example
        // "1700000000000".
        String imgname = String.valueOf(Calendar.getInstance().getTimeInMillis());

        JSONObject includes = new JSONObject();
        try {
            includes.put("image_id", id_foto);
            includes.put("image_title", mEditTextJudulFoto.getText());
            includes.put("image_desc", mEditTextKeteranganFoto.getText());

            // The image fields are sent only when the stored file name differs from the new
            // timestamp name; the id, title and description are always sent.
            if(!imageName.equals(imgname)) {
                includes.put("image_name_last", imageName);
                includes.put("imgname", imgname);
                includes.put("image", encodedImage);
            }

        } catch (JSONException e){
            e.printStackTrace();
        }

        // The response comes back to this activity through the callback interface, tagged with
        // ACTION_EDIT_IMAGE.
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestEditImage(includes), ActionCode.ACTION_EDIT_IMAGE, this);
    }


    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        closeProgressBarDialog();
        BaseObject baseObject = gson.fromJson(response.toString(), BaseObject.class);
        // Only response code "00" counts as success: it returns RESULT_OK to the caller and closes
        // the screen; any other code keeps the form open for another try.
        if (baseObject.getResponse_code().equals("00")) {
            setResult(Activity.RESULT_OK);
            finish();

        }
        // The server's description is shown in both cases, so a failure code still gives the user
        // its message.
        Toast.makeText(this, baseObject.getResponse_desc(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // Network or transport failures close the progress dialog and show the given description,
        // leaving the form as it was.
        closeProgressBarDialog();
        Toast.makeText(this, responseDescription, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult  --->: " + requestCode);

        // Only the two storage request codes get their own log line; other codes, such as the
        // camera request made in startDialog, reach only the general log line above.
        if (requestCode == RequestCode.REQUEST_CODE_WRITE_EXTENAL_STORAGE) {
            Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_WRITE_EXTENAL_STORAGE");
            // The length check guards against an empty result array before reading its first
            // entry.
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }

        if (requestCode == RequestCode.REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_READ_EXTERNAL_STORAGE");
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }
}
