package com.bm.surveyor.templates;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.bm.surveyor.interfaces.LatLngInterpolator;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;

/**
 * Moves a marker smoothly to a new position.
 */
public class MarkerAnimation {

    /**
     * Slides the marker from where it is to finalPosition over 2 seconds, easing in and out, one
     * step about every 16 ms on the main thread.
     */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        // Captured once, so every step starts from the position the marker had at the call.
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        // uptimeMillis is the Handler's own clock and does not jump when the wall clock changes.
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 2000;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clamped so the last step lands exactly on finalPosition. For example, 1000 ms in
                // gives t 0.5, and the easing also maps 0.5 to 0.5.
                float t = Math.min((SystemClock.uptimeMillis() - start) / durationInMs, 1f);
                marker.setPosition(latLngInterpolator.interpolate(interpolator.getInterpolation(t), startPosition, finalPosition));
                if (t < 1f) {
                    // Stops once t reaches 1; 16 ms is about one frame at 60 fps. A second call on
                    // the same marker runs alongside this one.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
