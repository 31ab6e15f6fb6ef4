/*
 * Builds a grid of numbered cells, lets each tapped cell take the device's current location, and
 * returns the cells' texts and the area they enclose to the starting activity. onCreate seeds four
 * labelled cells, and a tap fills ITEM_LIST and latLngsByCell at the same index. The add button
 * appends a cell, the clear button empties both collections, and the save button computes the area
 * with SphericalUtil and ends through setResult and finish. ITEM_LIST backs the grid's adapter, so
 * each change to it is followed by notifyDataSetChanged.
 */
package com.bm.surveyor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatButton;

import com.bm.surveyor.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class AddPointActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatButton mButton1, mButtonClear, mSimpanButton;
    // Each filled cell's point, keyed by the cell's index, so in the order of the "polygon" labels.
    private  Map<Integer, LatLng> latLngsByCell = new TreeMap<>();
    private GridView mGridView1;
    /**
     * Starting labels, so a new screen shows four empty cells.
     */
    String[] item = new String[]{"Titik 1", "Titik 2", "Titik 3", "Titik 4"};
    String GetItem;
    ArrayList<String> ITEM_LIST;
    ArrayAdapter<String> arrayadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);
        initView();
        ITEM_LIST = new ArrayList<>(Arrays.asList(item));

        arrayadapter =
                new ArrayAdapter<String>(
                        AddPointActivity.this, android.R.layout.simple_list_item_1, ITEM_LIST
                );

        mGridView1.setAdapter(arrayadapter);
        mGridView1.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Replaces the tapped label and the cell's point with the current
                        // location; a tap before the first fix does nothing.
                        if (mylocation == null) return;
                        ITEM_LIST.set(i, mylocation.getLatitude() + "," + mylocation.getLongitude());
                        latLngsByCell.put(i, new LatLng(mylocation.getLatitude(), mylocation.getLongitude()));
                        arrayadapter.notifyDataSetChanged();
                    }
                });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Tambah Titik Lokasi");
        init(1);
        mButton1 = findViewById(R.id.button1);
        mButton1.setOnClickListener(this);
        mGridView1 = findViewById(R.id.gridView1);
        mButtonClear = findViewById(R.id.buttonClear);
        mButtonClear.setOnClickListener(this);
        mSimpanButton = findViewById(R.id.button_simpan);
        mSimpanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button1:
                // The new label's number is one past the current count: with four cells it is
                // "Titik 5", and after a clear it is "Titik 1".
                GetItem = String.valueOf(ITEM_LIST.size() + 1);
                // Inserting at index size appends, so existing cells keep their indices and their
                // entries in latLngsByCell.
                ITEM_LIST.add(ITEM_LIST.size(), "Titik " + GetItem);
                arrayadapter.notifyDataSetChanged();
                break;
            case R.id.buttonClear:
                ITEM_LIST.clear();
                // Both are emptied together so no point from a removed cell is counted in the
                // area.
                latLngsByCell.clear();
                arrayadapter.notifyDataSetChanged();
                break;
            case R.id.button_simpan:
                // Area in square metres from the cells' points, rounded half-up to two places,
                // e.g. 1234.565 becomes 1234.57.
                BigDecimal bd = new BigDecimal(SphericalUtil.computeArea(new ArrayList<>(latLngsByCell.values()))).setScale(2, RoundingMode.HALF_UP);
                double newInput = bd.doubleValue();
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // "polygon" carries every cell's text: the "lat,lng" strings of filled cells and
                // the labels of cells left untouched.
                bundle.putStringArrayList("polygon", ITEM_LIST);
                // %.2f formats with the default locale, so the decimal separator follows the
                // device's settings.
                bundle.putString("luas_area", String.format("%.2f", bd.doubleValue()));
                intent.putExtras(bundle);
                // RESULT_OK and the extras reach the starting activity once finish closes this
                // one.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
