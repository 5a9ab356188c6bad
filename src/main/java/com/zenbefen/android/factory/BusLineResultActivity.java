/*
 * Shows one bus line's stops as up to two swipeable direction pages, and when a stop is tapped it
 * fetches the vehicle's live position into a bottom panel. onCreate hands the "data" extra to
 * setData. setData builds one tab and one list page for each direction found under "stations" but
 * fills only the first page; onPageSelected fills the others on their first visit. A tap on a stop
 * calls getRealTime with the line name, the stop and directionId, and getRealText renders each
 * reported vehicle. selectedId and directionId are shared by the pager callback, the click handler
 * and every page's adapter.
 */
package com.zenbefen.android.factory;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.MyPagerAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLineResultActivity extends BaseSimpleActivity {

	private RadioGroup mRadioGroup;
	/**
	 * Index of the tab the cursor was last animated to; scrollLine reads it as the animation's
	 * start and then overwrites it.
	 */
	private int oldIndex = 0;
	private ImageView mCursorBtn;
	private ViewPager mPager;
	private ArrayList<RadioButton> childs;
	private List<View> views = new ArrayList<View>();
	/**
	 * Keyed by page index; setData adds an entry for every direction it creates a page for.
	 */
	private Map<Integer, XListView> mListMap = new HashMap<Integer, XListView>();
	/**
	 * Keyed by page index; an entry exists only once setPager has built that page, and
	 * onPageSelected uses its absence to build the page.
	 */
	private Map<Integer, MyAdapter> mAdapterMap = new HashMap<Integer, BusLineResultActivity.MyAdapter>();
	/**
	 * The "stations" object; its keys "1" and "2" hold comma-separated stop names for each
	 * direction.
	 */
	private JSONObject json;
	private String data;
	private String name;
	/**
	 * 1-based direction sent as the "d" parameter; onPageSelected keeps it at page index + 1,
	 * matching the station key.
	 */
	private int directionId = 1;
	/**
	 * Index of the highlighted stop in the current page's list, or -1 for none.
	 */
	private int selectedId = -1;
	
	private LinearLayout mRealTimeLayout;
	private TextView mRealText1,mRealText2;
	private Animation anim_bottom_in,anim_bottom_out;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_result);
		getViews();
		setListeners();
		data = bundle.getString("data");
		
		// Any parse or layout failure in setData is swallowed, leaving the screen partly built.
		try{
			setData();
		}catch(Exception e){
			
		}
	}

	private void getViews() {
		mRadioGroup = (RadioGroup) findViewById(R.id.bus_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.bus_cursor);
		mCursorBtn.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground","#ffffff"));
		mPager = (ViewPager) findViewById(R.id.pager);
		
		mRealTimeLayout = (LinearLayout) findViewById(R.id.bottom_realtime_layout);
		mRealText1 = (TextView) findViewById(R.id.realtime_text1);
		mRealText2 = (TextView) findViewById(R.id.realtime_text2);
		
		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
				
	}
	
    /**
     * The visibility checks make show and hide idempotent, so the slide animation only plays on a
     * real change.
     */
    private void showRealtime(){
    	if(mRealTimeLayout.getVisibility() == View.GONE){
    		mRealTimeLayout.setVisibility(View.VISIBLE);
    		mRealTimeLayout.startAnimation(anim_bottom_in);
    	}
    }
    private void hideRealtime(){
    	if(mRealTimeLayout.getVisibility() == View.VISIBLE){
    		mRealTimeLayout.setVisibility(View.GONE);
    		mRealTimeLayout.startAnimation(anim_bottom_out);
    	}
    }
	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Works because setData gives each radio button its page index as id.
				mPager.setCurrentItem(checkedId);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The inherited left-to-right gesture is only honoured on the first page; on other
				// pages the swipe is left to the pager.
				if(arg0 == 0){
					mCanL2R = true;
				}else{
					mCanL2R = false;
				}
				scrollLine(arg0);
				childs.get(arg0).setChecked(true);
				// Pages after the first are built lazily on their first visit.
				if(mAdapterMap.get(arg0) == null){
					setPager(arg0);
				}
				// Example: selecting page 1 builds it from station key "2" and sets directionId to
				// 2.
				directionId = arg0 + 1;
				
				// The live panel and the highlight belong to the previous page, so both are
				// cleared and the list is redrawn.
				hideRealtime();
				selectedId = -1;
				mAdapterMap.get(arg0).notifyDataSetInvalidated();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	private void setData() throws Exception{
		Log.d("app_factory", "data = " + data);
		JSONObject obj = new JSONObject(data);
		JSONObject object = obj.getJSONObject("data");
		JSONObject object2 = object.getJSONObject("0");
		name = JsonUtil.parseJsonBykey(object2, "name");
		if(!TextUtils.isEmpty(name)){
			actionBar.setTitle(name);
		}
		
		ArrayList<String[]> items = new ArrayList<String[]>();
		
		mRadioGroup.removeAllViews();
		childs = new ArrayList<RadioButton>();
		json = object.getJSONObject("stations");
		
		// 先判断是否有 上行下行
		try{
			// Each direction is read in its own try, so one whose lookup or split throws is
			// skipped without losing the other.
			String[] item = JsonUtil.parseJsonBykey(json, "1").split(",");
			items.add(item);
		}catch(Exception e){
			
		}
		try{
			String[] item = JsonUtil.parseJsonBykey(json, "2").split(",");
			items.add(item);
		}catch(Exception e){
			
		}
		
		// Needs at least one direction; with none the division throws and onCreate's catch ends
		// setup here.
		int size = items.size();
		// Example: two directions give each tab, and the 3dip-tall cursor, half the screen width.
		int width = Variable.WIDTH / size;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				width, dip2px(3));
		mCursorBtn.setLayoutParams(lp);
		
		int nomarlColor = Color.parseColor("#757575");
		int presColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor","#ffffff");
		int[] colors = new int[] { presColor, nomarlColor };
		//设置按钮文本颜色
		int[][] state = {{ android.R.attr.state_checked},{ }};     
		ColorStateList csl = new ColorStateList(state, colors);
		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(
					R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			rb.setTextColor(csl);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The id doubles as the page index read by the checked-change listener.
			rb.setId(i);
			
			int len = items.get(i).length;
			// Each tab is labelled "heading to" plus the last stop of that direction.
			rb.setText("开往  " + items.get(i)[len-1]);
			View view = getLayoutInflater().inflate(R.layout.bus_line_result_pager, null);
			XListView mListView = (XListView) view.findViewById(R.id.list_view);
			mListView.init(Util.toDip(35), 0);
			mListMap.put(i, mListView);
			views.add(view);
		}
		// Delayed so the buttons are laid out before scrollLine reads their getLeft positions.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scrollLine(0);
				childs.get(0).setChecked(true);
			}
		}, 100);
		
		mPager.setAdapter(new MyPagerAdapter(views));
		
		json = object.getJSONObject("stations");
		// Only the first page gets an adapter here; see onPageSelected.
		setPager(0);
	}
	/**
	 * Splits the stop list for direction index+1 into a new adapter for that page's list, turns
	 * off pull-to-load and pull-to-refresh, and records the adapter in mAdapterMap; on failure it
	 * only logs, and the page stays unrecorded.
	 */
	private void setPager(int index){
		try{
			XListView mListView = mListMap.get(index);
			String[] items = JsonUtil.parseJsonBykey(json, (index+1)+"").split(",");
			final MyAdapter adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The click position is reduced by 2 before indexing stops, and positions 0
					// and 1 are ignored. Example: position 2 is the first stop.
					int pos = arg2 - 2;
					if (pos < 0 || null == adapter.getItem(pos)) {
						return;
					}
					
					getRealTime(name, adapter.getItem(pos).toString(), directionId);

					// The list is invalidated, then selectedId moves to the tapped stop so the
					// redraw highlights it.
					adapter.notifyDataSetInvalidated();
					selectedId = pos;
			}
		  });
			mAdapterMap.put(index, adapter);
		}catch(Exception e){
			Log.d("cz", "BusLineResultActivity setPager e = " + e);
		}
	}
	/**
	 * Hides the old result, then requests the "realtime" endpoint with line name (q), stop name
	 * (q1) and direction (d); no error listener is passed, so a failed request leaves the panel
	 * hidden.
	 */
	private void getRealTime(String n1,String n2,int di){
		hideRealtime();
		try {
			// If encoding throws, the names are sent unchanged.
			n1 = Util.enCodeUtf8(n1);
			n2 = Util.enCodeUtf8(n2);
		} catch (UnsupportedEncodingException e) {
		}
		String url = ConfigureUtils.getUrl(api_data,"realtime") + "&q=" + n1 + "&q1=" + n2 + "&d=" + di;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				
				try {
					JSONObject obj = new JSONObject(response);
					// A non-empty "result" array shows the panel with at most two vehicles;
					// otherwise a non-empty "message" is shown on the first line alone.
					if(!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "result"))){
						showRealtime();
						JSONArray arr = obj.getJSONArray("result");
						// The second line is only visible when at least two vehicles are reported.
						mRealText2.setVisibility(arr.length() < 2 ? View.GONE : View.VISIBLE);
						int l = arr.length();
						for (int i = 0; i < l; i++) {
							String stationName = JsonUtil.parseJsonBykey(arr.getJSONObject(i), "stationname");
							String stationNum = JsonUtil.parseJsonBykey(arr.getJSONObject(i), "stationnum");
							if(i == 0){
								mRealText1.setText(Html.fromHtml(getRealText(stationName, stationNum)));
							}
							if(i == 1){
								mRealText2.setText(Html.fromHtml(getRealText(stationName, stationNum)));
								// Entries after the second are ignored.
								break;
							}
						}
					} else if(!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))){
						// Made visible directly, without the slide-in animation that showRealtime
						// plays.
						mRealTimeLayout.setVisibility(View.VISIBLE);
						mRealText2.setVisibility(View.GONE);
						mRealText1.setText(JsonUtil.parseJsonBykey(obj, "message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	
	/**
	 * Builds HTML for one vehicle from its stop count. An empty count gives "", 0 says the bus is
	 * about to arrive, and a negative count says it has left. A positive count names the stop it
	 * is at and how many stops away it is, both highlighted. A count that fails to parse stays 0
	 * and so reads as about to arrive; example: ("X", "3") highlights X and 3.
	 */
	public String getRealText(String stationName,String stationNum){
		String s;
		if(TextUtils.isEmpty(stationNum)){
			s = "";
		}else{
			int stationN = 0;
			try{
				stationN = Integer.parseInt(stationNum);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			if(stationN == 0){
				s = "<font color='#fee303'>车辆即将到达本站</font>";
			}else if(stationN < 0){
				s = "车辆已驶离";
			}else{
				s = "车辆  到达 <font color='#fee303'>" + stationName + "</font>  距离本站 <font color='#fee303'>" + stationNum + "</font>站";
			}
		}
		return s;
	}
	
	static class ViewHolder{
		TextView index;
		TextView name;
	}
	
	/**
	 * Lists one direction's stop names numbered from 1, and colors the row at selectedId with the
	 * configured button color.
	 */
	private class MyAdapter extends BaseAdapter{

		private String[] list;
		public MyAdapter(String[] list){
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list gives an empty page instead of an exception.
			return list == null ? 0 : list.length;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bus_line_result_list_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.list_item_index);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.index.setText(String.valueOf(position + 1));
			holder.name.setText(list[position]);
			// selectedId is shared by every page, which is why a page change resets it.
			if(selectedId == position){
				holder.name.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor","#ffffff"));
			}else{
				holder.name.setTextColor(Color.parseColor("#515151"));
			}
			return convertView;
		}
		
	}
	
    /**
     * Rounds to the nearest pixel: 3dip at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    private int dip2px(float dipValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float scale = metrics.density;
        return (int) (dipValue * scale + 0.5f);
    }
	
	/**
	 * Slides the cursor from the old tab's left edge to the new one's over 500 ms; fillAfter keeps
	 * it drawn at the end position, since its layout position does not change.
	 */
	private void scrollLine(int position) {
		View view = childs.get(position);
		View oldView = childs.get(oldIndex);
		Animation showAction = new TranslateAnimation(oldView.getLeft(),
				view.getLeft(), 0, 0);
		oldIndex = position;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	@Override
	public void left2Right() {
		// Blocked on every page but the first; see onPageSelected.
		if(mCanL2R){
			super.left2Right();
		}
	}

}
