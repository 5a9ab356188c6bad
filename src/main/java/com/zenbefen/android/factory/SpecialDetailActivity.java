/*
 * Shows a special-topic page: a header that is either an auto-advancing image pager or a single
 * theme image with guide notes, above a list of content cards grouped by column. onCreate builds
 * the views and then asks a SpecialProcessor for the topic detail and the first page of items.
 * Results come back as messages on the main-thread handler: the slide bean feeds initData, and
 * item lists are grouped into specialMap. MyAdapter then renders one row per column from that map.
 * onLoadMore requests refreshes or further pages, passing the count of loaded items as the offset.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.SpecialBean;
import com.zenbefen.android.factory.bean.SpecialContent;
import com.zenbefen.android.factory.bean.SpecialSlideBean;
import com.zenbefen.android.factory.bean.Summary;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.viewpager.ChildViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.SpecialProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SpecialDetailActivity extends BaseSimpleActivity implements DataLoadListener {

	public static final String TAG = "SpecialDetailActivity";
	
	public ListViewLayout listViewLayout;
	private View themeView;
	private ImageView themeImageView;
	private RelativeLayout header_layout;
	private RelativeLayout mContentView;
	private List<View> guideViews = new ArrayList<View>();
	private String title;
	private String id_2;
	/**
	 * Column name to its items. The LinkedHashMap keeps columns in first-seen order, and the
	 * adapter relies on that order to match positions with keys.
	 */
	private Map<String, List<SpecialContent>> specialMap = Collections.synchronizedMap(new LinkedHashMap<String, List<SpecialContent>>());
	private DisplayImageOptions options;
	private SpecialSlideBean slideBean;
	private SpecialProcessor processor;

	/**
	 * Main-thread receiver for SpecialProcessor results, dispatched on msg.what: 1000 empty, 2000
	 * slide/detail bean, 3000 detail failure, 4000 item list, 5000 list failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				// Only an arg1 of 3 shows the empty text; it is the mode the retry click passes to
				// getSpecialList.
				if(msg.arg1==3){
					listViewLayout.setEmptyText("无相关数据");
					listViewLayout.showEmpty();
				}
				break;
			case 2000:
				listViewLayout.showData(true);
				// The stored bean is what initData reads, so it must be assigned before the call.
				slideBean = (SpecialSlideBean) msg.obj;
				initData();
				break;
			case 3000:
				listViewLayout.showFailure();
				listViewLayout.getListView().setPullLoadEnable(true);
				// On failure both header variants are hidden, so no stale pager or theme image
				// stays above the failure view.
				if(header_layout.getVisibility() == View.VISIBLE){
					header_layout.setVisibility(View.GONE);
				}
				if(themeImageView.getVisibility() == View.VISIBLE){
					themeImageView.setVisibility(View.GONE);
				}
				break;
			case 4000:
				{
					listViewLayout.showData(true);
					@SuppressWarnings("unchecked")
					List<SpecialContent> list = (List<SpecialContent>)msg.obj;
					int size = list.size();
					// Fifteen appears to be the page size: a batch of 12 turns pull-to-load off,
					// and a batch of 15 keeps it on.
					if(size < 15){
						listViewLayout.getListView().setPullLoadEnable(false);
					}else{
						listViewLayout.getListView().setPullLoadEnable(true);
					}
					// The refresh time is left as it was for arg1 2 (appending a page) and when
					// arg2 is 1.
					if(msg.arg1 != 2 && msg.arg2!=1){
						listViewLayout.getListView().setRefreshTime(String.valueOf(System.currentTimeMillis()));
					}
					// Any arg1 other than 2 replaces the whole list, so the map is emptied first;
					// with 2 the new items are appended to their existing columns.
					if(msg.arg1 != 2){
						specialMap.clear();
					}
					for(int i=0;i<size;i++){
						SpecialContent item = list.get(i);
						String column = item.getSpecialContentColumn();
						// Items are grouped by column in arrival order; a column first seen in a
						// later page is added at the end of the map.
						if(specialMap.containsKey(column)){
							specialMap.get(column).add(item);
						}else{
							List<SpecialContent> tmp = new ArrayList<SpecialContent>();
							tmp.add(item);
							specialMap.put(column, tmp);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 5000:
				listViewLayout.showFailure();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = ImageOption.def_50;
		// bundle, module_data, fdb, api_data, actionBar and mContext come from BaseSimpleActivity;
		// id and title are the launch extras.
		id_2 = bundle.getString("id");
		title = bundle.getString("title");

		mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		setContentView(mContentView, false);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		// Retrying repeats both requests, using list mode 3.
		mLoadingFailureLayout.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				processor.getSpecialDeatail();
				processor.getSpecialList(3, 0);
			}
		});
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);

		// listViewLayout must exist before initView and initHeader, because both attach header
		// views to its list.
		listViewLayout = new ListViewLayout(mContext, null,Util.toDip(45), Util.toDip(0));
		listViewLayout.setListLoadCall(this);
		initActionBar();
		initView();
		// At this point slideBean is still null, so this call changes nothing; the real header is
		// built when message 2000 arrives.
		initData();
		initHeader();
		adapter = new MyAdapter();
		listViewLayout.setAdapter(adapter);
		// Pull-to-load starts off and is turned on only once a full batch of items arrives.
		listViewLayout.getListView().setPullLoadEnable(false);
		mContentView.addView(listViewLayout, 0);
		// The processor gets the handler, so every result returns through handleMessage on the
		// main thread.
		processor = new SpecialProcessor(mContext, id_2,handler,fdb,api_data,listViewLayout);
		processor.getSpecialDeatail();
		processor.getSpecialList(0, 0);
	}

	
	private void initView() {
		listViewLayout.getListView().setEmptyView(mRequestLayout);
		themeView = View.inflate(mContext, R.layout.specia_theme_icon, null);
		listViewLayout.getListView().addHeaderView(themeView);
		themeImageView = (ImageView)themeView.findViewById(R.id.special_theme_img);
		// The theme image keeps a 586:242 ratio at full screen width; with WIDTH 1080,
		// 1080*242/586 gives 446 in integer math.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, (Variable.WIDTH * 242)/586);
		themeImageView.setLayoutParams(params);
	}


	@Override
	protected void initActionBar() {
		actionBar.setActionView(R.drawable.nav_back_selector);
		actionBar.setBackgroundColor(Color.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "navBarBackground", "#ffffff")));
		if (!TextUtils.isEmpty(this.title)) {
			actionBar.setTitle(this.title);
		} else {
			actionBar.setTitle("专题详情");
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(Color.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff")));
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		}
	}

	/**
	 * When slides exist, the pager header is shown and the theme image hidden. Otherwise the first
	 * SpecialBean drives the theme image, the bar title and the guide headers. Exceptions from a
	 * missing or empty list are caught and leave specialBean null.
	 */
	private void initData() {
		if (slideBean != null) {
			SpecialBean specialBean = null;
			List<Summary> slideLists = null;
			try {
				slideLists = slideBean.getSlideImgs();
				specialBean = slideBean.getList().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (slideLists != null && slideLists.size() > 0) {
				if(header_layout.getVisibility() == View.GONE){
					header_layout.setVisibility(View.VISIBLE);
				}
				if(themeImageView.getVisibility() == View.VISIBLE){
					themeImageView.setVisibility(View.GONE);
				}
				createHeaderViews(slideLists);
			} else if (specialBean != null) {
				if(themeImageView.getVisibility() == View.GONE){
					themeImageView.setVisibility(View.VISIBLE);
				}
				if(header_layout.getVisibility() == View.VISIBLE){
					header_layout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(specialBean.getTitle())) {
					actionBar.setTitle(specialBean.getTitle());
				}

				if (!TextUtils.isEmpty(specialBean.getImgUrl())) {
					DisplayImageOptions header_option = ImageOption.def_50;
					ConfigureUtils.loadingImg(
							Util.getImageUrlByWidthHeight(specialBean.getImgUrl(), Variable.WIDTH, (Variable.WIDTH * 242)/586),
							themeImageView, header_option);
				}
				
				// Guide headers from an earlier load are removed before new ones are added, so a
				// reload does not stack duplicates.
				for(View v : guideViews){
					listViewLayout.getListView().removeHeaderView(v);
				}
				
				Summary[] summarys = specialBean.getSummary();
				if(summarys != null){
					for(Summary sum : summarys){
						 View view = View.inflate(mContext, R.layout.specia_theme_guide, null);
						 listViewLayout.getListView().addHeaderView(view);
						 guideViews.add(view);
						 
						 TextView summaryContent = (TextView)view.findViewById(R.id.special_guide_content);
						 summaryContent.setText(sum.getTitle());
						 TextView summaryTitle = (TextView)view.findViewById(R.id.special_guide_title);
						 summaryTitle.setText(sum.getContent());
					}
				}
				

			}

		}
	}

	private MyAdapter adapter;

	class MyAdapter extends DataListAdapter {
		private int card_Horizontal_Space;
		private int car_Vertical_Space;

		/**
		 * Sizes the three gallery thumbnails. With WIDTH 1080 and density 3: w = 1080 - 72 = 1008,
		 * width = (1008 - 42) / 3 = 322, height = (int)(322 * 0.7) = 225. Shifting by 0 leaves w
		 * as it is.
		 */
		public MyAdapter(){
			int w = Variable.WIDTH-dip2px(24f)>>0;
			width = (w-dip2px(14f))/3;
			height = (int) (width*0.7);
			
			// Card spacing comes from module configuration and defaults to 7 in both directions.
			card_Horizontal_Space = ConfigureUtils.getMultiNum(module_data, "attrs/card_horizontal_space", 7);
			car_Vertical_Space = ConfigureUtils.getMultiNum(module_data, "attrs/card_vertical_space", 7);
		}
		
		@Override
		public int getCount() {
			// items is rebuilt from specialMap, with duplicates skipped, so row positions follow
			// first-seen column order. Because of this, getItem(position) and
			// specialMap.get(title) in getView stay in step with the map's insertion order.
			items.clear();
			Set<Map.Entry<String, List<SpecialContent>>> set = specialMap.entrySet();
			Iterator<Map.Entry<String, List<SpecialContent>>> it = set.iterator();  
			while(it.hasNext()){
				Map.Entry<String, List<SpecialContent>> entry = it.next();
				// After specialMap.clear(), columns no longer present are dropped from items, so
				// items holds exactly the columns of specialMap.
				if(!items.contains(entry.getKey())){
					items.add(entry.getKey());
				}
			}
			// Equals items.size() because items was just rebuilt from the same keys.
			return specialMap.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.specia_column_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.special_column_item_layout);
				holder.title = (TextView) convertView.findViewById(R.id.special_column_item_title);
				holder.special_column_layout = (RelativeLayout) convertView.findViewById(R.id.special_column_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			// Margins are applied only when some spacing is positive; the bottom margin is always
			// 0, so rows are separated only by top margins.
			if(card_Horizontal_Space>0 || car_Vertical_Space>0){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(Util.parseSize320(card_Horizontal_Space), 
						Util.parseSize320(car_Vertical_Space), 
						Util.parseSize320(card_Horizontal_Space), 
						0);
				holder.special_column_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#00000000"));
				holder.special_column_layout.setLayoutParams(lp);
			}
			
			holder.title.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#2f8dd4"));
			// The key doubles as the header text. A column key equal to the literal text "null"
			// hides the header bar.
			String title = (String)items.get(position);
			if(title.equals("null")){
				holder.title.setVisibility(View.GONE);
			}else{
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(title);
			}
			
			// A recycled row still holds the cards of the column it last showed, so they are
			// cleared before this column's cards are added.
			holder.layout.removeAllViews();
			addContent(holder.layout, specialMap.get(title));

			return convertView;
		}

	}
	/**
	 * Converts dp to pixels, rounding to nearest: 14 dp at density 2.75 is 38.5, plus 0.5 gives
	 * 39.
	 */
	private int dip2px(float dipValue) { 
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return (int) (dipValue * metrics.density + 0.5f); 
	}
	
	int width,height;//图集高宽
	
	/**
	 * Inflates one card per item into the column layout. Items whose module id is "tuji" get the
	 * three-image gallery; all others get the news layout with an optional brief and a video
	 * badge.
	 */
	private void addContent(LinearLayout layout,List<SpecialContent> list){
		for (final SpecialContent content : list) {	
			View v = View.inflate(mContext, R.layout.news_list_item, null);
			layout.addView(v);
			// A click opens the item through Go2Util, passing its id, title and source id, along
			// with its outlink.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> args = new HashMap<String, String>();
					args.put("id", content.getId());
					args.put("title", content.getTitle());
					args.put("content_fromid", content.getContent_fromid());
					Go2Util.goTo(mContext, Go2Util.join(content.getModuleId(), "", args), content.getOutlink(), "", null);
				}
			});
			
			final View newsView = v.findViewById(R.id.news_layout);
			final View tujiView = v.findViewById(R.id.tuji_layout);
			if(content.getModuleId().equals("tuji")){
				tujiView.setVisibility(View.VISIBLE);
				newsView.setVisibility(View.GONE);
				
				TextView title = (TextView) tujiView.findViewById(R.id.card_4_text);
				ImageView img1 = (ImageView) tujiView.findViewById(R.id.card_4_img1);
				ImageView img2 = (ImageView) tujiView.findViewById(R.id.card_4_img2);
				ImageView img3 = (ImageView) tujiView.findViewById(R.id.card_4_img3);
				
				LinearLayout.LayoutParams params,params2;
				params = new LinearLayout.LayoutParams(width, height);
				params2 = new LinearLayout.LayoutParams(width, height);
				// The middle thumbnail gets 10 dp side margins, which space the three images
				// apart.
				params2.setMargins(dip2px(10f), 0, dip2px(10f), 0);
				img1.setLayoutParams(params);
				img2.setLayoutParams(params2);
				img3.setLayoutParams(params);
				
				title.setText(content.getTitle());
				// Images load only when the path contains "#". "a#b" fills img1 and img2 and
				// leaves img3 empty, while a single path without "#" loads no image.
				if(!TextUtils.isEmpty(content.getChildImgPath()) && content.getChildImgPath().contains("#")){
					String[] imgArray = content.getChildImgPath().split("#");
					int length = imgArray.length;
					if(length > 0){
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgArray[0], width, height), img1, options);
					}
					if(length > 1){
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgArray[1], width, height), img2, options);
					}
					if(length > 2){
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgArray[2], width, height), img3, options);
					}
				}
			}else{
				tujiView.setVisibility(View.GONE);
				newsView.setVisibility(View.VISIBLE);
				
				TextView title = (TextView) newsView.findViewById(R.id.title);
				TextView brief = (TextView) newsView.findViewById(R.id.brief);
				ImageView img = (ImageView) newsView.findViewById(R.id.news_img);
				ImageView isVideo = (ImageView) newsView.findViewById(R.id.item_is_video);
				TextView isSpecial = (TextView) newsView.findViewById(R.id.is_special);
				isSpecial.setVisibility(View.GONE);

				// The video badge appears only for live and vod items.
				if ("live".equals(content.getModuleId()) || "vod".equals(content.getModuleId())) {
					isVideo.setVisibility(View.VISIBLE);
				} else {
					isVideo.setVisibility(View.GONE);
				}
				title.setText(content.getTitle());
				// A showBrief value of "0" makes the brief INVISIBLE rather than GONE, so the card
				// keeps its height.
				if (module_data != null && "0".equals(ConfigureUtils.getMultiValue(module_data, "attrs/showBrief", "1"))) {
					brief.setVisibility(View.INVISIBLE);
				} else {
					brief.setVisibility(View.VISIBLE);
					brief.setText(content.getBrief());
				}
				// News thumbnails are requested at a fixed 152x106, whatever the screen size.
				ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(content.getImgUrl(), 152, 106), img, options);
			}
			
		}
		 
	}

	private class ViewHolder {
		RelativeLayout special_column_layout;
		LinearLayout layout;
		TextView title;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		specialMap.clear();
		// Cancelling the slide timer stops its ticks from posting to the pager after the activity
		// is gone.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
		// A refresh asks for mode 1 from offset 0. Loading more asks for mode 2, with the offset
		// equal to all items loaded so far: columns of 10 and 5 items give an offset of 15.
		if (isRefresh) {
			processor.getSpecialList(1, 0);
		} else {
			Iterator<String> it = specialMap.keySet().iterator();
			int total = 0;
			while(it.hasNext()){
				total += specialMap.get(it.next()).size();
			}
			processor.getSpecialList(2, total);
		}
	}
	private View mHeaderView;
	private TextView mCursorTextView,mHeaderTitle;
	private ChildViewPager mPicViewPager;
	private List<View> mPicViews = new ArrayList<View>();
	private List<Summary> header_items;
	/**
	 * Current pager page, kept across reloads so a new slide list can resume on the same page.
	 */
	private int index = 0;
	
	@SuppressLint("InflateParams")
	private void initHeader(){
		
		// The pager is full screen width and 0.487 of it tall; the DESITY term is multiplied by 0,
		// so it adds nothing. With WIDTH 1080 the height is (int) 525.96 = 525.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(Variable.WIDTH - 0 * Variable.DESITY), (int) ((Variable.WIDTH - 0 * Variable.DESITY)*0.487f));
		
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.vote_header_layout, null);
		mPicViewPager = (ChildViewPager) mHeaderView.findViewById(R.id.imgViewPager);
		mPicViewPager.setLayoutParams(lp);
		mCursorTextView = (TextView) mHeaderView.findViewById(R.id.cursor_point);
		mHeaderTitle = (TextView)mHeaderView.findViewById(R.id.title);
		header_layout = (RelativeLayout)mHeaderView.findViewById(R.id.pager_layout);
		// Hidden until initData finds slide images.
		header_layout.setVisibility(View.GONE);
		listViewLayout.getListView().addHeaderView(mHeaderView);
	}

	@SuppressLint("InflateParams")
	private void createHeaderViews(final List<Summary> imgUrls) {
		header_items = imgUrls;
		DisplayImageOptions options = ImageOption.def_trans;
		mPicViews.clear();
		int count = imgUrls.size();
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.news_header_item_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.header_img);
			ConfigureUtils
					.loadingImg(Util.getImageUrlByWidthHeight(imgUrls.get(i).getContent(), Variable.WIDTH, (int) (Variable.WIDTH * 0.486)),
							imageView, options);
			mPicViews.add(view);
			// The Summary is stored as the image's tag, so the shared click handler can find which
			// slide was tapped.
			imageView.setTag(imgUrls.get(i));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Summary summary = (Summary)v.getTag();
					if(summary != null){
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", summary.getId());
						map.put("title", summary.getTitle());
						Go2Util.goTo(mContext, Go2Util.join(summary.getModuleId(), "", map), summary.getOutLink(), "", null);
					}
				}
			});
		}

		mPicViewPager.setAdapter(new IndexPagerAdapter());
		// index survives reloads; if the new list is shorter, the pager starts again from the
		// first page.
		if (index >= imgUrls.size())
			index = 0;
		mPicViewPager.setCurrentItem(index);
		scrollPoint(index);
		// Restarts auto-advance with the current slide count; initData calls this only when the
		// list is non-empty.
		change(imgUrls.size());
		mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int new_position) {
				// Each page change, manual or automatic, restarts the timer, so the next
				// auto-advance comes a full 3 seconds later.
				index = new_position;
				scrollPoint(new_position);
				change(imgUrls.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private class IndexPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPicViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions still covered by mPicViews remove the cached view; anything else falls
			// back to the object the pager handed back.
			if (position < mPicViews.size()) {
				((ViewPager) container).removeView(mPicViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mPicViews.get(position);
			// Page views are cached in mPicViews and reused, so a view is added only when it has
			// no parent; a view still attached somewhere is just logged.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
	}
	private Timer timer;

	/**
	 * Keeps a single timer running: any earlier one is cancelled first. The first tick comes after
	 * 3 seconds, and then one every 5 seconds.
	 */
	private void change(final int listSize) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				// TimerTask runs on a background thread, so the slide count is sent as msg.what to
				// a Handler that moves the pager on the main thread.
				timerHandler.sendEmptyMessage(listSize);
			}
		};
		timer.schedule(task, 3000, 5000);
	}



	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int listSize = msg.what;
			int currentPage = mPicViewPager.getCurrentItem();
			try {
				// Advances with wrap-around: with 4 slides, page 3 goes to (3 + 1) % 4 = 0.
				mPicViewPager.setCurrentItem((currentPage + 1) % listSize, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Draws one dot per page, the selected one in the configured button color and the rest in
	 * white. For 3 pages at position 1 this gives white, colored, white. It also shows the title
	 * of the current slide.
	 */
	private void scrollPoint(int new_position) {
		StringBuilder builder = new StringBuilder();
		String but_color = ConfigureUtils.getMultiValue(module_data, "attrs/button_backgroundcolor", "#2f8dd4");
		for (int i = 0; i < mPicViews.size(); i++) {
			String color;
			if (new_position == i) {
				color = but_color;
			} else {
				color = "#ffffff";
			}
			builder.append("<font color='" + color + "'>● </font>");
		}
		mCursorTextView.setText(Html.fromHtml(builder.toString()));
		if(header_items != null && header_items.size() > 0){
			mHeaderTitle.setText(header_items.get(new_position).getTitle());
		}
	}

}
