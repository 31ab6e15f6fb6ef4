// Stand-in for the Google Maps SDK (no Google Play services here): a circle that GoogleMap keeps; it draws nothing.
package com.google.android.gms.maps.model;

public class Circle {
    /** Made only by GoogleMap.addCircle, which overrides onRemove. */
    protected Circle(CircleOptions options) {
    }

    protected void onRemove() {
    }

    public void remove() {
        onRemove();
    }
}
