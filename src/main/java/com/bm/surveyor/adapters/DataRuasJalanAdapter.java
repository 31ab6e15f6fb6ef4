/*
 * Shows DataRoadModel.Response_value items in rows of item_data_ruas_jalan with nama_kab_kota,
 * nama_ruas and jarak shown as metres or kilometres. The adapter reads the caller's list by
 * reference for both binding and counting. Taps on a row go to the OnClickProduk listener with the
 * bound item, and taps on the menu icon also pass the holder.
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
import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.utils.FormatString;

import java.util.ArrayList;

public class DataRuasJalanAdapter extends RecyclerView.Adapter<DataRuasJalanAdapter.AsetViewHolder> {

    private ArrayList<DataRoadModel.Response_value> list;
    /**
     * Called from the click listeners set in bind, so it must be non-null by the time a row is
     * tapped.
     */
    private OnClickProduk listener;

    public DataRuasJalanAdapter(ArrayList<DataRoadModel.Response_value> list, OnClickProduk listener) {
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
     * The popup callback gets the holder as well as the item, so the caller can reach the holder's
     * public mIvMenu.
     */
    public interface OnClickProduk {
        public void onClickProduk(DataRoadModel.Response_value datas);
        public void onClickProdukPopupMenu(DataRoadModel.Response_value datas, AsetViewHolder viewHolder);
    }

    public class AsetViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinNamaKabKota;
        private TextView mTextViewKabupaten;
        private TextView mTextViewKecamatan;
        private TextView mTextViewDesa;
        private TextView mTextViewJalan;
        private TextView mTextViewLabelPemilikNamaKantor;
        private TextView mTextViewPemilikNamaKantor;
        private TextView mTextViewLuas;
        public ImageView mIvMenu;
        private LinearLayout mLinMain;

        public AsetViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }
        private void initView(View itemView) {

            mLinNamaKabKota = itemView.findViewById(R.id.linNamaKabKota);
            mTextViewKabupaten = itemView.findViewById(R.id.textViewKabupaten);
            mTextViewKecamatan = itemView.findViewById(R.id.textViewKecamatan);
            mTextViewDesa = itemView.findViewById(R.id.textViewDesa);
            mTextViewJalan = itemView.findViewById(R.id.textViewJalan);
            mTextViewLabelPemilikNamaKantor = itemView.findViewById(R.id.textViewLabelPemilikNamaKantor);
            mTextViewPemilikNamaKantor = itemView.findViewById(R.id.textViewPemilikNamaKantor);
            mTextViewLuas = itemView.findViewById(R.id.textViewLuas);
            mIvMenu = itemView.findViewById(R.id.ivMenu);

            // Forced visible once per holder at creation, so it stays visible across every rebind
            // of a recycled holder.
            mLinNamaKabKota.setVisibility(View.VISIBLE);

            mLinMain = itemView.findViewById(R.id.linMain);
        }

        public void bind(final DataRoadModel.Response_value item, AsetViewHolder holder){

            mTextViewKabupaten.setText(item.getNama_kab_kota());
            mTextViewJalan.setText(item.getNama_ruas());
            // Jarak dalam meter; ditampilkan dalam Km bila minimal 1000
            if(Integer.parseInt(item.getJarak())>=1000){
                mTextViewLuas.setText(FormatString.CurencyIDR(String.valueOf(Integer.parseInt(item.getJarak())/1000))+" Km");
            }else{
                mTextViewLuas.setText(item.getJarak()+" M");
            }

            // Listeners are set again on every bind, capturing this item and holder, so a recycled
            // holder reports what it currently shows.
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
