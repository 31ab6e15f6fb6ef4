/*
 * Lets the user outline an area on a satellite Google Map centred on a position passed in through
 * the intent extras "lat" and "lng". Each map tap adds a marker, records the point in four
 * parallel lists, and redraws a single polygon through every point so far, recomputing its area in
 * square metres with SphericalUtil. Seek bars set the RGB outline colour and stroke width, and a
 * checkbox turns the fill on or off. The save button returns the point strings and the formatted
 * area as the activity result, while reset removes the overlays and empties every list. Calls that
 * touch googleMap depend on onMapReady, which is the only place it is assigned.
 */
package com.bm.surveyor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;

import com.bm.surveyor.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the seek-bar listener for the red, green and blue bars, so its own
 * onProgressChanged handles colour changes; the stroke-width bar gets a separate anonymous
 * listener.
 */
public class PetaAsetActivity extends BaseActivity implements OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {
    /* ---------------------------------------------------- */    // Constants
    private static final String TAG = PetaAsetActivity.class.getSimpleName();
    // Circle properties
    private final int transparentBlue = 0x300000FF;
    /**
     * The area of the drawn polygon; 0 on a new screen and after resetMap.
     */
    double luar_area = 0;
    static final double EARTH_RADIUS = 6371009;

    /* ---------------------------------------------------- */
    // Attributes
    private LinearLayout mLinControlMap;
    Marker mCurrLocationMarker;
    /* ---------------------------------------------------- */
    // Members
    private Polyline polyline = null;
    private Polygon polygon = null;
    /**
     * Default centre, replaced in onCreate whenever getIntent returns non-null.
     */
    private LatLng samarindaLatLng = new LatLng(-0.496832, 117.1417613);
    private AppCompatButton buttonPolygon, buttonClear, buttonSimpan;
    private Button buttonPolyline;
    private GoogleMap googleMap;
    private FrameLayout frameLayout;
    private SeekBar seekBarRed, seekBarGreen, seekBarBlue, seekBarStrokeWidth;
    private CheckBox checkBoxPolygonFill;
    private MarkerOptions samarindaMarker;
    /**
     * The four lists below grow together by one entry per map tap, so index i in each refers to
     * the same point, and resetMap clears all four together.
     */
    private List<LatLng> listLatLngs = new ArrayList<>();
    private List<Marker> listMarkers = new ArrayList<>();
    /**
     * Holds "lat,lng" strings; arrListMultiPolygon holds the same point as "lng,lat", so a tap at
     * (-0.5, 117.1) adds "-0.5,117.1" here and "117.1,-0.5" there.
     */
    ArrayList<String> arrListMarker=new ArrayList<>();
    ArrayList<String> arrListMultiPolygon=new ArrayList<>();
    private static DecimalFormat df = new DecimalFormat("0.00");


    /* ---------------------------------------------------- */
    // Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peta_aset);

        if (getIntent() != null) {
            // A missing extra falls back to 0, so an intent without "lat" and "lng" centres the
            // map and the start marker at (0, 0).
            samarindaLatLng = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        }

        samarindaMarker = new MarkerOptions()
                .position(samarindaLatLng);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.googleMap);
        // The map arrives asynchronously; the map listeners and the start marker are attached only
        // in onMapReady.
        supportMapFragment.getMapAsync(this);
        setupUI();
        setButtonPolygonListener();
        setButtonClearListener();
        setupSeekBars();
        setupCheckBox();
    }

    private void setupUI() {
        mLinControlMap = findViewById(R.id.linControlMap);
        frameLayout = findViewById(R.id.frameLayout);
        buttonPolyline = findViewById(R.id.buttonPolyline);
        buttonPolygon = findViewById(R.id.buttonPolygon);
        buttonClear = findViewById(R.id.buttonReset);
        buttonSimpan = findViewById(R.id.appCompatButtonSimpan);
        buttonSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMap();
            }
        });

        seekBarRed = findViewById(R.id.seekBarRed);
        seekBarGreen = findViewById(R.id.seekBarGreen);
        seekBarBlue = findViewById(R.id.seekBarBlue);
        seekBarStrokeWidth = findViewById(R.id.seekBarStrokeWidth);
        checkBoxPolygonFill = findViewById(R.id.checkBoxPolygonFill);
    }

    private void saveMap() {
        // The log line formats in the default locale, but the result below uses the Indonesian
        // locale, whose decimal separator is a comma, so an area of 1234.5 is returned as
        // "1234,50".
        Log.d(TAG, "saveMap: "+String.format("%.2f",luar_area));
        Bundle bundle=new Bundle();
        Intent intent=new Intent();
        bundle.putStringArrayList("polygon",arrListMarker);
        bundle.putStringArrayList("multi_polygon",arrListMultiPolygon);
        bundle.putString("luas_area",String.format(new Locale("ID"),"%.2f",luar_area));
        intent.putExtras(bundle);
        // The result is set before finish so the calling activity receives the extras in its
        // onActivityResult.
        setResult(RESULT_OK,intent);
        finish();
    }

    private void setButtonPolygonListener() {
        buttonPolygon.setOnClickListener(view -> {
            connectPolygon();
        });
    }

    private void setButtonClearListener() {
        buttonClear.setOnClickListener(view -> {
            resetMap();
        });
    }

    // Seek Bars
    private void setupSeekBars() {
        seekBarRed.setOnSeekBarChangeListener(this);
        seekBarGreen.setOnSeekBarChangeListener(this);
        seekBarBlue.setOnSeekBarChangeListener(this);
        setupSeekBarStroke();
    }

    private void setupSeekBarStroke() {
        // The initial width of 5 is set before the listener is attached, so this does not call
        // setStrokeWidth; the value is applied when the first polygon is drawn.
        seekBarStrokeWidth.setProgress(5);
        seekBarStrokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setStrokeWidth();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // Checkbox
    private void setupCheckBox() {
        checkBoxPolygonFill.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                fillPolygon();
            } else {
                unFillPolygon();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        googleMap.addMarker(samarindaMarker);
        // Zoom level 10 on the start position, animated rather than jumped to.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(samarindaLatLng, 10));
        setGoogleMapClickListener();
        setCircleClickListener();
        setPolygonClickListener();
    }

    // Add a circle to the GoogleMap
    private void addCircle() {
        CircleOptions circle = new CircleOptions()
                .center(samarindaLatLng)
                .radius(50)
                .strokeColor(Color.RED)
                .fillColor(transparentBlue)
                .clickable(true);

        googleMap.addCircle(circle);
    }

    /* ------------------------------------------------- */
    // Attach Listener to the GoogleMap
    private void setGoogleMapClickListener() {
        googleMap.setOnMapClickListener(latLng -> {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng);
            // The marker is added first because its reported position is what goes into the two
            // string lists.
            Marker m = googleMap.addMarker(markerOptions);
            listMarkers.add(m);
            listLatLngs.add(latLng);
            arrListMarker.add(m.getPosition().latitude+","+m.getPosition().longitude);
            arrListMultiPolygon.add(m.getPosition().longitude+","+m.getPosition().latitude);

            Log.i(TAG, "setGoogleMapClickListener: "+latLng.latitude+" "+latLng.longitude + "  " + m.getId()+"  "+m.getPosition());
            // The polygon is rebuilt after every tap; with fewer than three points computeArea
            // yields 0, so luar_area stays 0 until a real triangle exists.
            connectPolygon();
        });
    }

    private void setCircleClickListener() {
        googleMap.setOnCircleClickListener(circle -> {
            Snackbar.make(frameLayout, "Circle clicked!", Snackbar.LENGTH_SHORT).show();
        });
    }

    private void setPolygonClickListener() {
        googleMap.setOnPolygonClickListener(polygon -> {
            // The area comes from listLatLngs, not from the clicked polygon, and is rounded
            // half-up to two decimals, e.g. 1234.5678 becomes 1234.57; the list is unchanged since
            // connectPolygon, so this matches the stored value.
            BigDecimal bd = new BigDecimal(SphericalUtil.computeArea(listLatLngs)).setScale(2, RoundingMode.HALF_UP);
            luar_area = bd.doubleValue();
            Snackbar.make(frameLayout,"Luas Area " + luar_area + " M2", Snackbar.LENGTH_SHORT).show();
        });
    }

    /* ----------------------------------------------------------- */
    // Connect the points from the list using Polygon and set the properties
    private void connectPolygon() {
        // Only one polygon overlay exists at a time; the old one is removed and a new one is built
        // from the whole point list.
        if (polygon != null) {
            polygon.remove();
        }
        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(listLatLngs)
                .clickable(true);
        polygon = googleMap.addPolygon(polygonOptions);
        // The new polygon starts with default styling, so the current seek-bar colour and width
        // are reapplied to it here.
        setColor();
        setStrokeWidth();
        // Keeps luar_area current after every tap, so saving works without first tapping the
        // polygon.
        BigDecimal bd = new BigDecimal(SphericalUtil.computeArea(listLatLngs)).setScale(2, RoundingMode.HALF_UP);
        luar_area = bd.doubleValue();
    }

    /* ------------------------------------------------------------ */
    // Reset the whole map
    @SuppressWarnings("all")
    private void resetMap() {
        // Removes every overlay and marker from the map, then empties all four point lists.
        if (polyline != null) {
            polyline.remove();
        }
        if (polygon != null) {
            polygon.remove();
        }
        for (Marker marker : listMarkers) {
            marker.remove();

        }
        listMarkers.clear();
        listLatLngs.clear();
        arrListMarker.clear();
        arrListMultiPolygon.clear();
        // Saving right after a reset therefore returns empty point lists and an area of "0,00".
        luar_area = 0;
    }


    /* ----------------------------------------------------------- */
    // Get RGB Color from the Seek Bar values
    private int getColor() {
        // Each bar's progress becomes one channel of an opaque colour, e.g. progress 255, 0, 0
        // gives opaque red.
        int r = seekBarRed.getProgress();
        int g = seekBarGreen.getProgress();
        int b = seekBarBlue.getProgress();
        return Color.rgb(r, g, b);
    }

    /* ---------------------------------------------------- */
    // Set the stroke color of the polyline or polygon
    private void setColor() {
        int color = getColor();
        if (polyline != null) {
            polyline.setColor(color);
        }

        if (polygon != null) {
            polygon.setStrokeColor(color);
            // The fill follows the outline colour only while the checkbox is checked; otherwise
            // the fill is left unchanged.
            if (checkBoxPolygonFill.isChecked()) {
                polygon.setFillColor(color);
            }
        }
    }

    private void setStrokeWidth() {
        // The same progress value is used as the stroke width in screen pixels for both overlay
        // types.
        int value = seekBarStrokeWidth.getProgress();
        if (polyline != null) {
            polyline.setWidth(value);
        }

        if (polygon != null) {
            polygon.setStrokeWidth(value);
        }
    }

    private void fillPolygon() {
        // Does nothing before the first tap, since no polygon exists yet; the checkbox state is
        // still honoured later through setColor.
        if (polygon == null) {
            return;
        }
        int color = getColor();
        polygon.setFillColor(color);
    }

    private void unFillPolygon() {
        if (polygon == null) {
            return;
        }
        // Alpha 0 makes the fill fully transparent while the outline remains.
        polygon.setFillColor(Color.parseColor("#00000000"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // A change on any of the three colour bars restyles the current polygon at once, including
        // its fill when the checkbox is checked.
        setColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
