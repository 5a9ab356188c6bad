/*
 * Builds a pager of data lists with one list page per tab, where each row gets a view style picked
 * by its css id, and a page can show an image slider header filled from the leading slide items of
 * its first batch. Callers set the load listener, mapping, tabs and header size, then call show,
 * which builds lists for tab positions not built yet and reuses the rest by index. Selecting a
 * page queues that list's firstLoad and points the action bar at it. Every page's adapter shares
 * styleNames, so a css id keeps one view type across all lists.
 */
package com.zenbefen.android.factory.itemview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListHeadViewForGZ;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.WaterFallViewLayout;
import com.zenbefen.android.factory.views.css.CssStyle;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.slide.SlideImageView;
import com.zenbefen.android.factory.views.slide.SlideImageViewItem;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class MultipleDataList extends SimplePagerView implements
		BaseDataList {
	/**
	 * Passed to each row holder's init, together with the mapping, when a row view is created.
	 */
	private FinalDb fdb;

	private DataLoadListener dataLoadListener;
	private AnimateFirstDisplayListener afd = new AnimateFirstDisplayListener();
	/**
	 * When above zero, appendData moves the first batch's leading slide items into the slider
	 * header. show sets it to 5 when theme.showSlide is on.
	 */
	private int headerPagerSize = 0;
	/**
	 * Css ids in first-seen order. An id's index is its adapter view type, and every TDataAdapter
	 * reads and extends this one list.
	 */
	private List<String> styleNames = new ArrayList<String>();
	private ViewDataMapping mapping;
	private List<TabData> tabs;
	/**
	 * One list per tab position, created lazily in show and reused by index on later calls.
	 */
	private List<DataListView> dataViews = new ArrayList<DataListView>();
	/**
	 * Starts at 45dp for the area above the tabs. Each show call adds the column strip height, and
	 * new lists are built with the current value.
	 */
	private int listTopMargin = 0;
	/**
	 * Reset to 20 for each new list. The tabbed main UI adds the configured menu height.
	 */
	private int bottomMargin = 20;
	private View staticSlideImageView;
	private Context mContext;
	private ThemeStyle theme;
	private String shouldShowSlideTitle;
	/**
	 * Cap on view types. Css ids from the eleventh onward get IGNORE_ITEM_VIEW_TYPE, so their rows
	 * are not recycled.
	 */
	private static int MAX_ITEM_COUNT = 10;

	public MultipleDataList(Context context,
			ThemeStyle styles, boolean isShowColumn, String showTitle,
			Map<String, String> module_data,
			HogeActionBar actionBar) {
		super(context, R.layout.default_tag_pager_layout, module_data, actionBar);
		this.mContext = context;
		this.theme = styles;
		this.isShowColumn = isShowColumn;
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout
				.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
		this.shouldShowSlideTitle = showTitle;
		// Options for the slider images: exact scaling, memory and disk caching, and the same
		// loading drawable for stub, empty uri and failure.
		options_56 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_logo_loading_400)
				.showImageForEmptyUri(R.drawable.default_logo_loading_400)
				.showImageOnFail(R.drawable.default_logo_loading_400)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	private DisplayImageOptions options_56;

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.dataLoadListener = dataLoadListener;
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {
		this.headerPagerSize = headerPagerSize;
	}

	@Override
	public void setMapping(ViewDataMapping mapping, FinalDb fdb) {
		this.fdb = fdb;
		this.mapping = mapping;
	}

	@Override
	public void setTabs(List<TabData> tags) {
		this.tabs = tags;
	}

	@Override
	public void show(boolean shouldReload) {
		// The default column style adds 35dp and the around style adds SMALLTABHIGHT, so lists
		// start below the tab strip.
		if(isShowColumn && "default".equals(columnStyle)){
			listTopMargin+=Util.toDip(35);
		}else if(isShowColumn && "around".equals(columnStyle)){
			listTopMargin+=SMALLTABHIGHT;	
		}
		if (isShowColumn) {
			if("1".equals(module_data.get("attrs/columnAverage"))){
				tabLayout.setShowType(1);
			}
			tabLayout.setVisibility(View.VISIBLE);
		} else {
			// With no column strip, one placeholder tab stands in so that exactly one page gets
			// built.
			tabs = new ArrayList<TabData>();
			tabs.add(new TabData("NO", "NO"));
			tabLayout.setVisibility(View.GONE);
		}
		if (views == null) {
			views = new ArrayList<View>();
		}
		List<View> newViews = new ArrayList<View>();
		int tabpagersize = tabs.size();
		// Drop styles switch columns through a drop header instead of pages, so only tab 0 gets a
		// page.
		if("drop".equals(columnStyle) || "drop_nopop".equals(columnStyle)){
			tabpagersize = 1;
		}
		if(!"default".equals(columnStyle)){
			tabLayout.setVisibility(View.GONE);
			actionBar.hideDivider();		}
		for (int i = 0; i < tabpagersize; i++) {
			TabData mTabData = tabs.get(i);
			DataListView listView = null;
			// The loop counts up from 0 and appends each new list, so dataViews index i always
			// holds tab i's list.
			if (i >= dataViews.size()) {
				bottomMargin = 20;
				if (ConfigureUtils.mainUI == MainUI.tabbed) {
					String height = ConfigureUtils.getSingleValue(
							ConfigureUtils.template_map, "menuHeight", "0");
					bottomMargin += Util.toDip(ConvertUtils.toInt(height, 1));
				}
				// More than one column gives a waterfall layout with theme.columnNum columns.
				// Otherwise a plain list is used.
				if (theme.columnNum > 1) {
					listView = new WaterFallViewLayout(getContext(), null,
							listTopMargin, bottomMargin);
					((WaterFallViewLayout)listView).setColumnCount(theme.columnNum);
				} else {
					listView = new ListViewLayout(getContext(), null,
							listTopMargin, bottomMargin);
				}
				// Tags marked with a second column fetch their sub tags over the network and hand
				// them to the list.
				if (mTabData.getTag() instanceof TagBean) {
					TagBean tagBean = (TagBean) mTabData.getTag();
					if (ConvertUtils.toBoolean(tagBean.getHaveSecondColumn())) {
						listView.setModule_data(module_data);
						loadSubTag(listView, tagBean);
					}
				}
				if(theme.padding>0){
					// theme.padding is measured on a 640-wide design. For example, 20 on a
					// 1080-wide screen gives 20/640*1080 = 33.75, cast to 33 px on every side.
					int padding = (int) ((theme.padding*1.0/640)*Variable.WIDTH);
					listView.getListView().setPadding(padding, padding, padding, padding);
				}
				listView.setListLoadCall(dataLoadListener);
				int tagsize = 0;
				// tagsize stays 0 unless there are at least two tabs.
				if (tabs != null && tabs.size() > 1) {
					tagsize = tabs.size();
				}
				if("drop".equals(columnStyle)){
					listView.setColumnHeaderView(getColumnHeadView(),actionBar,ConfigureUtils.getMultiValue(module_data, "name", ""),tagsize);
				}else if("drop_nopop".equals(columnStyle)){
					actionBar.setDividerVisible(true);
					TextView droptitle = actionBar.getDropTitle();
					droptitle.setText(tabs.get(0).getTitle());
					ListHeadViewForGZ.setDropRightImg(mContext, 1, tagsize, actionBar);
				}
				if (theme.showSlide) {
					// Turns on the slider split in appendData. The slider starts hidden until
					// slide items arrive.
					headerPagerSize=5;
					listView.setHeaderView(getSlideImage());
				}
				listView.setSecondHeaderView(getNewMessageView());
				// The adapter gets a null callback, because its getView builds the rows itself.
				listView.setAdapter(new TDataAdapter(null));
				listView.setEmptyText("无相关数据");
				listView.setPullLoadEnable(false);
				listView.setListLoadCall(dataLoadListener);
				dataViews.add(listView);
			} else {
				listView = dataViews.get(i);
			}
			// Existing lists are also reconfigured here, so each call to show passes the reload
			// flag and tab data to every page.
			listView.setLocal(shouldReload);
			listView.setTabData(mTabData);
			newViews.add(listView.getView());
		}
		this.setViews(newViews);
		tabLayout.setTags(tabs);
	}
	
	/**
	 * Builds the sub-column url from module_data's api column_url, adding the tag's fid and name.
	 * On success, each parsed TagBean becomes a TabData titled by its name and goes to the list
	 * with the current margins. A null parse result is ignored.
	 */
	private void loadSubTag(final DataListView listView, TagBean tagBean){
		String columnUrl = ConfigureUtils
		.getUrl((module_data != null ? ConfigureUtils.toMap(module_data.get("api")): null), "column_url",null);
		String url = columnUrl+"&fid="+tagBean.getId()+"&name="+tagBean.getName();
		DataRequestUtil.getInstance(mContext).request(url,
				new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				ArrayList<TagBean> tag_list = JsonUtil.getTagBeanList(response);
				if(tag_list!=null){
					List<TabData> datas  = new ArrayList<TabData>();
					for(int i = 0;i<tag_list.size();i++){
						datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
					}
					listView.setSubTagDates(datas, listTopMargin, bottomMargin);
				}
			}
		}, null);
	}
	private View getColumnHeadView() {
		ListHeadViewForGZ view = new ListHeadViewForGZ(mContext);
		view.setDate(module_data,"");
		return view;
	}
	
	
	@Override
	public ThemeStyle getThemeStyle() {
		return theme;
	}

	/**
	 * A full-width slider whose height comes from theme.slideHeight through parseSize320. It stays
	 * hidden until appendData finds slide items.
	 */
	private SlideImageView getSlideImage() {
		final SlideImageView slideImageView = new SlideImageView(getContext(),
				null, module_data);
		slideImageView.setSize(Variable.WIDTH,Util.parseSize320(theme.slideHeight));
		slideImageView.setLayoutId(R.layout.slider_image_view);
		slideImageView.setVisibility(View.GONE);
		return slideImageView;
	}
	/**
	 * The "最新消息" banner starts hidden. appendData shows it when the list reports new messages and
	 * removes it otherwise.
	 */
	private TextView getNewMessageView(){
		TextView textView = new TextView(mContext);
		textView.setText("最新消息");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.parseColor("#ff8a08"));
		textView.setBackgroundColor(Color.parseColor("#000000"));
		textView.setTextSize(Util.dip2px(7));
		textView.setPadding(Util.dip2px(10),Util.dip2px(10), 0,Util.dip2px(10));
		textView.setVisibility(View.GONE);
		return textView;
	}
	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void setListAdapterType(int adapterType) {

	}

	/**
	 * Keeps page 0's header view in staticSlideImageView. It then posts firstLoad for the selected
	 * list 500ms later and gives the action bar that list. position indexes dataViews directly, so
	 * it must be below that list's size.
	 */
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		try {
			DataListView lv = (DataListView) views.get(0);
			View siv = ((TDataAdapter) lv.getAdapter()).getHeaderView();
			staticSlideImageView = siv;
		} catch (Exception e) {

			e.printStackTrace();
		}
		final int position_new = position;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				DataListView dataListView = dataViews.get(position_new);
				dataListView.firstLoad();
			}
		}, 500);
		if (actionBar != null) {
			actionBar.setListView(dataViews.get(position).getListView());
		}
	}

	/**
	 * True only on tab 0 when the first page has no slider header, or its slider is on its first
	 * image. Any other tab, or no views at all, gives false.
	 */
	@Override
	public boolean isNonLeftView() {
		if (getTagLayout().getPostion() == 0) {
			if (views != null && views.size() > 0) {
				DataListView lv = (DataListView) views.get(0);
				View siv = ((TDataAdapter) lv.getAdapter()).getHeaderView();
				return siv != null && siv instanceof SlideImageView ? ((SlideImageView) siv)
						.getCurrentPos() == 0 : true;
			}
			return false;
		}
		return false;
	}

	@Override
	public View getCurrentListViewLayout() {
		return null;
	}

	@Override
	public void reinit() {
		if (staticSlideImageView != null) {
			try {
				DataListView lv = (DataListView) views
						.get(getTagLayout().getPostion());
				((TDataAdapter) lv.getAdapter()).getHeaderView();
			} catch (Exception e) {

				e.printStackTrace();
			}
		
		}

	}

	/**
	 * Adapter for one page. It styles each row by the css id from the mapping, and it splits the
	 * first batch's slide items into the slider header.
	 */
	protected class TDataAdapter extends DataListAdapter {

		public TDataAdapter(ItemViewCallBack itemViewCallBack) {
			super(itemViewCallBack);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CssItem holder = null;
			// A new row gets the style for its css id and keeps its holder as the tag for
			// recycling. If any step throws, the row stays null and binding is skipped.
			if (convertView == null) {
				try {
					String cssid = mapping.getCssid(items.get(position));
					holder = new MultiItem(module_data);
					// Adding the id here gives it the index that getItemViewType already returned
					// as styleNames.size().
					if(!styleNames.contains(cssid)){
						styleNames.add(cssid);
					}
					LogUtil.log("cssid:%0",cssid);
					CssStyle s = theme.get(cssid);
					s._cssid = cssid;
					holder.init(mContext, mapping, afd, fdb, s, module_data);
					convertView = holder.holder;
					convertView.setTag(holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder = (CssItem) convertView.getTag();
			}

			if (holder != null) {
				holder.setData(position, items.get(position));
				holder.setList(items);
			}
			return convertView;
		}

		public View getHeaderView() {
			// Stores the list as listViewLayout, which appendData then reads for the slider and
			// the second header.
			listViewLayout = (DataListView) listView;
			return listViewLayout.getHeaderView();
		}
		public View getSecondHeaderView() {
			listViewLayout = (DataListView) listView;
			return listViewLayout.getSecondHeaderView();
		}
		@Override
		public int getItemViewType(int position) {
			String cssid = mapping.getCssid(items.get(position));
			// Each new cssid takes the next index in styleNames. Ids not yet seen get size, the
			// index they take when getView adds them. Styles past the type count are not recycled.
			int type = styleNames.contains(cssid) ? styleNames.indexOf(cssid)
					: styleNames.size();
			return type < MAX_ITEM_COUNT ? type : Adapter.IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public int getViewTypeCount() {
			return MAX_ITEM_COUNT;
		}

		private DataListView listViewLayout;
		@Override
		public void clearData() {
			super.clearData();
			View headerView = getHeaderView();
			if(headerView!=null){
				headerView.setVisibility(View.GONE);
			}
		}

		@Override
		public void appendData(ArrayList newDatas) {
			// The split runs only for the first batch into an empty adapter, and only while
			// headerPagerSize is positive.
			if (headerPagerSize > 0 && getCount() == 0) {
				final SlideImageView slideImageView = (SlideImageView) listViewLayout
						.getHeaderView();
				slideImageView.setShowTitle(shouldShowSlideTitle);
				int count = 0;
				List headerItems = new ArrayList();
				List<String> titles = new ArrayList<String>();
				// leading slide items go to the header slider, the rest to the list
				for (int i = 0; i < newDatas.size()
						&& mapping.isSlide(newDatas.get(i)); i++, count = i) {
					headerItems.add(newDatas.get(i));
					titles.add(mapping.getTitle(headerItems.get(i)));
				}
				// count ends as the number of leading slide items. For example, items slide,
				// slide, news give 2, and the loop stops at the first item that is not a slide.
				final int tCount = count;
				if (tCount == 0) {
					slideImageView.setVisibility(View.GONE);
				} else {
					slideImageView.setVisibility(View.VISIBLE);
					slideImageView.setTitles(titles);
					slideImageView.setImages(tCount,
							new SlideImageView.LoadImageCallback() {
								@Override
								public void loadImage(int pos,
										SlideImageViewItem slideItem) {
									initImageView(headerItems, pos, slideItem);
								}
							});
					// newDatas is changed in place to drop the slider items. For example, with 2
					// slides out of 5 items, the remaining 3 go to the list.
					ArrayList tempList = new ArrayList();
					tempList.addAll(newDatas);
					newDatas.clear();
					newDatas.addAll(tempList.subList(tCount, tempList.size()));
				}
			}
			if(getSecondHeaderView()!=null){
				if(!listViewLayout.getNewMsg()){
					listViewLayout.removeSecondHeaderView();
				}else{
					getSecondHeaderView().setVisibility(View.VISIBLE);
				}
			}
			super.appendData(newDatas);
		}
		/**
		 * Fills one slider page. When the layout has a suspend view, it sets the item's date as
		 * "MM月dd日" and its title. It loads an image sized to the screen width by 0.56 of that
		 * width, e.g. 720x403 for a 720-wide screen, or shows the default drawable when the item
		 * has none. A click opens the item through Go2Util with its id and title.
		 */
		private void initImageView(final List headerItems, final int pos,
				SlideImageViewItem slideItem) {
			if (null != slideItem.getSlider_suspend_view()) {
				slideItem
						.getSuspend_date()
						.setText(
								DataConvertUtil.getRefrshTime(
										mapping.getTime(headerItems.get(pos)),
										"MM月dd日", 0));
				slideItem.getSuspend_title().setText(
						mapping.getTitle(headerItems.get(pos)));
			}
			ImageView imageView = slideItem.getImageView();
			ImageData data = mapping.getImg(headerItems.get(pos));
			if (null != data) {
				String url = Util.getImageUrlByWidthHeight(data.url,
						Variable.WIDTH, (int) (Variable.WIDTH * 0.56));
				ConfigureUtils.loadingImg(url, imageView, options_56);
			} else {
				imageView
						.setImageResource(R.drawable.default_logo_loading_400);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object o = headerItems.get(pos);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", mapping.getId(o));
					map.put("title", mapping.getTitle(o));
					Go2Util.goTo(mContext, Go2Util.join(
							mapping.getModuleid(o), "", map), mapping.getOutlink(o),
							"", null);
				}
			});
		}
	}

	@Override
	public void destory() {
		if(staticSlideImageView!=null){
		}
	}


}
