/*
 * Builds the topic and contents URLs from the module's api_data plus this topic's id, requests
 * them through DataRequestUtil, and turns each answer into a handler message. Parsed answers for
 * the topic and for the first contents page are saved in the FinalDb under their full URL. That
 * same URL is the key for reading them back when a later request fails or cannot be parsed. Later
 * pages are never stored or read from storage, and every result reaches the caller only through
 * the handler passed in.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.SpecialContent;
import com.zenbefen.android.factory.bean.SpecialSlideBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.SpecialListJsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Fetches one special topic for SpecialDetailActivity (the module's "special_detail" and
 * "special_content" URLs) and posts the results to the activity's handler:
 * 2000 the topic (obj SpecialSlideBean), 3000 the topic failed;
 * 4000 a page of contents (obj List of SpecialContent, arg1 the load mode, arg2 1 when it is the
 * stored copy), 5000 the contents failed, 1000 with arg1 3 the topic has no contents at all.
 * Load modes: 0 first load, 1 refresh, 2 more, 3 retry. The first page and the topic are stored in
 * the FinalDb; a failed request shows the stored copy when there is one.
 */
public class SpecialProcessor {

	/**
	 * The page size asked for in every contents request.
	 */
	public static final int COUNT = 15;
	/**
	 * The arg1 sent with message 1000 when the very first page is empty.
	 */
	public static final int NO_CONTENT = 3;

	private final String id;
	private final Handler handler;
	private final FinalDb fdb;
	private final Map<String, String> api_data;
	/**
	 * Used only to pass on when a stored contents page was saved.
	 */
	private final ListViewLayout listViewLayout;
	private final DataRequestUtil mDataRequestUtil;

	public SpecialProcessor(Context context, String id, Handler handler, FinalDb fdb, Map<String, String> api_data,
			ListViewLayout listViewLayout) {
		this.id = id;
		this.handler = handler;
		this.fdb = fdb;
		this.api_data = api_data;
		this.listViewLayout = listViewLayout;
		this.mDataRequestUtil = DataRequestUtil.getInstance(context);
	}

	public void getSpecialDeatail() {
		// The full URL, id included, is both the request and the storage key, so each topic has
		// its own stored copy.
		final String url = ConfigureUtils.getUrl(api_data, "special_detail") + "&id=" + id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// A response that does not parse falls back to the stored copy. Only one that
				// parses is stored, so an unreadable answer is never saved over a readable copy.
				if (!sendDetail(response)) {
					sendCachedDetail(url);
				} else {
					Util.save(fdb, DBListBean.class, response, url);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				sendCachedDetail(url);
			}
		});
	}

	/** mode: 0 first load, 1 refresh, 2 more (from offset), 3 retry. */
	public void getSpecialList(final int mode, final int offset) {
		// With COUNT 15 and offset 30 the URL ends in "&count=15&offset=30". Because the offset is
		// part of the key, only offset 0 matches the stored first page.
		final String url = ConfigureUtils.getUrl(api_data, "special_content") + "&id=" + id + "&count=" + COUNT
				+ "&offset=" + offset;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				ArrayList<SpecialContent> list;
				try {
					list = SpecialListJsonUtil.getSpecialContent(response);
				} catch (Exception e) {
					// A parse failure is handled exactly like a network error.
					sendCachedList(mode, offset, url);
					return;
				}
				// Only an empty first page means the topic has no contents. An empty later page is
				// still sent as message 4000 with an empty list.
				if (list.isEmpty() && offset == 0) {
					handler.sendMessage(handler.obtainMessage(1000, NO_CONTENT, 0));
					return;
				}
				// Only the first page is stored, and it is stored before the message is sent.
				if (offset == 0) {
					Util.save(fdb, DBListBean.class, response, url);
				}
				// arg2 is 0 here, marking live data rather than the stored copy.
				handler.sendMessage(handler.obtainMessage(4000, mode, 0, list));
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				sendCachedList(mode, offset, url);
			}
		});
	}

	/**
	 * Sends message 2000 only when parsing succeeds. The boolean lets callers choose between
	 * storing the response and falling back.
	 */
	private boolean sendDetail(String data) {
		try {
			SpecialSlideBean bean = SpecialListJsonUtil.getSpecialDetail(data);
			handler.sendMessage(handler.obtainMessage(2000, bean));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void sendCachedDetail(String url) {
		DBListBean cached = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// A missing stored copy and one that no longer parses both end in message 3000.
		if (cached == null || !sendDetail(cached.getData())) {
			handler.sendEmptyMessage(3000);
		}
	}

	private void sendCachedList(int mode, int offset, String url) {
		// Later pages are never stored, so any failure on them goes straight to message 5000.
		DBListBean cached = offset == 0 ? (DBListBean) Util.find(fdb, DBListBean.class, url) : null;
		if (cached != null) {
			try {
				ArrayList<SpecialContent> list = SpecialListJsonUtil.getSpecialContent(cached.getData());
				// The copy's save time is passed to the list layout before the message is sent.
				listViewLayout.setRefreshTime(cached.getSave_time());
				handler.sendMessage(handler.obtainMessage(4000, mode, 1, list));
				return;
			} catch (Exception e) {
				// an unreadable copy counts as none
			}
		}
		handler.sendEmptyMessage(5000);
	}
}
