/*
 * Adapts a list of CustomListItem objects to an Android list view. Each constructor copies the
 * items into an internal list once, and every adapter call forwards by position to that item,
 * which supplies its own id, view and enabled state.
 */
package com.taltator.crazyeights;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<CustomListItem> elements = new ArrayList<CustomListItem>();

    /**
     * Copies in order, so later changes to the array do not reach the adapter.
     */
    public CustomListAdapter(CustomListItem[] list) {
        int length = list.length;
        for (int n = 0; n < length; n++)
            elements.add(list[n]);
    }

    public CustomListAdapter(List<CustomListItem> list) {
        elements.addAll(list);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return elements.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return elements.get(position).getView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Lets individual rows be disabled, not just the whole list.
        return elements.get(position).isEnabled();
    }

}
