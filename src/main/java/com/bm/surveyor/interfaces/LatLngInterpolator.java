package com.bm.surveyor.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * A point part way between two points; fraction 0 gives a, 1 gives b.
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Along the great circle through both points.
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // SphericalUtil takes the two points first and the fraction last, the reverse of this
            // interface's order.
            return SphericalUtil.interpolate(a, b, fraction);
        }
    }
}
