/*
 * Shows one text row per station name and reuses the row views the list hands back.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

import java.util.ArrayList;

/**
 * The stations near the located position. It shows the caller's list itself, so the caller
 * refills that list and calls notifyDataSetChanged; each row holds the name in list_item_name.
 */
public class BusNearListAdapter extends DataListAdapter {

	private Context mContext;

	public BusNearListAdapter(Context mContext, ArrayList<String> list) {
		this.mContext = mContext;
		// Each entry must be a String, because getView casts it.
		this.items = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout_ attributes of the row's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_station_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.list_item_name)).setText((String) items.get(position));
		return convertView;
	}
}
