/*
 * Lists the names in the "data" extra's "data" array and, when one is tapped, queries the "line"
 * endpoint for it behind a progress dialog. A response whose "error_message" is "0" is passed
 * whole as the "data" extra to the BusLineResult detail screen; any other non-empty error_message
 * is toasted. getLineResult dismisses the dialog that the click handler shows on each of its
 * exits: offline, success or request error.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.TagBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStationResultActivity extends BaseSimpleActivity {

	private XListView mListView;
	private MyAdapter adapter;
	private MyProgressDialog myProgressDialog;
	private String data;
	private String title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_result);
		data = bundle.getString("data");
		title = bundle.getString("name");
		actionBar.setTitle(title);
		getViews();
		setListeners();
		// Malformed data is swallowed, leaving the list empty.
		try{
			setData();
		}catch (Exception e) {
			
		}
	}

	private void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		myProgressDialog = new MyProgressDialog(this,
				R.style.MyDialogStyle);
		// Touching outside cannot dismiss the dialog; only getLineResult's paths dismiss it.
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialog.setMessage("正在查询");
	}

	
	private void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The query key is the tapped row's text, which getView fills with the bean name,
				// rather than the adapter item.
				TextView name = (TextView) arg1.findViewById(R.id.list_item_name);
				myProgressDialog.show();
				getLineResult(name.getText().toString());
				
			}
		});
	}

	private void setData() throws Exception{
		JSONObject object = new JSONObject(data);
		JSONArray arr = object.getJSONArray("data");
		ArrayList<TagBean> list = new ArrayList<TagBean>();
		int l = arr.length();
		for (int i = 0; i < l; i++) {
			JSONObject object2 = arr.getJSONObject(i);
			TagBean bean = new TagBean();
			bean.setName(JsonUtil.parseJsonBykey(object2, "name"));
			list.add(bean);
		}
		// No adapter is set when the array is empty, so the list stays blank.
		if(list.size() > 0){
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
		}
	}
	
	private void getLineResult(String key) {

		// When offline, the progress dialog the caller has already shown is dismissed and a toast
		// appears.
		if (!Util.isConnected()) {
			myProgressDialog.dismiss();
			showToast(R.string.no_connection);
		} else {
			String url = "";
			try {
				// The name is URL-encoded as UTF-8 so non-ASCII names survive in the query string.
				url = ConfigureUtils.getUrl(api_data, "line")
						+ "&q="+ URLEncoder.encode(key, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}

			mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
								@Override
								public void successResponse(String response) {
									myProgressDialog.dismiss();
									try {
										JSONObject obj = new JSONObject(response);
										// "0" is the success value; an empty error_message leads
										// to neither navigation nor toast.
										if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
											if ("0".equals(JsonUtil.parseJsonBykey(obj,"error_message"))) {
												   Bundle bundle = new Bundle();
												   bundle.putString("data", response);
												   Go2Util.startDetailActivity(mContext, sign, "BusLineResult", null, bundle);
											} else {
												showToast(JsonUtil.parseJsonBykey(obj,"error_message"));
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},

							new DataRequestUtil.ErrorResponseListener() {

								@Override
								public void errorResponse(String error) {
									myProgressDialog.dismiss();
									// The error toast is skipped when the device has gone offline
									// meanwhile.
									if (Util.isConnected()) {
										showToast(R.string.error_connection);
									}
								}
							});
		}
	}
	
	
	/**
	 * Holds the TagBean list built in setData, which is non-empty whenever this adapter is
	 * created.
	 */
	private class MyAdapter extends BaseAdapter{

		private ArrayList<TagBean> list;
		
		public MyAdapter(ArrayList<TagBean> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of repeating
			// findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bus_station_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			TagBean bean = list.get(position);
			holder.name.setText(bean.getName());
			
			return convertView;
		}
		
	}
	static class ViewHolder{
		TextView name;
	}
}
