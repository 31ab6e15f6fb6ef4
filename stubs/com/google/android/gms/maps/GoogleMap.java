// Stand-in for the Google Maps SDK (no Google Play services here): a map that keeps what the app adds and sets, and draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int nextId;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private Marker infoWindowMarker;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    /**
     * Of the listeners, only the map click, polygon click and camera change ones are ever called
     * here. The polyline, circle, marker, info window and drag listeners are only stored, while
     * the real map calls them when the user taps or drags.
     */
    private OnPolylineClickListener polylineClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCircleClickListener circleClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnMarkerDragListener markerDragListener;

    /** Made by SupportMapFragment for its view, whose size the projection uses. */
    GoogleMap(View view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here: no permission is checked and no location layer appears, while the real
        // map throws a SecurityException when location permission is missing.
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The box that a Web Mercator map of the view's size shows around the camera. */
    public Projection getProjection() {
        // The real projection comes from the rendered map and follows tilt and bearing. Here a
        // flat box is worked out from the target, zoom and view size alone, so a view not yet laid
        // out, of size 0, gives bounds shrunk to the target itself.
        double worldPx = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double halfW = view.getWidth() / 2.0 / worldPx;
        double halfH = view.getHeight() / 2.0 / worldPx;
        double x = (camera.target.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        double west = halfW >= 0.5 ? -180 : (x - halfW) * 360 - 180;
        double east = halfW >= 0.5 ? 180 : (x + halfW) * 360 - 180;
        LatLngBounds bounds = new LatLngBounds(new LatLng(latitudeAt(y + halfH), west), new LatLng(latitudeAt(y - halfH), east));
        return new Projection(new VisibleRegion(bounds));
    }

    private static double latitudeAt(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options) {
            @Override
            protected void onRemove() {
                markers.remove(this);
            }

            @Override
            protected void onShowInfoWindow() {
                renderInfoWindow(this);
            }

            @Override
            protected void onHideInfoWindow() {
                if (infoWindowMarker == this) {
                    infoWindowMarker = null;
                }
            }
        };
        markers.add(marker);
        return marker;
    }

    /** One info window at a time; its view comes from the app's adapter as the real map asks for it. */
    private void renderInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
        infoWindowMarker = marker;
        // Both adapter views are requested and then dropped, so nothing is shown, unlike the real
        // map, which draws the window it gets.
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) infoWindowAdapter.getInfoContents(marker);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options) {
            @Override
            protected void onRemove() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options) {
            @Override
            protected void onRemove() {
                polygons.remove(this);
            }
        };
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options) {
            @Override
            protected void onRemove() {
                circles.remove(this);
            }
        };
        circles.add(circle);
        return circle;
    }

    public void clear() {
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The map counts as loaded once it is ready, so the callback comes (posted) at once. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // Read-back and taps for tests.

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** A tap on the map away from any shape: closes the info window, then tells the map click listener. */
    public void performMapClick(LatLng point) {
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on a polygon; only clickable ones report it. */
    public void performPolygonClick(Polygon polygon) {
        if (polygons.contains(polygon) && polygon.isClickable() && polygonClickListener != null) {
            polygonClickListener.onPolygonClick(polygon);
        }
    }
}
