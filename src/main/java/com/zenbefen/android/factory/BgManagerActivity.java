/*
 * Lets the user pick the home screen background from a grid. The first tile is the built-in
 * default, and the rest are images whose URLs come from the homeBackground_url request.
 * ConfigureUtils keeps the applied background path and a map from each image URL to its downloaded
 * file, and the adapter reads both to mark tiles as selected or downloaded. Tapping an image with
 * no local file only downloads it; a later tap applies it. _rectView holds the tile marked
 * selected, so that a new choice can clear it.
 */
package com.zenbefen.android.factory;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.BgItemView;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 颜色背景管理
 *
 */

public class BgManagerActivity extends BaseSimpleActivity {
	private GridView gridView;
	private List<String> bgUrls;
	private DataAdapter adapter;
	private ProgressBar progressBar;
	private DisplayImageOptions options = ImageOption.def_50;
	/**
	 * The tile currently marked selected. Clicks set it, and getView also sets it to the first
	 * selected tile it binds while it is still null.
	 */
	private BgItemView _rectView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgmanager_layout);

		gridView = (GridView) findViewById(R.id.gridView);
		initData();
	}

	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("颜色背景管理");
	}

	private void initData() {
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "magazine/homeBackground_url");
		// The app id from config_map is appended to the request URL.
		url += "&app_id=" + ConfigureUtils.config_map.get("app_id");

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				actionBar.hideLoading();
				// The loading indicator is hidden first, and a reply that arrives after the
				// activity began finishing is then dropped.
				if (BgManagerActivity.this.isFinishing())
					return;
				try {
					// A parse failure is printed and no adapter is set, so the grid stays empty.
					List<String> newBgs = UserJsonUtil.getHomeBg(response);
					showData(newBgs);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				actionBar.hideLoading();
				ValidateHelper.showFailureError(mActivity, error);
			}

		});

	}

	private void showData(List<String> newBgs) {
		bgUrls = new ArrayList<String>();
		// An empty entry at index 0 stands for the default background, so server images start at
		// position 1.
		bgUrls.add("");
		bgUrls.addAll(newBgs);

		adapter = new DataAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final BgItemView itemView = (BgItemView) view;
				// Tapping the tile that is already selected does nothing.
				if (itemView.isSelect()) {
					return;
				}
				// Default tile: an empty home background path selects the built-in image.
				if (position == 0) {
					ConfigureUtils.setHomeBackground("");
					if (_rectView != null) {
						_rectView.select(false);
					}
					itemView.select(true);
					_rectView = itemView;
				} else {
					String url = bgUrls.get(position);
					// The download folder is created on demand, before a file is looked up or
					// written.
					File file = new File(Variable.FILE_PATH);
					if (!file.exists()) {
						file.mkdirs();
					}

					// A URL that was already downloaded maps to a local file. If that file still
					// exists, it is applied at once and the selection moves to this tile.
					String path = ConfigureUtils.findHomeBackground(url);
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						ConfigureUtils.setHomeBackground(path);
						if(_rectView!=null){
						_rectView.select(false);
						}
						itemView.select(true);
						_rectView = itemView;
					} else {
						// A timestamp name gives each download its own file. The URL-to-path
						// mapping written on success is what findHomeBackground reads on the next
						// tap.
						final String filePath = Variable.FILE_PATH + System.currentTimeMillis() + ".png";
						itemView.showLoading();

						FinalHttp fh = Util.getFinalHttp();
						fh.download(url, filePath, new AjaxCallBack<File>() {
							@Override
							public void onSuccess(File t, String url) {
								ConfigureUtils.mappingHomeBackground(url, filePath);
								itemView.hideLoading();
								// The tile is marked downloaded but not selected, and the
								// background is not changed here.
								itemView.setDownload(true);
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								itemView.hideLoading();
								CustomToast.showToast(mActivity, strMsg);
							}
						});
					}
				}
			}
		});

	}

	private class DataAdapter extends BaseAdapter {
		private Drawable defaultDrawable;
		/**
		 * Path of the applied background, compared with each tile's local file to decide which
		 * tile is selected. An empty value means the default.
		 */
		private String homePath = "";

		public DataAdapter() {
			 homePath = ConfigureUtils.getHomeBackground();

			try {
				// If the asset can't be read, the default tile gets no drawable.
				defaultDrawable = new BitmapDrawable(getAssets().open("metro_default_bg.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return bgUrls == null ? 0 : bgUrls.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Re-read before redrawing so the selection marks follow any background change.
			homePath = ConfigureUtils.getHomeBackground();
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new BgItemView(mContext, null);
			}
			BgItemView rectView = (BgItemView) convertView;

			String url = bgUrls.get(position);
			String path = ConfigureUtils.findHomeBackground(url);

			// Tile 0 is selected exactly when no custom background is set, and it always counts as
			// downloaded.
			if (position == 0) {
				rectView.getImageView().setBackgroundDrawable(defaultDrawable);
				rectView.select(TextUtils.isEmpty(homePath));
				rectView.setDownload(true);
			} else {
				File file = new File(path);
				// A downloaded image loads from its file and is selected when its path matches the
				// applied one. Otherwise the remote URL is shown, unselected and not downloaded.
				if (!TextUtils.isEmpty(path) && file.exists()) {
					ConfigureUtils.loadingImg(Uri.fromFile(file).toString(), rectView.getImageView(), options);
					rectView.select(homePath.equals(path));
					rectView.setDownload(true);
				} else {
					ConfigureUtils.loadingImg(url, rectView.getImageView(), options);
					rectView.select(false);
					rectView.setDownload(false);
				}
			}
			// Only fills _rectView when it is empty, so a selection already recorded by a click is
			// kept.
			if(rectView.isSelect()){
				if(_rectView==null){
					_rectView=rectView;
				}
			}
			return convertView;
		}

	}

}
