/*
 * Shows one video column's detail screen: a slide banner that stays hidden until it has data and a
 * header bar sit above a pull-to-refresh list of items. onCreate builds the views and listeners
 * and reads the column id and name from the launch bundle. It then fires two independent requests,
 * one for slide data and one for the first page of ten items. Refresh replaces the adapter with a
 * new one built from the fresh page, while load-more appends the next page using the adapter's
 * current size as the offset. Tapping a row opens that item's chat detail with its id and column
 * id.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.slide.SlideImageView;
import com.zenbefen.android.factory.views.slide.SlideImageViewItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VodShowDetailInfoActivity extends BaseSimpleActivity {
	
	private XListView mListView;
	private View headerView;
	private TextView headerText;
	private TextView headerTextEN;
	private View headerColor;
	private MyAdapter adapter;
	
	private SlideImageView mSlideImageView;
	
	/**
	 * Column id from the launch bundle; it is appended as column_id to every list request, so both
	 * getData and getMoreData depend on it.
	 */
	private String id_2;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.list_layout, null);
		setContentView(contentView);
		contentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", ""));
		initBaseViews();
		
		getViews();
		setListeners();
		
		// Read before either request starts, because both request URLs are built from id_2.
		id_2 = bundle.getString("id");
		name = bundle.getString("name");
		actionBar.setTitle(name);
		
		// The slide and list requests run independently, and neither waits for the other.
		getSildeData();
		getData();
	}
	
	private void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0,0);
		
		headerView = getLayoutInflater().inflate(R.layout.vod_list_header, null);
		// Left and right padding come from the module's card_horizontal_space (default "0")
		// through Util.toDip, with 15 above and below, so the header lines up with the card
		// margins set in MyAdapter.
		headerView.setPadding(Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))),
				Util.toDip(15), Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), Util.toDip(15));
		headerColor = headerView.findViewById(R.id.vod_header_color);
		headerText = (TextView) headerView.findViewById(R.id.vod_header_text);
		headerTextEN = (TextView) headerView.findViewById(R.id.vod_header_text_en);
		headerColor.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", ""));
		headerText.setText(ConfigureUtils.getMultiValue(api_data, "list_hint", "往期回顾"));
		headerTextEN.setText(ConfigureUtils.getMultiValue(api_data, "list_hint_en", "RELATED NEWS"));
		
		// Order matters: the banner is added before the text header, so it sits above it in the
		// list.
		mSlideImageView = getSlideImage();
		mListView.addHeaderView(mSlideImageView);
		mListView.addHeaderView(headerView);
	}
	
	private void setListeners() {
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh builds a brand-new adapter on success instead of clearing the old one.
				getData();
			}
			
			@Override
			public void onLoadMore() {
				// getMoreData reads adapter.getCount(), so the adapter must exist; in this code
				// load-more is only enabled in getData's success branch, right after the adapter
				// is set.
				getMoreData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts list headers, so it is shifted down by four before it
				// is used as an adapter index.
				VodDetailBean detailBean = (VodDetailBean) adapter.getItem(position-4);
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", detailBean.getId());
				params.put("column_id", detailBean.getColumn_id());
				// The target joins sign, the "VodChatDetail" route and the id/column_id params;
				// the item's outlink and the module's go/VodShowDetailInfo value are passed with
				// it.
				Go2Util.goTo(VodShowDetailInfoActivity.this, Go2Util.join(sign, "VodChatDetail", params), detailBean.getOutlink(),
						ConfigureUtils.getMultiValue(module_data, "go/VodShowDetailInfo", ""), null);
			}
		});
	}
	
	private SlideImageView getSlideImage() {
		SlideImageView imgView = new SlideImageView(this, null, module_data);
		// Banner height is 0.56 of the screen width, e.g. 1080 wide gives (int) 604.8 = 604 high;
		// loadImage later asks for images at the same size.
		imgView.setSize(Variable.WIDTH, (int) (Variable.WIDTH * 0.56));
		imgView.setLayoutId(R.layout.slider_image_view);
		// Stays hidden unless getSildeData receives at least one slide.
		imgView.setVisibility(View.GONE);
		return imgView;
	}
	
	/**
	 * Wraps the list it is given and appends to that same list, so that list must support addAll.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private List<VodDetailBean> items;

		public MyAdapter(List<VodDetailBean> items) {
			this.items = items;
			try {
				// Spacing defaults to 7 before conversion; if either lookup throws, the catch
				// leaves the fields at 0 and getView skips margins.
				card_Horizontal_Space = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/card_horizontal_space", 7));
				card_Vertical_Space = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/card_vertical_space", 7));
			} catch (Exception e) {
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Appends to the backing list and notifies the list view, so load-more pages keep the rows
		 * already loaded.
		 */
		public void appendItem(List<VodDetailBean> items){
			this.items.addAll(items);
			notifyDataSetChanged();
		}
		
		/**
		 * Field initializers run before the constructor body in Java, so the values set in the
		 * constructor are not reset to 0 by these declarations.
		 */
		private int card_Horizontal_Space = 0;
		private int card_Vertical_Space = 0;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.vod_detail_list_item_2, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.zan = (TextView) convertView.findViewById(R.id.item_icon_1);
				holder.comment = (TextView) convertView.findViewById(R.id.item_icon_2);
				holder.divider = convertView.findViewById(R.id.item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
					"attrs/card_color", "#ffffff"));
			// Margins are applied only when a spacing is positive; the bottom margin is always 0,
			// so the vertical gap appears only above each card.
			if(card_Horizontal_Space>0 || card_Vertical_Space>0){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(card_Horizontal_Space, card_Vertical_Space, card_Horizontal_Space, 0);
				holder.layout.setLayoutParams(lp);
			}
			VodDetailBean detailBean = items.get(position);
			ConfigureUtils.loadingImg(detailBean.getIndexpic(), holder.img);
			// The title field shows the publish time, not a title.
			holder.title.setText(detailBean.getPublish_time());
			holder.zan.setText(detailBean.getClick_num());
			holder.comment.setText(detailBean.getComment_num());
			return convertView;
		}
		
		class ViewHolder {
			LinearLayout layout;
			ImageView img;
			TextView title;
			TextView zan;
			TextView comment;
			View divider;
		}
		
	}
	
	/**
	 * Builds one HTML dot per slide, coloring the dot at posNext with the theme's main color
	 * (fallback #cccccc) and the rest white; e.g. tCount 3 and posNext 1 give white, main, white.
	 */
	private void changPinctureText(int tCount, final int posNext, View view2) {
		StringBuilder sb = new StringBuilder(); // 进行拼装操作
		for (int i = 0; i < tCount; i++) {
			sb.append("<font color='"
					+ ((posNext == i) ? (ConfigureUtils.getMultiValue(
							ConfigureUtils.template_map, "colorScheme/main",
							"#cccccc")) : "#ffffff") + "'>● </font>");
		}
		((TextView) view2.findViewById(R.id.cursor_point))
				.setText(Html.fromHtml(sb.toString()));
	}
	
	private void getSildeData() {
		String url = ConfigureUtils.getUrl(api_data, "vod_slide");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				// Final so that both callbacks below can read the parsed slides.
				final List<VodDetailBean> mSlideList = VodJsonParse.getVodDetailList(result);
				if (mSlideList != null && mSlideList.size() > 0) {
					mSlideImageView.setVisibility(View.VISIBLE);
					// 指示点事件
					mSlideImageView
							.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
								@Override
								public void imageSelected(int posCur,
										int posNext, View view2) {
									// Redraws the whole indicator on every slide change, using the
									// slide count captured at load time.
									changPinctureText(mSlideList.size(),
											posNext, view2);
								}
							});
					// 图片加载
					mSlideImageView
							.setImages(
									mSlideList.size(),
									new SlideImageView.LoadImageCallback() {
										@Override
										public void loadImage(int pos,
												SlideImageViewItem view) {
											// Requests each image at the banner's own width and
											// height.
											String url = Util.getImageUrlByWidthHeight(mSlideList.get(pos).getIndexpic(),
													Variable.WIDTH,
													(int) (Variable.WIDTH * 0.56));
											ConfigureUtils.loadingImg(url, view.getImageView());
										}
									});
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
			}
		});
	}
	
	private void getData() {
		// Always the first page: no offset and a count of 10.
		String url = ConfigureUtils.getUrl(api_data, "vod") + "&column_id=" + id_2 + "&count=10";
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				// The spinner and loading layout are cleared before parsing, so an empty or
				// unparseable page still ends the refresh but leaves the previous adapter in
				// place.
				mListView.stopRefresh();
				mListView.setRefreshTime(System.currentTimeMillis() + "");
				mRequestLayout.setVisibility(View.GONE);
				List<VodDetailBean> items = VodJsonParse.getVodDetailList(result);
				if (items != null && items.size() > 0) {
					// Replacing the adapter drops any pages appended by load-more.
					adapter = new MyAdapter(items);
					mListView.setAdapter(adapter);
					// Load-more is enabled only when a full page of 10 arrives (size > 9); e.g. 7
					// items means no further page is offered.
					mListView.setPullLoadEnable(items.size() > 9);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The connection toast is shown only when Util.isConnected() is true; the failure
				// layout is shown either way.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	private void getMoreData() {
		// The offset is the number of items already shown, e.g. 20 loaded rows request offset=20
		// for the third page.
		String url = ConfigureUtils.getUrl(api_data, "vod") + "&column_id=" + id_2 + "&count=10&offset=" + adapter.getCount();
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				mListView.stopLoadMore();
				List<VodDetailBean> items = VodJsonParse.getVodDetailList(result);
				if (items != null && items.size() > 0) {
					adapter.appendItem(items);
					// A short page (9 or fewer items) turns load-more off.
					mListView.setPullLoadEnable(items.size() > 9);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mListView.stopLoadMore();
				// A failed load-more turns load-more off until a later refresh returns a full
				// page.
				mListView.setPullLoadEnable(false);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
}
