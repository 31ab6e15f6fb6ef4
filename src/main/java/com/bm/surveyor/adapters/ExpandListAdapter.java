/*
 * Serves the drawer's two-level menu. A group position indexes listDataHeader, and that header
 * string is the key into listDataChild for the group's child list. Row views are reused through
 * convertView and only their text is set, so a recycled row shows the new item.
 */
package com.bm.surveyor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bm.surveyor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drawer menu: the headers are the groups and each header's list in the map its children.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    public ExpandListAdapter(Context context, ArrayList<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header needs an entry in the map, because children are looked up by the header
        // string itself, not by position.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so a child id is unique only within its group; hasStableIds
        // returning false keeps the list from relying on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent and false sizes the row by the parent's layout params
            // without attaching it, since the list attaches rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewGroup)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewChild)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Children must be selectable for the drawer's child click listener to fire.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
