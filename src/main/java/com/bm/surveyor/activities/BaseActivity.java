package com.bm.surveyor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bm.surveyor.R;
import com.bm.surveyor.interfaces.RetrofitInterface;
import com.bm.surveyor.models.Download;
import com.bm.surveyor.utils.StringJson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Superclass of the app's screens (all but the splash and onboarding). It holds the shared request
 * builder and Gson, the toolbar set-up, the progress dialog, the popups, permissions, the KML
 * download, photo helpers and the device location. Fragments reach it through MainActivity, so
 * what they use is public.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Shared by every screen and built once, from the application context, so it keeps no activity
     * alive.
     */
    public static StringJson stringJson;
    public static Gson gson = new Gson();

    public Toolbar toolbar;
    public RequestManager glide;
    public Animation animShake;
    /**
     * Both hold the latest fix; null until the first one arrives.
     */
    public Location mylocation, mCurrentLocation;
    /**
     * Registered here, before the screen is started, as the result API requires.
     */
    public final ActivityLauncher activityLauncher = new ActivityLauncher(this);

    private Dialog progressDialog;
    private LocationManager locationManager;

    /**
     * Implemented by screens that follow the device location; called on each fix.
     */
    public interface OnChangeListen {
        void onChangeListen(Location location);
    }

    /**
     * Starts an activity and hands its result to the callback given with that launch.
     */
    public static class ActivityLauncher {
        private final ActivityResultLauncher<Intent> launcher;
        /**
         * Only one callback is held: a second launch before the first result arrives replaces it.
         */
        private ActivityResultCallback<ActivityResult> callback;

        ActivityLauncher(ComponentActivity activity) {
            // Registration must come before the activity starts, which is why this runs from a
            // field initializer.
            launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (callback != null) {
                    callback.onActivityResult(result);
                }
            });
        }

        public void launch(Intent intent, ActivityResultCallback<ActivityResult> callback) {
            this.callback = callback;
            launcher.launch(intent);
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            mylocation = location;
            mCurrentLocation = location;
            // The fields are updated on every screen; only screens implementing OnChangeListen are
            // also told.
            if (BaseActivity.this instanceof OnChangeListen) {
                ((OnChangeListen) BaseActivity.this).onChangeListen(location);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built by the first screen that is created and kept for the rest of the process.
        if (stringJson == null) {
            stringJson = new StringJson(getApplicationContext());
        }
        glide = Glide.with(this);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Location updates run while the screen is in front and the permission is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only enabled providers are used. The first one with a cached fix seeds the location
            // when none is held yet.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && mCurrentLocation == null) {
                    mylocation = last;
                    mCurrentLocation = last;
                }
                // Updates at most every 1000 ms, with no minimum distance (0 m).
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
            }
        }
    }

    @Override
    protected void onPause() {
        // Updates stop while the screen is away; onResume registers them again.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    /**
     * Sets the toolbar as the action bar. Mode 1 shows the Up arrow, which closes the screen.
     */
    public void init(int mode) {
        setSupportActionBar(toolbar);
        // Any mode other than 1 leaves the Up arrow off.
        if (mode == 1 && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the view in a modal dialog, replacing one already open.
     */
    public void openProgressBarDialog(Context context, View view) {
        // Only one dialog is held; without this the field would drop an open dialog and nothing
        // could dismiss it.
        closeProgressBarDialog();
        // A view can have only one parent, so a view inflated into a layout has to be detached
        // first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(view);
        // Not cancellable: only closeProgressBarDialog removes it, so every reply path has to call
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void closeProgressBarDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so a second call does nothing.
        progressDialog = null;
    }

    /**
     * Asks for those of the permissions not granted yet; the answer comes to
     * onRequestPermissionsResult with the code.
     */
    public void grantPermissionsGroup(Activity activity, int code, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        // When all are granted nothing is asked and onRequestPermissionsResult isn't called.
        if (!notGranted.isEmpty()) {
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), code);
        }
    }

    /**
     * A refused permission: "Pengaturan" opens the app's settings page, "Batal" closes.
     */
    public void new_popup_alert_two_buttonPermision(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Pengaturan", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("Batal", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * An OK popup; with finish set, OK also closes the screen.
     */
    public void new_popup_alert(Activity activity, String title, String message, boolean finish) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (finish) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Tells where a downloaded file was saved: the message names the folder, then the file.
     */
    public void new_popup_complete_dowload(Context context, String title, String message, String fileName) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message + "\n" + fileName)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Downloads urlPath + urlFile on a worker thread to Downloads/SPSD_JATIM/fileName and
     * broadcasts its progress locally with the given action and a "download" extra, the last one
     * at 100. A failed download closes the progress dialog and says so.
     */
    public void startImageDownload(String urlPath, String urlFile, String fileName, String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Retrofit requires the base URL to end with "/"; otherwise it throws, and the
                    // RuntimeException branch reports a failed download.
                    RetrofitInterface retrofitInterface = new Retrofit.Builder().baseUrl(urlPath).build().create(RetrofitInterface.class);
                    Response<ResponseBody> response = retrofitInterface.downloadImage(urlFile).execute();
                    // A non-2xx reply or a missing body becomes an IOException, so it ends in the
                    // same failure toast.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SPSD_JATIM");
                    // The result of mkdirs isn't checked: an existing folder is fine, and a folder
                    // that can't be made makes FileOutputStream throw.
                    folder.mkdirs();
                    ResponseBody body = response.body();
                    // -1 when the server sends no length; progress then stays 0 until the final
                    // 100.
                    long total = body.contentLength();
                    Download download = new Download();
                    try (InputStream input = body.byteStream(); OutputStream output = new FileOutputStream(new File(folder, fileName))) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                            done += count;
                            // For example, 3 MB of 12 MB done gives 25. The product is a long, so
                            // large files don't overflow.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Only changes below 100 are sent, so receivers get 100 once, after
                            // the file is closed.
                            if (progress < 100 && progress != download.getProgress()) {
                                download.setProgress(progress);
                                // Kilobytes, rounded down by integer division.
                                download.setCurrentFileSize((int) (done / 1024));
                                sendDownload(action, download);
                            }
                        }
                        // Covers the last chunk when its progress step wasn't broadcast.
                        download.setCurrentFileSize((int) (done / 1024));
                    }
                    // Reached only after try-with-resources has closed the file, so 100 means the
                    // file is complete.
                    download.setProgress(100);
                    sendDownload(action, download);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "startImageDownload: ", e);
                    // The dialog and the toast need the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressBarDialog();
                            Toast.makeText(BaseActivity.this, "Download gagal", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void sendDownload(String action, Download download) {
        Intent intent = new Intent(action);
        intent.putExtra("download", download);
        // A local broadcast only reaches receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void getar() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 300 ms.
        vibrator.vibrate(300);
    }

    /**
     * Copies a picked image through the content resolver into a file and returns its path, as
     * compressImage works on a path and the DATA column is null or unreadable on recent Android
     * and for cloud providers; null if the image can't be read.
     */
    public String copyPickedImage(Uri uri) {
        // Always the same cache file, so each pick overwrites the previous one, and its path has
        // to be used before the next pick.
        File picked = new File(getCacheDir(), "picked.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(picked)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return picked.getAbsolutePath();
    }

    /**
     * Writes a copy of the photo scaled to at most about 1280 px a side as a JPEG and returns its
     * path; the original path if the photo can't be read.
     */
    public String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Integer division. A 2560×1920 photo gives 2560 / 1280 = 2 and decodes at 1280×960.
        // Anything under 2560 px a side gives 1, full size. An unreadable file gives 1 too.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1280);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null bitmap means the file couldn't be decoded, so the caller keeps the original.
        if (bitmap == null) {
            return path;
        }
        // A timestamped name, so earlier compressed copies aren't overwritten.
        File file = new File(getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream output = new FileOutputStream(file)) {
            // Quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        } catch (IOException e) {
            Log.e(TAG, "compressImage: ", e);
            return path;
        }
        return file.getAbsolutePath();
    }

    /**
     * Stores the current location in the photo's EXIF GPS tags; nothing without a fix.
     */
    public void geoTagPhoto(String path) {
        // Without a fix the photo is left as it is.
        if (mCurrentLocation == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setGpsInfo(mCurrentLocation);
            // Writes the tags back into the same file.
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e(TAG, "geoTagPhoto: ", e);
        }
    }
}
