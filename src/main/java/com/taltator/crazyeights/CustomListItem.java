package com.taltator.crazyeights;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a CustomListAdapter: it supplies its own view, enabled state and id.
 */
public interface CustomListItem {

	View getView(int position, View convertView, ViewGroup parent);

	boolean isEnabled();

	long getItemId();
}
