/*
 * Gives the shared filter adapter each asset's street name as its text, and passes a picked
 * suggestion on to the listener given at construction.
 */
package com.bm.surveyor.adapters;

import android.content.Context;

import com.bm.surveyor.models.DataAsetModel;

import java.util.ArrayList;

/**
 * Asset suggestions for the search field, by street name.
 */
public class LokasiAsetCompleteAdapter extends LokasiFilterAdapter<DataAsetModel.Response_value> {

    /**
     * Receives the asset the user picks; set once in the constructor.
     */
    private OnClickDataLokasi listener;

    public LokasiAsetCompleteAdapter(Context context, int layoutRes, ArrayList<DataAsetModel.Response_value> list, OnClickDataLokasi listener) {
        super(context, layoutRes, list);
        this.listener = listener;
    }

    @Override
    String nameOf(DataAsetModel.Response_value item) {
        return item.getNama_jalan();
    }

    @Override
    void onClickLokasi(DataAsetModel.Response_value item) {
        listener.onClickLokasi(item);
    }

    public interface OnClickDataLokasi {
        void onClickLokasi(DataAsetModel.Response_value item);
    }
}
