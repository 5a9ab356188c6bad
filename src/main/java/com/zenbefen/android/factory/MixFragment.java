/*
 * Hosts a configurable tabbed news list: it loads the list of columns (tabs), pages each column's
 * articles into the list and offers list or grid popups for switching columns. onStart schedules
 * loadTab, or loadLocateTab, which first resolves a city column and then always calls loadTab.
 * loadTab shows cached columns from fdb, then replaces them with the network copy, and
 * setTagsToView pushes them to dataView. The list calls back onLoadMore for each refresh or next
 * page, which also shows cached data before requesting. tag_list, columnStyle, localtagBean and
 * localListLayout are shared between the loaders, onLoadMore and the popups.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.ColumnPopListAdapter;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.GridColumnPopListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataListUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.NewsJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListHeadViewForGZ;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as dataView's DataLoadListener in getContentView, so paging requests come back here
 * through onLoadMore; back() serves the module back event.
 */
public class MixFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent {

	/**
	 * Built in getContentView; back, onStart, onResume and onDestroy reach it through this field.
	 */
	private BaseDataList dataView;
	/**
	 * Menu id for the grid column button; onMenuClick matches on this value.
	 */
	protected final int MENU_COLUMN=4;
	/**
	 * City column made by loadLocateTab; setTagsToView inserts it into tag_list only when it is
	 * non-null.
	 */
	private TagBean localTag;
	/**
	 * Stays false until a content response has been handled; while false, every onStart schedules
	 * the column load again.
	 */
	private boolean dataIsInView=false;

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	/**
	 * Read from attrs/showCoverColumn with default "0"; when true, initActionBar swaps menu 1 for
	 * the grid column button.
	 */
	private boolean showCoverColumn=false;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView=(RelativeLayout) inflater.inflate(R.layout.main_layout, null);

		// Shared by showAnim and hideAnim; every popup open and close reuses these two instances.
		topInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);

		// Empty selects loadTab in onStart, otherwise loadLocateTab, which parses this value.
		columnLocalCity = ConfigureUtils.getMultiValue(module_data, "attrs/columnLocalCity","");
		dataView=DataListUtil.getDataList(mContext, module_data,actionBar);

		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground","#ffffff"));

		showCoverColumn = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/showCoverColumn","0"));
		// The mapping reads each row as a NewsBean, so the list must only hold NewsBean items.
		dataView.setMapping(mapping,fdb);
		dataView.setDataLoadListener(this);
		// Index 0 makes the list the first child, so it draws beneath the other children of the
		// layout.
		mContentView.addView(dataView.getView(),0);
		initBaseViews(mContentView);
		return mContentView;
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		if (showCoverColumn) {
			// Menu 1 is removed and the column button added, which onMenuClick routes to the grid
			// popup.
			actionBar.removeMenu(1);
			actionBar.addMenu(MENU_COLUMN, R.drawable.nav_icon_add);
		}
	}
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_COLUMN:
			// Type 1 builds the grid popup; the drop title uses type 0.
			getColumnPop(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void back() {
		// The back event is passed on only when isNonLeftView returns true; otherwise it is
		// consumed here.
		if(dataView!=null && dataView.isNonLeftView()){
			super.back();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The 500 ms delay runs on the main looper; the failure layout is hidden first so it is
		// not visible while columns load.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(TextUtils.isEmpty(columnLocalCity)){//加载顶部栏目
						loadTab();
					}else{//加载选择城市栏目
						loadLocateTab();
					}
				}
			}, 500);
		}

		if(dataView!=null){
			// Runs on every start, whether or not data is already shown.
			dataView.reinit();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// For out-link tabs the pager returns to the first tab each time the fragment resumes.
		if(dataView!=null && dataView.getTagLayout().isOutLink()){
			dataView.getTagLayout().setCurrentIndex(0);
		}
	}

	/**加载普通数据信息**/
	public void loadTab(){
		// Stored in a field because onLoadMore and getGridPopView read it later.
		columnStyle=ConfigureUtils.getMultiValue(module_data, "attrs/columnStyle", "default");
		// Drop styles turn the action-bar title into the column picker.
		if ("drop".equals(columnStyle) || "drop_nopop".equals(columnStyle)) {
			setDropActionBar();
		}
		// With openColumn "0" no request is made; setTagsToView shows tag_list as it is, or a
		// single default tab when it is null or empty.
		if (TextUtils.equals("0", ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"))) {
			setTagsToView();
			dataView.show(false);
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.GONE);
		} else {
			final String url = ConfigureUtils.getUrl(api_data, "column_url", null)
					+ "&fid=" + ConfigureUtils.getMultiValue(module_data, "column_id", "");
			// Cache lookup keyed by the request URL, so cached columns appear at once and the
			// request below then replaces them.
			DBListBean bean = (DBListBean) Util.find(fdb,
					DBListBean.class, url);
			if (bean != null) {
				try {
					// A parse failure is ignored here; finally still hides the loading layouts.
					tag_list=JsonUtil.getTagBeanList(bean.getData());
					setTagsToView();
					dataView.show(true);
				} catch (Exception e) {
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String t) {
							try {
								// An invalid response keeps whatever tabs the cache already
								// supplied.
								if (!ValidateHelper.isValidData(mActivity,t)) {
									dataView.show(false);
									return;
								}
								// Saved under the same URL key the lookup above uses.
								Util.save(fdb, DBListBean.class, t, url);
								// tag_list is replaced, not appended to, so setTagsToView inserts
								// the city column once into the fresh list.
								tag_list=JsonUtil.getTagBeanList(t);
								setTagsToView();
								dataView.show(false);
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout.setVisibility(View.GONE);
							}
						}

					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							mRequestLayout.setVisibility(View.GONE);
							// The failure screen appears only when no columns were obtained from
							// cache or network and openColumn is "1".
							if (tag_list == null || tag_list.size() == 0) {
								if (TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"))) {
									ValidateHelper.showFailureError(mActivity,error);
									mLoadingFailureLayout.setVisibility(View.VISIBLE);
								} else {
									dataView.show(false);
								}
							} else {
								dataView.show(false);
							}
						}
					});
		}
	}
	/**设置顶部栏目**/
	private void setTagsToView(){
		// Null becomes an empty list so the default tab below can be added.
		if (tag_list == null) {
			tag_list = new ArrayList<TagBean>();
		}
		// Without columns one tab is made from the module name and column_id, and the tab bar is
		// disabled.
		if (tag_list.size() == 0) {
			TagBean def = new TagBean();
			def.setName(module_data.get("name"));
			def.setId(ConfigureUtils.getMultiValue(module_data, "column_id", ""));
			module_data.put(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"), "0");
			dataView.enableTabBar(false);
			tag_list.add(def);
		}
		// localTagIndex is 1-based: a config of "3|name" gives index 3, so the city column becomes
		// the third tab at list position 2.
		if (localTagIndex > 0 && localTag != null) {
			tag_list.add(localTagIndex - 1, localTag);
		}
		// Each tab takes its column's name as title and carries the TagBean as its payload.
		List<TabData> datas=new ArrayList<>();
		for (int i = 0; i < tag_list.size(); i++) {
			datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
		}
		dataView.setTabs(datas);
	}


	/**选择城市栏目数据**/
	private String columnLocalCity;//定位栏目的配置
	private int localTagIndex=1;
	/**
	 * columnLocalCity is split on "|": the first part gives localTagIndex and the second the
	 * default city name. If parsing fails, or there is no second part, the index stays at its
	 * value (1 by default) or the name stays empty.
	 */
	private void loadLocateTab() {
		String[] columnInfo = columnLocalCity.split("\\|");
		String defaultcity = "";
		try {
			localTagIndex = Integer.valueOf(columnInfo[0]);
			if (TextUtils.isEmpty(defaultcity)) {
				defaultcity = columnInfo[1];
			}
		} catch (Exception e) {

		}
		// The shared district name is filled only when empty, so an already known district is what
		// the request below sends.
		if (TextUtils.isEmpty(Variable.LOCATION_DISTRICT_NAME)) {
			Variable.LOCATION_DISTRICT_NAME = defaultcity;
		}
		// Placeholder id "-1" and the default name hold until the server answers.
		localTag = new TagBean();
		localTag.setId("-1");
		localTag.setName(defaultcity);
		localTag.setHaveSecondColumn("1");
		final String url = ConfigureUtils.getUrl(api_data, "locate_column",
				null)
				+ "&name="
				+ Variable.LOCATION_DISTRICT_NAME;
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						// The first object of the response array supplies the real id and name; on
						// invalid data or a JSON error the placeholder remains.
						if (!TextUtils.isEmpty(response)
								&& ValidateHelper.isHogeValidData(mContext, response)) {
							try {
								JSONObject cityobj = new JSONArray(response).getJSONObject(0);
								localTag.setId(JsonUtil.parseJsonBykey(cityobj, "id"));
								localTag.setName(JsonUtil.parseJsonBykey(cityobj, "name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Success and error both continue to loadTab, so columns load whatever the
						// outcome of the city request.
						loadTab();
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						loadTab();
					}
				});
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dataView!=null){
			// Releases the list's resources when the fragment is destroyed.
			dataView.destory();
		}
	}



	/**下拉式栏目数据**/
	private String columnStyle;
	/**
	 * Filled by loadTab and setTagsToView; the popups, getTagIds and the drop title all read it.
	 */
	private ArrayList<TagBean> tag_list;
	private TextView titleView;


	/**
	 * Called from loadTab only for the drop styles, before the tabs are set.
	 */
	private void setDropActionBar() {
		titleView = actionBar.setDropTitle("");
		titleView.setCompoundDrawablePadding(Util.toDip(5));
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-reads the drop title from the action bar on each click instead of using the
				// view captured at setup.
				titleView = actionBar.getDropTitle();
				// No popup for zero or one column, or while the title is still empty.
				if (tag_list == null || tag_list.size() <= 1) {
					return;
				}
				if (titleView == null || TextUtils.isEmpty(titleView.getText())) {
					return;
				}
				getColumnPop(0);
			}
		});
	}
	/**获取当前各栏目的id，以逗号分隔**/
	public String getTagIds(){
		// Joins ids with commas and drops the last comma: ids 5 and 7 give "5,7"; a null or empty
		// list gives "".
		StringBuilder sb=new StringBuilder();
		if(tag_list!=null){
			for(int i=0;i<tag_list.size();i++){
				sb.append(tag_list.get(i).getId()+",");
			}
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}







	/**
	 * Maps list fields onto NewsBean getters. getType returns the keywords and getSign reads the
	 * module's "sign" rather than the bean.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {

		public ImageData getImg(Object bean) {
			return ((NewsBean) bean).getImg();
		}

		public String getTitle(Object bean) {
			return ((NewsBean) bean).getTitle();
		}

		public String getBrief(Object bean) {
			return ((NewsBean) bean).getBrief();
		}

		public boolean getRead(Object bean) {
			return ((NewsBean) bean).isRead();
		}

		public String getType(Object bean) {
			return ((NewsBean) bean).getKeywords();
		}

		public String getSubTitle(Object bean) {
			return ((NewsBean) bean).getSub_title();
		}

		public String getTime(Object bean) {
			return ((NewsBean) bean).getPublish_time();
		}

		public String getOutlink(Object bean) {
			return ((NewsBean) bean).getOutlink();
		}

		public String getId(Object bean) {

			// Items from the news, tuji and vod modules use their own id; all others use
			// content_fromid.
			if ("news".equals(getModuleid(bean))
					|| TextUtils.equals(getModuleid(bean), "tuji")
					|| TextUtils.equals(getModuleid(bean), "vod")) {
				return ((NewsBean) bean).getId();
			} else {
				return ((NewsBean) bean).getContent_fromid();
			}

		}

		public String getModuleid(Object bean) {
			return ((NewsBean) bean).getModule_id();
		}

		public boolean isSlide(Object bean) {
			return ((NewsBean) bean).isSlide();
		}

		public String getCssid(Object bean) {
			return ((NewsBean) bean).getCssid();
		}

		public String getSource(Object bean) {
			return ((NewsBean) bean).getSource();
		}

		public List<ImageData> getChilds(Object bean) {
			return ((NewsBean) bean).getImages();
		}

		public String getSign(Object bean) {
			return module_data.get("sign");
		}

		public String getConent_fromid(Object bean) {
			return ((NewsBean) bean).getContent_fromid();
		}

		public String getUname(Object bean) {
			return ((NewsBean) bean).getCreate_user();
		}

		@Override
		public String getIs_have_content_tuji(Object bean) {
			return ((NewsBean) bean).getIs_have_content_tuji();
		}

		@Override
		public String getIs_have_content_video(Object bean) {
			return ((NewsBean) bean).getIs_have_content_video();
		}

	};

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		// Kept so the drop popup can later call onLoadMore on this same layout.
		localListLayout = xListLayout;
		String params = "";
		// A refresh starts at offset 0; loading more starts after the rows already in the adapter,
		// for example offset 40 when 40 are shown.
		offset = 0;
		if (!isRefresh) {
			offset = xListLayout.getAdapter().getCount();
		} else {
			// Slide items are requested only on refresh, with a count from attrs/slidePicCount
			// (default 5).
			if (dataView.getThemeStyle().showSlide) {
				params = "&slide=1&num="
						+ ConfigureUtils.getMultiValue(module_data, "attrs/slidePicCount", "5");
			}
		}
		TabData tab;
		// In drop styles the column picked in the popup replaces the list's own tab.
		if (("drop".equals(columnStyle) || "drop_nopop".equals(columnStyle))
				&& localtagBean != null) {
			tab = new TabData(localtagBean.getName(), localtagBean);
		} else {
			tab = xListLayout.getTab();
		}
		// A tab titled "NO" adds no column parameters to the request.
		if (!"NO".equals(tab.getTitle())) {
			String column_id = "";
			String column_name = "";
			TagBean subtag = xListLayout.getSubTag();
			// A sub-column, when set, takes priority over the tab's column; its name is UTF-8
			// encoded for the URL.
			if (subtag != null) {
				column_id = subtag.getId();
				try {
					column_name = Util.enCodeUtf8(subtag.getName());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				column_id = ((TagBean) tab.getTag()).getId();
				try {
					column_name = Util.enCodeUtf8(((TagBean) tab.getTag())
							.getName());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			params += "&column_id=" + column_id + "&column_name=" + column_name;
		}
		final DataListAdapter adapter = xListLayout.getAdapter();
		// Final copy of the offset for the cached-page parse below.
		final int offset1 = offset;
		// Pages hold 20 items, matching the pull-to-load check in the success handler.
		final String url=ConfigureUtils.getUrl(api_data,"content_url") + "&count=20"
				+ "&offset=" + offset1 + params;
		// Only a refresh of an empty list shows the cached first page before the network answers.
		if(isRefresh && xListLayout.getAdapter().isEmpty()){
			DBListBean bean = (DBListBean) Util.find(fdb,
					DBListBean.class, url);
			if (bean != null) {
				hasNewMsg(bean.getData(), xListLayout);
				ArrayList<NewsBean> newItems = NewsJsonUtil.getNewsBeanList(fdb,bean.getData(),offset1);
				adapter.clearData();
				if(!"drop".equals(columnStyle) && !"drop_nopop".equals(columnStyle)){
					// Shows the refresh progress 60 dp high, scaled by screen density, in all but
					// the drop styles.
					xListLayout.showRefreshProgress((int)(60*Variable.DESITY));
				}
				xListLayout.setRefreshTime(bean.getSave_time());
				adapter.appendData(newItems);
				xListLayout.showData(false);
			}
		}
		// Local lists stop after the cache step and never request the network.
		if (xListLayout.isLocal()) {//当是本地模式时，不进行网络请求
			return;
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				try {
					// Invalid data still sets dataIsInView, so later onStart calls do not reload
					// the columns.
					if (!ValidateHelper.isValidData(mActivity,t)) {
						dataIsInView=true;
						xListLayout.showData(true);
						return;
					}
					// Only refreshes are cached, matching the lookup above, which runs only on
					// refresh.
					if(isRefresh){
						Util.save(fdb, DBListBean.class, t, url);
					}
					hasNewMsg(t,xListLayout);
					ArrayList<NewsBean> newItems = NewsJsonUtil.getNewsBeanList(fdb,t,offset);
					// Old rows are cleared only after a successful response, so a failed refresh
					// keeps them.
					if (isRefresh) {
						adapter.clearData();
						xListLayout.updateRefreshTime();
					}
					// An empty page on load-more shows a toast; on refresh it just leaves the list
					// empty.
					if (newItems.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext,"没有更多数据");
						}
					} else {
						adapter.appendData(newItems);
					}
					// Loading more stays enabled only after a full page: 20 items keep it on, 13
					// turn it off.
					xListLayout.setPullLoadEnable(newItems.
							size()>=20?true:false);
				} catch (Exception e) {
				} finally {
					dataIsInView=true;
					xListLayout.showData(true);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	/**
	 * Only JSON-object responses are checked; an array response, a missing "tag" key or an empty
	 * "tag" array leaves the flag false.
	 */
	private void hasNewMsg(String t, DataListView xListLayout){
		boolean hasMsg=false;
		if(t.startsWith("{")){
			try {
				JSONObject jsonObject=new JSONObject(t);
				JSONArray tagArray=jsonObject.getJSONArray("tag");
				if(tagArray==null || tagArray.get(0)==null){
					hasMsg=false;
				}else{
					hasMsg=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		xListLayout.setNewMsg(hasMsg);
	}

	/**
	 * Non-null only while the popup is showing; onDismiss sets it back to null.
	 */
	private PopupWindow columnpop;
	private Animation bottomOutAnimation;
	private Animation topInAnimation;
	/**
	 * Built only while null, so later opens reuse the first view built, whichever type is passed.
	 */
	private View popView;

	/**
	 * Toggles the popup: an open one is animated out, otherwise a new one is built and shown, with
	 * the action-bar divider hidden while it is open.
	 */
	private void getColumnPop(int type) {
		if (tag_list == null) {
			return;
		}
		if (columnpop != null) {
			hideAnim(popView);
			actionBar.setDividerVisible(true);
		} else {
			initColumnPop(type);
			actionBar.setDividerVisible(false);
		}
	}

	private void initColumnPop(int type) {
		if(popView==null){
			switch (type) {
			case 0:
				popView = getListPopView();
				ListHeadViewForGZ.setDropRightImg(mContext, 2, tag_list.size(), actionBar);
				break;
			case 1:
				popView = getGridPopView();
				break;
			}
		}
		// Focusable and full size, with a transparent background drawable so a touch outside the
		// content can dismiss it.
		columnpop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
		columnpop.setFocusable(true);
		columnpop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		columnpop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the drop title's arrow image when the popup closes.
				if (titleView != null && !TextUtils.isEmpty(titleView.getText())) {
					ListHeadViewForGZ.setDropRightImg(mContext, 1, tag_list.size(), actionBar);
				}
				columnpop = null;
			}
		});
		// Style 0 turns off window animations; showAnim and hideAnim animate the content view
		// instead.
		columnpop.setAnimationStyle(0);

		columnpop.showAsDropDown(actionBar);
		showAnim(popView);
	}

	private void showAnim(View view) {
		if (view != null) {
			view.startAnimation(topInAnimation);
		}
	}

	private void hideAnim(View view) {
		if (view != null) {
			view.startAnimation(bottomOutAnimation);
			// The shared animation's listener is replaced on each hide; the dismiss is posted so
			// it runs after the animation callback returns.
			bottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (columnpop != null && columnpop.isShowing()) {
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							public void run() {
								columnpop.dismiss();
							}
						});
					}
				}

			});
		}
	}


	private DataListView localListLayout;
	private TagBean localtagBean;

	@SuppressLint("NewApi")
	private View getListPopView() {
		final View columnpop_view = LayoutInflater.from(mContext).inflate(
				R.layout.column_pop_layout, null, false);
		ListView column_pop_list = (ListView) columnpop_view
				.findViewById(R.id.column_pop_list);
		column_pop_list.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground","#ffffff"));
		// The list shows at most 8 rows: 12 columns give an 8-row scrolling list, 3 columns give 3
		// rows.
		int popsize = 8;
		if (tag_list.size() < 8) {
			popsize = tag_list.size();
		}
		column_pop_list.setAlpha(0.9f);
		ColumnPopListAdapter columnAdapter = new ColumnPopListAdapter(
				mContext, tag_list, module_data);
		column_pop_list.setAdapter(columnAdapter);
		column_pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tag_list.get(position) != null) {
					// Storing the pick lets onLoadMore use it in drop styles; the list then
					// refreshes from the top.
					localtagBean = tag_list.get(position);
					onLoadMore(localListLayout, true);
					localListLayout.showRefreshProgress((int)(60*Variable.DESITY));
					localListLayout.setSelection(0);
					ListHeadViewForGZ.setDropRightImg(mContext, 0,tag_list.size(), actionBar);
					TextView droptitle = actionBar.getDropTitle();
					droptitle.setText(localtagBean.getName());
					hideAnim(columnpop_view);
				}
			}

		});

		// Any touch on the popup area starts the close animation; returning false lets the event
		// carry on to other views.
		columnpop_view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideAnim(columnpop_view);
				return false;
			}
		});

		// The first row is measured with zero specs, which means unspecified, and its height times
		// popsize sets the list height.
		View item = columnAdapter.getView(0, null, column_pop_list);
		item.measure(0, 0);
		int itemHight = item.getMeasuredHeight();
		column_pop_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHight * popsize));

		return columnpop_view;
	}

	@SuppressLint("NewApi")
	private View getGridPopView() {
		// Columns per row: up to 4 tags use one per tag, 5 or 6 use 3, 7 or more use 4; rows round
		// up, so 10 tags give 4 columns and 3 rows.
		int columnNum = 4;
		final int tagsize = tag_list.size();
		if (tagsize <= 4) {
			columnNum = tagsize;
		} else if (4 < tagsize && tagsize < 7) {
			columnNum = 3;
		} else if (tagsize >= 7) {
			columnNum = 4;
		}
		int rownum = 0;
		if (tagsize % columnNum == 0) {
			rownum = tagsize / columnNum;
		} else {
			rownum = tagsize / columnNum + 1;
		}
		final View gridcolumnpop_view = LayoutInflater.from(mContext)
				.inflate(R.layout.gridcolumn_pop_layout, null, false);
		GridView column_pop_grid = (GridView) gridcolumnpop_view
				.findViewById(R.id.column_pop_grid);
		column_pop_grid.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground","#ffffff"));
		column_pop_grid.setNumColumns(columnNum);
		GridColumnPopListAdapter gridcolumnAdapter = new GridColumnPopListAdapter(
				mContext, tag_list);
		column_pop_grid.setAdapter(gridcolumnAdapter);
		column_pop_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tag_list.get(position) != null) {
					hideAnim(gridcolumnpop_view);
					// Grid positions follow tag_list order, which also orders the pager tabs, so
					// the position selects the same column's page.
					dataView.getViewPager().setCurrentItem(position, true);
				}
			}

		});

		gridcolumnpop_view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAnim(gridcolumnpop_view);
				return false;
			}
		});

		View item = gridcolumnAdapter.getView(0, null, column_pop_grid);
		item.measure(0, 0);
		int itemHight = item.getMeasuredHeight();
		LinearLayout.LayoutParams gridpar =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				itemHight * rownum
				+ Util.dip2px(8) * (rownum - 1));
		// The "around" style also adds an 8 dp top margin above the grid.
		if ("around".equals(columnStyle)) {
			gridpar.setMargins(0, Util.dip2px(8), 0, 0);
		}
		column_pop_grid.setLayoutParams(gridpar);
		return gridcolumnpop_view;
	}

	/**
	 * Builds a column header view filled from the module data and the given title.
	 */
	private View getColumnHeadView(String title) {
		ListHeadViewForGZ view = new ListHeadViewForGZ(mContext);
		view.setDate(module_data, title);
		return view;
	}

	/**
	 * Package-private; set by onLoadMore and read again in its success callback when parsing the
	 * response.
	 */
	int offset=0;
}
