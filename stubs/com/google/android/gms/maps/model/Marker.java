// Stand-in for the Google Maps SDK (no Google Play services here): a marker that GoogleMap keeps; it draws nothing.
package com.google.android.gms.maps.model;

public class Marker {
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private float zIndex;
    private boolean infoWindowShown;

    /** Made only by GoogleMap.addMarker, which overrides the hooks below. */
    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    protected void onRemove() {
    }

    protected void onShowInfoWindow() {
    }

    protected void onHideInfoWindow() {
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** Read-back for tests: the icon last given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Marks the window as shown even for a hidden marker, whose info window the Maps SDK does not
     * show.
     */
    public void showInfoWindow() {
        onShowInfoWindow();
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onHideInfoWindow();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        hideInfoWindow();
        onRemove();
    }
}
