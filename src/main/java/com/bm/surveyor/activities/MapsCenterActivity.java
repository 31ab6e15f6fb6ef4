/*
 * Lets the user pick a point on a Google map and returns it to the calling activity. Once the map
 * is ready and a location permission is held, a single marker is placed at a default point, and
 * each tap on the map moves that marker. getLokasi reverse-geocodes the marker and stores its
 * coordinates and street name in fields. The save button copies those fields into the result
 * intent with RESULT_OK and finishes. If the permission is missing, it is requested, and a grant
 * runs onMapReady again.
 */
package com.bm.surveyor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.bm.surveyor.BMSAplication;
import com.bm.surveyor.R;
import com.bm.surveyor.constants.RequestCode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class MapsCenterActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = MapsCenterActivity.class.getSimpleName();
    GoogleMap googleMap;
    AppCompatButton appCompatButtonSimpan;
    private Marker marker;

    /**
     * Default marker position, near Surabaya. The camera opens on it at zoom level 10.
     */
    private final LatLng surabayaLatLng = new LatLng(-7.270000, 112.715000);
    private String city;
    private String streetName;
    private double lat;
    private double lng;
    private String descriptionPlace;
    /**
     * Latitude and longitude joined by a comma, for example "-7.27,112.715" for the default point.
     */
    private String lngCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_center);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMapCenter);
        mapFragment.getMapAsync(this);

        appCompatButtonSimpan = findViewById(R.id.appCompatButtonSimpan);

        // Returns whatever the last getLokasi call stored. If the map was never set up, the
        // strings are null and lat and lng are 0.0.
        appCompatButtonSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("nama_jalan", streetName);
                bundle.putString("lngCenter", lngCenter);
                bundle.putDouble("lat", lat);
                bundle.putDouble("lng", lng);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        String[] permision = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        // The map layers are set up only if at least one location permission is held. Otherwise
        // only fine location is requested, and its grant sets the map up through this method.
        if ((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            grantPermissionsGroup(this, RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION, permision);
        } else {
            googleMap.setMyLocationEnabled(true);
            // The old marker is removed first, so only one marker remains even when onMapReady
            // runs again after a permission grant.
            if (marker != null) marker.remove();
            marker = googleMap.addMarker(new MarkerOptions().position(surabayaLatLng));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(surabayaLatLng, 10));
            getLokasi(marker);
            setGoogleMapClickListener();
        }
    }

    /**
     * A location grant asked for by onMapReady sets the map up as onMapReady does when it is held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.REQUEST_CODE_ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(googleMap);
        }
    }

    private void setGoogleMapClickListener() {
        // Each tap replaces the marker and geocodes the new point, so the result always reflects
        // the latest tap.
        googleMap.setOnMapClickListener(latLng -> {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);

            if (marker != null) marker.remove();
            marker = googleMap.addMarker(markerOptions);
            getLokasi(marker);
        });
    }

    /**
     * Asks the Geocoder for at most one address at the marker's position. This call blocks on the
     * calling thread. If no address is found, or an IOException occurs, the text parts stay empty
     * and the coordinates are still stored. Address fields that are missing can come back as null
     * and appear as "null" in the toast.
     */
    private void getLokasi(Marker marker) {
        String add = "";
        String adminArea = "";
        String subAdminArea = "";
        String thoroughfare = "";

        Geocoder gcd = new Geocoder(getBaseContext(), BMSAplication.config.locale);
        try {
            List<Address> addresses = gcd.getFromLocation(marker.getPosition().latitude, marker.getPosition().longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                add = addresses.get(0).getAddressLine(0);
                adminArea = addresses.get(0).getAdminArea();
                subAdminArea = addresses.get(0).getSubAdminArea();
                thoroughfare = addresses.get(0).getThoroughfare();
                Log.d(TAG, "getLokasi: " + addresses.get(0).toString());
            }

        } catch (IOException e) {
        }

        // For example, the default point gives "-7.27", then "112.715" on the next line, then the
        // location text, all shown in a long toast.
        String info = marker.getPosition().latitude + "\n" + marker.getPosition().longitude + "\n\nLokasi: " + add + " " + adminArea + " " + thoroughfare;
        lngCenter = marker.getPosition().latitude + "," + marker.getPosition().longitude;
        lat = marker.getPosition().latitude;
        lng = marker.getPosition().longitude;
        // Commas are turned into hyphens, so "Jl. A, Surabaya" becomes "Jl. A- Surabaya".
        descriptionPlace = add == null ? "" : add.replaceAll(",", "-");
        // The thoroughfare can be null when the geocoder has no street, and then a null nama_jalan
        // is returned.
        streetName = thoroughfare;
        city = subAdminArea;

        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }
}
