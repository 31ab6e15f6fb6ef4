package com.bm.surveyor.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Looks the place name up with the Geocoder on a worker thread, then moves the camera to the
     * first result at the given zoom. With no result, or a failed lookup, the camera stays.
     */
    public static void getLoctionByName(final Activity activity, final GoogleMap googleMap, final String place, final float zoom) {
        // The Geocoder lookup blocks on I/O, so it must not run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    // At most one result is asked for, because only the first is used.
                    addresses = new Geocoder(activity).getFromLocationName(place, 1);
                } catch (IOException e) {
                    Log.e(TAG, "getLoctionByName: " + place, e);
                    return;
                }
                // Some platforms return null rather than an empty list, so both cases mean that
                // nothing was found.
                if (addresses == null || addresses.isEmpty()) return;
                // The point is built here, so the UI runnable only captures a final value.
                final LatLng latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                // The map may only be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
                    }
                });
            }
        }).start();
    }

    /**
     * A client whose connect, read and write timeouts are all the given number of seconds.
     */
    public static OkHttpClient getNewHttpClientInterCeptor(int timeout) {
        // OkHttp treats 0 as no timeout, and a negative value is rejected when the client is
        // built.
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
    }
}
