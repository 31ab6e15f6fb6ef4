/*
 * Backs a search field's suggestion list. getFilter builds a Filter whose performFiltering runs
 * off the UI thread and collects matching items. publishResults then swaps those matches into
 * listFilter and refreshes, so getCount, getItem and getView all read the filtered list rather
 * than the full one. Subclasses supply the display name and the tap action. A tapped row first
 * fires the list's item click, then onClickLokasi.
 */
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

import java.util.ArrayList;
import java.util.Locale;

/**
 * Name suggestions for a search field, shared by the road and asset adapters. The list is the
 * fragment's own list, read at each filtering, so it follows every reload; an item matches when
 * its name contains the typed text, in any case.
 */
abstract class LokasiFilterAdapter<T> extends BaseAdapter implements Filterable {

    private Context context;
    private int layoutRes;
    private ArrayList<T> list;
    /**
     * Starts empty, so no rows show until the first filtering publishes a result.
     */
    private ArrayList<T> listFilter = new ArrayList<>();

    LokasiFilterAdapter(Context context, int layoutRes, ArrayList<T> list) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.list = list;
    }

    abstract String nameOf(T item);

    abstract void onClickLokasi(T item);

    @Override
    public int getCount() {
        return listFilter.size();
    }

    @Override
    public T getItem(int position) {
        return listFilter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same id can name a different item
        // after the next filtering.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates without attaching,
        // since the list adds the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        final T item = getItem(position);
        TextView textView = view.findViewById(R.id.textViewLokasi);
        textView.setText(nameOf(item));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's own item click completes the field first: the suggestions close and
                // the item reaches the field's TokenListener.
                ((AdapterView<?>) parent).performItemClick(v, position, getItemId(position));
                onClickLokasi(item);
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<T> hasil = new ArrayList<>();
                // A null constraint yields an empty result, not every item.
                if (constraint != null) {
                    String cari = constraint.toString().toLowerCase(Locale.getDefault());
                    // Iterates a snapshot of list, so a change to list while this background loop
                    // runs does not alter what the loop walks.
                    for (T item : new ArrayList<>(list)) {
                        // Both sides are lowercased in the default locale, so typing "jem" matches
                        // "Jember".
                        if (nameOf(item).toLowerCase(Locale.getDefault()).contains(cari)) {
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
                // Runs on the UI thread and replaces the reference, so getItem positions from
                // before this call refer to the old list.
                listFilter = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }

            @Override
            @SuppressWarnings("unchecked")
            public CharSequence convertResultToString(Object resultValue) {
                // This string is what the field receives as its text when a suggestion is chosen.
                return nameOf((T) resultValue);
            }
        };
    }
}
