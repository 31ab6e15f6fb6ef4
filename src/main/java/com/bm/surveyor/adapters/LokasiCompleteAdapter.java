package com.bm.surveyor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bm.surveyor.R;
import com.bm.surveyor.models.DataRoadModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Road name suggestions for the search field. The list is the fragment's own road list, read at
 * each filtering, so it follows every reload; a road matches when its name contains the typed
 * text, in any case.
 */
public class LokasiCompleteAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private int layoutRes;
    private ArrayList<DataRoadModel.Response_value> list;
    private ArrayList<DataRoadModel.Response_value> listFilter = new ArrayList<>();
    private OnClickDataLokasi listener;

    public LokasiCompleteAdapter(Context context, int layoutRes, ArrayList<DataRoadModel.Response_value> list, OnClickDataLokasi listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listFilter.size();
    }

    @Override
    public DataRoadModel.Response_value getItem(int position) {
        return listFilter.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        final DataRoadModel.Response_value item = getItem(position);
        TextView textView = view.findViewById(R.id.textViewLokasi);
        textView.setText(item.getNama_ruas());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's own item click completes the field first: the suggestions close and
                // the road reaches the field's TokenListener.
                ((AdapterView<?>) parent).performItemClick(v, position, getItemId(position));
                listener.onClickLokasi(item);
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<DataRoadModel.Response_value> hasil = new ArrayList<>();
                if (constraint != null) {
                    String cari = constraint.toString().toLowerCase(Locale.getDefault());
                    for (DataRoadModel.Response_value item : new ArrayList<>(list)) {
                        if (item.getNama_ruas().toLowerCase(Locale.getDefault()).contains(cari)) {
                            hasil.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = hasil;
                results.count = hasil.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                listFilter = (ArrayList<DataRoadModel.Response_value>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((DataRoadModel.Response_value) resultValue).getNama_ruas();
            }
        };
    }

    public interface OnClickDataLokasi {
        void onClickLokasi(DataRoadModel.Response_value item);
    }
}
