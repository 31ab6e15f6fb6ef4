// Stand-in for the Google Maps SDK (no Google Play services here): a polygon that GoogleMap keeps; it draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    private final List<LatLng> points;
    private final boolean clickable;
    private int strokeColor;
    private int fillColor;
    private float strokeWidth = 10;

    /** Made only by GoogleMap.addPolygon, which overrides onRemove. */
    protected Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        clickable = options.clickable;
        strokeColor = options.strokeColor;
    }

    protected void onRemove() {
    }

    public void remove() {
        onRemove();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
