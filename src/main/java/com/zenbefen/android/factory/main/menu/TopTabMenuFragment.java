/*
 * Builds a home screen with a row of top tabs over a pager of module fragments, filled from a
 * module list that is fetched from the network and cached in a local database. onCreateView builds
 * the view once and styles the top bar from template settings. It then shows any cached response
 * and requests a fresh one, and each valid response replaces the cache and goes through
 * adapterModuleData. That method parses ads, upgrade info and modules, merges the modules into the
 * shared ConfigureUtils maps, rebuilds the paired titles and fralist lists and hands them to the
 * tab layout and pager.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.ThemeUtil;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.views.tab.FragmentPagerView;
import com.zenbefen.android.factory.views.tab.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopTabMenuFragment extends BaseSimpleFragment {
	private FragmentPagerView dataView;
	private TabLayout tabLayout;
	/**
	 * adapterModuleData fills titles and fralist in step, so index i of one matches index i of the
	 * other and page i of the pager.
	 */
	private List<TabData> titles = new ArrayList<TabData>();
	private List<Fragment> fralist = new ArrayList<Fragment>();

	private LayoutInflater mInflater;

	private int menuBackgroundColor;
	/**
	 * Stored on the 0–255 scale, scaled from a 0–1 fraction in the template.
	 */
	private int menuBackgroundAlpha;// 透明度

	private ImageView leftsetting;
	/**
	 * While this stays true, network requests show the loading layout and, on error, the failure
	 * layout. It is cleared once a non-empty cached response is found.
	 */
	private boolean mDBIsNull = true;//启动时，本地数据库是否为空,默认为空。
	/**
	 * Holds the index last passed to switchModual or found by switchModualBySign, which is -1 when
	 * no tab matched.
	 */
	private int mPos = 0;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before the views are built because initTopLayout applies menuBackgroundColor and
		// menuBackgroundAlpha.
		getConfigData();
		mInflater = inflater;
		// The view is built only once, and later calls reuse mContentView together with the tabs
		// it already holds.
		if(mContentView == null){
			mContentView = dataView = new FragmentPagerView(mContext,R.layout.main_top_tab,module_data,actionBar);
			initBaseViews(dataView);
			dataView.setEnablePager(true);
			initTopLayout();
			// Tapping the failure layout retries only the network request, not the cache.
			mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getAppDataFromNet();
				}
			});
			// The cache is read first so cached tabs appear at once and mDBIsNull is settled
			// before the network call decides whether to show the loading layout.
			getAppDataFromDB();
			getAppDataFromNet();
		}
		// A reused view may still be attached to its old parent, and a View can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		tintManager = Util.initBarForLollipop((Activity) mContext,0, dataView,sign);
		return dataView;
	}
	
	private void initTopLayout(){
		// Clicks are forwarded to the host's rightClick, so mContext must implement HomeEvent or
		// the cast throws ClassCastException.
		leftsetting = (ImageView)dataView.getTabPagerView().findViewById(R.id.leftsetting);
		leftsetting.setBackgroundColor(menuBackgroundColor);
		leftsetting.getBackground().setAlpha(menuBackgroundAlpha);
		leftsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeEvent)mContext).rightClick();
			}
		});
		
		tabLayout = dataView.getTagLayout();
		tabLayout.setShowType(1);
		tabLayout.setExtraWidthPixels(Util.toDip(40));
		LinearLayout.LayoutParams lpt = (LinearLayout.LayoutParams)tabLayout.getLayoutParams();
		lpt.height = Util.toDip(45);
		tabLayout.setLayoutParams(lpt);
		// The nine-patch image from assets takes priority, and the configured colour with alpha is
		// used only when that image is absent.
		Drawable image = ThemeUtil.getNinePatchBitmapFromAssets(mContext,"menu_picture.9");
		if(image != null){
			tabLayout.setBackgroundDrawable(image);
		}else{
			tabLayout.setBackgroundColor(menuBackgroundColor);
			tabLayout.getBackground().setAlpha(menuBackgroundAlpha);
		}
	}
	
	private void getConfigData(){
		menuBackgroundColor = ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundColor", "#ffffff"));
		// For example, "0.5" gives 255 * 0.5 = 127.5, cast to 127, while an unparsable value falls
		// back to 0.2, giving 51.
		menuBackgroundAlpha = (int)(255 * ConvertUtils.toFloat(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundAlpha", "0.2"),0.2f));
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getAppDataFromDB() {
		// Only the first row is used, and a successful network response deletes all rows before
		// saving, which leaves a single row.
		List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
		if (appDatas == null || appDatas.size() <= 0)
			return;
		DBAppBean bean = appDatas.get(0);
		if(bean == null)
			return;
		String data = bean.getData();
		if(!TextUtils.isEmpty(data)){
			mDBIsNull = false;
			adapterModuleData(data);
		}
	}

	private void getAppDataFromNet() {
		// The no-connection toast is only a warning, because the request below is still sent.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		// The advertisement endpoint carries the version code, the version name, the debug flag
		// and the stored AD_IMG value as query parameters.
		final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"baseset/advertisement")+"&version_code="
				+ String.valueOf(Util.getVersionCode(mContext)) + "&version=" + Util.getVersionName(mContext)
				+ "&debug=" + Util.getDebug() + "&adimg="
				+ mSharedPreferenceService.get("AD_IMG", "");
		// With cached data the old tabs stay visible during the refresh, so the loading layout
		// appears only when nothing is cached.
		if(mDBIsNull){
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// An invalid response leaves both the cache and the current tabs unchanged.
				if (ValidateHelper.isValidData(mActivity, response)) {
					DBAppBean dbAppBean = new DBAppBean();
					dbAppBean.setData(response);
					dbAppBean.setUrl(url);
					// A null condition clears the whole table, so only the newest response is
					// kept.
					fdb.deleteByWhere(DBAppBean.class, null);
					fdb.save(dbAppBean);
					adapterModuleData(response);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(!Util.isConnected()){
					showToast(R.string.no_connection);
				}else {
					showToast(R.string.error_connection);
				}
				// When cached tabs exist, a failed refresh shows only the toast and keeps those
				// tabs on screen.
				if(mDBIsNull){
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	protected void adapterModuleData(String response) {
		// Both layouts are hidden here whether the data came from the database or the network.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		JsonUtil.parseAd(response);//解析广告
		List<ModuleBean> lists = ConfigureUtils.parseModule(response);
		String up_url = JsonUtil.parseUpInfo(response);
		// The upgrade dialog is checked before the module list, so even a response with no modules
		// can prompt an upgrade.
		if (!TextUtils.isEmpty(up_url)) {
			UpInfoUtil.showUpgradeDialog(mContext, up_url);
		}

		if(lists == null || lists.size() == 0){
			return;
		}
		// module_list is rebuilt from scratch for each response, while app_datas and module_datas
		// are updated in place.
		ConfigureUtils.module_list = new ArrayList<Map<String,String>>();
		for (ModuleBean bean : lists) {
			// A module missing from module_datas is kept only when its type is "2", as a new map
			// with its outlink as webview, and other unknown modules are dropped. A known module
			// gets its icon and name refreshed, and its webview as well for type "2".
			if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
				if (bean.getType().equals("2")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("sign", bean.getModule_id());
					map.put("webview", bean.getOutlink());
					map.put("name", bean.getTitle());
					map.put("icon", bean.getIcon());
					ConfigureUtils.module_list.add(map);

					ConfigureUtils.app_datas.put(bean.getModule_id(), map);
				}
			} else {
				if(bean.getType().equals("2")){
					ConfigureUtils.module_datas.get(bean.getModule_id()).put("webview",bean.getOutlink());
				}
				ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon", bean.getIcon());
				ConfigureUtils.module_datas.get(bean.getModule_id()).put("name", bean.getTitle());
				ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
				
				ConfigureUtils.app_datas.put(bean.getModule_id(), ConfigureUtils.module_datas.get(bean.getModule_id()));
			}
		}
		List<Map<String, String>> list = ConfigureUtils.module_list;
		titles.clear();
		fralist.clear();
		if (list == null || list.size() <= 0) {
			return;// 站点管理返回的数据为空
		}
		int count = list.size();
		// With 7 modules, only the first 4 are tried and a "more" tab follows, giving at most 5
		// tabs. With exactly 5 modules, all 5 are tried and no "more" tab is added.
		if(list.size() > 5){
			count = 4;
			for (int i = 0; i < count; i++) {
				// A tab is added only when a fragment is returned for its sign, so titles and
				// fralist keep the same length; the "more" tab's page lists the other modules.
				Fragment fra = ConfigureUtils.getFragment(list.get(i).get("sign"));
				if(fra != null){
					titles.add(new TabData(list.get(i).get("name"), list.get(i)));
					fralist.add(fra);
				}
			}
			// The synthetic map uses id "0" and sign "more" and is registered in app_datas, so
			// later lookups by that sign find it.
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", "0");
			map.put("name", "更多");
			map.put("english_name", "More");
			map.put("module_type", "more");
			map.put("navBarTitle", "更多");
			map.put("sign", "more");
			titles.add(new TabData("更多", map));
			fralist.add(ConfigureUtils.getFragment("more"));
			ConfigureUtils.app_datas.put("more", map);
		}else{
			for (int i = 0; i < count; i++) {
				Fragment fra = ConfigureUtils.getFragment(list.get(i).get("sign"));
				if(fra != null){
					titles.add(new TabData(list.get(i).get("name"), list.get(i)));
					fralist.add(fra);
				}
			}
		}

		// A selected tab takes menuTextPressColor and any other tab takes menuTextNormalColor,
		// because the first state that matches wins.
		int[][] states = { { android.R.attr.state_selected }, { -android.R.attr.state_selected } };
		int[] color = {ConfigureUtils.parseAttrColor("menuTextPressColor"),ConfigureUtils.parseAttrColor("menuTextNormalColor") };
		final ColorStateList colorStateList = new ColorStateList(states, color);
		// Falls back to 1 when menuTextSize is missing or not an integer.
		final int textSize = ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuTextSize", "1"), 1);
		tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {
			@Override
			public View getView(int position, TabData bean) {
				Map<String, String> map = (Map<String, String>) bean.getTag();
				View tabView = mInflater.inflate(R.layout.main_top_tab_item, null);
				ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
				TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);
				text.setTextColor(colorStateList);
				text.setTextSize(textSize);
				icon.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				// The icon selector is looked up by module id, so the "more" tab uses "0".
				String id = ConfigureUtils.getMultiValue(map, "id", "");
				String name = ConfigureUtils.getMultiValue(map, "name", "");
				text.setText(name);
				icon.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30)));
				icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(id));
				return tabView;
			}
		});

		tabLayout.setPageSelectListener(new OnPageSelectListener() {
			@Override
			public void onPageSelect(int position) {
				switchModual(position);

			}
		});
		// The view callback and page listener are set before setTags so the tabs built here use
		// them.
		tabLayout.setTags(titles);
		ImageView cursor_underline = (ImageView) tabLayout.getCursorView().findViewById(R.id.cursor);
		cursor_underline.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "tabmoduleselectcolor", "#00000000"));
		// The pager receives the fragments in the same order as titles, which keeps tab i and page
		// i together.
		dataView.setViews(fralist, getFragmentManager());
		// The first tab is selected after a 100 ms delay, when there is one: titles is empty when
		// no module gives a fragment.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!titles.isEmpty()) {
					switchModual(0);
				}
			}
		}, 100);
	}

	/**
	 * position must be a valid index into titles, and the tab's tag must be a map holding a "sign"
	 * entry for the analytics event.
	 */
	public void switchModual(int position) {
		mPos = position;
		TabData bean = titles.get(position);
		dataView.getViewPager().setCurrentItem(position);
		UmengUtil.onEvent(mContext, ((Map<String, String>) bean.getTag()).get("sign"));
	}

	public void switchModualBySign(String sign) {
		// For example, a sign whose module id belongs to tab 2 gives mPos 2 and switches there. A
		// sign absent from the tabs gives -1, and that module is opened outside the tabs through
		// Go2Util.
		mPos = containsModual(ConfigureUtils.getModuleData(sign).get("id"));
		if(titles.size() > mPos && mPos >= 0){
			switchModual(mPos);
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("sign", sign);
			Go2Util.startExtraModule(mContext, bundle);
		}
	}

	/**
	 * Returns the index of the first tab whose "id" matches, or -1, and a null id always gives -1.
	 */
	public int containsModual(String id) {
		for (int i = 0; i < titles.size(); i++) {
			// Tab maps are matched on their "id" entry, including the synthetic "more" one with
			// id "0"; a map without an "id" entry never matches.
			if (id != null && id.equals(((Map<String, String>) titles.get(i).getTag()).get("id"))) {
				return i;
			}
		}
		return -1;

	}
}
