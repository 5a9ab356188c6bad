/*
 * Shows every app module as a list of titled groups. Each group draws its modules as a grid of
 * icons, and tapping an icon opens that module. getContentView builds the page and a
 * ListViewLayout bound to an AppsListAdapter. onStart schedules the first load, and the fragment,
 * registered as the list's load listener, fetches the app_list URL in onLoadMore. When a refresh
 * finds the list empty, a reply cached under that URL is shown first; the network reply then
 * replaces it and is cached again.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LifeModuleBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.AppsModuleJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.MyGridView;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app全部(九宫格)
 */

public class AppsFragment extends BaseSimpleFragment implements DataLoadListener{

	private LayoutInflater mInflater;
	private ListViewLayout listViewLayout;
	/**
	 * Set once any reply has been handled, so later onStart calls skip the loading view and the
	 * delayed first load.
	 */
	private boolean dataIsInView = false;
	private AppsListAdapter adapter;
	 /**
	  * Passed to AppsListAdapter as its backing list, so appendData and clearData on the adapter
	  * change this same list.
	  */
	 private List<LifeModuleBean> items=  new ArrayList<LifeModuleBean>();
	 /**
	  * Grid columns per group, read in getContentView with "4" as the default. "3" gives three
	  * columns and any other value gives four.
	  */
	 private String appLines;
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		appLines=ConfigureUtils.getMultiValue(module_data, "attrs/appModelListNumberOfLines", "4");
		
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		int menuHight = 0;
		// A missing or non-numeric menuHeight makes the parse throw, which leaves the offset at 0.
		try {
		    menuHight = Integer.valueOf(ConfigureUtils.template_map.get("menuHeight"));
		} catch (Exception e) {}
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(menuHight));
		listViewLayout.setListLoadCall(this);
		adapter = new AppsListAdapter(items);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		// Paging by pulling up is switched off, so the list is only ever refreshed as a whole.
		listViewLayout.getListView().setPullLoadEnable(false);
		mContentView.addView(listViewLayout, 0);

		return mContentView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);

	}
	@Override
	public void onStart() {
		super.onStart();
		// On the first visit, show the loading view and start the first load after a 500 ms delay.
		// Once data has been shown, later starts skip this.
		if(!dataIsInView){
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					listViewLayout.firstLoad();
				}
			}, 500);
		}
		if(mContentView != null){
			ConfigureUtils.addIngoreView(mContentView);
		}
	}
	
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		mRequestLayout.setVisibility(View.GONE);
		final DataListAdapter adapter = xListLayout.getAdapter();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("version", Util.getVersionName(mContext));
		map.put("debug", Util.getDebug());
		map.put("adimg", mSharedPreferenceService.get("AD_IMG", ""));
		
		final String url = ConfigureUtils.getUrl(api_data, "app_list", map);
		// Only when refreshing an empty list, the reply cached under the same URL is shown at
		// once, with its save time, before the network answers.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean db_bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (db_bean != null) {
				ArrayList<LifeModuleBean> items = null ;
				try{
					items = AppsModuleJsonUtil.getLifeModuleList(db_bean.getData(), mContext);
				}catch(Exception e){
					
				}
				adapter.clearData();
				adapter.appendData(items);
				listViewLayout.setRefreshTime(db_bean.getSave_time());
			}
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// An invalid reply empties the list, and the finally block still marks data as
					// shown.
					if(!ValidateHelper.isValidData(mActivity, response)){
						adapter.clearData();
						return;
					}

					// Only refresh replies are cached. They are keyed by the request URL, which is
					// what the lookup above reads back.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, response, url);
					}

					ArrayList<LifeModuleBean> items = AppsModuleJsonUtil.getLifeModuleList(response, mContext);
					// An empty page keeps the current rows, and a toast appears only when loading
					// more.
					if(items.size() == 0){
						if(!isRefresh){
							CustomToast.showToast(mContext, "没有更多数据");
						}
						
					}else{
						// A refresh replaces the rows, including any cached ones shown earlier,
						// and stamps the current time. Loading more just appends.
						if(isRefresh){
							adapter.clearData();
							listViewLayout.setRefreshTime(System.currentTimeMillis() + "");
						}
						adapter.appendData(items);
					}
					
				} catch (Exception e) {

				}finally{
					// Runs on success, on invalid data and on parse errors alike, so the list
					// leaves its loading state in each case.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Only the failure layout is shown. dataIsInView stays false, so the next onStart
				// loads again.
				mLoadingFailureLayout.setVisibility(View.VISIBLE);

			}

		});

	}
	
	
	/**
	 * Kept in each row view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		MyGridView mList;
		TextView mName; 
	}
	
	/**
	 * Builds one row per LifeModuleBean: the group name above a grid of that group's modules.
	 */
	private class AppsListAdapter extends DataListAdapter {
		private List<LifeModuleBean> list;
		

        public AppsListAdapter(List<LifeModuleBean> list) {
        	this.list = list;
        	 // Spacing for four columns. Each side's padding is half the spacing, so the padding
        	 // plus three gaps equals four spacings. WIDTH minus four spacings is then 204 *
        	 // DESITY, which leaves about 51 * DESITY per column and matches the icon size.
        	 // Example: WIDTH 1080 and DESITY 3 give (1080 - 612) / 4 = 117 spacing, 58 padding
        	 // per side, and about 153 pixels per column.
        	 width=(Variable.WIDTH-204* Variable.DESITY)/4;
        	 // The same sum for three columns: two gaps plus two half paddings equal three
        	 // spacings, and 153 * DESITY / 3 again leaves about 51 * DESITY per column.
        	 width1=(Variable.WIDTH-153* Variable.DESITY)/3;
		}
        /**
         * The field initializer runs before the constructor body, which then replaces this value.
         */
        private float width=29*Variable.DESITY;
        private float width1;
        @Override
        public void appendData(ArrayList data) {
        	list.addAll(data);
        	notifyDataSetChanged();
        }

		@Override
		public void clearData() {
			super.clearData();
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		
		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.life_list_item, null);
				holder.mList = (MyGridView) convertView.findViewById(R.id.item_list);
				holder.mName = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Column count and spacing are applied on every bind, since a recycled row may come
			// from any position.
			if(appLines.equals("3")){
				holder.mList.setNumColumns(3);
				holder.mList.setHorizontalSpacing((int) width1);
				holder.mList.setPadding((int)width1/2, Util.toDip(10), (int)width1/2, Util.toDip(10));
			}else{
				holder.mList.setNumColumns(4);
				holder.mList.setHorizontalSpacing((int)width);
				holder.mList.setPadding((int)width/2, Util.toDip(10), (int)width/2, Util.toDip(10));
			}
			holder.mName.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
			holder.mList.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));

			LifeModuleBean labelbean = list.get(position);
			holder.mName.setText(labelbean.getName());			
			final List<ModuleBean> subs = labelbean.getModules();
			// Groups with no modules leave the grid's existing adapter and click listener in
			// place.
			if (subs != null && subs.size() > 0) {
				ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
				for (ModuleBean sbean : subs) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", sbean.getTitle());
					map.put("img", sbean.getIcon());
					data.add(map);
				}
				// Each map's "name" and "img" values feed the item_name and item_img views. The
				// overridden setViewImage loads the icon URL at 51 * DESITY square instead of
				// treating the value as a resource.
				SimpleAdapter simple = new SimpleAdapter(mContext, data, R.layout.life_sub_list_item, new String[]{ "name", "img" }, new int[]{ R.id.item_name, R.id.item_img }) {
					public void setViewImage(ImageView v, String value) {
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(value, (int)(51*Variable.DESITY), (int)(51*Variable.DESITY)), v, ImageOption.def_50);
					};
				};
				holder.mList.setAdapter(simple);
				holder.mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The click position indexes subs directly, because data was built from
						// subs in the same order.
						ModuleBean sbean = subs.get(position);
						Go2Util.goTo(mContext, Go2Util.join(sbean.getModule_id(), "", null), sbean.getOutlink(), "", null);
					}
				});

			}
			return convertView;
		}
		
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the fragment's root view while its menu is not visible and shows it again when it
		// is.
		if(getView() != null){
			getView().setVisibility(menuVisible?View.VISIBLE:View.GONE);
		}
	}

}
