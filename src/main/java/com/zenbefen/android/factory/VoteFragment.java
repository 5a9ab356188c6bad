/*
 * Shows a voting screen with a carousel of up to five vote pictures above a list of vote
 * categories, laid out one, two or three to a row. When the fragment starts and nothing is shown
 * yet, loadHeader runs after a short delay. It shows cached header data, then requests fresh data.
 * Either path calls setHeader, which builds the carousel and then asks the list layout to start
 * its first load. onLoadMore is registered as the list's load callback and fills VoteSortAdapter,
 * first from the cache and then from the network. A Timer sends ticks through timerHandler to
 * advance the carousel, and onStop cancels them.
 */
package com.zenbefen.android.factory;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.VoteBean;
import com.zenbefen.android.bean.VoteSortBean;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.ui.views.viewpager.ChildViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.VoteJsonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 投票模块
 */
public class VoteFragment extends BaseSimpleFragment implements
		DataLoadListener {

	/**
	 * Set to true in the finally block of the category request's success callback. While it is
	 * false, each onStart shows the request spinner and reloads the header.
	 */
	private boolean dataIsInView = false;
	/**
	 * Carousel page views, rebuilt by createHeaderViews and capped at five. The pager count, the
	 * cursor dots and whether onStart restarts the timer all come from its size.
	 */
	private List<View> mPicViews = new ArrayList<View>();
	private TextView mHeaderTitle;

	/**
	 * Last header list parsed from the cache or the network, and null until the first parse. The
	 * error paths check it to choose between showing the failure view and moving on to the list.
	 */
	private ArrayList<VoteBean> header_items;
	private View mHeaderView;
	private ChildViewPager mPicViewPager;
	private TextView mCursorTextView;
	/**
	 * Current carousel page. It is updated on page selection and reapplied whenever the pager is
	 * rebuilt.
	 */
	private int index = 0;
	private LayoutInflater mInflater;
	/**
	 * 轮播图定时器
	 */
	private Timer timer;

	private ListViewLayout listViewLayout;
	public LinearLayout requestLayout, loadingFailureLayout;

	/**
	 * Timer ticks arrive on a background thread, so the page change is posted through this Handler
	 * to the thread that created the fragment. msg.what carries the page count, not a message
	 * type.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			int count = msg.what;
			int curIndex = mPicViewPager.getCurrentItem(); // 当前所在位置
			try {
				// The modulo wraps the carousel. With 3 pages on page 2, (2 + 1) % 3 = 0, so it
				// slides back to the first page.
				mPicViewPager.setCurrentItem((curIndex + 1) % count, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Kept so createHeaderViews can inflate carousel pages later.
		mInflater = inflater;
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.vote_layout, null);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);

		// Added at child index 0, so the list is drawn beneath the request and failure layouts
		// that come from the XML.
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45),
				Util.toDip(64));
		// Read before the adapter is constructed, because the VoteSortAdapter constructor computes
		// cell sizes from these two values. The defaults are 3 per row and a ratio of 1, which
		// replace the field initializers.
		showNumRow = ConfigureUtils.getMultiNum(module_data, "attrs/showNumRow", 3);
		vote_rate = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(module_data, "attrs/widthHeightPercent", "1"));
		
		// initHeader adds the header view to this list view, so listViewLayout must already exist.
		// The header is also added before setAdapter, which older Android versions require.
		initHeader();
		listViewLayout.setListLoadCall(this);
		listViewLayout.setAdapter(new VoteSortAdapter());
		listViewLayout.setEmptyText("无相关数据");
		// Pull gestures are off. Data arrives only through the loadHeader chain and the
		// failure-view retry.
		listViewLayout.getListView().setPullLoadEnable(false);
		listViewLayout.getListView().setPullRefreshEnable(false);
		listViewLayout.showRefreshProgress((int) (60 * Variable.DESITY));
		mContentView.addView(listViewLayout, 0);

		mContentView
				.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
						"attrs/listBackground", "#ffffff"));
		requestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		loadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);

		// Hidden here. onStart shows it again while data is not yet in view.
		requestLayout.setVisibility(View.GONE);

		setListener();

		return mContentView;
	}

	private void initHeader() {

		// The pager is full screen width, and its height is 0.487 of that width. For a width of
		// 1080, the height is 525.96, truncated to 525.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (Variable.WIDTH - Variable.DESITY * 0),
				(int) ((Variable.WIDTH - Variable.DESITY * 0) * 0.487f));

		mHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.vote_header_layout, null);
		mPicViewPager = (ChildViewPager) mHeaderView
				.findViewById(R.id.imgViewPager);
		mPicViewPager.setLayoutParams(lp);
		mCursorTextView = (TextView) mHeaderView
				.findViewById(R.id.cursor_point);
		mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.title);
		listViewLayout.getListView().addHeaderView(mHeaderView);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The timer is cancelled in onStop, so the carousel is restarted here when the fragment
		// returns and pages already exist.
		if (timer == null && mPicViews.size() > 0) {
			change(mPicViews.size());
		}
		// Shows the spinner and loads the header 500 ms later. This repeats on every start until
		// the category list has loaded once.
		if (!dataIsInView) {
			requestLayout.setVisibility(View.VISIBLE);
			loadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadHeader();
				}
			}, 500);

		}

		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the timer and drops any queued ticks, so no page change runs after stop. onStart
		// creates a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timerHandler.removeCallbacksAndMessages(null);
	}

	protected void setListener() {
		// Tapping the failure view retries the header load and swaps the failure view for the
		// spinner.
		loadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadHeader();

				requestLayout.setVisibility(View.VISIBLE);
				loadingFailureLayout.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {

		// The same URL is the cache key for the saved response and the request address.
		final String url = ConfigureUtils.getUrl(api_data, "vote_node");

		final DataListAdapter adapter = xListLayout.getAdapter();

		DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// Cached categories are shown first, replacing the adapter contents. A parse failure is
		// swallowed, but the finally block still hides the spinner and the failure view.
		if (dbBean != null) {
			try {
				ArrayList<VoteSortBean> beans = VoteJsonUtil
						.getVoteSortList(dbBean.getData());
				adapter.clearData();
				adapter.appendData(beans);
				listViewLayout.setRefreshTime(dbBean.getSave_time());
			} catch (Exception e) {

			} finally {
				requestLayout.setVisibility(View.GONE);
				loadingFailureLayout.setVisibility(View.GONE);
			}
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String json) {
				// An invalid response returns early. The finally block still runs, marks the data
				// as in view and shows the list.
				try {

					//网络判断，请求失败，数据判错等
					if(!ValidateHelper.isValidData(mActivity, json)){
						return;
					}

					// Only refresh loads overwrite the cache.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, json, url);
					}
					ArrayList<VoteSortBean> beans = VoteJsonUtil
							.getVoteSortList(json);
					// An empty result keeps whatever the cache already showed. Only a non-refresh
					// load tells the user there is no more data.
					if (beans.size()==0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						}
					} else {
						adapter.clearData();
						adapter.appendData(beans);
					}

				} catch (Exception e) {
				} finally {
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(final String errMsg) {

				// The list switches to its failure state, and the error is reported to the user.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity,errMsg);
			}
		});
	}

	public void loadHeader() {

		final String url = ConfigureUtils.getUrl(api_data, "vote_list");
		
		// The header also follows the cache-then-network order, so cached pictures appear before
		// the request returns.
		DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);

		if (dbBean != null) {
			try {
				header_items = VoteJsonUtil.getVoteList(dbBean.getData());
				setHeader(header_items);
			} catch (Exception e) {

			} finally {
				requestLayout.setVisibility(View.GONE);
				loadingFailureLayout.setVisibility(View.GONE);
			}
		} 
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String json) {
				try {

					//网络判断，请求失败，数据判错等
					if(!ValidateHelper.isValidData(mActivity, json)){
						// With no header data at all, the list load still starts so that
						// categories can appear.
						if (header_items == null) {
							listViewLayout.firstLoad();
						}
						return;
					}

					// The raw response is cached before parsing, then the header is rebuilt from
					// the fresh data.
					Util.save(fdb, DBListBean.class, json, url);
					header_items = VoteJsonUtil.getVoteList(json);
					setHeader(header_items);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					requestLayout.setVisibility(View.GONE);
					loadingFailureLayout.setVisibility(View.GONE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(final String errMsg) {
				
				//提示网络错误等
				ValidateHelper.showFailureError(mActivity,errMsg);
				
				requestLayout.setVisibility(View.GONE);
				// With no header data, the failure view is shown so the user can tap to retry.
				// Otherwise the list load goes ahead on the cached header.
				if (header_items == null || header_items.size() == 0) {
					loadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					// 显示头条数据
					listViewLayout.firstLoad();
				}

			}
		});

	}

	/**
	 * Builds the carousel first, then starts the list load.
	 */
	private void setHeader(ArrayList<VoteBean> header_items) {
		createHeaderViews(header_items);
		// 显示头条数据
		listViewLayout.firstLoad();
	}

	private void createHeaderViews(final List<VoteBean> data_list) {

		// An empty list hides the pager and returns before any timer is started.
		if (data_list == null || data_list.size() == 0) {
			mPicViewPager.setVisibility(View.GONE);
			return;
		}

		final DisplayImageOptions header_options = ImageOption.def_trans;

		// Cleared and refilled from the start of the list. The loop stops after five entries.
		mPicViews.clear();
		int size = data_list.size();
		for (int i = 0; i < size; i++) {
			if (i >= 5)
				break;
			final View view = mInflater.inflate(
					R.layout.news_header_item_layout, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.header_img);

			final VoteBean bean = data_list.get(i);

			// The image is requested at screen width × 0.486 of that width, close to the pager's
			// own ratio.
			ConfigureUtils.loadingImg(
					Util.getImageUrlByWidthHeight(bean.getPicUrl(),
							Variable.WIDTH, (int) (Variable.WIDTH * 0.486)),
					imgView, header_options);
			mPicViews.add(view);
			// Opens the vote detail with the bean's id and status flag.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", bean.getId());
					map.put("isActive", bean.getStatus_flag());
					Go2Util.goTo(mContext,
							Go2Util.join(sign, "VoteDetail", map), "", "", null);
				}
			});
		}
		// A new adapter on each rebuild makes the pager reread mPicViews.
		mPicViewPager.setAdapter(new IndexPagerAdapter());
		mPicViewPager.setCurrentItem(index);
		scrollPoint(index);

		// The tick count is min(size, 5), which matches the number of pages actually built.
		if (data_list.size() < 5) {
			change(data_list.size());
		} else {
			change(5);
		}

		mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				index = arg0;
				scrollPoint(arg0);
			}

		});
	}

	/**
	 * 开启轮询
	 */
	private void change(final int listSize) {
		// Any previous timer is cancelled first, so only one timer sends ticks. The first tick
		// comes after 3 s and then one every 5 s, each carrying listSize.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerHandler.sendEmptyMessage(listSize);
			}
		}, 3000, 5000);
	}

	private void scrollPoint(int new_position) {
		// Builds one dot per page. The selected dot uses the theme's main color, defaulting to
		// black, and the rest are white. For 3 pages at position 1, the dots are white, main,
		// white.
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < mPicViews.size(); i++) {
			info.append("<font color='"
					+ (new_position == i ? ConfigureUtils.getMultiColor(
							ConfigureUtils.template_map, "colorScheme/main",
							"#000000") : "#ffffff") + "'>" + "●" + " </font>");
		}
		mCursorTextView.setText(Html.fromHtml(info.toString()));

		if (header_items != null && header_items.size() > 0) {
			// Pages are built from header_items in order starting at 0, so the pager position
			// indexes the matching title.
			mHeaderTitle.setText(header_items.get(new_position).getTitle());

		}

	}

	/**
	 * Pages are the prebuilt views in mPicViews, so instantiating a page only attaches its
	 * existing view.
	 */
	private class IndexPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPicViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes by position while it is within mPicViews, and otherwise removes the object
			// the pager passed back.
			if (position < mPicViews.size()) {
				((ViewPager) container).removeView(mPicViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mPicViews.get(position);
			// A view that already has a parent is not added again. It is only logged and then
			// returned.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():"
						+ v.getParent().getClass().getSimpleName());
			} else
				((ViewPager) container).addView(v, 0);
			return v;
		}
	}

	/**
	 * Holds the categories as a flat list. Each list row shows showNumRow of them side by side.
	 */
	class VoteSortAdapter extends DataListAdapter {

		private ArrayList<VoteSortBean> list = new ArrayList<VoteSortBean>();
		private int width;
		private int height;
	    private LinearLayout.LayoutParams params;
		
		
		/**
		 * One cell per row is full width with height width / vote_rate. Otherwise the width is
		 * (WIDTH − (n·20 + 20)·DESITY) / n. For WIDTH 1080, DESITY 3 and n 3, that is (1080 − 240)
		 * / 3 = 280. With ratio 1, the height is 280 + 15 = 295.
		 */
		public VoteSortAdapter() {
			if(showNumRow == 1){
				width = Variable.WIDTH;
				height = (int) (width/vote_rate);
				params = new LinearLayout.LayoutParams(width, height);
			}else{
				width = (int) (Variable.WIDTH - (showNumRow*20 + 20)*Variable.DESITY)/showNumRow;
				height = (int) (width/vote_rate) + (int)(5 * Variable.DESITY);
				params = new LinearLayout.LayoutParams(width, height);
				params.topMargin = (int) (5 * Variable.DESITY);	
			} 
			
			params.leftMargin = (int) (10 * Variable.DESITY);	
			params.rightMargin = (int) (10 * Variable.DESITY);	
			params.gravity = Gravity.CENTER;
		}

		@Override
		public void appendData(ArrayList data) {
			// Adds to the existing items. Callers clear first when they want to replace the
			// contents.
			list.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			// Does not notify. The appendData that follows calls notifyDataSetChanged.
			list.clear();
		}

		@Override
		public int getCount() {
			// Rows are rounded up. With 7 items at 3 per row, 7 % 3 = 1, so there are 7 / 3 + 1 =
			// 3 rows.
			return list.size() % showNumRow == 0 ? list.size() / showNumRow : list.size() / showNumRow + 1;
		}

		public int getListSize() {
			return list == null ? 0 : list.size();
		}

		public void addMoreData(ArrayList<VoteSortBean> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Layout params are applied only when a view is inflated. Recycled views keep their
			// holder and their sizes.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vote_sort_item, null);
				holder = new ViewHolder();
				holder.mLayout1 = (RelativeLayout) convertView.findViewById(R.id.vote_sort_layout_1);
				holder.mLayout2 = (RelativeLayout) convertView.findViewById(R.id.vote_sort_layout_2);
				holder.mLayout3 = (RelativeLayout) convertView.findViewById(R.id.vote_sort_layout_3);
				holder.mImg1 = (ImageView) convertView.findViewById(R.id.vote_sort_img_1);
				holder.mImg2 = (ImageView) convertView.findViewById(R.id.vote_sort_img_2);
				holder.mImg3 = (ImageView) convertView.findViewById(R.id.vote_sort_img_3);
				holder.mText1 = (TextView) convertView.findViewById(R.id.vote_sort_text_1);
				holder.mText2 = (TextView) convertView.findViewById(R.id.vote_sort_text_2);
				holder.mText3 = (TextView) convertView.findViewById(R.id.vote_sort_text_3);
				
				convertView.setTag(holder);	
				
				holder.mLayout1.setLayoutParams(params);
				holder.mLayout2.setLayoutParams(params);
				holder.mLayout3.setLayoutParams(params);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#00000000"));
			
			// Values of 1 and 2 hide the unused slots. Any other value uses the three-slot layout.
			switch (showNumRow) {
			case 1:
				holder.mLayout2.setVisibility(View.GONE);
				holder.mLayout3.setVisibility(View.GONE);
				setLayout1(position, holder);
				break;
			case 2:
				holder.mLayout3.setVisibility(View.GONE);
				setLayout2(position, holder);
				break;

			default:
				setLayout3(position, holder);
				break;
			}
			
			// The click reads the bean from the cell's tag, which setLayoutN sets, and opens the
			// vote list with its id and text as the title.
			holder.mLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					VoteSortBean bean = (VoteSortBean) v.getTag();
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", bean.getId());
					map.put("title", bean.getText());
					Go2Util.goTo(mContext,
							Go2Util.join(sign, "VoteList", map), "",
							"", null);
					
				}
			});
			holder.mLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					VoteSortBean bean = (VoteSortBean) v.getTag();
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", bean.getId());
					map.put("title", bean.getText());
					Go2Util.goTo(mContext,
							Go2Util.join(sign, "VoteList", map), "",
							"", null);
					
				}
			});
			holder.mLayout3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					VoteSortBean bean = (VoteSortBean) v.getTag();
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", bean.getId());
					map.put("title", bean.getText());
					Go2Util.goTo(mContext,
							Go2Util.join(sign, "VoteList", map), "",
							"", null);
					
				}
			});
			
			return convertView;
		}

		/**
		 * The row position is the item index. The icon cycles through the five drawables by
		 * position·3; for example, position 2 gives 6 % 5 = 1.
		 */
		private void setLayout1(int position, ViewHolder holder) {
			
			VoteSortBean bean1 = list.get(position);
			holder.mText1.setText(bean1.getText());
			holder.mLayout1.setTag(bean1);
			holder.mImg1.setImageResource(indexs[(position*3)%indexs.length]);
		}

		/**
		 * Row p shows items 2p and 2p+1. An out-of-range get throws, is caught and leaves the bean
		 * null. The second slot is then made INVISIBLE rather than GONE, so the first cell keeps
		 * its place.
		 */
		private void setLayout2(int position, ViewHolder holder) {
			int position1 = position * 2;
			int position2 = position * 2 + 1;
			VoteSortBean bean1 = null, bean2 = null;
			try {
				bean1 = list.get(position1);
			} catch (Exception e) {
			}
			try {
				 bean2 = list.get(position2);
			} catch (Exception e) {
			}
			
			if (bean1!=null) {
				holder.mText1.setText(bean1.getText());
				holder.mLayout1.setTag(bean1);
				holder.mImg1.setImageResource(indexs[(position*3)%indexs.length]);
			}
			if (bean2!=null) {
				holder.mLayout2.setVisibility(View.VISIBLE);
				holder.mImg2.setImageResource(indexs[(position*3+1)%indexs.length]);
				holder.mText2.setText(bean2.getText());
				holder.mLayout2.setTag(bean2);
			}else{
				holder.mLayout2.setVisibility(View.INVISIBLE);
			}
			
		}

		/**
		 * Row p shows items 3p to 3p+2. With 7 items, row 2 has only index 6, so slots two and
		 * three become invisible.
		 */
		private void setLayout3(int position, ViewHolder holder) {
			
			VoteSortBean bean1 = null, bean2 = null, bean3 = null;
			try {
				bean1 = list.get(position * 3);
			} catch (Exception e) {
			}
			try {
				bean2 = list.get(position * 3 + 1);
			} catch (Exception e) {
			}
			try {
				bean3 = list.get(position * 3 + 2);
			} catch (Exception e) {
			}
			if (bean1!=null) {
				holder.mText1.setText(bean1.getText());
				holder.mLayout1.setTag(bean1);
				holder.mImg1.setImageResource(indexs[(position*3)%indexs.length]);
			}
			if (bean2!=null) {
				holder.mLayout2.setVisibility(View.VISIBLE);
				holder.mImg2.setImageResource(indexs[(position*3+1)%indexs.length]);
				holder.mText2.setText(bean2.getText());
				holder.mLayout2.setTag(bean2);
			}else{
				holder.mLayout2.setVisibility(View.INVISIBLE);
			}
			if (bean3!=null) {
				holder.mLayout3.setVisibility(View.VISIBLE);
				holder.mText3.setText(bean3.getText());
				holder.mImg3.setImageResource(indexs[(position*3+2)%indexs.length]);
				holder.mLayout3.setTag(bean3);
			}else{
				holder.mLayout3.setVisibility(View.INVISIBLE);
			}
			
		}

		 class ViewHolder{
			RelativeLayout mLayout1, mLayout2, mLayout3;
			ImageView mImg1, mImg2, mImg3;
			TextView mText1, mText2, mText3;	
		}
		
	}
	
	/**
	 * Category icons, cycled with modulo 5 so that neighbouring cells get different icons.
	 */
	private int[] indexs = {R.drawable.vote_column_icon_0,R.drawable.vote_column_icon_1,R.drawable.vote_column_icon_2,R.drawable.vote_column_icon_3,R.drawable.vote_column_icon_4};
	/**
	 * Replaced in getContentView before the adapter reads it.
	 */
	private int showNumRow = 2;
	private float vote_rate = 1.0f;
}
