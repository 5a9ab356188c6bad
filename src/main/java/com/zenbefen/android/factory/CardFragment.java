/*
 * Shows a list of cards loaded from the "card" URL, with an optional "more" footer. On start, as
 * long as no network reply has been handled, a load is scheduled after 500 ms. onLoadMore first
 * fills an empty list from the copy saved in fdb under that URL, then requests fresh data. On
 * refresh it saves the raw reply and replaces the list. Any success reply sets dataIsInView, so
 * failed requests leave the delayed reload active for the next onStart.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.adapter.CardListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.CardBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.util.CardJosnUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;

public class CardFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

	private CardListAdapter cardAdapter;
	private RelativeLayout mContentView;
	private ListViewLayout listViewLayout;

	private RelativeLayout moreView;
	private String moreLink;
	private boolean dataIsInView = false;

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.cardlayout_main, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
		// The request and failure layouts start hidden. listViewLayout is added later at index 0,
		// so it sits beneath the other children.
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);

		// If menuHeight is missing or non-numeric in the template, the value stays 0, because any
		// exception is ignored.
		int menuHight = 0;
		try {
			menuHight = Integer.valueOf(ConfigureUtils.template_map.get("menuHeight"));
		} catch (Exception e) {
		}
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(menuHight));
		listViewLayout.setListLoadCall(this);
		// This needs listViewLayout to exist already, since the footer is added to its list view.
		addFooterView(inflater);
		cardAdapter = new CardListAdapter(mContext, module_data, fdb);
		listViewLayout.setAdapter(cardAdapter);
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.getListView().setPullLoadEnable(false);
		mContentView.addView(listViewLayout, 0);
		return mContentView;
	}

	@SuppressLint("InflateParams")
	private void addFooterView(LayoutInflater inflater) {
		// The footer is skipped only when moreLink is the text "null". A Java null or empty link
		// still gets the footer, and a click on it then calls toHome on the host activity, which
		// must implement HomeEvent.
		moreLink = api_data.get("moreLink");

		if (!"null".equals(moreLink)) {
			moreView = (RelativeLayout) inflater.inflate(R.layout.home_card_more, null);
			listViewLayout.getListView().addFooterView(moreView);
			listViewLayout.getListView().setDividerHeight(0);

			moreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!TextUtils.isEmpty(moreLink)) {
						Go2Util.goTo(mContext, "", moreLink, "", null);
					} else {
						((HomeEvent) getActivity()).toHome();
					}
				}
			});

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The load runs 500 ms later on the calling thread's looper. Each onStart before the first
		// success reply schedules another load.
		if (!dataIsInView) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {

		final String url = ConfigureUtils.getUrl(api_data, "card");
		// The cached copy is shown only when refreshing an empty list, so it never overwrites
		// cards already on screen. The network request below runs in every case.
		if (isRefresh && cardAdapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<CardBean> cardItems = null;
				try {
					cardItems = (ArrayList<CardBean>) CardJosnUtil.parseCard(fdb, bean.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				cardAdapter.clearData();
				cardAdapter.appendData(cardItems);
				listViewLayout.getListView().setRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// 数据校验
					if (!ValidateHelper.isValidData(mActivity, response)) {
						return;
					}
					if (isRefresh) {
						// Only refreshes are cached, keyed by url, which onLoadMore reads back
						// when the list is empty.
						Util.save(fdb, DBListBean.class, response, url);
					}

					ArrayList<CardBean> cardItems = (ArrayList<CardBean>) CardJosnUtil.parseCard(fdb, response);
					// An empty result clears nothing. The "no more data" toast appears only when
					// loading more.
					if (cardItems.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						}
					} else {
						if (isRefresh) {
							// 清空数据
							cardAdapter.clearData();
						}
						cardAdapter.appendData(cardItems);
						// The footer padding follows the setting of the last card appended.
						setMoreView(cardItems.get(cardItems.size() - 1));
					}
					listViewLayout.getListView().setRefreshTime(System.currentTimeMillis() + "");
				} catch (Exception e) {

				} finally {
					// This runs after any success reply, even one that failed validation or
					// parsing, so onStart stops scheduling loads from then on.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// A failed request leaves dataIsInView unchanged, so the next onStart retries as
				// long as nothing has been handled.
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	private void setMoreView(CardBean cBean) {
		if (moreView != null) {
			// When the last card's dingbian_outer_show is "1", the footer has no side padding and
			// Util.toDip(15) above and below. Otherwise it gets Util.toDip(15) on all four sides.
			boolean isOutSpaceShow = "1".equals(cBean.getDingbian_outer_show());
			int space = Util.toDip(15);
			int h = Util.toDip(15);
			if (isOutSpaceShow) {
				space = 0;
			}
			moreView.setPadding(space, h, space, h);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addIngoreView call in onStart.
		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}

}
