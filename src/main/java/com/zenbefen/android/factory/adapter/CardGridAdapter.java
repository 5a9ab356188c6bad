/*
 * Grid adapter that shows each CardPicBean as an icon with a title below it. Every cell is
 * itemWidth wide and 1.1 times as tall. Images load through ConfigureUtils with one shared option
 * set that shows default_logo_50 for the stub, for an empty URI and on failure.
 */
package com.zenbefen.android.factory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CardPicBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CardGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CardPicBean> gridList = null;
	private int cardWidth = 0;
	private DisplayImageOptions options_circle;
	private int itemWidth;
	private float moduleIconPercent;
	
	/**
	 * gridList is kept by reference and must be non-null for getCount; changes to it appear after
	 * notifyDataSetChanged.
	 */
	public CardGridAdapter(Context mContext, List<CardPicBean> gridList, int itemWidth, float moduleIconPercent) {

		mInflater = LayoutInflater.from(mContext);
		this.gridList = gridList;
		this.itemWidth = itemWidth;
		this.moduleIconPercent = moduleIconPercent;
		// The density term is multiplied by zero, so cardWidth is the full screen width. It is
		// used as both width and height in the requested image URL.
		cardWidth = (int) (Variable.WIDTH - (0f * Variable.DESITY));
		 options_circle= new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_logo_50)
					.showImageForEmptyUri(R.drawable.default_logo_50)
					.showImageOnFail(R.drawable.default_logo_50)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
	}

	public int getCount() {
		return gridList.size();
	}

	public Object getItem(int position) {
		return gridList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	@SuppressLint({"InflateParams", "ViewHolder"})
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new item view is inflated on every call regardless of convertView, and the holder set
		// as tag is not read back here.
		GridViewHolder gv = new GridViewHolder();
		convertView = mInflater.inflate(R.layout.home_griditem, null);
		gv.gridIcon = (ImageView) convertView.findViewById(R.id.grid_icon);
		gv.gridName = (TextView) convertView.findViewById(R.id.grid_name);
		convertView.setTag(gv);

		CardPicBean bean = gridList.get(position);
		if (bean != null) {
			ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(bean.getUrl(), cardWidth, cardWidth),
					gv.gridIcon,options_circle);
			gv.gridName.setText(bean.getTitle());
			// Text size in sp scales 16 by moduleIconPercent, so 0.8 gives 12.8.
			gv.gridName.setTextSize(moduleIconPercent * 16);
		}

		// This applies even when the bean is null, which yields an empty but sized cell. For
		// example, itemWidth 200 gives a 200 by 220 px cell.
		convertView.setLayoutParams( new AbsListView.LayoutParams(itemWidth, (int)(itemWidth * 1.1)));
		
		return convertView;
	}

	static class GridViewHolder {
		ImageView gridIcon;
		TextView gridName;
	}


}
