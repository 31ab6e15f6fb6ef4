// Stand-in for the Google Maps SDK (no Google Play services here): a circle that GoogleMap keeps; it draws nothing.
package com.google.android.gms.maps.model;

public class Circle {
    private final LatLng center;
    private final double radius;

    /** Made only by GoogleMap.addCircle, which overrides onRemove. */
    protected Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    protected void onRemove() {
    }

    public void remove() {
        onRemove();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
