/*
 * Read-only adapter that shows one row per DataRekapAsetModel.Response_value: the nama_kab value
 * and its land and building totals. The list is held by reference, and rows have no click
 * handling.
 */
package com.bm.surveyor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.models.DataRekapAsetModel;

import java.util.ArrayList;

public class DataRekapAsetAdapter extends RecyclerView.Adapter<DataRekapAsetAdapter.AsetViewHolder> {

    /**
     * Read directly by onBindViewHolder and getItemCount; the caller owns it and must notify the
     * adapter after changing it.
     */
    private ArrayList<DataRekapAsetModel.Response_value> list;

    public DataRekapAsetAdapter(ArrayList<DataRekapAsetModel.Response_value> list) {
        this.list = list;
    }


    @Override
    public AsetViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_data_rekap_aset, viewGroup, false);
        return new AsetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AsetViewHolder viewHolder, int i) {
        // Position i indexes the same list whose size getItemCount reports, so it stays in range
        // as long as the list is not changed without notifying.
        viewHolder.bind(list.get(i), viewHolder);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AsetViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewKabupaten;
        private TextView mTextViewTotalTanah;
        private TextView mTextViewTotalBangunan;
        private LinearLayout mLinMain;

        public AsetViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }
        private void initView(View itemView) {

            mTextViewKabupaten = itemView.findViewById(R.id.textViewKabupaten);
            mTextViewTotalTanah = itemView.findViewById(R.id.textViewTotalTanah);
            mTextViewTotalBangunan = itemView.findViewById(R.id.textViewTotalBangunan);


            mLinMain = itemView.findViewById(R.id.linMain);
        }

        /**
         * Totals get a " Titik" suffix by string concatenation, so a total of 12 shows as "12
         * Titik" and a null total as "null Titik".
         */
        public void bind(final DataRekapAsetModel.Response_value item, AsetViewHolder holder){
            mTextViewKabupaten.setText(item.getNama_kab());
            mTextViewTotalTanah.setText(item.getTotal_tanah()+" Titik");
            mTextViewTotalBangunan.setText(item.getTotal_bangunan()+ " Titik");

        }
    }
}
