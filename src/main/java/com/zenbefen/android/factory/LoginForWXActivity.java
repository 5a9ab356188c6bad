/*
 * Builds a full-screen login page with the action bar hidden, listing third-party platforms in a
 * two-column grid and showing the phone option as its own row. onCreate binds the views and starts
 * loading the platform list from the userInfo/m_plant URL. initLoginPlat parses the JSON and
 * passes the list to initPlatGrid. initPlatGrid moves phone entries into separate rows through
 * initPlatItem, pads the remaining entries to an even count and sizes the grid by its row count.
 * The adapter and the click listener share that list, and drawing a cell stores its bean in the
 * matching base-class field.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.LoginGridView;

import java.util.ArrayList;

public class LoginForWXActivity extends LoginBaseActivity {
	/**
	 * Header back image; initView makes a tap on it finish the activity.
	 */
	protected ImageView mBakeIv;
	protected TextView mLoginText;
    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activities.add(this);
			setContentView(R.layout.login_layout2);
			actionBar.setVisibility(View.GONE);
			initView();
			initPlat();
			getPlatFromDB(ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_plant"));
		}

		@Override
		protected void initView() {
			mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
			mGridLayout = (LoginGridView) findViewById(R.id.login_layout_gv);
			mBakeIv = (ImageView) findViewById(R.id.detail_header_left);
			mLoginText = (TextView) findViewById(R.id.login_text);
			// The heading is the login word followed by the app_name entry of the config map.
			mLoginText.setText("登录"+ConfigureUtils.config_map.get("app_name"));
			
			mBakeIv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		@Override
		protected void initLoginPlat(String json) {
			// list stays null when parsing throws, so a parse failure skips the grid without any
			// message, while an empty response shows a toast.
			ArrayList<UserBean> list = null;
			if (TextUtils.isEmpty(json)) {
				showToast("获取平台信息失败!");
			} else {
				try {
					list = UserJsonUtil.getSettingList(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (list != null) {
					initPlatGrid(list);
				}
			}
		}

		private void initPlatGrid(final ArrayList<UserBean> list) {
			for (int i = 0; i < list.size(); i++) {
				UserBean bean = list.get(i);

				if (Build.VERSION.SDK_INT < 14 && "tencent".equals(bean.getMark())) {
					list.remove(bean);
				}
				// A phone entry gets its own full-width row through initPlatItem and is then taken
				// out of the list, so the grid holds only the other platforms.
				if ("shouji".equals(bean.getMark())) {
					initPlatItem(bean);
					list.remove(bean);
				}
			}
			boolean loginCredit;
			if (list.size() % 2 == 0) {
				loginCredit = true;
			} else {
				loginCredit = false;
			}

			// 数量为奇数时补一个空项，使两列对齐
			if (!loginCredit) {
				list.add(new UserBean());
			}
			// After padding the size is even, so rows is half of it. Example: three platforms are
			// padded to four, rows is 2, and the grid height becomes (50*2+10) = 110 times
			// Variable.DESITY pixels, with a top margin of 54 times DESITY.
			int rows = list.size() % 2 == 1 ? list.size() / 2 + 1 : list.size() / 2;
			
			PlatGridAdapter adapter = new PlatGridAdapter(list);
			mGridLayout.setAdapter(adapter);
			LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50 * Variable.DESITY * rows + 10 * Variable.DESITY));
			lpLayout.setMargins(0, (int)(54 * Variable.DESITY), 0, 0);
			mGridLayout.setLayoutParams(lpLayout);
			mGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only these four marks dispatch a login; taps on phone rows are handled by
					// the listener set in initPlatItem.
					UserBean sbean = list.get(position);
					if (sbean == null) {
						return;
					}
					String mark = sbean.getMark();
					if("sina".equals(mark)){
						loginOfSina();
					}else if ("tencent".equals(mark)) {
						loginOfTencent();
					}else if ("qq".equals(mark)) {
						loginOfQQ();
					}else if ("weixin".equals(mark)) {
						loginOfWeixin();
					}
				}

			});
		}

		/**
		 * Inflates a standalone row for a phone entry, records it as telBean and sends taps to
		 * loginOfShouji through OnClickEffectiveListener. The row is appended to mLoginLayout, 50
		 * DESITY-scaled pixels tall with a 10 top margin, and is not added at all when
		 * mLoginLayout is null.
		 */
		private void initPlatItem(UserBean bean) {
			RelativeLayout platLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.login_plat_sj2, null);
			ImageView icon = (ImageView) platLayout.findViewById(R.id.login_plat_icon_img);
			TextView textView = (TextView) platLayout.findViewById(R.id.login_plat_text);
			if("shouji".equals(bean.getMark())){
				telBean = bean;
				icon.setImageResource(R.drawable.user_icon_phone_2x);
				textView.setText(getString(R.string.login_tel));
				platLayout.setOnClickListener(new OnClickEffectiveListener() {
					@Override
					public void onClickEffective(View v) {
						loginOfShouji();
					}
				});
			}
			if(mLoginLayout != null){
				mLoginLayout.addView(platLayout);
				LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50 * Variable.DESITY));
				lpLayout.setMargins(0, (int)(10 * Variable.DESITY), 0, 0);
				platLayout.setLayoutParams(lpLayout);
			}
		}
		
		static class ViewHolder {
			private ImageView plat_icon;
			private TextView plat_name;
		}

		public class PlatGridAdapter extends BaseAdapter {
			private ArrayList<UserBean> list;

			public PlatGridAdapter(ArrayList<UserBean> list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				// getCount caps the grid at four cells, so any list entries after the fourth are
				// neither drawn nor clickable, even though the rows in initPlatGrid count the full
				// list.
				return list.size() <= 4 ? list.size() : 4;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint({ "NewApi", "InflateParams" })
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Item views are recycled, with the ViewHolder kept as the view's tag, so a reused
				// view still carries whatever text, colour and layout parameters the previous item
				// set on it.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.login_plat_item2, null);
					holder = new ViewHolder();
					holder.plat_icon = (ImageView) convertView.findViewById(R.id.login_plat_icon_img);
					holder.plat_name = (TextView) convertView.findViewById(R.id.login_plat_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				UserBean bean = list.get(position);
				
				// An item with an empty mark gets the login_extra text in grey, centred in its
				// cell. A named platform gets white text, and its bean is stored in the base-class
				// field for its mark.
				if (!TextUtils.isEmpty(bean.getMark())) {
					if ("sina".equals(bean.getMark())) {
						sinaBean = bean;
						holder.plat_icon.setImageResource(R.drawable.user_icon_weibo_2x);
						holder.plat_name.setText(getString(R.string.login_weibo));
					} else if ("tencent".equals(bean.getMark())) {
						tencentBean = bean;
						holder.plat_icon.setImageResource(R.drawable.user_icon_tencent_2x);
						holder.plat_name.setText(getString(R.string.login_tencent));
					} else if ("qq".equals(bean.getMark())) {
						qqBean = bean;
						holder.plat_icon.setImageResource(R.drawable.user_icon_qq_2x);
						holder.plat_name.setText(getString(R.string.login_qq));
					} else if ("weixin".equals(bean.getMark())) {
						weixinBean = bean;
						holder.plat_icon.setImageResource(R.drawable.user_icon_weixin_2x);
						holder.plat_name.setText(getString(R.string.login_weixin));
					}
					holder.plat_name.setTextColor(Color.WHITE);
				} else {
					holder.plat_name.setText(getString(R.string.login_extra));
					holder.plat_name.setTextColor(Color.parseColor("#cccccc"));
					RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					par.addRule(RelativeLayout.CENTER_IN_PARENT);
					holder.plat_name.setLayoutParams(par);
				}
				// Each cell is fixed at 50 DESITY-scaled pixels, the same per-row height used for
				// the grid height in initPlatGrid.
				AbsListView.LayoutParams lpLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(50 * Variable.DESITY));
				convertView.setLayoutParams(lpLayout);
				return convertView;
			}

		}
}
