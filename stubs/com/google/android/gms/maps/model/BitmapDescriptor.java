// Stand-in for the Google Maps SDK (no Google Play services here): a marker icon, kept as the value it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** The drawable resource id, or 0. */
    public final int resourceId;
    /** The default marker's hue, or NaN. */
    public final float hue;
    /** The bitmap, or null. */
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, float hue, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.hue = hue;
        this.bitmap = bitmap;
    }
}
