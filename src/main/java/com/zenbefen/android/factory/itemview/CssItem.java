/*
 * Builds one list row. init inflates the layout held in latoutId and caches its child views.
 * setData stores the row object. setDataType labels the row by the prefix of its module id. On
 * click, the row opens its target through Go2Util with the list given to setList, recolours its
 * texts and records the item as read.
 */
package com.zenbefen.android.factory.itemview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.ReadedUtil;
import com.zenbefen.android.factory.views.css.CssStyle;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 列表项视图
 */
public class CssItem extends ItemView implements View.OnClickListener{

	

	protected ImageView img_tuji_icon;
	protected ImageView img_video_icon;
	protected RelativeLayout item_layout;
	protected View divider;
	protected ImageView iv_pic;
	protected ImageView iv_pic_1;
	protected ImageView iv_pic_2;
	protected ImageView iv_pic_3;
	protected ImageView iv_play;
	protected TextView tv_title;
	protected TextView tv_type;
	protected TextView tv_mark;
	protected TextView tv_source;
	protected TextView tv_brief;
	protected RelativeLayout pic_layout;
	protected ImageView iv_tel_mark;
	protected Object mData;
	protected Context mContext;
	protected DisplayImageOptions options = ImageOption.def_50;
	protected AnimateFirstDisplayListener mAfd;
	protected ViewDataMapping mMapping;//数据结构
	protected FinalDb mDb;
	protected CssStyle mStyle;
	/**
	 * Layout resource that init inflates; it is not assigned here, so it must hold a valid id
	 * before init runs.
	 */
	protected int latoutId;
	protected Map<String,String> module_data;
	@Override
	public void init(Context context,ViewDataMapping mapping,AnimateFirstDisplayListener afd,FinalDb db) {
		this.mContext = context;
		this.mMapping = mapping;
		this.mAfd = afd;
		this.mDb = db;
	
		// Any id missing from the layout leaves its field null, which is why later code checks
		// views for null before using them.
		holder = LayoutInflater.from(mContext).inflate(latoutId, null);
		item_layout = (RelativeLayout) holder.findViewById(R.id.item_layout);
		divider = holder.findViewById(R.id.divider);
		iv_pic = (ImageView) holder.findViewById(R.id.iv_pic);
		iv_pic_1 = (ImageView)holder.findViewById(R.id.iv_pic_1);
		iv_pic_2 = (ImageView)holder.findViewById(R.id.iv_pic_2);
		iv_pic_3 = (ImageView)holder.findViewById(R.id.iv_pic_3);
		iv_play = (ImageView) holder.findViewById(R.id.iv_play);
		tv_title = (TextView) holder.findViewById(R.id.tv_title);
		tv_type = (TextView) holder.findViewById(R.id.tv_type);
		tv_mark = (TextView) holder.findViewById(R.id.tv_mark);
		tv_source = (TextView) holder.findViewById(R.id.tv_source);
		tv_brief = (TextView) holder.findViewById(R.id.tv_brief);
		img_video_icon = (ImageView) holder.findViewById(R.id.img_video_icon);
		img_tuji_icon = (ImageView) holder.findViewById(R.id.img_tuji_icon);
		iv_tel_mark = (ImageView)holder.findViewById(R.id.iv_tel_mark);

	}

	/**
	 * Runs the four-argument init first, then keeps the style and module settings; both stay null
	 * if only the base init is called.
	 */
	public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db, CssStyle style, Map<String, String> module_data) {
		init(context, mapping, afd, db);
		this.mStyle = style;
		this.module_data = module_data;
	}
	/**
	 * Keeps the object that the mapping reads in setDataType and onClick, and starts the type
	 * label and play icon hidden.
	 */
	@Override
	public void setData(int position,Object data) {
		this.mData = data;
		if (tv_type != null) {
			tv_type.setVisibility(View.GONE);
		}
		if (iv_play != null) {
			iv_play.setVisibility(View.GONE);
		}
	}
	/**
	 * List passed to the target screen under the key "list"; it is null until setList is called.
	 */
	private ArrayList items;
	/**
	 * Hides the label, then shows it only for non-news ids: "vod…" shows 视频, "news…" stays hidden
	 * with empty text, a null id stays hidden, and an unknown prefix becomes visible with its old
	 * text.
	 */
	protected void setDataType(){
		if (tv_type != null) {
			tv_type.setVisibility(View.GONE);
			String bundle_id = mMapping.getModuleid(mData);
			if (bundle_id != null) {
				if (bundle_id.startsWith("news")) {
					tv_type.setText("");
				}else {
					tv_type.setVisibility(View.VISIBLE);
					if (bundle_id.startsWith("vod")) {
						tv_type.setText("视频");
					}else if (bundle_id.startsWith("vote")) {
						tv_type.setText("投票");
					}else if (bundle_id.startsWith("tuji")) {
						tv_type.setText("图集");
					}else if (bundle_id.startsWith("special")) {
						tv_type.setText("专题");
					}
				}
			}
		}
	}

	/**
	 * Colours are looked up inside the clicked view v, not the cached fields, so only texts found
	 * under v change.
	 */
	@Override
	public void onClick(View v) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("id", mMapping.getId(mData));
		map.put("title", mMapping.getTitle(mData));
		map.put("content_fromid", mMapping.getConent_fromid(mData));
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArrayList("list",items);
		Go2Util.goTo(mContext, Go2Util.join(mMapping.getModuleid(mData),"",map),mMapping.getOutlink(mData),"",mBundle);
		TextView title = (TextView)v.findViewById(R.id.tv_title);
		if (title != null) {
			title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		}
		TextView brief = (TextView)v.findViewById(R.id.tv_brief);
		if (brief != null) {
			brief.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		}
		TextView mark = (TextView)v.findViewById(R.id.tv_mark);
		if (mark != null) {
			mark.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		}		
		ReadedUtil.saveReaded(mDb, mMapping.getModuleid(mData), mMapping.getId(mData));	
	}
	/**
	 * The cast means a List that is not an ArrayList throws ClassCastException; null passes.
	 */
	public void setList(List items){
		this.items =(ArrayList) items;
	}
	

}
