/*
 * Builds a login screen that offers third-party platform sign-ins in a grid next to the name and
 * password fields. onCreate binds the widgets, then starts loading the platform list from the
 * userInfo/m_plant URL through inherited methods. initLoginPlat, overridden from the base class,
 * takes the platform JSON, swaps the request layout for the platform layout and hands the parsed
 * list to initPlatGrid. The grid adapter draws each platform and stores its bean in the matching
 * base-class field. A tap on a cell calls the inherited login method for that platform's mark.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserConfigBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.LoginGridView;

import java.util.ArrayList;

public class LoginForGZActivity extends LoginBaseActivity {
	/**
	 * Pixel width of one grid cell. initPlatGrid sets it before the adapter is attached, and each
	 * getView reads it; it stays 0 until then.
	 */
	private int itemWidth = 0;


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activities.add(this);
			setContentView(R.layout.login_layout3);
			initView();
			initPlat();
			getPlatFromDB(ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_plant"));
		}

		@Override
		protected void initActionBar() {
			super.initActionBar();
			actionBar.setTitle("登录");
		}
		
		@Override
		protected void initView() {
			super.initView();	
			mGridLayout = (LoginGridView) findViewById(R.id.login_layout_gv);
			mNameEt = (EditText) findViewById(R.id.login_name_et);
			mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
			mRegisterBtn = (Button) findViewById(R.id.register_btn);
			mLoginBtn = (Button) findViewById(R.id.login_btn);
			mM2oLayout = (LinearLayout) findViewById(R.id.login_m2o_layout);
			mEditLayout = (LinearLayout) findViewById(R.id.login_edit_layout);
			mLoginLine = (LinearLayout) findViewById(R.id.login_line);
			mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
			initViewBg();
			setListener();
		}
		
		/**
		 * Styles the buttons from the template's main colour, which defaults to white. The
		 * register button is white, grey while pressed, outlined in that colour, and uses it for
		 * its text; the login button is filled with it.
		 */
		private void initViewBg() {
			int colorScheme_main = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff");
			GradientDrawable 	button_gd_nor = new GradientDrawable();
			button_gd_nor.setColor(Color.WHITE);
			button_gd_nor.setStroke(1, colorScheme_main);
			GradientDrawable 	button_gd_pre = new GradientDrawable();
			button_gd_pre.setColor(Color.parseColor("#c6c6c6"));
			button_gd_pre.setStroke(1, colorScheme_main);
			
			mRegisterBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(button_gd_pre, button_gd_nor));
			mLoginBtn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
			mRegisterBtn.setTextColor(colorScheme_main);
		}

		@Override
		protected void initLoginPlat(String json) {
			// Both visibility changes come before the emptiness check, so the request layout is
			// hidden even when no platform data arrived.
			mM2oLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(json)) {
				showToast("获取平台信息失败!");
			} else {
				try {
					ArrayList<UserBean> list = UserJsonUtil.getSettingList(json);
					if (list != null) {
						initPlatGrid(list);
					}
					// Config entries are parsed only when the raw JSON text contains "config". An
					// exception in either parse is printed, and a grid already built by
					// initPlatGrid stays on screen.
					if(json.contains("config")){
						ArrayList<UserConfigBean> configBeans = UserJsonUtil.getSettingConfigList(json);
						handlerPlatCallBack(configBeans);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Filters the list, sizes the columns and the cell width from what remains, then attaches
		 * the adapter and the click dispatch. Adapter and listener share this same list object, so
		 * a clicked position maps to the bean that was drawn there.
		 */
		private void initPlatGrid(final ArrayList<UserBean> list) {
			if (list.size() > 0) {
				mLoginLine.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				UserBean bean = list.get(i);
				// 系统版本低于4.0，不显示腾讯微博
				if (Build.VERSION.SDK_INT < 14 && "tencent".equals(bean.getMark())) {
					list.remove(bean);
				}
			}
			int columns = 3;
			// Columns shrink to the item count below three, so two platforms fill the width as two
			// columns. An empty list keeps three columns, so the division below stays
			// valid.
			if (list.size() > 0 && list.size() < 3) {
				columns = list.size();
			}
			mGridLayout.setNumColumns(columns);
			// Example: with two platforms, columns is 2, so each cell gets half of Variable.WIDTH
			// after Util.toDip(90) is taken off. With three or more platforms, each cell gets a
			// third.
			itemWidth = (Variable.WIDTH - Util.toDip(90)) / columns;
			
			PlatGridAdapter adapter = new PlatGridAdapter(list);
			mGridLayout.setAdapter(adapter);
			mGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					UserBean sbean = list.get(position);
					if (sbean == null) {
						return;
					}
					// Only these five marks dispatch a login; a cell with any other mark does
					// nothing when tapped.
					String mark = sbean.getMark();
					if ("sina".equals(mark)) {
						loginOfSina();
					} else if ("tencent".equals(mark)) {
						loginOfTencent();
					} else if ("qq".equals(mark)) {
						loginOfQQ();
					} else if ("weixin".equals(mark)) {
						loginOfWeixin();
					} else if ("shouji".equals(mark)) {
						loginOfShouji();
					}
				}

			});
		}

		static class ViewHolder {
			private ImageView plat_icon;
			private TextView plat_name;
		}

		/**
		 * Inflates a fresh item view on every getView call and ignores convertView, so the
		 * ViewHolder here only groups the two view lookups.
		 */
		public class PlatGridAdapter extends BaseAdapter {
			private ArrayList<UserBean> list;

			public PlatGridAdapter(ArrayList<UserBean> list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				return list != null ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.login_plat_item3, null);
				ViewHolder holder = new ViewHolder();
				holder.plat_icon = (ImageView) view.findViewById(R.id.login_plat_icon_img);
				holder.plat_name = (TextView) view.findViewById(R.id.login_plat_text);

				UserBean bean = list.get(position);
				// Drawing a cell also registers it: telBean, sinaBean and the other base-class
				// fields are assigned only once the grid has drawn that platform's cell.
				if ("shouji".equals(bean.getMark())) {
					telBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_phone_2x);
					holder.plat_name.setText(getString(R.string.login_tel3));
				} else if ("sina".equals(bean.getMark())) {
					sinaBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_weibo_2x);
					holder.plat_name.setText(getString(R.string.login_weibo3));
				} else if ("tencent".equals(bean.getMark())) {
					tencentBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_tencent_2x);
					holder.plat_name.setText(getString(R.string.login_tencent3));
				} else if ("qq".equals(bean.getMark())) {
					qqBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_qq_2x);
					holder.plat_name.setText(getString(R.string.login_qq3));
				} else if ("weixin".equals(bean.getMark())) {
					weixinBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_weixin_2x);
					holder.plat_name.setText(getString(R.string.login_weixin3));
				}
				// The label is widened to the full cell width, and the cell is fixed at itemWidth
				// by Util.toDip(70), so every column has the same size whatever the text length.
				LinearLayout.LayoutParams text_par = (android.widget.LinearLayout.LayoutParams) holder.plat_name.getLayoutParams();
				text_par.width = itemWidth;
				holder.plat_name.setLayoutParams(text_par);
				AbsListView.LayoutParams par = new AbsListView.LayoutParams(itemWidth, Util.toDip(70));
				view.setLayoutParams(par);
				return view;
			}

		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Hides the soft keyboard tied to the name field as the screen is destroyed.
			Util.hideSoftInput(mNameEt);
		}
}
