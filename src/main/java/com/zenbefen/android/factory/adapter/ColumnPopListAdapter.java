/*
 * Adapter for a list of TagBean columns, each row showing a name and an optional icon styled from
 * module_data. getView recycles rows through a ViewHolder and reads font color and size from the
 * attrs/ keys of module_data. It centers the name alone, or shows the icon beside it, depending on
 * whether the bean has an index picture. typeId is only stored and returned for callers and does
 * not affect rows.
 */
package com.zenbefen.android.factory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ColumnPopListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TagBean> list;
	private String typeId;
	private DisplayImageOptions options;
	/**
	 * The empty initial map is replaced by the constructor argument.
	 */
	private Map<String, String> module_data = new HashMap<String, String>();

	public ColumnPopListAdapter(Context mContext, ArrayList<TagBean> list, Map<String, String> module_data) {
		this.mContext = mContext;
		this.list = list;
		this.module_data = module_data;
		// Icons fall back to column_item_icon and decode as RGB_565, which drops alpha and uses
		// less memory.
		options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.column_item_icon)
                .showImageForEmptyUri(R.drawable.column_item_icon)
                .showImageOnFail(R.drawable.column_item_icon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}
	
	public void setTypeId(String typeId){
		this.typeId = typeId;
	}
	
	public String getTypeId(){
		return typeId;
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
		return position;
	}
	
	static class ViewHolder{
		ImageView mIcon;
		TextView mName;
	}
	
	
    @SuppressLint({ "InlinedApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TagBean bean = list.get(position);
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; a recycled view carries its
		// holder as tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.column_pop_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.column_pop_item_img);
			holder.mName = (TextView) convertView.findViewById(R.id.column_pop_item_name);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (bean!=null) {

            holder.mName.setText(bean.getName());
	        // Color.parseColor throws IllegalArgumentException if the configured columnFontColor
	        // is malformed; the default is #333333.
	        holder.mName.setTextColor(Color.parseColor(ConfigureUtils.getMultiValue(module_data,"attrs/columnFontColor","#333333")));
	        // Font size is in sp, defaulting to 16.
	        holder.mName.setTextSize(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data,"attrs/columnFontSize","16")));
	        
			if (!TextUtils.isEmpty(bean.getIndexpic())) {
				
				holder.mIcon.setVisibility(View.VISIBLE);
				// The name's layout params are edited in place. Because rows are recycled, each
				// branch sets the centering rule explicitly, clearing it with verb 0 here or
				// adding it below. Otherwise a reused row would keep the previous row's layout.
				RelativeLayout.LayoutParams iconpar = (RelativeLayout.LayoutParams) holder.mName.getLayoutParams();
				iconpar.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				holder.mName.setLayoutParams(iconpar);
				// The icon URL is requested at 150 by 150.
				ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic(), 150, 150), holder.mIcon, options);
			}else {
				
				holder.mIcon.setVisibility(View.GONE);
				RelativeLayout.LayoutParams titlepar = (RelativeLayout.LayoutParams) holder.mName.getLayoutParams();
				titlepar.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.mName.setLayoutParams(titlepar);
			}
		}
		return convertView;
	}

}
