/*
 * Shows a video-on-demand section: a swipeable banner of featured items sits as a list header
 * above a list that packs three entries into each row. onStart shows the loading layout and, after
 * a short delay, calls loadHeader. loadHeader fills header_items from a cached "column" response
 * and then from the network, and each parse goes through setHeader, which binds the banner and
 * ends with listViewLayout.firstLoad(). List data arrives through onLoadMore, which reads the
 * "ccolumn" response from cache and then from the network into MyAdapter. The loading and failure
 * layouts are switched by both load paths, and tapping the failure layout retries loadHeader.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.slide.SlideImageView;
import com.zenbefen.android.factory.views.slide.SlideImageViewItem;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VodTypeOneFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

	private ListViewLayout listViewLayout;
	private SlideImageView slideImageView;
	/**
	 * Banner entries shared by loadHeader, setHeader, the arrow handler and the banner callbacks;
	 * it stays null until a cached or fetched "column" response has been parsed.
	 */
	private ArrayList<VodDetailBean> header_items;
	private RelativeLayout mContentView;
	/**
	 * Set true once a list response has been handled in onLoadMore, so later onStart calls skip
	 * the delayed reload.
	 */
	private boolean dataIsInView = false;
	private ImageView leftBtn;
	private ImageView rightBtn;
	/**
	 * Receives the arrow-button messages: what 0 pages the banner back one slide and what 1 pages
	 * it forward one, each guarded by a bounds check on the current position.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				if(slideImageView.getCurrentPos()>0)
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos()-1);
			}else if(msg.what==1){
				// The forward step is allowed while the current position is below the number of
				// banner entries; setCurrentItem is left to handle the final index.
				if(slideImageView.getCurrentPos()<header_items.size())
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos()+1);
			}		
			super.handleMessage(msg);
		}
	};
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// This local shadows the mContentView field, so the field keeps its default value and is
		// only tested in onStart.
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout,
				null);
		mContentView.setBackgroundColor(
				ConfigureUtils.getMultiColor(module_data,"attrs/listBackground",""));
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		// These two layouts are assigned here before setListener runs, because setListener
		// attaches a click handler to the failure layout.
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		// The two sizes are converted with Util.toDip before being passed to the list layout.
		listViewLayout = new ListViewLayout(mContext, null,Util.toDip(45),Util.toDip(50));

		slideImageView = new SlideImageView(mContext,null,module_data);
		// The banner is as wide as the screen value in Variable.WIDTH and half as tall, giving a
		// 2:1 slide.
		slideImageView.setSize(Variable.WIDTH, Variable.WIDTH/2);
		//设置Header布局
		slideImageView.setLayoutId(R.layout.vod_header);
		// The arrow buttons come from vod_header, so they are looked up only after setLayoutId has
		// applied that layout.
		leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
		rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);
		listViewLayout.getListView().addHeaderView(slideImageView);
		// Registers this fragment as the list's load callback, which is how onLoadMore gets called
		// with the list layout.
		listViewLayout.setListLoadCall(this);
		listViewLayout.setAdapter(new MyAdapter());
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.getListView().setPullLoadEnable(false);
		// Index 0 puts the list first among the RelativeLayout's children, so it is drawn under
		// the loading and failure layouts inflated from main_layout.
		mContentView.addView(listViewLayout,0);

		setListener();
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first start, or one before any list response has been handled, shows the
		// loading layout and reloads; the 500 ms delay defers loadHeader until after onStart
		// returns.
		if (!dataIsInView) {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadHeader();
				}
			}, 500);
		}
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	protected void setListener() {
		// A tap on the failure layout restarts the whole chain from loadHeader and switches back
		// to the loading layout.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadHeader();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 0 means "previous slide"; the handler checks the bounds, so a tap on the
				// first slide does nothing.
				handler.sendEmptyMessage(0);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {
		// The "ccolumn" URL is the request address and also the cache key for this list.
		String url = ConfigureUtils.getUrl(api_data, "ccolumn");
		final DataListAdapter adapter = xListLayout.getAdapter();

		// 缓存
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// A cached response replaces whatever the adapter holds before the network reply arrives;
		// if parsing fails, the finally block still hides the loading and failure layouts.
		if (listBean != null) {
			try {
				ArrayList<VodBean> items = VodJsonParse.getVodList(listBean
						.getData());
				adapter.clearData();
				adapter.appendData(items);
			} catch (Exception e) {

			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						try {
							if (!ValidateHelper.isValidData(mActivity,
									response)) {
								// Returning here still runs the finally block, so dataIsInView
								// becomes true and the list is shown even for invalid data.
								return;
							}
							if (isRefresh) {
								// Only a refresh overwrites the cache, so the cached copy always
								// holds the first page the server sent.
								Util.save(fdb, DBListBean.class, response, url);
							}
							ArrayList<VodBean> result = VodJsonParse
									.getVodList(response);
							// An empty reply on a refresh leaves the current items, cached ones
							// included, in place; on a further page it only shows the "no more
							// data" toast.
							if (result.size() == 0) {
								if (!isRefresh)
									CustomToast.showToast(mContext, "没有更多数据");
							} else {
								if (isRefresh)
									adapter.clearData();
								adapter.appendData(result);
							}
						} catch (Exception e) {
						} finally {
							dataIsInView = true;
							listViewLayout.showData(true);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						ValidateHelper.showFailureError(mActivity, error);
					}
				});
	}

	@Override
	public void back() {
		
	}
	/**
	 * 加载头部数据
	 */
	public void loadHeader(){
		// The "column" URL is both the request address and the cache key for the banner data.
		String url = ConfigureUtils.getUrl(api_data, "column");
		// 缓存
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// Cached data lets the banner show at once; the network reply below then overwrites
		// header_items and calls setHeader again.
		if (listBean != null) {
			try {
				header_items = VodJsonParse.getVodDetailList(listBean.getData());
				setHeader();
			} catch (Exception e) {

			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						try {
							if (!ValidateHelper.isValidData(mActivity,
									response)) {
								return;
							}
							// Every valid reply is cached here, unlike the list path, which caches
							// only on refresh.
							Util.save(fdb, DBListBean.class, response, url);
							header_items = VodJsonParse.getVodDetailList(response);
							setHeader();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mRequestLayout.setVisibility(View.GONE);
							// The failure layout stays hidden if either the cache or this reply
							// produced a list; it appears only when header_items is still null.
							mLoadingFailureLayout.setVisibility(header_items == null ? View.VISIBLE : View.GONE);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						ValidateHelper.showFailureError(mActivity, error);
						mRequestLayout.setVisibility(View.GONE);
						// With no banner data at all the failure layout is the only way to retry;
						// with cached banner data the list load is started anyway through
						// firstLoad.
						if (header_items == null || header_items.size()==0) {
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}else{
							listViewLayout.firstLoad();
						}
					}
				});

	}
	/**
	 * 头部图
	 */
	private void setHeader(){
		// With no entries the banner is left unbound, but firstLoad below still runs, so the list
		// loads regardless.
		if(header_items!=null && header_items.size()>0){
			slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
				
				@SuppressLint("SimpleDateFormat")
				@Override
				public void imageSelected(int posCur, int posNext, View holder) {
					// If the update time is missing or not numeric, time stays empty and only the
					// bracketed name is shown.
					String time ="";
					try {
						// content_update_time is read as seconds and multiplied by 1000 to get the
						// milliseconds Date expects.
						time =" "+ "更新至" +
						new SimpleDateFormat("MM月dd日")
						.format(new Date(Long.parseLong(header_items.get(posNext).
								getContent_update_time())*1000));
					} catch (Exception e) {
					}
					((TextView)(holder.findViewById(R.id.vod_header_name))).setText("《"+header_items.get(posNext).getName()+"》" +time);
				}
			});
			slideImageView.setImages(header_items.size(),
					new SlideImageView.LoadImageCallback() {

				@Override
				public void loadImage(int pos, SlideImageViewItem slideItem) {
					ImageView imageView = slideItem.getImageView();
					ConfigureUtils.loadingImg(
							header_items.get(pos).getIcon(),
							imageView);
					// Each banner image carries its own VodDetailBean as its tag, so the click
					// handler reads the entry from the view instead of capturing the position.
					imageView.setTag(header_items.get(pos));
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VodDetailBean item = (VodDetailBean) v
									.getTag();
							// Three routes: is_audio "1" opens VodAudioDetails, an empty module_id
							// opens VodDetails, and anything else opens a player screen that gets
							// the full media parameters and the share map.
							if(TextUtils.equals("1", item.getIs_audio())){
								Map<String, String> params = new HashMap<>();
								params.put("id", item.getId());
								params.put("name", item.getName());
								Go2Util.goTo(mContext, 
										Go2Util.join(sign, "VodAudioDetails", params),
										item.getOutlink(),
										ConfigureUtils.getMultiValue(module_data,"go/VodTypeOne",""),
										null);
							} else if (Util.isEmpty(item.getModule_id())) {
								Map<String, String> params = new HashMap<>();
								params.put("id", item.getId());
								params.put("name", item.getName());
								Go2Util.goTo(mContext, 
										Go2Util.join(sign, "VodDetails", params),
										item.getOutlink(),
										ConfigureUtils.getMultiValue(module_data,"go/VodTypeOne",""),
										null);
							} else {
								Map<String, String> params = new HashMap<String, String>();
								params.put("id", item.getId());
								params.put("title", item.getTitle());
								params.put("url", item.getVideo());
								params.put("pic_url", item.getIndexpic());
								params.put("content_url", item.getContent_url());
								params.put("is_audio", item.getIs_audio());
								params.put("ratio_width",item.getRatioWidth()+"");
								params.put("ratio_height",item.getRatioHeight()+"");
								Bundle bundle = new Bundle();
								bundle.putSerializable("share_map", (Serializable)item.getShareMap());
								// The api_data setting vod_detail_style decides the player route:
								// "detailAndList" opens VodPlayDetailInfo, and any other value,
								// empty included, opens VideoPlayer.
								if(ConfigureUtils.getMultiValue(api_data, "vod_detail_style", "").equals("detailAndList")){
									Go2Util.goTo(mContext,
											Go2Util.join(sign, "VodPlayDetailInfo", params),
											item.getOutlink(),
											ConfigureUtils.getMultiValue(module_data,"go/VodDetail",""),
											bundle);
								}else{
									Go2Util.goTo(mContext,
											Go2Util.join(sign, "VideoPlayer", params),
											item.getOutlink(),
											ConfigureUtils.getMultiValue(module_data,"go/VodDetail",""),
											bundle);
								}
							}
						}
					});
				}
			});
		}
		// Runs on both the cached and the network path, so the list load may be triggered twice in
		// one loadHeader call.
		listViewLayout.firstLoad();
	}

	/**
	 * Holds the flat list of VodBean entries and groups them into rows of three, so row n shows
	 * entries 3n, 3n+1 and 3n+2.
	 */
	private class MyAdapter extends DataListAdapter {

		private ArrayList<VodBean> items = new ArrayList<VodBean>();

		@Override
		public void appendData(ArrayList data) {
			// Appends without removing anything; callers that want a replacement call clearData
			// first.
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			items.clear();
		}

		@Override
		public int getCount() {
			// Rounds the entry count up to whole rows: 7 entries give (7-1)/3+1 = 3 rows, and 9
			// entries also give 3.
			return (items.size()-1)/3+1;
		}

		@Override
		public Object getItem(int position) {
			// Rows hold up to three entries, so there is no single item per position; the click
			// listeners read items directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vod_list_item, null);
				holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout01);
				holder.mLayout02=(LinearLayout) convertView.findViewById(R.id.item_layout02);
				holder.mLayout03=(LinearLayout) convertView.findViewById(R.id.item_layout03);
				holder.mImage01 = (ImageView) convertView
						.findViewById(R.id.item_img01);
				holder.mImage02 = (ImageView) convertView
						.findViewById(R.id.item_img02);
				holder.mImage03 = (ImageView) convertView
						.findViewById(R.id.item_img03);
				holder.mName01 = (TextView) convertView
						.findViewById(R.id.item_name01);
				holder.mName02 = (TextView) convertView
						.findViewById(R.id.item_name02);
				holder.mName03 = (TextView) convertView
						.findViewById(R.id.item_name03);
				holder.mTime01 = (TextView) convertView
						.findViewById(R.id.item_time01);
				holder.mTime02 = (TextView) convertView
						.findViewById(R.id.item_time02);
				holder.mTime03 = (TextView) convertView
						.findViewById(R.id.item_time03);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Flat indices of the three cells in this row, for example row 2 covers entries 6, 7
			// and 8; they are final so the click listeners can capture them.
			final int index01 = position*3;
			final int index02 = position*3+1;
			final int index03 = position*3+2;
			// Fits three images into the screen width less a 50-dip margin; if the width were 1080
			// and Util.toDip(50) gave 150, each image would be 310 wide and (int)(0.67*310) = 207
			// high.
			int imageWidth = (Variable.WIDTH-Util.toDip(50))/3>>0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, (int) (0.67*imageWidth));
			holder.mImage01.setLayoutParams(params);
			holder.mImage02.setLayoutParams(params);
			holder.mImage03.setLayoutParams(params);
			try {
				// For 7 entries, 7/3 = 2 equals the last row's position and 7%3 = 1, so only the
				// first cell is filled there.
				if(position == (items.size()/3) ){
					if(items.size()%3 ==0){
						//最后一排，且显示三个item
						final VodBean item01 = items.get(index01);
						final VodBean item02 = items.get(index02);
						final VodBean item03 = items.get(index03);
						holder.mName01.setText(item01.getName());		
						holder.mName02.setText(item02.getName());	
						holder.mName03.setText(item03.getName());
						try {
							String formatString = "yyyy-MM-dd";
							holder.mTime01.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item01.getContent_update_time())*1000)));
						} catch (Exception e) {
						}
						try {
							String formatString = "yyyy-MM-dd";
							holder.mTime02.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item02.getContent_update_time())*1000)));
						} catch (Exception e) {
						}
						try {
							String formatString = "yyyy-MM-dd";
							holder.mTime03.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item03.getContent_update_time())*1000)));
						} catch (Exception e) {
						}
						ConfigureUtils
						.loadingImg(Util.getImageUrlByWidthHeight(
								item01.getIcon(),215,160),
								holder.mImage01,
								ImageOption.def_50);
						ConfigureUtils
						.loadingImg(Util.getImageUrlByWidthHeight(
								item02.getIcon(),215,160),
								holder.mImage02,
								ImageOption.def_50);
						ConfigureUtils
						.loadingImg(Util.getImageUrlByWidthHeight(
								item03.getIcon(),215,160),
								holder.mImage03,
								ImageOption.def_50);
					}else if(items.size()%3 ==2){
						//最后一排，且显示两个item
						final VodBean item01 = items.get(index01);
						final VodBean item02 = items.get(index02);
						holder.mName01.setText(item01.getName());		
						holder.mName02.setText(item02.getName());
						// INVISIBLE rather than GONE keeps the empty cell's space, so the filled
						// cells keep the same width as in full rows.
						holder.mLayout03.setVisibility(View.INVISIBLE);
						try {
							String formatString = "yyyy-MM-dd";
							holder.mTime01.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item01.getContent_update_time())*1000)));
						} catch (Exception e) {
						}
						try {
							String formatString = "yyyy-MM-dd";
							holder.mTime02.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item02.getContent_update_time())*1000)));
						} catch (Exception e) {
						}
						ConfigureUtils
						.loadingImg(Util.getImageUrlByWidthHeight(
								item01.getIcon(),215,160),
								holder.mImage01,
								ImageOption.def_50);
						ConfigureUtils
						.loadingImg(Util.getImageUrlByWidthHeight(
								item02.getIcon(),215,160),
								holder.mImage02,
								ImageOption.def_50);
					}else{
						//最后一排，且显示一个item
						final VodBean item01 = items.get(index01);
						holder.mName01.setText(item01.getName());
						holder.mLayout03.setVisibility(View.INVISIBLE);
						holder.mLayout02.setVisibility(View.INVISIBLE);
						try {
							String formatString = "yyyy-MM-dd";
							holder.mTime01.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item01.getContent_update_time())*1000)));
						} catch (Exception e) {
						}
						ConfigureUtils
						.loadingImg(Util.getImageUrlByWidthHeight(
								item01.getIcon(),215,160),
								holder.mImage01,
								ImageOption.def_50);
					}
				}else{
					// Full rows show cells 2 and 3 again, because a recycled row view may have
					// hidden them while it served as a short last row.
					holder.mLayout03.setVisibility(View.VISIBLE);
					holder.mLayout02.setVisibility(View.VISIBLE);
					//插入三个
					final VodBean item01 = items.get(index01);
					final VodBean item02 = items.get(index02);
					final VodBean item03 = items.get(index03);
					holder.mName01.setText(item01.getName());		
					holder.mName02.setText(item02.getName());
					holder.mName03.setText(item03.getName());
					try {
						String formatString = "yyyy-MM-dd";
						// content_update_time is in seconds; if parsing fails, the TextView keeps
						// whatever a recycled row last showed there.
						holder.mTime01.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item01.getContent_update_time())*1000)));
					} catch (Exception e) {
					}
					try {
						String formatString = "yyyy-MM-dd";
						holder.mTime02.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item02.getContent_update_time())*1000)));
					} catch (Exception e) {
					}
					try {
						String formatString = "yyyy-MM-dd";
						holder.mTime03.setText("更新至"+new SimpleDateFormat(formatString).format(new Date(Long.parseLong(item03.getContent_update_time())*1000)));
					} catch (Exception e) {
					}
					ConfigureUtils
					.loadingImg(Util.getImageUrlByWidthHeight(
							item01.getIcon(),215,160),
							holder.mImage01,
							ImageOption.def_50);
					ConfigureUtils
					.loadingImg(Util.getImageUrlByWidthHeight(
							item02.getIcon(),215,160),
							holder.mImage02,
							ImageOption.def_50);
					ConfigureUtils
					.loadingImg(Util.getImageUrlByWidthHeight(
							item03.getIcon(),215,160),
							holder.mImage03,
							ImageOption.def_50);
				}
				// Listeners are attached again on every bind so that a recycled row opens its
				// current entries; entries whose is_audio is "1" open nothing on tap.
				holder.mLayout01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VodBean item = items.get(index01);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", item.getId());
						params.put("name", item.getName());
						if(!"1".equals(item.getIs_audio())){
							Go2Util.goTo(mContext, Go2Util.join(sign, "VodDetails",
									params), item.getOutlink(),
									ConfigureUtils.getMultiValue(module_data,"go/VodTypeOne",""), null);
						}
					}
				});
				holder.mLayout02.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VodBean item = items.get(index02);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", item.getId());
						params.put("name", item.getName());
						if(!"1".equals(item.getIs_audio())){
							Go2Util.goTo(mContext, Go2Util.join(sign, "VodDetails",
									params), item.getOutlink(),
									ConfigureUtils.getMultiValue(module_data,"go/VodTypeOne",""), null);
						}
					}
				});
				holder.mLayout03.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VodBean item = items.get(index03);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", item.getId());
						params.put("name", item.getName());
						if(!"1".equals(item.getIs_audio())){
							Go2Util.goTo(mContext, Go2Util.join(sign, "VodDetails",
									params), item.getOutlink(),
									ConfigureUtils.getMultiValue(module_data,"go/VodTypeOne",""), null);
						}
					}
				});
			} catch (Exception e) {

			}
			return convertView;
		}
	}

	/**
	 * Caches the three cells of one row, each with its container, image, name and update-time
	 * views, so rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		LinearLayout mLayout01;
		LinearLayout mLayout02;
		LinearLayout mLayout03;
		ImageView mImage01;
		ImageView mImage02;
		ImageView mImage03;
		
		TextView mName01;
		TextView mName02;
		TextView mName03;
		
		TextView mTime01;
		TextView mTime02;
		TextView mTime03;
	}
}
