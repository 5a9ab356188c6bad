/*
 * Lists suggested names as text rows; setList replaces the whole list, and a null list counts as
 * empty.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

import java.util.ArrayList;

/**
 * The names suggested while a bus line or station is typed; getItem gives the name.
 */
public class StationSuggestionAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> list;

	public StationSuggestionAdapter(Context mContext, ArrayList<String> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** Replaces the names; the caller then calls notifyDataSetChanged. */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the String at position; the list must be non-null whenever a row is asked for.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no old one is passed; a reused row just gets its text
			// changed.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_suggestion_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.list_item_name)).setText(list.get(position));
		return convertView;
	}
}
