/*
 * Shows a list of recommended apps, each marked as already installed or not. onCreate reads an
 * optional JSON "data" extra and starts getAppTask. In the background the task falls back to the
 * Umeng online parameter when that extra is empty, parses the JSON array into AppsBean items and
 * checks each package name against the user-installed packages. onPostExecute then binds the list
 * to the adapter. Tapping a row either opens the app's URL or launches the installed app.
 */
package com.zenbefen.android.widget.umeng.recmd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.widget.umeng.R;
import com.zenbefen.android.widget.umeng.recmd.bean.AppsBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppsActivity extends Activity {
	
	private View mBackBtn;
	private Handler mHandler = new Handler();
	class ViewHolder {
		TextView name;
		TextView desc;
		ImageView icon;
		ImageView downloadOrOpenIcon;
	}

	/**
	 * Adapter over the parsed beans; a null list counts as empty.
	 */
	class RecommendAppAdapter extends BaseAdapter{

		private List<AppsBean> list;
		public RecommendAppAdapter(List<AppsBean> l){
			list = l;
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// A row is inflated only when no recycled view is given, and its child views are
			// cached in a ViewHolder tag, so recycled rows are only rebound.
			if (view == null) {
				ViewHolder vh = new ViewHolder();
				view = mInfalter.inflate(R.layout.recommend_app_list_item, null);
				vh.name = (TextView) view.findViewById(R.id.name);
				vh.desc = (TextView) view.findViewById(R.id.desc);
				vh.icon = (ImageView) view.findViewById(R.id.icon);
				vh.downloadOrOpenIcon = (ImageView) view.findViewById(R.id.doo);
				view.setTag(vh);
			}
			bindView(view, i);
			// The listener is replaced on every bind because recycled rows move between positions,
			// and the final bean ties it to the item at this position.
			final AppsBean bean = (AppsBean) getItem(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					try {
						if(bean.getMark1().equals("0")){
							try {
								
								// This is an implicit action built from this package's name plus
								// ".webview"; the url and title are passed in a nested Bundle
								// under the "extra" key.
								Intent it = new Intent(getPackageName()+".webview");
								Bundle extra = new Bundle();
								extra.putString("url", bean.getUrl());
								extra.putString("title", bean.getName());
								it.putExtra("extra", extra);
								startActivity(it);
								
							} catch (Exception e) {
								// no in-app web view available, open the link externally
								Intent intent = new Intent();
								intent.setData(Uri.parse(bean.getUrl()));
								intent.setAction(Intent.ACTION_VIEW);
								startActivity(intent);
							}
						}else if(bean.getMark1().equals("1")){
							// mark1 "1" means installed, and mark2 holds the package name; a null
							// launch intent, for example from a package with no launcher activity,
							// makes the tap do nothing.
							Intent i = getPackageManager().getLaunchIntentForPackage(bean.getMark2());
							if(i != null)
								startActivity(i);
						}				
					} catch (Exception e) {
					}
				}
			});

			return view;
		}
		
		private void bindView(View view, int i) {
			ViewHolder vh = (ViewHolder) view.getTag();
			AppsBean bean = (AppsBean) getItem(i);
			vh.name.setText(bean.getName());
			vh.desc.setText(bean.getDesc());
			vh.downloadOrOpenIcon.setImageResource(R.drawable.app_download);
			// The icon URL is loaded into the ImageView by the shared ImageLoader.
			loader.displayImage(bean.getIcon(), vh.icon);			
			if(bean.getMark1().equals("1")){
				vh.downloadOrOpenIcon.setImageResource(R.drawable.app_open);
			}else{
				vh.downloadOrOpenIcon.setImageResource(R.drawable.app_download);
			}
		}

	}
	private RecommendAppAdapter mAdapter;
	private LayoutInflater mInfalter;
	private ListView mListView;
	public ImageLoader loader;
	private getAppTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_apps);
		initViews();
		initHeaderViews();
		// mInfalter and loader are set before the task starts, because getView and bindView use
		// both once onPostExecute installs the adapter.
		mInfalter = LayoutInflater.from(this);
		String data = getIntent().getStringExtra("data");
		loader = ImageLoader.getInstance();
		mTask = new getAppTask();
		mTask.execute(data);
	}
	
	
	public void initHeaderViews(){
		mBackBtn = findViewById(R.id.recmd_apps_back);
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	public void initViews() {
		mListView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * Collects the names of packages whose FLAG_SYSTEM bit is clear, so system apps are never
	 * reported as installed recommendations.
	 */
	public List<String> getInstalledPackages() {
		List<String> list = new ArrayList<String>();
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(packageInfo.packageName);
			}
		}
		return list;
	}

	/**
	 * Returns the key's string value, or "" when the object is null, the key is missing or
	 * getString throws; a numeric id 7 comes back as "7".
	 */
	private String parseJsonData(JSONObject obj, String name){
		if(obj == null || !obj.has(name))
			return "";
		String ret = "";
		try{
			ret = obj.getString(name);
		}catch(JSONException e){}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the background thread, and onPostExecute does not run after
		// cancel, so a dialog still showing is dismissed here.
		if (mTask != null) {
			mTask.cancel(true);
			if (mTask.dialog != null && mTask.dialog.isShowing())
				mTask.dialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	/**
	 * onPreExecute shows the wait dialog on the UI thread, doInBackground builds the beans on a
	 * worker thread, and onPostExecute dismisses the dialog and binds the result.
	 */
	private class getAppTask extends AsyncTask<String, Void, List<AppsBean>> {
		ProgressDialog dialog;
		@Override
		protected List<AppsBean> doInBackground(String... params) {
			List<String> packagesList = getInstalledPackages();
			List<AppsBean> list = new ArrayList<AppsBean>();
			String recommends = params[0];
			if(TextUtils.isEmpty(recommends)){
				// fall back to the online configuration parameter
				String data = MobclickAgent.getConfigParams(RecommendAppsActivity.this, "android_apps");
				if(!TextUtils.isEmpty(data)){
					try {
						JSONObject obj = new JSONObject(data);
						// The online value is used only when it has an "apps" entry and "open"
						// equals "1"; a parse error leaves recommends empty, which leads to the
						// toast below.
						if(obj.has("apps") && obj.has("open") && obj.getString("open").equals("1")){
							recommends = obj.getString("apps");
						}
					} catch (Exception e) {
					}
				}					
			}
			// A malformed array or element ends parsing without an error, and the beans built up
			// to that point are kept.
			if(!TextUtils.isEmpty(recommends)){
				try {
					JSONArray arr = new JSONArray(recommends);
					int l = arr.length();
					for(int i = 0; i < l; i++){
						JSONObject obj = arr.getJSONObject(i);
						AppsBean bean = new AppsBean();
						bean.setId(parseJsonData(obj, "id"));
						bean.setDesc(parseJsonData(obj, "desc"));
						bean.setIcon(parseJsonData(obj, "icon"));
						bean.setIcon_2(parseJsonData(obj, "icon_2x"));
						bean.setName(parseJsonData(obj, "name"));
						bean.setSchemes(parseJsonData(obj, "schemes"));
						bean.setUrl(parseJsonData(obj, "url"));
						String packageName = parseJsonData(obj, "package_name");
						bean.setMark2(packageName);
						// "1" when the app is already installed, "0" otherwise
						String mark1 = "0";
						// An empty package name never counts as installed.
						if(!TextUtils.isEmpty(packageName) && packagesList.contains(packageName)){
							mark1 = "1";
						}
						bean.setMark1(mark1);
						list.add(bean);
					}
				}catch(Exception e){}
			}else{
				// The toast is posted through the Handler created on the main thread, because
				// doInBackground runs on a worker thread.
				mHandler.post(new Runnable(){
					public void run(){
						Toast.makeText(RecommendAppsActivity.this, "暂没有可推荐应用", Toast.LENGTH_LONG).show();
					}
				});
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<AppsBean> result) {
			super.onPostExecute(result);
			if(dialog != null)
				dialog.dismiss();
			// The result is never null; an empty list simply shows no rows.
			mAdapter = new RecommendAppAdapter(result);
			mListView.setAdapter(mAdapter);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(RecommendAppsActivity.this, null, "等待...");
		}
		
	}

	public void goBack(){
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity on ACTION_DOWN, and returning false leaves every key event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				goBack();
			}
		}
		return false;
	}
}
