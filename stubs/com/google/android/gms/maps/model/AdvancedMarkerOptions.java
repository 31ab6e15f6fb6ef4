// Stand-in for the Google Maps SDK (no Google Play services here): options of an advanced marker (named by android-maps-utils).
package com.google.android.gms.maps.model;

public class AdvancedMarkerOptions extends MarkerOptions {
}
