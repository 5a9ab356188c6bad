/*
 * Adapts a list of TagBean to grid cells, one cell per tag showing its name; cells come back for
 * reuse through convertView.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.TagBean;

import java.util.ArrayList;

/**
 * Grid pop-up of column tags: one cell with the tag's name per column.
 */
public class GridColumnPopListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must not be null, since getCount calls size on it; the caller's list is kept, so changes to
	 * it show after notifyDataSetChanged.
	 */
	private ArrayList<TagBean> list;

	public GridColumnPopListAdapter(Context mContext, ArrayList<TagBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with a tag when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none is passed; a reused one keeps its layout and just
			// gets the new name.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridcolumn_pop_item, null);
		}
		((TextView) convertView.findViewById(R.id.gridcolumn_pop_item_name)).setText(list.get(position).getName());
		return convertView;
	}
}
