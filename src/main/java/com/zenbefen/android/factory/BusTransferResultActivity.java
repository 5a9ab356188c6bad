/*
 * Shows bus transfer plans between two stations as a list, built from a JSON response. onCreate
 * takes the raw JSON and the two station names from the bundle and hands them to setData. setData
 * turns each entry of data.result into a TransitChangeBean and gives the new list to the inner
 * adapter. The reverse button calls getTransferResult with the stations swapped, and a successful
 * reply goes back through setData. The adapter draws each plan as up to three ride segments and
 * two walking segments, chosen by the plan type, and checks fdb for a saved row that matches.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.TransitChangeBean;
import com.zenbefen.android.factory.ui.views.MyProgressDialog;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTransferResultActivity extends BaseSimpleActivity {
	/**
	 * data is the JSON string passed in at launch. start_station and end_station are overwritten
	 * by every setData call, so each press of the reverse button swaps the pair currently shown.
	 */
	private String data, start_station, end_station;

	private TextView mTitleText;
	private ImageView mReverseBtn;
	private XListView mListView;
	private View line;

	/**
	 * Rebuilt from scratch on every setData call. Its order fixes each bean's position string,
	 * because bean i is stored with position "i".
	 */
	private ArrayList<TransitChangeBean> list;

	private ChangeSearchResultAdapter adapter;
	private MyProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_result);
		getViews();
		setListeners();
		// bundle is read after getViews, because setData writes into mTitleText and mListView and
		// needs them to exist.
		data = bundle.getString("data");
		start_station = bundle.getString("start");
		end_station = bundle.getString("end");
		try {
			setData(start_station, end_station, data);
		} catch (Exception e) {
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("换乘方案");
	}

	private void getViews() {
		mTitleText = (TextView) findViewById(R.id.bus_transfer_name);
		mReverseBtn = (ImageView) findViewById(R.id.bus_transfer_reverse_btn);
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(Util.toDip(35), 0);
		line = findViewById(R.id.line);
		// Falls back to "#ffffff" when module_data gives no value for
		// attrs/button_backgroundcolor.
		line.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ffffff"));
		myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialog.setMessage("正在查询");
	}

	private void setListeners() {
		mReverseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start and end are passed in swapped order. The dialog is shown only when
				// connected, because getTransferResult only shows a toast when offline and would
				// never dismiss it.
				getTransferResult(end_station, start_station);
				if (Util.isConnected()) {
					myProgressDialog.show();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions 0 and 1 are skipped and the rest are shifted down by two to get
				// the adapter index. For example, tapping position 2 opens adapter item 0.
				int index = position - 2;
				if (index >= 0) {
					TransitChangeBean clickBean = (TransitChangeBean) adapter.getItem(index);
					Bundle bundle = new Bundle();
					bundle.putSerializable("datas", clickBean);
					// The clicked bean goes to the detail screen whole, under the key "datas".
					Go2Util.startDetailActivity(mContext, sign, "BusTransferResultDetail", null, bundle);
				}
			}
		});
	}

	/**
	 * Requests transfer plans for the given stations and, on success, replaces the list through
	 * setData. The station names are URL-encoded as UTF-8 and appended as the q and q1 parameters
	 * to the configured "change" URL.
	 */
	private void getTransferResult(final String start, final String end) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			String url = null;
			try {
				url = ConfigureUtils.getUrl(api_data, "change") + "&q=" + URLEncoder.encode(start, "utf-8") + "&q1="
						+ URLEncoder.encode(end, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}
			// Both listeners dismiss the progress dialog first, so it closes whatever the outcome.
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					myProgressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(response);
						// If error_message is missing or empty, nothing else happens and the
						// current list stays. A value of "0" counts as success, and any other
						// value is shown to the user as a toast.
						if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
							// 如果服务器端没有报错
							if ("0".equals(obj.getString("error_message"))) {
								try {
									// start and end are passed through, so after a reverse the
									// title and the stored station fields follow the swapped
									// query.
									setData(start, end, response);
								} catch (Exception e) {
								}
							} else {
								showToast(obj.getString("error_message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					myProgressDialog.dismiss();
					// The error toast is shown only while connected, so a dropped connection gives
					// no error toast here.
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * Parses the response into beans and rebinds the list. The JSON must contain a "data" object
	 * with "type" and "result", or a JSONException is thrown. A "type" of "0" reads one line per
	 * row, and any other type reads the segmented fields line1..3, station1..2 and distance1..3.
	 */
	private void setData(String start, String end, String data) throws Exception {
		Log.d("xz", "data = " + data);
		start_station = start;
		end_station = end;
		// Sets the title to the station pair, for example "A——B".
		mTitleText.setText(start_station + "——" + end_station);
		// 去除 "/>" 及其之前的内容
		if (data.contains("/>")) {
			// Only the first "/>" counts. For "x/>{...}" the index is 1, so the substring starting
			// at 3 leaves "{...}".
			int index2 = data.indexOf("/>");
			data = data.substring(index2 + 2, data.length());
		}
		JSONObject obj = new JSONObject(data);
		list = new ArrayList<TransitChangeBean>();
		JSONObject obj2 = new JSONObject(obj.getString("data"));
		// type is read once for the whole response, so every row in one result shares the same
		// plan shape.
		String type = obj2.getString("type");
		JSONArray rows = new JSONArray(obj2.getString("result"));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject obj3 = rows.getJSONObject(i);
			// 区分类型
			if (type.equals("0")) {
				JSONArray line_data = obj3.getJSONArray("line");
				// Only the first entry of the line array is used as the line name.
				String line = line_data.getString(0);
				String start_name = getJsonString(obj3, "start", true);
				String end_name = getJsonString(obj3, "end", true);
				String distance = getJsonString(obj3, "distance", true);
				TransitChangeBean bean = new TransitChangeBean();
				bean.setStart(start_name);
				bean.setEnd(end_name);
				bean.setLine_name(line);
				bean.setDistance(distance);
				// Stores the row index as text. This is what the favorite delete in bindView later
				// matches on.
				bean.setPosition(String.valueOf(i));
				bean.setType(type);
				list.add(bean);
			} else {
				TransitChangeBean bean = new TransitChangeBean();
				bean.setPosition(String.valueOf(i));
				bean.setType(type);
				// 总站数
				String distance = getJsonString(obj3, "distance", true);
				bean.setDistance(distance);
				// 第一个换乘站
				String station1 = getJsonArrayData(obj3, "station1");
				bean.setStation1(station1);
				// 第二个换乘站
				String station2 = getJsonArrayData(obj3, "station2");
				bean.setStation2(station2);
				// 上车点
				String start_name = getJsonString(obj3, "start", true);
				bean.setStart(start_name);
				// 下车点
				String end_name = getJsonString(obj3, "end", true);
				bean.setEnd(end_name);
				// 第一段车线
				String line1 = getJsonArrayData(obj3, "line1");
				bean.setLine1(line1);
				// 第二段车线
				String line2 = getJsonArrayData(obj3, "line2");
				bean.setLine2(line2);
				// 第三段车线
				String line3 = getJsonArrayData(obj3, "line3");
				bean.setLine3(line3);
				// 第一段距离
				String distance1 = getJsonString(obj3, "distance1", true);
				bean.setDistance1(distance1);
				// 第二段距离
				String distance2 = getJsonString(obj3, "distance2", true);
				bean.setDistance2(distance2);
				// 第三段距离
				String distance3 = getJsonString(obj3, "distance3", true);
				bean.setDistance3(distance3);
				list.add(bean);
			}
		}
		// A new adapter is created each time instead of updating the old one, so the list always
		// reflects the latest response.
		adapter = new ChangeSearchResultAdapter(list);
		mListView.setAdapter(adapter);
		// All rows come from one response, so the pull-to-load and pull-to-refresh gestures are
		// turned off.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	/**
	 * Parses station as a JSON object and returns the string stored under mid. It returns null
	 * when the key is absent or station is not valid JSON. bindView uses that null to fall back to
	 * the raw station text or to hide a walking segment.
	 */
	public String getStationMid(String station, String mid) {
		String result = null;
		try {
			JSONObject obj = new JSONObject(station);
			if (obj.has(mid)) {
				result = obj.getString(mid);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * 根据 key 获取对应的 JsonArray 中的第一个值
	 */
	private String getJsonArrayData(JSONObject obj, String key) throws JSONException {
		// Returns null when the key is missing. Otherwise the value must be a JSON array, and its
		// first element is returned as a string; an empty array throws.
		String data = null;
		if (!obj.has(key)) {
			data = null;
		} else {
			data = obj.getString(key);
			JSONArray array = new JSONArray(data);
			data = array.getString(0);
		}
		return data;
	}

	/**
	 * 根据 key 获取对应的 json 中的值
	 * 
	 * @param flag
	 *            是否需要去除双引号和中括号
	 */
	private String getJsonString(JSONObject obj, String key, boolean flag) throws JSONException {
		// Quote and bracket stripping only happens when the value holds a double quote. So ["West
		// Gate"] becomes West Gate, while [12] stays [12].
		String data = null;
		if (!obj.has(key)) {
			return null;
		} else {
			data = obj.getString(key);
			if (flag && data.contains("\"")) {
				data = data.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "");
			}
			if (data.trim().equals("")) {
				// A blank value is replaced with the key in upper case in brackets. For example,
				// an empty "start" becomes "[START]".
				data = "[" + key.toUpperCase() + "]";
			}
		}
		return data;
	}

	// 转义 SQL 字符串中的单引号
	private String escapeSql(String value) {
		// Doubles single quotes so a name can sit inside the quoted where-clauses below. For
		// example, O'Hare becomes O''Hare, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Serves the bean list to the list view and reuses row views through the holder stored in each
	 * view's tag.
	 */
	private class ChangeSearchResultAdapter extends BaseAdapter {

		private ArrayList<TransitChangeBean> mChangeResults;

		public ChangeSearchResultAdapter(ArrayList<TransitChangeBean> results) {
			this.mChangeResults = results;
		}

		@Override
		public int getCount() {
			return mChangeResults.size();
		}

		@Override
		public Object getItem(int i) {
			return mChangeResults.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			// The holder is built only for newly inflated rows. A recycled view already carries
			// its holder in the tag, which bindView reads.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.bus_transfer_result_list_item, null);
				final ChangeSearchResultHoldView hv = new ChangeSearchResultHoldView();
				hv.index = (TextView) view.findViewById(R.id.bus_transfer_result_list_item_index);
				hv.allStandsAndType = (TextView) view.findViewById(R.id.bus_transfer_result_list_item_total_stations);
				hv.addFavorite = (ImageView) view.findViewById(R.id.bus_transfer_result_list_item_collection_btn);
				hv.removeFavorite = (ImageView) view.findViewById(R.id.bus_transfer_result_list_item_collectioned_btn);
				hv.line1 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_line1);
				hv.line2 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_line2);
				hv.line3 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_line3);
				hv.walk1 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_walk1);
				hv.walk2 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_walk2);
				hv.line1_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_line1_text);
				hv.line2_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_line2_text);
				hv.line3_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_line3_text);
				hv.walk1_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_walk1_text);
				hv.walk2_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_walk2_text);
				hv.line1_img = (ImageView) view.findViewById(R.id.bus_transfer_result_list_line1_img);
				hv.line2_img = (ImageView) view.findViewById(R.id.bus_transfer_result_list_line2_img);
				hv.line3_img = (ImageView) view.findViewById(R.id.bus_transfer_result_list_line3_img);

				view.setTag(hv);
			}
			bindView(position, view);
			return view;
		}

		/**
		 * Fills one row for the bean at position. Every branch sets the visibility of each segment
		 * it does not use, because recycled rows keep whatever the previous bean showed. A type
		 * other than "0", "1" or "2" leaves the segment views as they were.
		 */
		private void bindView(final int position, View view) {
			final ChangeSearchResultHoldView hv = (ChangeSearchResultHoldView) view.getTag();
			// Row numbers shown to the user start at 1.
			hv.index.setText(String.valueOf(position + 1));
			final TransitChangeBean dataBean = mChangeResults.get(position);
			StringBuilder sb = new StringBuilder();
			String type = dataBean.getType();
			// For type "1" this reads " 换乘1次". The direct case "0" shows " 直达" instead.
			String change = " 换乘" + type + "次";
			String allStands = "共有" + dataBean.getDistance() + "站";
			String station1 = dataBean.getStation1();
			String station2 = dataBean.getStation2();
			if (type.equals("0")) {
				// 一次到达
				sb.append("从 ").append("<font color=#6ECBF6>" + dataBean.getStart() + "</font>").append(" 坐 ")
						.append("<font color=#6ECBF6>" + dataBean.getLine_name() + "</font>").append(" 到 ")
						.append("<font color=#6ECBF6>" + dataBean.getEnd() + "</font>");
				hv.allStandsAndType.setText(allStands + " 直达");
				hv.line1_txt.setText(Html.fromHtml(sb.toString()));
				hv.line2.setVisibility(View.GONE);
				hv.line3.setVisibility(View.GONE);
				hv.walk1.setVisibility(View.GONE);
				hv.walk2.setVisibility(View.GONE);
			} else if (type.equals("1")) {
				// 一次换乘
				String s1Mid1 = station1;
				// If station1 is not a JSON object holding mid1, the raw station1 string is shown
				// as the transfer stop.
				s1Mid1 = getStationMid(station1, "mid1") == null ? station1 : getStationMid(station1, "mid1");
				sb = new StringBuilder();
				sb.append("从 ").append("<font color=#6ECBF6>" + dataBean.getStart() + "</font>").append(" 坐 ")
						.append("<font color=#6ECBF6>" + dataBean.getLine1() + "</font>").append(" 到 ")
						.append("<font color=#6ECBF6>" + s1Mid1 + "</font>")
						.append(dataBean.getDistance1() == null ? "" : "(" + dataBean.getDistance1() + "站)");
				hv.line1_txt.setText(Html.fromHtml(sb.toString()));
				sb = new StringBuilder();
				// The first walking leg appears only when station1 holds a mid2 value, which is
				// the stop to walk to.
				if (getStationMid(station1, "mid2") == null) {
					hv.walk1.setVisibility(View.GONE);
				} else {
					hv.walk1.setVisibility(View.VISIBLE);
					sb.append(" 步行至 " + "<font color=#6ECBF6>" + getStationMid(station1, "mid2") + "</font>");
					hv.walk1_txt.setText(Html.fromHtml(sb.toString()));
				}
				sb = new StringBuilder();
				// With one transfer, the second ride runs from the transfer point straight to the
				// trip's end.
				sb.append(" 换乘 ").append("<font color=#6ECBF6>" + dataBean.getLine2() + "</font>").append(" 到 ")
						.append("<font color=#6ECBF6>" + (dataBean.getEnd()) + "</font>")
						.append(dataBean.getDistance2() == null ? "" : "(" + dataBean.getDistance2() + "站)");
				hv.line2.setVisibility(View.VISIBLE);
				hv.line2_txt.setText(Html.fromHtml(sb.toString()));
				hv.allStandsAndType.setText(allStands + change);
				hv.line3.setVisibility(View.GONE);
				hv.walk2.setVisibility(View.GONE);
			} else if (type.equals("2")) {
				// 两次换乘
				String s1Mid1 = station1;
				String s1Mid2 = station2;
				s1Mid1 = getStationMid(station1, "mid1") == null ? station1 : getStationMid(station1, "mid1");
				// station2 gives the second transfer stop, which ends the second ride in a
				// two-transfer plan.
				s1Mid2 = getStationMid(station2, "mid1") == null ? station2 : getStationMid(station2, "mid1");
				sb = new StringBuilder();
				sb.append("从 ").append("<font color=#6ECBF6>" + dataBean.getStart() + "</font>").append(" 坐 ")
						.append("<font color=#6ECBF6>" + dataBean.getLine1() + "</font>").append(" 到 ")
						.append("<font color=#6ECBF6>" + s1Mid1 + "</font>")
						.append(dataBean.getDistance1() == null ? "" : "(" + dataBean.getDistance1() + "站)");
				hv.line1_txt.setText(Html.fromHtml(sb.toString()));
				if (getStationMid(station1, "mid2") == null) {
					hv.walk1.setVisibility(View.GONE);
				} else {
					hv.walk1.setVisibility(View.VISIBLE);
					String s = getStationMid(station1, "mid2");
					hv.walk1_txt.setText(Html.fromHtml(" 步行至 " + "<font color=#6ECBF6>" + s + "</font>"));
				}
				sb = new StringBuilder();
				sb.append(" 换乘 ").append("<font color=#6ECBF6>" + dataBean.getLine2() + "</font>").append(" 到 ")
						.append("<font color=#6ECBF6>" + s1Mid2 + "</font>")
						.append(dataBean.getDistance2() == null ? "" : "(" + dataBean.getDistance2() + "站)");
				hv.line2.setVisibility(View.VISIBLE);
				hv.line2_txt.setText(Html.fromHtml(sb.toString()));
				if (getStationMid(station2, "mid2") == null) {
					hv.walk2.setVisibility(View.GONE);
				} else {
					hv.walk2.setVisibility(View.VISIBLE);
					String s = getStationMid(station2, "mid2");
					hv.walk2_txt.setText(Html.fromHtml(" 步行至" + "<font color=#6ECBF6>" + s + "</font>"));
				}
				sb = new StringBuilder();
				sb.append(" 换乘 ").append("<font color=#6ECBF6>" + dataBean.getLine3() + "</font>").append(" 到 ")
						.append("<font color=#6ECBF6>" + dataBean.getEnd() + "</font>")
						.append(dataBean.getDistance3() == null ? "" : "(" + dataBean.getDistance3() + "站)");
				hv.line3.setVisibility(View.VISIBLE);
				hv.line3_txt.setText(Html.fromHtml(sb.toString()));
				hv.allStandsAndType.setText(allStands + change);
			}
			// The lookup matches on adapter position, while the delete below matches on the bean's
			// stored position. The two agree because bean i was stored with position "i" in
			// setData.
			List<TransitChangeBean> findAllByWhere = fdb.findAllByWhere(TransitChangeBean.class,
					"position='" + position + "' and start='" + escapeSql(dataBean.getStart()) + "' and end='"
							+ escapeSql(dataBean.getEnd()) + "'");
			// Shows the remove button when at least one matching row is found, and the add button
			// otherwise.
			if (findAllByWhere.size() > 0) {
				hv.removeFavorite.setVisibility(View.VISIBLE);
				hv.addFavorite.setVisibility(View.GONE);
			} else {
				hv.removeFavorite.setVisibility(View.GONE);
				hv.addFavorite.setVisibility(View.VISIBLE);
			}
			hv.removeFavorite.setVisibility(View.GONE);
			hv.addFavorite.setVisibility(View.GONE);
			hv.addFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving and removing switch the two buttons directly, so the row updates
					// without a new lookup.
					fdb.save(dataBean);
					hv.removeFavorite.setVisibility(View.VISIBLE);
					hv.addFavorite.setVisibility(View.GONE);
				}
			});
			hv.removeFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fdb.deleteByWhere(TransitChangeBean.class, "position='" + dataBean.getPosition() + "' and start='"
							+ escapeSql(dataBean.getStart()) + "' and end='" + escapeSql(dataBean.getEnd()) + "'");
					hv.removeFavorite.setVisibility(View.GONE);
					hv.addFavorite.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Caches the row's child views so getView does not look them up again on recycled rows.
	 */
	public final class ChangeSearchResultHoldView {
		public TextView index;
		public TextView allStandsAndType;
		public ImageView addFavorite;
		public ImageView removeFavorite;
		public LinearLayout line1;
		public LinearLayout line2;
		public LinearLayout line3;
		public LinearLayout walk1;
		public LinearLayout walk2;
		public TextView line1_txt;
		public TextView line2_txt;
		public TextView line3_txt;
		public TextView walk1_txt;
		public TextView walk2_txt;
		public ImageView line1_img;
		public ImageView line2_img;
		public ImageView line3_img;
	}

}
