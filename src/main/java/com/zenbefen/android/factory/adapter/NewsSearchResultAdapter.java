/*
 * Backs a news search results list in which each row shows an article title with its matched words
 * recolored, the column name and an optional thumbnail. Callers hand over a whole result list
 * through appendList. The list view then pulls rows through getCount, getItem and getView, which
 * reuse row views through a ViewHolder kept in each view's tag. Thumbnails load through
 * ConfigureUtils with one shared set of display options. A completion listener fades each image
 * URI in only the first time it completes, tracked in a list shared by all rows.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.NewsResultBean;
import com.zenbefen.android.factory.search.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.SearchUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsSearchResultAdapter extends DataListAdapter {
	private List<NewsResultBean> newlist;
	private Context context;
	/**
	 * Shared by every row, so the fade-in history in displayedImages covers the whole list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private String resultMatchWordColor="#000";//文章匹配字眼颜色
	private int resultTitleColor=Color.BLACK;// 文章标题颜色
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public NewsSearchResultAdapter(Context context, int titlecolor, int matchwordcolor) {
		this.context = context;
		// Turns the ARGB int into a CSS-style string for the HTML markup by dropping the first two
		// hex digits, the alpha byte: 0xFFFF0000 gives "ffff0000", then "ff0000", then "#ff0000".
		this.resultMatchWordColor= "#"+Integer.toHexString(matchwordcolor).substring(2);
		this.resultTitleColor=titlecolor;
		newlist = new ArrayList<NewsResultBean>();

		// Built once and reused for every thumbnail: a stub image while loading, a fallback image
		// on failure, memory and disk caching, and RGB_565 bitmaps at two bytes per pixel.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.black_loading_1)
				.showImageOnFail(R.drawable.default_logo_loading_400).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void appendList(List<NewsResultBean> list) {
		// Replaces rather than adds: the adapter keeps the caller's list object itself, so later
		// changes to that list, or a clearList call, affect both.
		this.newlist = list;
		notifyDataSetInvalidated();
	}

	public void clearList() {
		newlist.clear();
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		// A null list from appendList reads as empty here, and getItem likewise returns null.
		return newlist != null ? newlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newlist != null ? newlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so every field below is set again on each call; otherwise stale text,
		// colors or image visibility from another row would show.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.news_search_result_item, null);
			holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.tv_news_search_word);
			holder.mTextViewColumn = (TextView) convertView.findViewById(R.id.tv_news_search_columnname);
			holder.img=(ImageView)convertView.findViewById(R.id.img_news_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (newlist.get(position) != null) {
			String str = newlist.get(position).getTitle().toString();
			// Hands the title, the match color and the label name "em" to SearchUtil, then renders
			// the returned string as HTML so the colored match markup takes effect.
			String result = SearchUtil.setWordColorByLabel(str,resultMatchWordColor, "em");
			holder.mTextViewTitle.setText(Html.fromHtml(result));
			holder.mTextViewColumn.setText(newlist.get(position).getColumn_name());
			holder.mTextViewColumn.setTextColor(resultTitleColor);
			// Fixes each row at 80 density-scaled units; with Variable.DESITY at 2.0 that is 160
			// pixels tall.
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(80*Variable.DESITY));
			convertView.setLayoutParams(lp);
			if(newlist.get(position)!=null){
				// Only the string "1" counts as having an image; null or any other value hides the
				// ImageView.
				if("1".equals(newlist.get(position).getIshaveimg())){
					//有图片的时候显示图片
					holder.img.setVisibility(View.VISIBLE);
					// Requests a thumbnail of 80 by 60 scaled units, which is 160 by 120 pixels at
					// density 2.0, matching the row height.
					String imageUrl=Util.getImageUrlByWidthHeight(newlist.get(position).getImg_url(), (int)(80*Variable.DESITY), (int)(60*Variable.DESITY));
					ConfigureUtils.loadingImg(imageUrl, holder.img, options, animateFirstListener);
				}else{
					//没有图片隐藏ImageView,使标题占满区域
					holder.img.setVisibility(View.GONE);
				}
			
			}

		}

		return convertView;
	}

	static class ViewHolder {
		TextView mTextViewTitle;
		TextView mTextViewColumn;
		ImageView img;
	}
	
	/**
	 * Runs after an image finishes loading; a recycled view that gets an already-seen URI shows
	 * the image at once instead of fading it again.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Membership is checked by URI, so when two rows share an image, only the first
				// completion fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}	
}
