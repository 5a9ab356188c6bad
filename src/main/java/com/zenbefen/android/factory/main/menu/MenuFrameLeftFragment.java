/*
 * Builds the app's side menu of module entries. It first shows the module data cached in the local
 * database. It then requests fresh data from the network, and on success replaces the single
 * cached row and rebuilds the shared module lists in ConfigureUtils. The inner adapter lays the
 * modules out one, two or three per row, depending on the menu style, and sizes items and icons
 * from the template settings. It also tracks which module is painted as checked. Each time data is
 * applied, the first module is opened, and a failure layout lets the user retry the network
 * request by tapping it.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.ThemeUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses fields inherited from BaseFragment, such as mContext, fdb, mDataRequestUtil, mRequestLayout
 * and mLoadingFailureLayout, which this class reads but never declares.
 */
public class MenuFrameLeftFragment extends BaseFragment {
	public static final String NEW_LAB_KEY = "new_module_ids";
	private RelativeLayout mListLayout;
	private RelativeLayout mMenuHeaderLayout;
	private ListView mListView;
	private MenuFrameLeftAdapter mAppAdapter;
	public LayoutInflater mInflater;
	private ImageView mHeaderLogo;
	private ImageView mHeaderCenterLogo;
	/**
	 * Only getAppDataFromDB clears this, and only when the cached row holds non-empty data;
	 * nothing sets it back to true, so once a cache exists the network path leaves the loading and
	 * failure layouts alone.
	 */
	private boolean mDBIsNull = true; // 用于判断数据库时是否为空，用于控制显示的Loading Layout
	/**
	 * Read from template_map with the given default string when the fragment instance is built,
	 * like every template field below; 2 centers the list vertically, 3 aligns it to the bottom,
	 * and any other value keeps the layout's own gravity.
	 */
	int menuGravity = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuGravity", "0"));
	/**
	 * Passed through Util.toDip before use; in getView a left, right or top padding of zero or
	 * less also hides the matching separator line, while bottom padding affects only the list.
	 */
	private int paddingLeft = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "paddingLeft", "0"));
	private int paddingTop = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "paddingTop", "0"));
	private int paddingRight = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "paddingRight", "0"));
	private int paddingBottom = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "paddingBottom", "0"));
	private int moduleSeparatorLineColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleSeparatorlineColor", "#dddddd");
	/**
	 * Converted with Util.parseSize320 to give the item width for every menu style except 3, which
	 * shares the row width by weight.
	 */
	private int menuSize = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuSize", "0"));
	private int moduleSpacing = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "moduleSpacing", "0"));
	/**
	 * Divides a width to get a height: with a width of 100 px and a value of 2, the height is 50
	 * px; the default of 1 keeps items and icons square.
	 */
	private float moduleSizePercent = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "moduleSizePercent", "1"));
	/**
	 * Used both as the label text size and, plus 8, converted with Util.dip2px, as the extra
	 * height added under the icon for the label.
	 */
	private int menuTextSize = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuTextSize", "0"));
	private int menuIconSize = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuIconSize", "0"));
	private int menuDividerColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuDividerColor", "#dddddd");
	private int menuDividerHeight = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuDividerHeight", "0"));
	private int menuItemBgNormalColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgNormalColor", "#ffffff");
	/**
	 * Scaled to 0..255 and truncated before it is applied to the background, so 0.5 gives an alpha
	 * of 127.
	 */
	private float menuItemBgNormalAlpha = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuItemBgNormalAlpha", "1"));
	/**
	 * When this is empty, getView and the click handlers skip all checked-state painting, and item
	 * backgrounds keep their layout defaults.
	 */
	private String menuCheckedColor = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuCheckedColor", "");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the adapter inflates its row layouts through it.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created once here so that adapterModuleData can remove and re-add the same header
		// instance.
		topSpace = new View(mContext);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The database read comes first so that mDBIsNull is settled before getAppDataFromNet
		// decides whether to show the loading layout; cached modules are also shown at once,
		// before any network reply.
		getAppDataFromDB(); //获取 APP 的库数据
		getAppDataFromNet(); //获取 APP 的网络数据
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the fragment framework attaches the returned view.
		mContentView = inflater.inflate(R.layout.menu_frame_left_layout, null);
		// Must run before the background and gravity steps below, because mListLayout is looked up
		// in here.
		initViews();
		// 自定义背景
		bitmap = ThemeUtil.getBitmapFromAssets(mContext, "menu_picture");
		if (bitmap != null) {
			mContentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuBackgroundColor", "#ffffff"));
		}
		// This sets only the container's gravity; getView also adds top and bottom margins once,
		// for the same two values.
		if(menuGravity == 2){
			mListLayout.setGravity(Gravity.CENTER_VERTICAL);
		}else if(menuGravity == 3){
			mListLayout.setGravity(Gravity.BOTTOM);
		}
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the background bitmap loaded in onCreateView.
		ThemeUtil.recycleBitmap(bitmap);
	}

	/**
	 * Looks up the list, its container and the header views, and applies the template padding to
	 * the list.
	 */
	private void initViews() {
		initBaseViews();
		mListView = (ListView) mContentView.findViewById(R.id.menu_frame_left_listview);
		mListView.setPadding(Util.toDip(paddingLeft), Util.toDip(paddingTop),Util.toDip(paddingRight),Util.toDip(paddingBottom));
		mListLayout = (RelativeLayout) mContentView.findViewById(R.id.menu_frame_left_listview_layout);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mMenuHeaderLayout = (RelativeLayout) mContentView.findViewById(R.id.menu_frame_left_header_layout);
		mHeaderLogo = (ImageView) mContentView.findViewById(R.id.menu_frame_left_header_logo);
		mHeaderCenterLogo = (ImageView) mContentView.findViewById(R.id.menu_frame_left_header_center_logo);
		
		// Tapping the failure layout retries only the network request; the database is not read
		// again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getAppDataFromNet();
			}
		});
		
		// The header bar appears only when show_menu_navigate parses to 1, and is filled with the
		// main scheme color.
		if(ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "show_menu_navigate", "0")) == 1){
			mMenuHeaderLayout.setVisibility(View.VISIBLE);
			mMenuHeaderLayout.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
			// Only the exact value "center" puts the logo in the centered image view; any other
			// value, including the default "0", uses the left image view and hides the centered
			// one.
			if (ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "navigate_magin_left", "0").equals("center")) {
				mHeaderCenterLogo.setImageResource(R.drawable.daohanglogo);
				mHeaderLogo.setVisibility(View.GONE);
			} else {
				mHeaderLogo.setImageResource(R.drawable.daohanglogo);
				mHeaderCenterLogo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the first row is read, because a successful request deletes every DBAppBean row before
	 * saving the new one; an empty data string leaves mDBIsNull true.
	 */
	private void getAppDataFromDB() {
		List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
		if (appDatas != null && appDatas.size() > 0) {
			DBAppBean bean = appDatas.get(0);
			if (bean != null) {
				String data = bean.getData();
				if (!TextUtils.isEmpty(data)) {
					mDBIsNull = false;
					adapterModuleData(data);
				}
			}
		}
	}

	private void getAppDataFromNet() {
		// Being offline only shows a toast here; the request below is still sent, and its error
		// listener handles the failure.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}

		// The version code, version name, debug flag and the AD_IMG preference (default empty) are
		// appended as query parameters; the same URL is stored with the cached row.
		final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "baseset/advertisement") + "&version_code=" + Util.getVersionCode(getActivity()) + "&version=" + Util.getVersionName(getActivity())
				+ "&debug=" + Util.getDebug() + "&adimg=" + mSharedPreferenceService.get("AD_IMG", ""); // 请求app

		// The loading layout is shown only when nothing was cached, so an existing menu stays
		// visible while it refreshes.
		if (mDBIsNull) {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Only a response that passes ValidateHelper replaces the cache and rebuilds the
				// menu.
				if (ValidateHelper.isValidData(getActivity(), response)) {
					// 更新app数据库
					DBAppBean dbAppBean = new DBAppBean();
					dbAppBean.setData(response);
					dbAppBean.setUrl(url);
					// Deleting every row before the save keeps the table to one row, which
					// getAppDataFromDB reads at index 0.
					fdb.deleteByWhere(DBAppBean.class, null);
					fdb.save(dbAppBean);
					adapterModuleData(response);

				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// Picks the toast from the connection state at the moment of failure.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				// The failure layout, which retries on tap, replaces the loading layout only when
				// no cached menu is on screen.
				if (mDBIsNull) { // 若上一步设置的true在判断一下
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Runs for both the cached and the fresh response, so at startup it can run twice; each run
	 * rebuilds the module lists and opens the first module again.
	 */
	private void adapterModuleData(String response) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		// 解析应用开机动画
		JsonUtil.parseAd(response);
		// The ad and upgrade information are parsed from the same response before the module list
		// is checked, so they are applied even when no modules come back.
		List<ModuleBean> lists = ConfigureUtils.parseModule(response);

		String up_url = JsonUtil.parseUpInfo(response);
		if (!TextUtils.isEmpty(up_url)) {
			// 更新升级提示框
			UpInfoUtil.showUpgradeDialog(mContext, up_url);
		}

		// With no modules, the previous module_list, adapter contents and current module stay as
		// they were.
		if (lists == null || lists.size() == 0) {
			return;
		}
		// A new list object replaces the shared one, so an adapter that already exists still
		// points at the old list until setModuleData is called below.
		ConfigureUtils.module_list = new ArrayList<Map<String, String>>();
		// For example, if the response lists A (already in module_datas), B (unknown, type "2")
		// and C (unknown, other type), then module_list becomes [A's existing map, a new map for
		// B], and C is dropped.
		for (ModuleBean bean : lists) {
			if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
				// An unknown module of type "2" gets a fresh map with its id under "sign", its
				// outlink under "webview", and its title and icon; it is also registered in
				// app_datas.
				if (bean.getType().equals("2")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("sign", bean.getModule_id());
					map.put("webview", bean.getOutlink());
					map.put("name", bean.getTitle());
					map.put("icon", bean.getIcon());
					ConfigureUtils.module_list.add(map);
					ConfigureUtils.app_datas.put(bean.getModule_id(), map);
				}
				continue;
			}
			// Known modules have their shared map updated in place, so the new name, icon and, for
			// type "2", outlink are seen by every holder of that map.
			if (bean.getType().equals("2")) {
				ConfigureUtils.module_datas.get(bean.getModule_id()).put("webview", bean.getOutlink());
			}
			ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon", bean.getIcon());
			ConfigureUtils.module_datas.get(bean.getModule_id()).put("name", bean.getTitle());
			ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
			ConfigureUtils.app_datas.put(bean.getModule_id(), ConfigureUtils.module_datas.get(bean.getModule_id()));
		}
		// Only the first run creates the adapter and the list header; later runs just swap in the
		// new list and refresh the rows.
		if (mAppAdapter != null) {
			mAppAdapter.setModuleData(ConfigureUtils.module_list);
			mAppAdapter.notifyDataSetChanged();
		} else {
			try {
				// Removing before adding keeps the spacer from being added twice; each call's
				// failure is printed and does not stop adapter setup.
				mListView.removeHeaderView(topSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The header is added before setAdapter, which older ListView versions require.
				mListView.addHeaderView(topSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The constructor reads ConfigureUtils.module_list directly, so it sees the list just
			// built and marks its first module as checked.
			mAppAdapter = new MenuFrameLeftAdapter();
			mListView.setAdapter(mAppAdapter);
		}
		// Opening the first module here matches the checked module the adapter marks on its first
		// build.
		if (ConfigureUtils.module_list.size() > 0) {
			moduleOnClick(mContext, ConfigureUtils.module_list.get(0));
		}
	}

	/**
	 * Each list row holds up to three module slots: menu style 3 fills two per row, style 4 fills
	 * three, and every other style fills one.
	 */
	private class MenuFrameLeftAdapter extends BaseAdapter {

		/**
		 * Taken from the shared static list when the adapter is built; setModuleData replaces it
		 * afterwards.
		 */
		private List<Map<String, String>> list = ConfigureUtils.module_list;
		/**
		 * Cleared after the first getView call, so the centering and bottom margins are computed
		 * only once.
		 */
		private boolean hasSetPar = true; //是否还需设置列表位置
		/**
		 * checkedModuleId is the "sign" of the highlighted module, and oldCheckedView is the slot
		 * currently painted in the checked color, so a click can reset it.
		 */
		private String checkedModuleId;
		private View oldCheckedView;
		/**
		 * Computed whenever a new row view is created, and reused by loadImg to request icons at
		 * that size for every row.
		 */
		private int pichight, picwidth;

		public MenuFrameLeftAdapter() {
			if (list != null && list.size() > 0) {
				checkedModuleId = list.get(0).get("sign");
			}
		}

		@Override
		public int getCount() {
			// Rounds up so that a partly filled last row is still counted: 5 modules give 3 rows
			// in style 3 and 2 rows in style 4.
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
			} else if (ConfigureUtils.getMenuStyle() == 4) {
				return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setModuleData(List<Map<String, String>> l) {
			list = l;
		}

		/**
		 * Returns the first module of a row: row 2 maps to index 4 in style 3, index 6 in style 4
		 * and index 2 otherwise.
		 */
		public Map<String, String> getLeft(int position) {
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.get(position * 2);
			} else if (ConfigureUtils.getMenuStyle() == 4) {
				return list.get(position * 3);
			} else {
				return list.get(position);
			}
		}

		/**
		 * Any style other than 3 uses a stride of 3; getView calls this only for styles 3 and 4,
		 * after checking the index against the list size.
		 */
		public Map<String, String> getMiddle(int position) {
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.get(position * 2 + 1);
			} else {
				return list.get(position * 3 + 1);
			}
		}

		/**
		 * Only called for style 4, after getView has checked that position * 3 + 2 is in range.
		 */
		public Map<String, String> getRight(int position) {
			return list.get(position * 3 + 2);
		}

		/**
		 * When separator lines are configured, layout 5 is used for every style; otherwise styles
		 * 1 to 3 get their own layout, and any other style uses layout 4.
		 */
		public View getViewLayout() {
			int id;
				if(ConfigureUtils.hasSeparatorline()){ //分割线
					id = R.layout.menu_frame_left_list_item_5;
				}else{
					switch (ConfigureUtils.getMenuStyle()) {
						case 1:
							id = R.layout.menu_frame_left_list_item_1;
							break;
						case 2:
							id = R.layout.menu_frame_left_list_item_2;
							break;
						case 3:
							id = R.layout.menu_frame_left_list_item_3;
							break;
						default:
							id = R.layout.menu_frame_left_list_item_4;
							break;
					}
				}
			// getView sizes all three item slots and icons without null checks, so every layout
			// chosen here must contain those ids.
			return mInflater.inflate(id, null);
		}

		@SuppressLint("InlinedApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sizing and styling happen only when a row view is first created; a recycled view
			// reuses its holder from the tag and only gets its contents rebound below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getViewLayout();
				holder.itemLayout1 = convertView.findViewById(R.id.item_layout1);
				holder.itemLayout2 = convertView.findViewById(R.id.item_layout2);
				holder.itemLayout3 = convertView.findViewById(R.id.item_layout3);
				holder.img1 = (ImageView) convertView.findViewById(R.id.appcenter_listitem_img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.appcenter_listitem_img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.appcenter_listitem_img3);
				holder.txt1 = (TextView) convertView.findViewById(R.id.appcenter_listitem_txt1);
				holder.txt2 = (TextView) convertView.findViewById(R.id.appcenter_listitem_txt2);
				holder.txt3 = (TextView) convertView.findViewById(R.id.appcenter_listitem_txt3);
				holder.space = convertView.findViewById(R.id.frame_line);
				holder.topLine = convertView.findViewById(R.id.item_top_line);
				holder.bottomLine = convertView.findViewById(R.id.item_bottom_line);
				holder.leftLine = convertView.findViewById(R.id.item_left_line);
				holder.leftCenterLine = convertView.findViewById(R.id.item_left_center_line);
				holder.rightCenterLine = convertView.findViewById(R.id.item_right_center_line);
				holder.rightLine = convertView.findViewById(R.id.item_right_line);
				// With a spacing of 0, only the first row's spacer is visible; otherwise each
				// spacer becomes a square of moduleSpacing dp, so 10 gives dip2px(10) for both
				// sides.
				if (holder.space != null) {
					if(moduleSpacing == 0){
						if (position == 0) {
							holder.space.setVisibility(View.VISIBLE);
						} else {
							holder.space.setVisibility(View.GONE);
						}
					}else{
						LinearLayout.LayoutParams space_lp = (LinearLayout.LayoutParams) holder.space.getLayoutParams();
						space_lp.height = Util.dip2px(moduleSpacing);
						space_lp.width = space_lp.height;
						holder.space.setLayoutParams(space_lp);
					}
				}
				// The line thickness comes from moduleSeparatorlineWidth (default 1) converted
				// with Util.toDip; horizontal lines span the full width and vertical lines the
				// full height.
				if(ConfigureUtils.hasSeparatorline()){
					LinearLayout.LayoutParams line_lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "moduleSeparatorlineWidth", "1"))));
					LinearLayout.LayoutParams line_lp2 = new LinearLayout.LayoutParams(Util.toDip(ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "moduleSeparatorlineWidth", "1"))), LinearLayout.LayoutParams.MATCH_PARENT);
					holder.topLine.setLayoutParams(line_lp1);
					holder.bottomLine.setLayoutParams(line_lp1);
					holder.leftLine.setLayoutParams(line_lp2);
					holder.leftCenterLine.setLayoutParams(line_lp2);
					holder.rightCenterLine.setLayoutParams(line_lp2);
					holder.rightLine.setLayoutParams(line_lp2);
					holder.topLine.setBackgroundColor(moduleSeparatorLineColor);
					holder.bottomLine.setBackgroundColor(moduleSeparatorLineColor);
					holder.leftLine.setBackgroundColor(moduleSeparatorLineColor);
					holder.leftCenterLine.setBackgroundColor(moduleSeparatorLineColor);
					holder.rightCenterLine.setBackgroundColor(moduleSeparatorLineColor);
					holder.rightLine.setBackgroundColor(moduleSeparatorLineColor);
					// The top line appears only on the first row, and the paddingTop check below
					// can still hide it.
					if(position == 0){
						holder.topLine.setVisibility(View.VISIBLE);
					}else{
						holder.topLine.setVisibility(View.GONE);
					}
					if(paddingLeft <= 0){
						holder.leftLine.setVisibility(View.GONE);
					}					
					if(paddingRight <= 0){
						holder.rightLine.setVisibility(View.GONE);
					}
					if(paddingTop <= 0){
						holder.topLine.setVisibility(View.GONE);
					}
				}
				// Style 3 gives each slot an equal weight, and a height of the scaled menu size
				// plus room for the label.
				if(ConfigureUtils.getMenuStyle() == 3 ){
					LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(Util.parseSize320(menuSize), Util.parseSize320(menuSize) + Util.toDip((menuTextSize + 8)), 1);
					holder.itemLayout1.setLayoutParams(line_lp);
					holder.itemLayout2.setLayoutParams(line_lp);
					holder.itemLayout3.setLayoutParams(line_lp);
				}else{
					// For example, a width of 100 px with moduleSizePercent 2 gives an image area
					// 50 px tall, plus dip2px(menuTextSize + 8) for the label.
					int width = Util.parseSize320(menuSize);
					int hight = (int) (Float.valueOf(width)/moduleSizePercent);
					LinearLayout.LayoutParams lp_item_1 = (LinearLayout.LayoutParams) holder.itemLayout1.getLayoutParams();
					lp_item_1.width = width;
					lp_item_1.height =  Util.dip2px(menuTextSize + 8) + hight;
					holder.itemLayout1.setLayoutParams(lp_item_1);
					LinearLayout.LayoutParams lp_item_2 = (LinearLayout.LayoutParams) holder.itemLayout2.getLayoutParams();
					lp_item_2.width = width;
					lp_item_2.height =  Util.dip2px(menuTextSize + 8) + hight;
					holder.itemLayout2.setLayoutParams(lp_item_2);
					LinearLayout.LayoutParams lp_item_3 = (LinearLayout.LayoutParams) holder.itemLayout3.getLayoutParams();
					lp_item_3.width = width;
					lp_item_3.height =  Util.dip2px(menuTextSize + 8) + hight;
					holder.itemLayout3.setLayoutParams(lp_item_3);
				}
				// Icons keep the same width-to-height ratio as items, based on the scaled
				// menuIconSize.
				picwidth = Util.parseSize320(menuIconSize);
				pichight = (int) (Float.valueOf(picwidth)/moduleSizePercent);
				LinearLayout.LayoutParams lp_icon_1 = (LinearLayout.LayoutParams) holder.img1.getLayoutParams();
				lp_icon_1.height = pichight;
				lp_icon_1.width = picwidth;
				holder.img1.setLayoutParams(lp_icon_1);
				LinearLayout.LayoutParams lp_icon_2 = (LinearLayout.LayoutParams) holder.img2.getLayoutParams();
				lp_icon_2.height = pichight;
				lp_icon_2.width = picwidth;
				holder.img2.setLayoutParams(lp_icon_2);
				LinearLayout.LayoutParams lp_icon_3 = (LinearLayout.LayoutParams) holder.img3.getLayoutParams();
				lp_icon_3.height = pichight;
				lp_icon_3.width = picwidth;
				holder.img3.setLayoutParams(lp_icon_3);
				ColorStateList colorStateList = ConfigureUtils.getMenuTextColor();
				holder.txt1.setTextColor(colorStateList);
				holder.txt2.setTextColor(colorStateList);
				holder.txt3.setTextColor(colorStateList);
				holder.txt1.setTextSize(menuTextSize);
				holder.txt2.setTextSize(menuTextSize);
				holder.txt3.setTextSize(menuTextSize);
				
				// The divider is optional in the layouts; its height is used as a raw pixel value,
				// without the dp conversion used for the padding.
				View divider = convertView.findViewById(R.id.divider);
				if(divider != null){
					divider.setBackgroundColor(menuDividerColor);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
					lp.height = menuDividerHeight;
					divider.setLayoutParams(lp);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each slot keeps its module map as its tag, so a click handler reads the module from
			// the clicked view rather than from a row position that recycling can change.
			try {
				Map<String, String> bean = getLeft(position);
				if (bean != null) {
					holder.itemLayout1.setVisibility(View.VISIBLE);
					loadImg(holder.img1, bean, picwidth, pichight);
					holder.txt1.setText(bean.get("name"));
					holder.itemLayout1.setTag(bean);
					
					// A matching sign paints the slot in the checked color and records it in
					// oldCheckedView; other slots get the normal color, with alpha applied to the
					// new background.
					if(!TextUtils.isEmpty(menuCheckedColor)){
						if(TextUtils.equals(checkedModuleId, bean.get("sign"))){
							oldCheckedView = holder.itemLayout1;
							holder.itemLayout1.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
						}else{
							holder.itemLayout1.setBackgroundColor(menuItemBgNormalColor);
							holder.itemLayout1.getBackground().setAlpha((int)(255f*menuItemBgNormalAlpha));
						}
					}
				}
				try {
					// A click opens the module first, then, if highlighting is on, paints the
					// clicked slot, resets the previously checked one and records the new sign.
					holder.itemLayout1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moduleOnClick(mContext, (Map<String, String>) v.getTag());
							if(!TextUtils.isEmpty(menuCheckedColor)){
								v.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
								if(oldCheckedView != null && oldCheckedView != v){
									oldCheckedView.setBackgroundColor(menuItemBgNormalColor);
									oldCheckedView.getBackground().setAlpha((int)(255f*menuItemBgNormalAlpha));
								}												
								oldCheckedView = v;
								checkedModuleId = ((Map<String, String>) v.getTag()).get("sign");
							}
						}
					});
				} catch (Exception e) {
					showToast("goWhich Error1 : " + e);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The middle slot is filled only when its index exists; for example, with 5 modules in
			// style 3, row 2 needs index 5 and is hidden with INVISIBLE, so the left slot keeps
			// its width. Single-slot styles fall through both branches.
			if ((ConfigureUtils.getMenuStyle() == 3 && position * 2 + 1 < list.size()) || (ConfigureUtils.getMenuStyle() == 4 && position * 3 + 1 < list.size())) {
				Map<String, String> bean = null;
				try {
					bean = getMiddle(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean != null) {
					holder.itemLayout2.setVisibility(View.VISIBLE);
					loadImg(holder.img2, bean, picwidth, pichight);					
					holder.txt2.setText(bean.get("name"));
					holder.itemLayout2.setTag(bean);
					
					if(!TextUtils.isEmpty(menuCheckedColor)){
						if(TextUtils.equals(checkedModuleId, bean.get("sign"))){
							oldCheckedView = holder.itemLayout2;
							holder.itemLayout2.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
						}else{
							holder.itemLayout2.setBackgroundColor(menuItemBgNormalColor);
							holder.itemLayout2.getBackground().setAlpha((int)(255f*menuItemBgNormalAlpha));
						}
					}
				}

				try {
					holder.itemLayout2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moduleOnClick(mContext, (Map<String, String>) v.getTag());
							if(!TextUtils.isEmpty(menuCheckedColor)){
								v.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
								if(oldCheckedView != null && oldCheckedView != v){
									oldCheckedView.setBackgroundColor(menuItemBgNormalColor);
									oldCheckedView.getBackground().setAlpha((int)(255f*menuItemBgNormalAlpha));
								}												
								oldCheckedView = v;
								checkedModuleId = ((Map<String, String>) v.getTag()).get("sign");
							}
						}
					});
				} catch (Exception e) {
					showToast("goWhich Error2 : " + e);
				}
			} else if ((ConfigureUtils.getMenuStyle() == 3 && position * 2 + 1 >= list.size()) || (ConfigureUtils.getMenuStyle() == 4 && position * 3 + 1 >= list.size())) {
				holder.itemLayout2.setVisibility(View.INVISIBLE);
			}
			
			// The right slot is used only in style 4, and is hidden with INVISIBLE when position *
			// 3 + 2 is past the end of the list.
			if (ConfigureUtils.getMenuStyle() == 4 && position * 3 + 2 < list.size()) {
				Map<String, String> bean = null;
				try {
					bean = getRight(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean != null) {
					holder.itemLayout3.setVisibility(View.VISIBLE);
					loadImg(holder.img3, bean, picwidth, pichight);					
					holder.txt3.setText(bean.get("name"));
					holder.itemLayout3.setTag(bean);
					
					if(!TextUtils.isEmpty(menuCheckedColor)){
						if(TextUtils.equals(checkedModuleId, bean.get("sign"))){
							oldCheckedView = holder.itemLayout3;
							holder.itemLayout3.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
						}else{
							holder.itemLayout3.setBackgroundColor(menuItemBgNormalColor);
							holder.itemLayout3.getBackground().setAlpha((int)(255f*menuItemBgNormalAlpha));
						}
					}
				}
				
				try {
					holder.itemLayout3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moduleOnClick(mContext, (Map<String, String>) v.getTag());
							if(!TextUtils.isEmpty(menuCheckedColor)){
								v.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
								if(oldCheckedView != null && oldCheckedView != v){
									oldCheckedView.setBackgroundColor(menuItemBgNormalColor);
									oldCheckedView.getBackground().setAlpha((int)(255f*menuItemBgNormalAlpha));
								}												
								oldCheckedView = v;
								checkedModuleId = ((Map<String, String>) v.getTag()).get("sign");
							}
						}
					});
				} catch (Exception e) {
					showToast("goWhich Error3 : " + e);
				}
			}else if(ConfigureUtils.getMenuStyle() == 4 && position * 3 + 2 >= list.size()){
				holder.itemLayout3.setVisibility(View.INVISIBLE);
			}

			// The row height comes from an unconstrained measure and is multiplied by the row
			// count; for example, a 800 px container and 5 rows of 100 px give 500, so centering
			// adds 150 above and below, and bottom alignment adds 300 on top.
			if(hasSetPar && (menuGravity == 2 || menuGravity == 3)){
				convertView.measure(0, 0);
				int itemViewHight = convertView.getMeasuredHeight();
				int listHight = (moduleSpacing + itemViewHight) * getCount();
				int layoutHight = mListLayout.getHeight();
				// If the list is as tall as the container or taller, or the container has no
				// height yet, no margin is set, but the flag is still cleared.
				if(listHight < layoutHight){
					int padspace = (int) (0.5 * (layoutHight - listHight));
					RelativeLayout.LayoutParams listpar = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
					switch (menuGravity) {
						case 2:
							listpar.topMargin = padspace;
							listpar.bottomMargin = padspace;
							break;
						case 3:
							listpar.topMargin = layoutHight - listHight;
							break;
						default:
							break;
					}
					mListView.setLayoutParams(listpar);
				}
				hasSetPar = false;
			}
			return convertView;
		}

		/**
		 * Shows the module's built-in icon from its "id" entry first, then loads the remote icon
		 * URL sized to width and hight over it, without animation.
		 */
		private void loadImg(ImageView image, Map<String, String> bean, int width, int hight){
			image.setImageDrawable(ConfigureUtils.getModuleIcon(bean.get("id")));
			ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(bean.get("icon"), width, hight),image,ImageOption.def_trans);
		}
		
		/**
		 * Views a layout lacks are left null; space and the divider are null-checked, and the
		 * separator lines are touched only when separator lines are configured, which selects
		 * layout 5.
		 */
		class ViewHolder {
			View itemLayout1;
			View itemLayout2;
			View itemLayout3;
			ImageView img1;
			ImageView img2;
			ImageView img3;
			TextView txt1;
			TextView txt2;
			TextView txt3;
			View space;
			View topLine; // 上划线
			View leftLine;// 左侧划线
			View rightLine; // 右侧划线
			View bottomLine;// 下划线
			View leftCenterLine;// 第一、二中间公用分割线
			View rightCenterLine;// 第二、三中间公用分割线
		}
	}

	/**
	 * Navigates using the module's "sign" and its "webview" value; the maps built in
	 * adapterModuleData put the outlink under "webview" for type "2" modules.
	 */
	private void moduleOnClick(Context c, Map<String, String> map) {
		Go2Util.goTo(c, Go2Util.join(map.get("sign"), "", null), map.get("webview"), "", null);
	}

	/**
	 * Set in onCreateView from the menu_picture asset, or null when there is none, and passed to
	 * ThemeUtil.recycleBitmap in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * An empty list header, swapped in only when the adapter is first created.
	 */
	private View topSpace;
}
