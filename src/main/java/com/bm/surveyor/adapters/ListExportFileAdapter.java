/*
 * Lists export files by their file_kml name and supports case-insensitive substring filtering. Two
 * list fields are kept: data is the full list and filterData is what the rows show; both start as
 * the same list object, and getFilter replaces filterData with either data or a newly built
 * filtered list. Taps on the download icon pass the item and its holder to the listener, and the
 * holder's public progress views are there for the caller to update.
 */
package com.bm.surveyor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.models.ListExportFileModel;

import java.util.ArrayList;

public class ListExportFileAdapter extends RecyclerView.Adapter<ListExportFileAdapter.ViewHolder> implements Filterable {
    ArrayList<ListExportFileModel.Response_value> data = new ArrayList<>();
    /**
     * Binding and counting both read this field, so row positions refer to the filtered list, not
     * to data.
     */
    ArrayList<ListExportFileModel.Response_value> filterData = new ArrayList<>();
    Context context;
    OnClickProduk listener;
    private final LayoutInflater inflater;

    public ListExportFileAdapter(ArrayList<ListExportFileModel.Response_value> data, Context context, OnClickProduk listener) {
        this.data = data;
        this.filterData = data;
        this.context = context;
        this.listener = listener;
        // The context must be non-null, since the inflater service is looked up here, at
        // construction.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public ListExportFileAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.list_fle, viewGroup, false);
        return new ListExportFileAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListExportFileAdapter.ViewHolder viewHolder, int i) {
        final ListExportFileModel.Response_value produk = filterData.get(i);
        viewHolder.textViewPlusNamaFile.setText(produk.getFile_kml());
        // Set on every bind with the final produk captured, so a recycled holder reports its
        // current item and itself.
        viewHolder.imageViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickProduk(produk, viewHolder);

            }
        });

    }

    @Override
    public int getItemCount() {
        return filterData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so the listener can update the progress views of the clicked row after it
         * receives the holder.
         */
        public ProgressBar mProgress;
        public TextView mTextProgress;
        public LinearLayout mLinProgressBar;
        LinearLayout linMainListProduk;
        TextView textViewPlusNamaFile;
        ImageView imageViewDownload;
        public ViewHolder(View itemView) {
            super(itemView);

            linMainListProduk = itemView.findViewById(R.id.linMainListProduk);
            textViewPlusNamaFile = itemView.findViewById(R.id.textViewPlusNamaFile);
            imageViewDownload = itemView.findViewById(R.id.imageViewDownload);

            mProgress = itemView.findViewById(R.id.progress);
            mTextProgress = itemView.findViewById(R.id.progress_text);
            mLinProgressBar = itemView.findViewById(R.id.linProgressBar);

        }
    }


    public interface OnClickProduk {
        public void onClickProduk(ListExportFileModel.Response_value datas, ViewHolder clickedItem);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint must be non-null, because toString is called on it directly.
                String charString = constraint.toString();
                ArrayList<ListExportFileModel.Response_value> hasil;
                if (charString.isEmpty()) {
                    // performFiltering runs on a background thread, so it only builds the result;
                    // publishResults sets filterData on the main thread.
                    hasil = data;
                } else {
                    ArrayList<ListExportFileModel.Response_value> filteredList = new ArrayList<>();
                    // Both sides are lowercased before contains, so "Jalan" keeps "peta_jalan.kml"
                    // and "PETA_JALAN.KML"; matches keep data's order, and every getFile_kml must
                    // be non-null.
                    for (ListExportFileModel.Response_value titleItem : data) {
                        if (titleItem.getFile_kml().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(titleItem);
                        }
                    }
                    hasil = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = hasil;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; the cast holds because performFiltering only stores
                // ArrayLists, and notifyDataSetChanged rebinds all rows since any position may
                // have shifted.
                filterData = (ArrayList<ListExportFileModel.Response_value>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
