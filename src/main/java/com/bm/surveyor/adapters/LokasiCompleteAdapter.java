/*
 * Gives the shared filter adapter each road's nama_ruas as its text, and passes a picked
 * suggestion on to the listener given at construction.
 */
package com.bm.surveyor.adapters;

import android.content.Context;

import com.bm.surveyor.models.DataRoadModel;

import java.util.ArrayList;

/**
 * Road suggestions for the search field, by road name.
 */
public class LokasiCompleteAdapter extends LokasiFilterAdapter<DataRoadModel.Response_value> {

    /**
     * Receives the road the user picks; set once in the constructor.
     */
    private OnClickDataLokasi listener;

    public LokasiCompleteAdapter(Context context, int layoutRes, ArrayList<DataRoadModel.Response_value> list, OnClickDataLokasi listener) {
        super(context, layoutRes, list);
        this.listener = listener;
    }

    @Override
    String nameOf(DataRoadModel.Response_value item) {
        return item.getNama_ruas();
    }

    @Override
    void onClickLokasi(DataRoadModel.Response_value item) {
        listener.onClickLokasi(item);
    }

    public interface OnClickDataLokasi {
        void onClickLokasi(DataRoadModel.Response_value item);
    }
}
