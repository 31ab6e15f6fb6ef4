/*
 * Binds DataAsetModel.Response_value items into rows of the item_data_ruas_jalan layout, showing
 * each item's nama_jalan and luas. The list passed to the constructor is held by reference and
 * read on every bind and count, so changes to it show only after the caller notifies the adapter.
 * Taps on a row or on its menu icon go to the OnClickProduk listener along with the bound item.
 */
package com.bm.surveyor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.models.DataAsetModel;

import java.util.ArrayList;

public class DataAsetAdapter extends RecyclerView.Adapter<DataAsetAdapter.AsetViewHolder> {

    private ArrayList<DataAsetModel.Response_value> list;
    /**
     * Receives both kinds of click and is called on each tap, so it must be non-null by the time
     * rows are tapped.
     */
    private OnClickProduk listener;

    public DataAsetAdapter(ArrayList<DataAsetModel.Response_value> list, OnClickProduk listener) {
        this.list = list;
        this.listener = listener;
    }


    @Override
    public AsetViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_data_ruas_jalan, viewGroup, false);
        return new AsetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AsetViewHolder viewHolder, int i) {
        viewHolder.bind(list.get(i), viewHolder);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Callbacks for a row tap and a menu-icon tap; the second also gets the holder, whose public
     * mIvMenu is the tapped view.
     */
    public interface OnClickProduk {
        public void onClickProduk(DataAsetModel.Response_value datas);
        public void onClickProdukPopupMenu(DataAsetModel.Response_value datas, AsetViewHolder viewHolder);
    }

    public class AsetViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinNamaKabKota;
        private TextView mTextViewJalan;
        private TextView mTextViewLuas;
        public ImageView mIvMenu;
        private LinearLayout mLinMain;

        public AsetViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }
        private void initView(View itemView) {

            mLinNamaKabKota = itemView.findViewById(R.id.linNamaKabKota);
            mTextViewJalan = itemView.findViewById(R.id.textViewJalan);
            mTextViewLuas = itemView.findViewById(R.id.textViewLuas);
            mIvMenu = itemView.findViewById(R.id.ivMenu);

            // The kab/kota row of the shared layout is made visible once, when the holder is
            // created, not on each bind.
            mLinNamaKabKota.setVisibility(View.VISIBLE);

            mLinMain = itemView.findViewById(R.id.linMain);
        }

        public void bind(final DataAsetModel.Response_value item, AsetViewHolder holder){

            mTextViewJalan.setText(item.getNama_jalan());
            mTextViewLuas.setText(item.getLuas());

            // Listeners are replaced on each bind so a recycled holder reports the item it shows
            // now, not the one it first showed.
            mLinMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickProduk(item);

                }
            });

            mIvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickProdukPopupMenu(item, holder);

                }
            });

        }
    }
}
