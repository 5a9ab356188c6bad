/*
 * Feeds a popup's list of search types and highlights one selected row. setMarkItem records the
 * selected position and apendData swaps in the list, and both refresh the view. getView then draws
 * the marked row in the color given to the constructor on a light gray background, and every other
 * row black on white.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.SearchType;
import com.zenbefen.android.factory.search.R;

import java.util.ArrayList;
import java.util.List;

public class PopwindowAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<SearchType> list;
	/**
	 * Defaults to 0, so the first row is highlighted until setMarkItem is called.
	 */
	private int markItem;
	private int PopCheckColor = Color.BLACK;
	
	
	public PopwindowAdapter(Context mContext, int PopCheckColor) {
		super();
		this.mContext = mContext;
		this.PopCheckColor = PopCheckColor;
		list = new ArrayList<SearchType>();
	}
	
	public void apendData(List<SearchType> list) {
		// Keeps the caller's list itself; passing null leaves getCount at 0.
		this.list = list;
		notifyDataSetChanged();
	}
	
	
	public void setMarkItem(int markIte) {
		this.markItem = markIte;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.pop_list_item, null);
			holder.textView=(TextView)convertView.findViewById(R.id.tv_pop_factor);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		//联动更改列表颜色
		if(position==this.markItem){
			holder.textView.setTextColor(this.PopCheckColor);
			convertView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
		}else{
			holder.textView.setTextColor(Color.BLACK);
			convertView.setBackgroundColor(Color.WHITE);
	
		}
		// Each row's text is that SearchType's getName_title value.
		holder.textView.setText(list.get(position).getName_title());
		return convertView;
	}

	class ViewHolder{
		TextView textView;
	}

}
