// Stand-in for the Google Maps SDK (no Google Play services here): how polyline segments join.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;

    private JointType() {
    }
}
