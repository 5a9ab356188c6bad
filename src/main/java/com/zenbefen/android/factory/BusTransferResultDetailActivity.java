/*
 * Shows one bus transfer plan passed in as a serialized bean. onCreate reads the bean, initView
 * binds the views and click listeners, and showTypeView fills the start, the end and up to two
 * transfer stations according to the plan type. Tapping any station name sends its visible text to
 * the station_line2 endpoint. A reply whose error_message is "0" opens the station result screen
 * with the raw reply, and any other non-empty message is shown as a toast. Each click shows the
 * shared progress dialog, and every path through getStationResult dismisses it.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.TransitChangeBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.MyProgressDialog;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BusTransferResultDetailActivity extends BaseSimpleActivity {

	private TransitChangeBean mChangeBean;
	private TextView mStartStationName;// 起点名称 站点名称
	private TextView mEndStationName; // 终点名称

	private TextView mFirstStation; // 第一站
	private TextView mSecondStation;// 第二站
	private TextView mThirdStation; // 第三站
	private TextView mEndStation; // 第四站

	private ImageView mChangeImg, mChangeImg02; // 换乘的标志

	/**
	 * showTypeView shows or hides these containers together with the second and third station
	 * rows.
	 */
	private LinearLayout mDetails_L02, mDetails_L03;

	private TextView mFirstStationContent; // 第一站线路信息
	private TextView mSecondStationContent;// 第二站线路信息
	private TextView mThirdStationContent; // 第三站线路信息
	private TextView mEndStationContent; // 第四站线路信息

	private MyProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_result_detail);
		// The plan must arrive under "datas". Without it the activity closes before initView runs,
		// so later code can assume mChangeBean is non-null.
		mChangeBean = (TransitChangeBean) bundle.getSerializable("datas");
		if (mChangeBean == null) {
			finish();
			return;
		}
		initView();
		showTypeView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("换乘方案");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only the field is replaced here; the views keep the text that showTypeView wrote in
			// onCreate.
			mChangeBean = (TransitChangeBean) intent
					.getSerializableExtra("datas");
		}
	}

	private void showTypeView() {
		mStartStationName.setText(mChangeBean.getStart());
		mEndStationName.setText(mChangeBean.getEnd());

		// Type 0 is a direct ride, 1 is one transfer and 2 is two transfers. A non-numeric type
		// makes parseInt throw. Any other number matches no case, so only the start and end names
		// are set and the rows keep the layout's own visibility.
		int type = Integer.parseInt(mChangeBean.getType());
		String station1 = mChangeBean.getStation1();
		String station2 = mChangeBean.getStation2();

		// Start and end appear both in the header and as the first and last station rows.
		mFirstStation.setText(mChangeBean.getStart());
		mEndStation.setText(mChangeBean.getEnd());

		switch (type) {
		case 0: // 无需换乘
			setVisibilityOrNot(mChangeImg, false);
			setVisibilityOrNot(mDetails_L02, false);
			setVisibilityOrNot(mSecondStation, false);
			setVisibilityOrNot(mSecondStationContent, false);
			setVisibilityOrNot(mChangeImg02, false);
			setVisibilityOrNot(mDetails_L03, false);
			setVisibilityOrNot(mThirdStation, false);
			setVisibilityOrNot(mThirdStationContent, false);

			// Direct rides use line_name and distance instead of line1 and distance1. With line
			// "K1" and distance "5", the row reads 坐 K1 (5站); with the line name coloured #6ECBF6.
			String detail0 = "坐 <font color=" + "#6ECBF6>"
					+ mChangeBean.getLine_name() + "</font>" + " ("
					+ mChangeBean.getDistance() + "站);";
			mFirstStationContent.setText(Html.fromHtml(detail0));
			break;
		case 1: // 一次换乘
			setVisibilityOrNot(mChangeImg, true);
			setVisibilityOrNot(mDetails_L02, true);
			setVisibilityOrNot(mSecondStation, true);
			setVisibilityOrNot(mSecondStationContent, true);

			setVisibilityOrNot(mChangeImg02, false);
			setVisibilityOrNot(mDetails_L03, false);
			setVisibilityOrNot(mThirdStation, false);
			setVisibilityOrNot(mThirdStationContent, false);

			String detail1 = "坐 <font color=" + "#6ECBF6>"
					+ mChangeBean.getLine1() + "</font>" + " ("
					+ mChangeBean.getDistance1() + "站);";
			mFirstStationContent.setText(Html.fromHtml(detail1));
			// station1 is the transfer point between line1 and line2; setStation shows it together
			// with the line2 leg.
			setStation(mSecondStation, mSecondStationContent, station1,
					mChangeBean.getLine2(), mChangeBean.getDistance2());
			break;
		case 2: // 多次换乘
			setVisibilityOrNot(mChangeImg, true);
			setVisibilityOrNot(mDetails_L02, true);
			setVisibilityOrNot(mSecondStation, true);
			setVisibilityOrNot(mSecondStationContent, true);

			setVisibilityOrNot(mChangeImg02, true);
			setVisibilityOrNot(mDetails_L03, true);
			setVisibilityOrNot(mThirdStation, true);
			setVisibilityOrNot(mThirdStationContent, true);

			String detail2 = "坐 <font color=" + "#6ECBF6>"
					+ mChangeBean.getLine1() + "</font>" + " ("
					+ mChangeBean.getDistance1() + "站);";
			mFirstStationContent.setText(Html.fromHtml(detail2));
			setStation(mSecondStation, mSecondStationContent, station1,
					mChangeBean.getLine2(), mChangeBean.getDistance2());
			setStation(mThirdStation, mThirdStationContent, station2,
					mChangeBean.getLine3(), mChangeBean.getDistance3());
			break;
		}
	}

	/**
	 * 步行至第二站： 将第*站换乘至**路（*站）
	 */
	private void setStation(TextView view, TextView viewContent, String str,
			String line, String dic) {
		// str may be a JSON object holding mid1, the name shown in view, and mid2, the stop walked
		// to. When str is not JSON or has no mid1, the raw string is shown instead. For
		// {"mid1":"A","mid2":"B"} with line "12" and dic "3", view shows A and the content reads
		// 步行至 B 换乘 12 (3站);
		String sm1;
		if (null == getStationMid(str, "mid1")) {
			sm1 = str;
		} else {
			sm1 = getStationMid(str, "mid1");
		}
		view.setText(Html.fromHtml("<font color=#6ECBF6>" + sm1 + "</font>"));

		// Without mid2 the walking part is dropped, and the content starts with " 换乘".
		String m2 = getStationMid(str, "mid2") == null ? "" : ("步行至 <font color=#6ECBF6>"
				+ getStationMid(str, "mid2") + "</font>");
		String content = m2 + " 换乘 " + "<font color=#6ECBF6>" + line + "</font>"
				+ " (" + dic + "站);";
		viewContent.setText(Html.fromHtml(content));
	}

	private String getStationMid(String str, String key) {
		// Returns null when str cannot be parsed as a JSON object or lacks the key. The parse
		// error is swallowed, so callers only test for null.
		String mid = null;
		try {
			JSONObject obj = new JSONObject(str);
			if (obj.has(key)) {
				mid = obj.getString(key);
			}
		} catch (JSONException e) {

		}
		return mid;
	}

	private void setVisibilityOrNot(View v, boolean flag) {
		// GONE also removes the view from layout, so hidden rows take no space.
		v.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	private void initView() {
		mStartStationName = (TextView) findViewById(R.id.tv_BusTransfer_details_startStation);
		mEndStationName = (TextView) findViewById(R.id.tv_BusTransfer_details_endStation);

		mFirstStation = (TextView) findViewById(R.id.bus_transfer_details_first_station); // 第一站的名称
		mFirstStationContent = (TextView) findViewById(R.id.bus_transfer_details_first_station_content); // 第一站的线路信息
		mDetails_L02 = (LinearLayout) findViewById(R.id.bus_transfer_details_L02);
		mSecondStation = (TextView) findViewById(R.id.bus_transfer_details_second_station); // 第二站的名称
		mSecondStationContent = (TextView) findViewById(R.id.bus_transfer_details_second_station_content); // 第二站的线路信息
		mDetails_L03 = (LinearLayout) findViewById(R.id.bus_transfer_details_L03);

		mThirdStation = (TextView) findViewById(R.id.bus_transfer_details_third_station); // 第三站
		mThirdStationContent = (TextView) findViewById(R.id.bus_transfer_details_third_station_content); // 第三站的线路信息
		mEndStation = (TextView) findViewById(R.id.bus_transfer_details_end_station); // 第四站
		mEndStationContent = (TextView) findViewById(R.id.bus_transfer_details_end_station_content); // 第四站的线路信息

		mChangeImg = (ImageView) findViewById(R.id.bus_transfer_trans); // 第一次换乘的标志
		mChangeImg02 = (ImageView) findViewById(R.id.bus_transfer_trans02);// 第二次换乘的标志

		// Lets links inside the HTML-formatted route text respond to taps.
		mFirstStationContent.setMovementMethod(LinkMovementMethod.getInstance()); // 点击事件
		mSecondStationContent.setMovementMethod(LinkMovementMethod
				.getInstance());
		mThirdStationContent.setMovementMethod(LinkMovementMethod.getInstance());
		mEndStationContent.setMovementMethod(LinkMovementMethod.getInstance());

		mFirstStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mSecondStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mThirdStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mEndStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Touching outside does not close the dialog, so it stays up until getStationResult
		// dismisses it.
		myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialog.setMessage("正在查询");

		setListener();
	}

	private void setListener() {
		// Each station row searches for its own displayed text. toString drops the colour spans
		// that Html.fromHtml added, so only the plain name is sent.
		mFirstStation.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// The dialog is shown before the request starts. When offline, getStationResult
				// dismisses it and returns at once.
				myProgressDialog.show();
				getStationResult(mFirstStation.getText().toString());
			}
		});
		mSecondStation.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				myProgressDialog.show();
				getStationResult(mSecondStation.getText().toString());
			}
		});
		mThirdStation.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				myProgressDialog.show();
				getStationResult(mThirdStation.getText().toString());
			}
		});
		mEndStation.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				myProgressDialog.show();
				getStationResult(mEndStation.getText().toString());
			}
		});
	}

	/**
	 * The search key is the visible station text, URL-encoded as UTF-8 and appended as the "q"
	 * parameter of the "station_line2" endpoint.
	 */
	private void getStationResult(final String key) {
		if (!Util.isConnected()) {
			myProgressDialog.dismiss();
			showToast(R.string.no_connection);
			return;
		}

		// UTF-8 is a charset every Java platform must support, so the catch is not expected to run
		// and url keeps the encoded query.
		String url = "";
		try {
			url = ConfigureUtils.getUrl(api_data, "station_line2")
					+ "&q="
					+ URLEncoder.encode(key,
							"utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						// The dialog is dismissed before parsing, so it closes even when the reply
						// is malformed.
						myProgressDialog.dismiss();

						try {
							JSONObject obj = new JSONObject(response);
							// When parseJsonBykey yields an empty value, nothing further happens.
							// "0" opens BusStationResult with the tapped name and the raw reply,
							// and any other text is shown as a toast.
							if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,
									"error_message"))) {
								if ("0".equals(JsonUtil.parseJsonBykey(obj,
										"error_message"))) {
									Bundle bundle = new Bundle();
									bundle.putString("name", key);
									bundle.putString("data", response);
									Go2Util.startDetailActivity(mContext, sign,
											"BusStationResult", null, bundle);
								} else {
									showToast(JsonUtil.parseJsonBykey(obj,
											"error_message"));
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
						// The error toast appears only while a connection exists; when offline,
						// only the dialog closes.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}
}
