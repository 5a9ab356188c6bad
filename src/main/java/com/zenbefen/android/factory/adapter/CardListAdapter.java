/*
 * Builds a scrolling home list in which every row is a card (CardBean), drawn as a vertical stack
 * of an optional title header followed by one sub-view per CardItemBean, chosen by the item's
 * numeric style id. getView keeps one inflated row per adapter position in a SparseArray, and
 * bindView fills a row only while its content container is still empty, so each row is built once
 * and then returned as-is. Spacing comes from configuration values read in the constructor, and
 * cardWidth is recomputed from the screen width before each card's items are built. Taps go
 * through Go2Util; goDetail also records the item as read in FinalDb and refreshes the list, and
 * setReadedText recolors titles from that read state. Weather cards fetch data asynchronously
 * through WeatherProcessor and fill their views from a Handler callback.
 */
package com.zenbefen.android.factory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CardBean;
import com.zenbefen.android.factory.bean.CardItemBean;
import com.zenbefen.android.factory.bean.CardPicBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.viewpager.ChildViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ModuleUtil;
import com.zenbefen.android.factory.util.ReadedUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.slide.SlideImageView;
import com.zenbefen.android.factory.views.slide.SlideImageViewItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class CardListAdapter extends DataListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Row cache keyed by adapter position; a view stored here is returned for that position on
	 * every later getView call, and only clearData empties it.
	 */
	private SparseArray<View> sArray = null;
	/**
	 * Four image option sets that differ only in their placeholder drawable; all cache in memory
	 * and on disk, scale exactly to the view and decode as RGB_565, which uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options_8x5;
	private DisplayImageOptions options_56;
	private DisplayImageOptions options_92;
	private DisplayImageOptions options_weather;
	/**
	 * Fixed 40 dp row height for header and footer rows, built once in initLayoutParams.
	 */
	private AbsListView.LayoutParams mHeaderFooterLayoutParams;
	private FinalDb fdb;
	/**
	 * Width in pixels of full-width card images, shared by all builders; addItemLayout overwrites
	 * it at the start of each card, so the builders read the value set for the card being built.
	 */
	private int cardWidth = 0;
	/**
	 * Height-to-width ratio for wide images: a 948 px wide image is requested and laid out 474 px
	 * tall.
	 */
	private float cardScale = 0.5f;
	/**
	 * Both distances hold the pixel results of Util.toDip on configured values, with "7" as the
	 * default when the key is absent.
	 */
	private int card_content_top_distance = 0;
	private int card_content_side_distance = 0;
	/**
	 * Scale factor applied to grid cell width in style 8 cards; 1.0 leaves cells at their full
	 * computed width.
	 */
	private float moduleIconPercent = 1.0f;
	private Map<String, String> module_data;
	/**
	 * True while the card being built sits at position 0; addItemLayout drops the top padding of
	 * that card when its outer tip flag is on.
	 */
	private boolean isFirstCard = true;
	private boolean weatherIsLoad = false;

	/**
	 * Stores the configuration map before initLayoutParams runs, because that method reads
	 * module_data to size the card spacing.
	 */
	public CardListAdapter(Context mContext, Map<String, String> data, FinalDb fdb) {
		this.mContext = mContext;
		this.module_data = data;
		this.fdb = fdb;
		mInflater = LayoutInflater.from(mContext);
		sArray = new SparseArray<View>();
		initLayoutParams();
	}

	@SuppressLint("InlinedApi")
	private void initLayoutParams(){
		// One try covers all three parses, so a non-numeric value stops the block there: the
		// failing value and every value after it keep their field defaults (0, 0 and 1.0).
		try {
			card_content_top_distance = Util.toDip(Integer.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/card_content_top_distance", "7")));
			card_content_side_distance = Util.toDip(Integer.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/card_content_side_distance", "7")));
			moduleIconPercent = Float.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/moduleIconPercent", "1"));
		} catch (Exception e) {}
		
		// Height scales with Variable.DESITY: at a density of 2 the header and footer rows are 80
		// px tall.
		mHeaderFooterLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (40*Variable.DESITY));

		options_8x5 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		options_56 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_logo_loading_400)
				.showImageForEmptyUri(R.drawable.default_logo_loading_400)
				.showImageOnFail(R.drawable.default_logo_loading_400).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();


		// Same placeholder as options_8x5; kept separate so style 6 images can be configured on
		// their own.
		options_92 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Weather icons fall back to the weather drawable while loading, for an empty URL and on
		// failure.
		options_weather = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.card_weather_weather_img)
				.showImageForEmptyUri(R.drawable.card_weather_weather_img)
				.showImageOnFail(R.drawable.card_weather_weather_img).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	
	/**
	 * Count and items come from the inherited items list; item ids are simply the positions.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null list is ignored. Appended cards get new positions and fresh rows on the next layout,
	 * while rows already cached in sArray are kept untouched.
	 */
	@Override
	public void appendData(ArrayList data) {
		if (data != null) {
			isFirstCard = true;
			items.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Both the data and the row cache are cleared together; clearing only items would let a new
	 * card at an old position reuse the previous card's cached view.
	 */
	@Override
	public void clearData() {
		items.clear();
		sArray.clear();
	}

	/**
	 * convertView is never used; the view cached for this exact position is returned instead, so a
	 * row's content never moves to another position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = sArray.get(position);
		CardViewHolder vh = null;
		// First request for a position: inflate the row shell, remember its two containers in a
		// CardViewHolder tag, and cache the view before binding.
		if (view == null) {
			vh = new CardViewHolder();
			view = mInflater.inflate(R.layout.card_content_layout, null);
			vh.cardContentMain = (LinearLayout) view.findViewById(R.id.card_content_main);
			vh.cardContent = (LinearLayout) view.findViewById(R.id.card_content);
			view.setTag(vh);
			sArray.put(position, view);
		} else {
			vh = (CardViewHolder) view.getTag();
		}
		bindView(vh, position);
		return view;
	}

	/**
	 * Fills a row only while its content container has no children, so binding again (for example
	 * after notifyDataSetChanged) leaves the existing views as they are. The header goes in first,
	 * then the items.
	 */
	private void bindView(CardViewHolder holder, int position){
		CardBean cBean = (CardBean) getItem(position);
		if (cBean != null && holder.cardContent.getChildCount() < 1) {
			boolean hasTitle = addHeaderLayout(holder, cBean);
			// Set before the items are built, because addItemLayout reads it to decide whether the
			// top padding is removed.
			isFirstCard = position == 0 ? true : false;
			// Any exception from an item builder, such as a non-numeric cssid, is printed and ends
			// the loop; items already added stay, and because the container is no longer empty the
			// row is not rebuilt later.
			try {
				addItemLayout(holder, cBean, hasTitle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a header only when is_title is exactly "1"; otherwise the inflated header is discarded
	 * and false is returned so the first item keeps its top spacer.
	 */
	@SuppressLint("InflateParams")
	private boolean addHeaderLayout(CardViewHolder holder, CardBean cBean){
		boolean isView = false;
		ContentViewHolder hv = new ContentViewHolder();
		View headerView = mInflater.inflate(R.layout.home_card_header, null);
		getHeaderViews(hv, headerView);
		String is_title = cBean.getIs_title();
		if (!TextUtils.isEmpty(is_title) && is_title.equals("1")) {
			hv.header_text.setText(cBean.getTitle());
			hv.headerLayout.setVisibility(View.VISIBLE);
			// The "more" arrow and the header click exist only when a more link is present;
			// without one the header does not react to taps.
			if (!TextUtils.isEmpty(cBean.getMore_link())) {
				hv.header_more.setVisibility(View.VISIBLE);
				hv.headerLayout.setOnClickListener(new OnClickEffectiveListener() {
					@Override
					public void onClickEffective(View v) {
						goDetailByMore(cBean.getMore_link());
					}
				});
			}else {
				hv.header_more.setVisibility(View.GONE);
			}
			holder.cardContent.addView(headerView);
			isView = true;
		}
		return isView;
	}

	@SuppressLint("InflateParams")
	private void addFooterLayout(CardViewHolder holder, CardBean cBean){
		if (cBean != null) {
			List<CardItemBean> itemBeans = cBean.getCardItems();
			ContentViewHolder hv = new ContentViewHolder();
			View footerView = mInflater.inflate(R.layout.home_card_footer, null);
			getFooterViews(hv, footerView);
			if (!TextUtils.isEmpty(cBean.getContentnumber()) && itemBeans != null && itemBeans.size() == 1 
					&& cBean.getContentnumber().equals("1")) {
				CardItemBean iBean = itemBeans.get(0);
				hv.footerLayout.setVisibility(View.VISIBLE);
				String moduleId = iBean != null ? iBean.getModule_id() : null;
				if (iBean != null && !TextUtils.isEmpty(moduleId) && ModuleUtil.isFooter(moduleId)) {
					hv.footer_lab_moudletext.setText(ModuleUtil.getModuleLabModuleText(moduleId, true));
					hv.footer_lab_text.setText(ModuleUtil.getModuleLabText(moduleId));
					hv.footerLayout.setLayoutParams(mHeaderFooterLayoutParams);
					holder.cardContent.addView(footerView);
				}
			}else {
				hv.footerLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void addWeatherLayout(CardViewHolder holder, CardBean cBean){

		final ContentViewHolder hv = new ContentViewHolder();
		View weatherView = mInflater.inflate(R.layout.home_card_weather, null);
		getWeatherViews(hv, weatherView);
		boolean isOuterTip = "1".equals(cBean.getDingbian_outer_show()) ? true : false;
		int lrSpace = Util.toDip(15);
		int firstSpace = Util.toDip(15);
		if (isOuterTip) {
			lrSpace = 0;
		}
		holder.cardContentMain.setPadding(lrSpace, firstSpace, lrSpace, 0);
		
		String week = "";
		try {
			week = DataConvertUtil.dayForWeek(DataConvertUtil.getNowTime("yyyy-MM-dd"),"yyyy-MM-dd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		hv.card_weather_header_city.setText(Variable.LOCATION_CITY_NAME);
		hv.card_weather_header_week.setText(week);
		initWeather(hv.card_weather_header_city, hv.card_weather_temperature, hv.card_weather_weatherdetails, hv.card_weather_weathericon);
		
		weatherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goWeather(hv);
			}
		});
	
		holder.cardContent.addView(weatherView);
	}
	
	/**
	 * Applies per-card padding and width, then builds one sub-view per item in list order. A null
	 * item list adds nothing and leaves the row padding unchanged.
	 */
	private void addItemLayout(CardViewHolder holder, CardBean cBean, boolean hasTitle) {
		List<CardItemBean> ibs = cBean.getCardItems();
		if (ibs != null) {
			boolean isFirst = true;
			// Both flags are on only when the field equals the string "1"; null or any other value
			// means off.
			boolean isOuterTip = "1".equals(cBean.getDingbian_outer_show()) ? true : false;
			boolean isInnerTip = "1".equals(cBean.getDingbian_inner_show()) ? true : false;
			int lrSpace = Util.toDip(15);
			int firstSpace = Util.toDip(15);
			// Outer tip removes the side padding; together with being the first card it also
			// removes the top padding. Otherwise both default to 15 through Util.toDip.
			if(isFirstCard && isOuterTip){
				firstSpace = 0;
			}
			if(isOuterTip){
				lrSpace = 0;
			}
			holder.cardContentMain.setPadding(lrSpace, firstSpace, lrSpace, 0);
			
			// With inner tip, images span the full padded width; otherwise the configured side
			// distance is also taken off both sides. Example: WIDTH 1080, lrSpace 45 and side
			// distance 21 give 1080 - 90 - 42 = 948.
			if(isInnerTip){
				cardWidth = Variable.WIDTH - lrSpace * 2;
			}else {
				cardWidth = Variable.WIDTH - lrSpace * 2 - card_content_side_distance * 2;
			}
			
			for (final CardItemBean ib : ibs) {
				// parseInt throws on a null or non-numeric cssid; the exception ends this loop and
				// is caught in bindView.
				int cssid = Integer.parseInt(ib.getCssid());
				switch (cssid) {
				case 1:
					addCard_1_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 2:
					addCard_2_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 3:
					addCard_3_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 4:
					addCard_4_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 5:
					addCard_5_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 6:
					addCard_6_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 7:
					addCard_7_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 8:
					addCard_8_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 12:
					addCard_12_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				case 17:
					addCard_17_Layout(holder, ib, hasTitle, isFirst, isInnerTip);
					break;
				// Unknown style ids add no view, but isFirst is still cleared below, so the next
				// item is treated as not first.
				default:
					break;
				}
				isFirst = false;
			}
		}
	}

	/**
	 * Style 1: a title above one wide image sized cardWidth by cardWidth * cardScale, with a play
	 * button for "live" and "vod" items.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_1_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_1, null);
		getCard_1_Views(hv, cardView);
		
		// Inner tip removes all padding inside the item; otherwise the top spacer takes the side
		// distance as its height and the item gets side and bottom padding.
		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(4), 
					card_content_side_distance, card_content_top_distance);
		}
		
		String title = bean.getTitle();
		if (TextUtils.isEmpty(title)) {
			hv.card_1_text.setVisibility(View.GONE);
		}else {
			hv.card_1_text.setText(title);
			hv.card_1_text.setVisibility(View.VISIBLE);
		}
		String moudleId = bean.getModule_id();
		if (moudleId.equals("live") || moudleId.equals("vod")) {
			hv.card_1_playBtn.setVisibility(View.VISIBLE);
		}else {
			hv.card_1_playBtn.setVisibility(View.GONE);
		}
		
		// A missing index picture throws here and is swallowed, leaving the image view without a
		// loaded picture; the size below is still applied.
		try {
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), cardWidth, (int)(cardWidth * cardScale)), hv.card_1_img, options_56);
		} catch (Exception e) {
		}
		// Layout size matches the requested image size, e.g. 948 x 474 for a 948 px card width.
		hv.card_1_img.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, (int)(cardWidth * cardScale)));

		hv.card_1_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
			}
		});

		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 2: a title with a small 80 x 50 dp thumbnail, an optional module label and a play
	 * button for live or video content. The title starts in the read or unread color.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_2_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_2, null);
		getCard_2_Views(hv, cardView);
		
		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(0), 
					card_content_side_distance, card_content_top_distance);
		}
		
		final String moudleId = bean.getModule_id();
		final String title = bean.getTitle();
		hv.card_2_text.setText(title);
		// delayed false posts the recolor with no delay, so it runs on the next pass of the main
		// thread's message loop.
		setReadedText(hv.card_2_text, bean, false);
		if (moudleId.equals("live") || moudleId.equals("vod")) {
			hv.card_2_playBtn.setVisibility(View.VISIBLE);
		}else {
			hv.card_2_playBtn.setVisibility(View.GONE);
		}
		
		// The module label row is hidden when ModuleUtil returns no text for this module id.
		String mm = ModuleUtil.getModuleLabModuleText(moudleId);
		if (TextUtils.isEmpty(mm)) {
			hv.card_2_module_lab_moduletext.setVisibility(View.GONE);
		}else {
			hv.card_2_module_lab_moduletext.setVisibility(View.VISIBLE);
			hv.card_2_module_lab_moduletext.setText(mm);
		}
		
		try {
			// Thumbnail size is 80 x 50 scaled by Variable.DESITY; at density 3 that is 240 x 150
			// px.
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), (int)(80 * Variable.DESITY),
					(int)(50 * Variable.DESITY)), hv.card_2_img, options_8x5);
		} catch (Exception e) {
		}

		final ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		// Navigates first, then recolors after 500 ms; goDetail's read-save is posted with no
		// delay, so on the same looper it runs before the recolor check.
		hv.card_2_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
				 setReadedText(hv.card_2_text, bean, true);
			}
		});

		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 3 fills the same kind of views as style 2 from the home_card_3 layout: title, 80 x 50
	 * dp thumbnail, module label and play button.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_3_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_3, null);
		getCard_3_Views(hv, cardView);
		
		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(0), 
					card_content_side_distance, card_content_top_distance);
		}
		
		final String moudleId = bean.getModule_id();
		hv.card_3_text.setText(bean.getTitle());
		setReadedText(hv.card_3_text, bean, false);
		if (moudleId.equals("live") || moudleId.equals("vod")) {
			hv.card_3_playBtn.setVisibility(View.VISIBLE);
		}else {
			hv.card_3_playBtn.setVisibility(View.GONE);
		}
		
		String mm = ModuleUtil.getModuleLabModuleText(moudleId);
		if (TextUtils.isEmpty(mm)) {
			hv.card_3_module_lab_moduletext.setVisibility(View.GONE);
		}else {
			hv.card_3_module_lab_moduletext.setVisibility(View.VISIBLE);
			hv.card_3_module_lab_moduletext.setText(mm);
		}
		
		try {
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), (int)(80 * Variable.DESITY),
					(int)(50 * Variable.DESITY)), hv.card_3_img, options_8x5);
		} catch (Exception e) {
		}

		final ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_3_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
				setReadedText(hv.card_3_text, bean, true);
			}
		});

		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 4: an optional title above a row of three small pictures from the item's child list.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_4_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_4, null);
		getCard_4_Views(hv, cardView);

		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(0), 
					card_content_side_distance, card_content_top_distance);
		}

		final String title = bean.getTitle();
		if (TextUtils.isEmpty(title)) {
			hv.card_4_text.setVisibility(View.GONE);
		}else {
			hv.card_4_text.setVisibility(View.VISIBLE);
			hv.card_4_text.setText(title);
		}
		setReadedText(hv.card_4_text, bean, false);
		
		// Each picture is about a third of the width left after 100 dp: WIDTH 1080 at density 3
		// gives (1080 - 300) / 3 = 260 px wide and 173 px tall.
		List<CardPicBean> pics = bean.getChilds_data();
		int picWidth = (int)((Variable.WIDTH - 100 * Variable.DESITY) / 3.0f);
		int picHeight = (int)(picWidth * 0.666667);
		// Each picture has its own try, so a list with only one or two entries still loads those;
		// a null list makes every get fail and no picture loads.
		try {
			if (pics.get(0) != null) {
				ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(pics.get(0).getUrl(), picWidth, picHeight), hv.card_4_img1, options_8x5);
				
			}
		} catch (Exception e) {}
		try {
			if (pics.get(1) != null) {
				ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(pics.get(1).getUrl(), picWidth, picHeight), hv.card_4_img2, options_8x5);
				
			}
		} catch (Exception e) {}
		try {
			if (pics.get(2) != null) {
				ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(pics.get(2).getUrl(), picWidth, picHeight), hv.card_4_img3, options_8x5);
				
			}
		} catch (Exception e) {}
		// Only the middle picture gets side margins. The density is cast to int before
		// multiplying, so a density of 2.75 gives 20 px margins, not 27.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(picWidth, picHeight, 1);
		par.setMargins((int) Variable.DESITY * 10, 0, (int) Variable.DESITY * 10, 0);
		hv.card_4_img1.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight, 1));
		hv.card_4_img2.setLayoutParams(par);
		hv.card_4_img3.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight, 1));

		final ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_4_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
				setReadedText(hv.card_4_text, bean, true);
			}
		});

		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 5: text only, a title and an optional brief with no image; its bottom padding is a
	 * fixed 4 through Util.toDip instead of the configured top distance.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_5_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_5, null);
		getCard_5_Views(hv, cardView);
	
		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(0), 
					card_content_side_distance, Util.toDip(4));
		}
	
		String title = bean.getTitle();
		hv.card_5_text1.setText(title);
		// An empty or null brief hides the second line; a non-empty brief keeps the layout's own
		// visibility.
		if(!TextUtils.isEmpty(bean.getBrief())){
			hv.card_5_text2.setText(bean.getBrief());
		}else{
			hv.card_5_text2.setVisibility(View.GONE);
		}
		
		final ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_5_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
			}
		});
		
		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 6: one tall image with no text, requested and laid out at cardWidth by cardWidth *
	 * 0.92, e.g. 948 x 872.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_6_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_6, null);
		getCard_6_Views(hv, cardView);

		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(4), 
					card_content_side_distance, card_content_top_distance);
		}
	
		try {
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), cardWidth, (int)(cardWidth * 0.92)), hv.card_6_img, options_92);
		} catch (Exception e) {}
		hv.card_6_img.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, (int)(cardWidth * 0.92)));

		final ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_6_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
			}
		});
		
		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 7: a wide image with a title and an HTML-formatted brief.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_7_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_7, null);
		getCard_7_Views(hv, cardView);
		
		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(4), 
					card_content_side_distance, Util.toDip(4));
		}
		
		hv.card_7_text1.setText(bean.getTitle());
		setReadedText(hv.card_7_text1, bean, false);
		
		if(!TextUtils.isEmpty(bean.getBrief())){
			// The brief is parsed with Html.fromHtml, so markup in it is rendered as styled text
			// instead of shown as tags.
			hv.card_7_text2.setText(Html.fromHtml(bean.getBrief()));
		}else{
			hv.card_7_text2.setVisibility(View.GONE);
		}
		
		try {
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), cardWidth, (int)(cardWidth * cardScale)), hv.card_7_img, options_56);
		} catch (Exception e) {
		}
		// FrameLayout params are used here, unlike the RelativeLayout params in style 1, to match
		// the image's parent in this layout.
		android.widget.FrameLayout.LayoutParams vml = new FrameLayout.LayoutParams(cardWidth, (int)(cardWidth * cardScale));
		hv.card_7_img.setLayoutParams(vml);
		if ("vod".equals(bean.getModule_id()) || "live".equals(bean.getModule_id())) {
			hv.card_7_playBtn.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE, not GONE, keeps the play button's space in the layout for items that are
			// not video.
			hv.card_7_playBtn.setVisibility(View.INVISIBLE);
		}
		final ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_7_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goDetail(bean);
				setReadedText(hv.card_7_text1, bean, true);
			}
		});
		
		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(cardView);
	}
	
	/**
	 * Style 8: an icon grid built from the item's child pictures, using the home_card_9 layout and
	 * its ids.
	 */
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void addCard_8_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_9, null);
		getCard_8_Views(hv, cardView);
				
		if(isInnerTip){
			// These 15 and 0 values are raw pixels, not converted with Util.toDip.
			hv.card_item_layout.setPadding(0, 15, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, 0, 
					card_content_side_distance, 0);
		}
		
		final List<CardPicBean> picbean = bean.getChilds_data();
		//显示数据，同时进行监听处理点击事件
		if (picbean != null && picbean.size() > 0) {	
			int modelsize = picbean.size();
			// Column choice: up to 4 items use one column per item, 5 or 6 use 3, and 7 or more
			// use 4. Rows are the ceiling of items / columns, so 5 items make 3 columns and 2
			// rows.
			int columnNum = 4;
			if(modelsize <= 4){
				columnNum = picbean.size();
			}else if(4 < modelsize && modelsize < 7){
				columnNum = 3;
			}else if(modelsize >= 7){
				columnNum = 4;
			}
			int rownum;
			if(picbean.size() % columnNum == 0){
				rownum = picbean.size() / columnNum;
			}else{
				rownum = picbean.size() / columnNum + 1;
			}

			// Cell width is the card width minus the 10 dp gaps, split evenly and then scaled: 948
			// px, 3 columns, density 3 gives (948 - 60) / 3 = 296 px.
			int itemWidth = (int) ((cardWidth - (columnNum-1) * 10 * Variable.DESITY) / columnNum * moduleIconPercent);
			CardGridAdapter gAdapter = new CardGridAdapter(mContext, picbean, itemWidth, moduleIconPercent);
			hv.card_8_gridview.setNumColumns(columnNum);
			hv.card_8_gridview.setAdapter(gAdapter);
			// Gives the grid an explicit height of 1.18 cell widths per row (296 * 1.18 * 2 = 698
			// px), so every row is shown inside the list row instead of scrolling.
			hv.card_8_gridview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(itemWidth * 1.18 * rownum)));
			hv.card_8_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The grid position maps directly to the child list index, because the
					// CardGridAdapter is built from this same list.
					CardPicBean bean = picbean.get(position);
					goDetailByPicItem(bean);
				}
	
			});

			showTopView(hv, isFirst, hasTitle, isInnerTip);
			holder.cardContent.addView(cardView);
		}
	}
	
	/**
	 * Style 12: today's weekday and the current city, then weather data filled in asynchronously.
	 * This style sets no item padding; only the top spacer rule applies.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_12_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View weatherView = mInflater.inflate(R.layout.home_card_12, null);
		getCard_12_Views(hv, weatherView);
		
		String week = "";
		// The weekday comes from today's date formatted as yyyy-MM-dd; if conversion fails, the
		// week text stays empty.
		try {
			week = DataConvertUtil.dayForWeek(DataConvertUtil.getNowTime("yyyy-MM-dd"),"yyyy-MM-dd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored location city is shown first and replaced by the fetched city name when
		// weather data arrives.
		hv.card_12_city.setText(Variable.LOCATION_CITY_NAME);
		hv.card_12_week.setText(week);
		initWeather(hv.card_12_city, hv.card_12_temperature, hv.card_12_weatherdetails, hv.card_12_weathericon);
		
		weatherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goWeather(hv);
			}
		});
		
		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(weatherView);
	}
	
	/**
	 * Style 17: an image carousel with one page per child picture; the slider view itself is added
	 * to the row, with the inflated card view handed to it as its layout.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void addCard_17_Layout(CardViewHolder holder, final CardItemBean bean, boolean hasTitle, boolean isFirst, boolean isInnerTip){
	
		final ContentViewHolder hv = new ContentViewHolder();
		View cardView = mInflater.inflate(R.layout.home_card_17, null);
		getCard_17_Views(hv, cardView);
		
		if(isInnerTip){
			hv.card_item_layout.setPadding(0, 0, 0, 0);		
		}else{
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, card_content_side_distance);
			hv.mTopView.setLayoutParams(toppar);
			hv.card_item_layout.setPadding(card_content_side_distance, Util.toDip(0), 
					card_content_side_distance, card_content_top_distance);
		}
		
		SlideImageView slideImageView = new SlideImageView(mContext, null, module_data);
		slideImageView.setCursorStyle(1);
		// The carousel spans the full screen width rather than cardWidth, with height WIDTH *
		// cardScale, e.g. 1080 x 540.
		slideImageView.setSize((int) (Variable.WIDTH - 0 * Variable.DESITY), (int) ((Variable.WIDTH - 0 * Variable.DESITY) * cardScale));
		slideImageView.setLayoutView(cardView);

		// A null child list counts as zero pages, so no titles are added and no images are
		// requested.
		final int tCount = bean.getChilds_data() == null ? 0 : bean.getChilds_data().size();				
		List<String> titles = new ArrayList<String>(); 
		for(int i=0; i<tCount; i++){
			titles.add(bean.getChilds_data().get(i).getTitle());
		}
		
		slideImageView.setTitles(titles);
		
		// Pages load their images on request through this callback, each reading the child list at
		// its own position.
		slideImageView.setImages(tCount, new SlideImageView.LoadImageCallback(){
			@Override
			public void loadImage(int pos, SlideImageViewItem slideItem) {
				initImageView(bean.getChilds_data(), pos, slideItem);
			}
		});
		showTopView(hv, isFirst, hasTitle, isInnerTip);
		holder.cardContent.addView(slideImageView);
	}
	
	/**
	 * Loads one carousel page image at the cardWidth-based size, or shows the default logo when
	 * the URL is empty, and makes the page open its picture's link.
	 */
	private void initImageView(final List<CardPicBean> childs_data, int pos, SlideImageViewItem slideItem){
		ImageView imageView = slideItem.getImageView();
		String imgurl = childs_data.get(pos).getUrl();
		if (!TextUtils.isEmpty(imgurl)) {
			String url = Util.getImageUrlByWidthHeight(imgurl, cardWidth, (int)(cardWidth * cardScale));	
			ConfigureUtils.loadingImg(url, imageView, options_56);
		}else {
			imageView.setImageResource(R.drawable.default_logo_50);
		}
		
		imageView.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// The picture is looked up at tap time from the same list and position the image
				// was loaded from.
				CardPicBean bean = childs_data.get(pos);
				goDetailByPicItem(bean);
			}
		});
	}
	
	/**
	 * Each getCard_N_Views method binds the common spacer and item container plus the fields its
	 * style uses; the other holder fields stay null.
	 */
	private void getCard_1_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_1_layout = (LinearLayout) view
				.findViewById(R.id.card_1_layout);
		vh.card_1_text = (TextView) view.findViewById(R.id.card_1_text);
		vh.card_1_img = (ImageView) view.findViewById(R.id.card_1_img);
		vh.card_1_playBtn = (ImageView) view.findViewById(R.id.card_1_video_playbtn);
	}

	private void getCard_2_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_2_layout = (LinearLayout) view
				.findViewById(R.id.card_2_layout);
		vh.card_2_text = (TextView) view.findViewById(R.id.card_2_text);
		vh.card_2_img = (ImageView) view.findViewById(R.id.card_2_img);
		vh.card_2_module_lab_moduletext = (TextView) view.findViewById(R.id.card_2_module_lab_moduletext);
		vh.card_2_playBtn = (ImageView) view.findViewById(R.id.card_2_video_playbtn);
	}

	private void getCard_3_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_3_layout = (LinearLayout) view
				.findViewById(R.id.card_3_layout);
		vh.card_3_text = (TextView) view.findViewById(R.id.card_3_text);
		vh.card_3_img = (ImageView) view.findViewById(R.id.card_3_img);
		vh.card_3_module_lab_moduletext = (TextView) view.findViewById(R.id.card_3_module_lab_moduletext);
		vh.card_3_playBtn = (ImageView) view.findViewById(R.id.card_3_video_playbtn);
	}
	
	private void getCard_4_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_4_layout = (LinearLayout) view
				.findViewById(R.id.card_4_layout);
		vh.card_4_text = (TextView) view.findViewById(R.id.card_4_text);
		vh.card_4_img1 = (ImageView) view.findViewById(R.id.card_4_img1);
		vh.card_4_img2 = (ImageView) view.findViewById(R.id.card_4_img2);
		vh.card_4_img3 = (ImageView) view.findViewById(R.id.card_4_img3);
	}
	
	private void getCard_5_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_5_layout = (LinearLayout) view
				.findViewById(R.id.card_5_layout);
		vh.card_5_text1 = (TextView) view.findViewById(R.id.card_5_text1);
		vh.card_5_text2 = (TextView) view.findViewById(R.id.card_5_text2);
	}
	
	private void getCard_6_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_6_layout = (LinearLayout) view
				.findViewById(R.id.card_6_layout);
		vh.card_6_img = (ImageView) view.findViewById(R.id.card_6_img);
	}
	
	private void getCard_7_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_7_layout = (LinearLayout) view.findViewById(R.id.card_7_layout);
		vh.card_7_img = (ImageView) view.findViewById(R.id.card_7_img);
		vh.card_7_playBtn = (ImageView) view.findViewById(R.id.card_7_video_playbtn);
		vh.card_7_text1 = (TextView) view.findViewById(R.id.card_7_text1);
		vh.card_7_text2 = (TextView) view.findViewById(R.id.card_7_text2);
	}
	
	/**
	 * The style 8 fields read the card_9 ids because addCard_8_Layout inflates home_card_9.
	 */
	private void getCard_8_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_8_layout = (LinearLayout) view.findViewById(R.id.card_9_layout);
		vh.card_8_gridview = (GridView) view.findViewById(R.id.card_9_gridview);
	}
	
	private void getCard_12_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_12_layout = (LinearLayout) view.findViewById(R.id.card_12_layout);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
		vh.card_12_city = (TextView) view.findViewById(R.id.card_12_city);
		vh.card_12_week = (TextView) view.findViewById(R.id.card_12_week);
		vh.card_12_temperature = (TextView) view.findViewById(R.id.card_12_temperature);
		vh.card_12_weatherdetails = (TextView) view.findViewById(R.id.card_12_weatherdetails);
		vh.card_12_weathericon = (ImageView) view.findViewById(R.id.card_12_weathericon);
	}
	
	/**
	 * The carousel style needs only the common spacer and item container; its content is built in
	 * code.
	 */
	private void getCard_17_Views(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_item_layout = (RelativeLayout) view.findViewById(R.id.card_item_layout);
	}

	private void getFooterViews(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.footerLayout = (RelativeLayout) view
				.findViewById(R.id.card_footer_layout);
		vh.footer_lab_text = (TextView) view
				.findViewById(R.id.home_card_footer_lab_text);
		vh.footer_lab_moudletext = (TextView) view
				.findViewById(R.id.home_card_footer_lab_moudletext);
	}

	private void getHeaderViews(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.headerLayout = (RelativeLayout) view.findViewById(R.id.card_header_layout);
		vh.header_text = (TextView) view.findViewById(R.id.home_card_header_text);
		vh.header_more = (ImageView) view.findViewById(R.id.home_card_header_more);
	}
	
	private void getWeatherViews(ContentViewHolder vh, View view) {
		vh.mTopView = view.findViewById(R.id.card_topview);
		vh.card_weather_layout = (LinearLayout) view.findViewById(R.id.card_weather_layout);
		vh.card_weather_header_layout = (RelativeLayout) view.findViewById(R.id.card_weather_header_layout);
		vh.card_weather_header_city = (TextView) view.findViewById(R.id.card_weather_header_city);
		vh.card_weather_header_week = (TextView) view.findViewById(R.id.card_weather_header_week);
		vh.card_weather_header_more = (ImageView) view.findViewById(R.id.card_weather_header_more);
		vh.card_weather_header_layout_line = view.findViewById(R.id.card_weather_header_layout_line);
		vh.card_weather_temperature = (TextView) view.findViewById(R.id.card_weather_temperature);
		vh.card_weather_weatherdetails = (TextView) view.findViewById(R.id.card_weather_weatherdetails);
		vh.card_weather_weathericon = (ImageView) view.findViewById(R.id.card_weather_weathericon);
	}
	
	/**
	 * Colors a title by read state on the calling thread's looper, after 0 ms or 500 ms. Read
	 * items take the list_item_after_click color; others get opaque dark gray 0xff333333.
	 */
	private void setReadedText(final TextView text, final CardItemBean bean, boolean delayed){	
		int time = 0;
		if(delayed)
			time = 500;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// An item counts as read when its bean says so or its content id is in the shared
				// READED_ITEM_IDS collection.
				if (bean.isRead() || Variable.READED_ITEM_IDS.contains(bean.getContent_id())) {
					text.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
				} else {
					text.setTextColor(0xff333333);
				}
			}
		}, time);
	}
	
	/**
	 * Hides the spacer above an item when it is the first item under a header or when inner tip is
	 * on; otherwise shows it. Views without a spacer leave mTopView null and are skipped.
	 */
	private void showTopView(ContentViewHolder hv, boolean isFirst, boolean hasTitle, boolean isInnerTip){
		if (hv.mTopView != null) {
			if(hasTitle && isFirst){
				hv.mTopView.setVisibility(View.GONE);		
			}else if(isInnerTip){
				hv.mTopView.setVisibility(View.GONE);
			}else {
				hv.mTopView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds a default link from the module id with the content id as "id" and hands it to Go2Util
	 * together with the item's outlink.
	 */
	private void goDetail(final CardItemBean bean) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", bean.getContent_id());
		String defaulOutLink = Go2Util.join(bean.getModule_id(), "", map);
		Go2Util.goTo(mContext, defaulOutLink, bean.getOutlink(), "", null);
		// Posted so the read-save and list refresh run after the navigation call returns; the item
		// is stored under the "news" type.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				ReadedUtil.saveReaded(fdb, "news", bean.getContent_id());
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Uses only the more link, with an empty default link.
	 */
	private void goDetailByMore(String morelink) {
		Go2Util.goTo(mContext, "", morelink, "", null);
	}

	/**
	 * Carousel and grid pictures open only their own outlink; no read state is recorded for them.
	 */
	private void goDetailByPicItem(CardPicBean bean) {
		Go2Util.goTo(mContext, "", bean.getOutlink(), "", null);
	}
	
	/**
	 * Always opens the fixed weather link built from "weather" and "Weather", whichever weather
	 * card was tapped.
	 */
	private void goWeather(ContentViewHolder hv) {
		Go2Util.goTo(mContext, Go2Util.join("weather", "Weather", null), "", "", null);
	}
	
	/**
	 * Requests weather through WeatherProcessor with the shared FinalDb and fills the four views
	 * when the Handler receives the result.
	 */
	private void initWeather(final TextView city, final TextView temperature, final TextView brief, final ImageView weathericon ){
		new WeatherProcessor().getWeather(fdb, new Handler() {

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message codes 1 and 3 both carry a list of WeatherBean in msg.obj; any other
				// code leaves the views as they are.
				case 1:
				case 3:
					List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
					
					// Only the first bean is shown; a null or empty list leaves the city,
					// temperature and brief unchanged.
					if (data_list != null && data_list.size() > 0) {
						WeatherBean bean = data_list.get(0);
						city.setText(bean.getCity_name());
						temperature.setText(bean.getTemp_range());
						brief.setText(bean.getWeather_brief());
						// The icon is loaded only when the bean has at least one image URL.
						if (bean.getImage_url_list() != null && bean.getImage_url_list().size() > 0) {
							ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getImage_url_list().get(0), Util.toDip(50), Util.toDip(50)), weathericon, options_weather);
						}
					}
					weatherIsLoad = true;
					break;
				default:
					break;
				}
			};
		});
	}
	
	/**
	 * One flat view holder shared by all card styles, header, footer and weather views; each
	 * builder creates its own instance and fills only the fields its layout has.
	 */
	static class ContentViewHolder {
		
		//common
		View mTopView;
		RelativeLayout card_item_layout;
		
		// header
		RelativeLayout headerLayout;
		TextView header_text;
		ImageView header_more;
		// footer
		RelativeLayout footerLayout;
		TextView footer_lab_text;
		TextView footer_lab_moudletext;

		// card1
		LinearLayout card_1_layout;
		TextView card_1_text;
		ImageView card_1_img;
		ImageView card_1_playBtn;

		// card2（8:5）
		LinearLayout card_2_layout;
		TextView card_2_text;
		ImageView card_2_img;
		TextView card_2_module_lab_moduletext;
		ImageView card_2_playBtn;

		// card3（8:5）
		LinearLayout card_3_layout;
		TextView card_3_text;
		ImageView card_3_img;
		TextView card_3_module_lab_moduletext;
		ImageView card_3_playBtn;

		// card4 三图小
		LinearLayout card_4_layout;
		TextView card_4_text;
		ImageView card_4_img1;
		ImageView card_4_img2;
		ImageView card_4_img3;

		// card5 文字
		LinearLayout card_5_layout;
		TextView card_5_text1;
		TextView card_5_text2;

		// card6 大图
		LinearLayout card_6_layout;
		ImageView card_6_img;

		// card7
		LinearLayout card_7_layout;
		ImageView card_7_img;
		ImageView card_7_playBtn;
		TextView card_7_text1;
		TextView card_7_text2;

		// card8 宫格
		LinearLayout card_8_layout;
		GridView card_8_gridview;
		
		// card12 天气
		LinearLayout card_12_layout;
		TextView card_12_city;
		TextView card_12_week;
		TextView card_12_temperature;
		TextView card_12_weatherdetails;
		ImageView card_12_weathericon;
		
		// card17 轮播
		LinearLayout card_17_layout;
		ChildViewPager card_17_pagerview;
		TextView card_17_point;
		
		// card_weather
		LinearLayout card_weather_layout;
		RelativeLayout card_weather_header_layout;
		TextView card_weather_header_city;
		TextView card_weather_header_week;
		ImageView card_weather_header_more;
		View card_weather_header_layout_line;
		TextView card_weather_temperature;
		TextView card_weather_weatherdetails;
		ImageView card_weather_weathericon;
	}
	
	/**
	 * Per-row holder: cardContentMain receives the card's padding, and cardContent receives the
	 * header and item views in order.
	 */
	static class CardViewHolder {
		LinearLayout cardContentMain;
		LinearLayout cardContent;
	}
}
