// Stand-in for the Google Maps SDK (no Google Play services here): a polyline that GoogleMap keeps; it draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final String id;
    private final List<LatLng> points;
    private final boolean clickable;
    private int color;
    private float width;
    private int jointType;
    private Object tag;

    /** Made only by GoogleMap.addPolyline, which overrides onRemove. */
    protected Polyline(String id, PolylineOptions options) {
        // Geodesic and visible in the options are dropped here, while the Maps SDK keeps both on
        // the polyline.
        this.id = id;
        points = new ArrayList<>(options.points);
        clickable = options.clickable;
        color = options.color;
        width = options.width;
    }

    protected void onRemove() {
    }

    public void remove() {
        onRemove();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getJointType() {
        return jointType;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
