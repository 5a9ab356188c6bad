/*
 * Lets the user pick a department from a list fetched from the "contribute_deptlist" URL and
 * returns the chosen SubmitTagBean to the caller as the "bean" extra with RESULT_OK. Each
 * non-empty response is cached in fdb under its URL, and that cached copy is used when a request
 * fails. Once parsed, the same list feeds both the indexable list view and an autocomplete
 * dropdown. Text typed into the search box is posted through the handler to the dropdown adapter's
 * filter. Until data arrives, adapter stays null and typing filters nothing.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zenbefen.android.adapter.ContributeIndexableAdapter;
import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.ui.views.indexlist.IndexableListView;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.SubmitJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PublicOpinionSortActivity extends BaseSimpleActivity {

	@InjectByName
	AutoCompleteTextView autoCompleteTextView;

	@InjectByName
	IndexableListView listView;

	/**
	 * Holds the list as last parsed from a response or from the cache; list-item clicks index into
	 * it by position.
	 */
	List<SubmitTagBean> tagList;

	/**
	 * Set only by showData2View, so it stays null when loading fails or the list comes back empty.
	 */
	MyAdapter adapter;

	/**
	 * Each text change arrives here as a message whose obj is the current text, which it passes to
	 * the adapter's filter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CharSequence text = (CharSequence) msg.obj;
			if (adapter != null) {
				adapter.getFilter().filter(text);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribute_sort_layout);
		initBaseViews();
		actionBar.setTitle("搜索部门");
		// Runs after setContentView so the fields injected by name can find their views in the
		// inflated layout.
		Injection.init(this);
		loadSortData();
		setListener();
	}

	private void loadSortData() {
		final String url = ConfigureUtils.getUrl(api_data,"contribute_deptlist");
		// The cached record is read before the request so the error listener can fall back to it.
		final DBDetailBean dbBean = (DBDetailBean) Util.find(fdb,DBDetailBean.class, url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String s) {
				mRequestLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(s)) {
					// Stores the raw response under the URL so a later failed request can fall
					// back to it.
					Util.save(fdb, DBDetailBean.class, s, url);
					try {
						tagList = SubmitJsonUtil.getSubmitTag(s);
						// A null or empty list leaves both views without an adapter.
						if (tagList != null && tagList.size() > 0) {
							showData2View(tagList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String s) {
				// A connection that is present but failing shows error_connection, and no
				// connection at all shows no_connection.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				mRequestLayout.setVisibility(View.GONE);
				if (dbBean!=null && !TextUtils.isEmpty(dbBean.getData())) {
					try {
						tagList = SubmitJsonUtil.getSubmitTag(dbBean.getData());
						if (tagList != null && tagList.size() > 0) {
							showData2View(tagList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no usable cache, a tap on the failure layout hides it, shows the
					// loading layout and calls loadSortData again, which rereads the cache.
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									mLoadingFailureLayout.setVisibility(View.GONE);
									mRequestLayout.setVisibility(View.VISIBLE);
									loadSortData();
								}
							}
					);
				}
			}
		});
	}

	private void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position is used as an index into tagList, the same list handed to the list
				// view's adapter.
				intent.putExtra("bean", tagList.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});


		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The message is posted rather than filtered here, so filtering starts from the
				// handler's queue.
				Message message = new Message();
				message.obj = s;
				handler.sendMessage(message);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void showData2View(final List<SubmitTagBean> tagList) {
		// Both adapters get the same list instance; filtering later replaces MyAdapter's own tags
		// reference, not tagList.
		listView.setAdapter(new ContributeIndexableAdapter(mContext, tagList));
		adapter = new MyAdapter(tagList);
		autoCompleteTextView.setAdapter(adapter);
	}

	/**
	 * Dropdown adapter for the autocomplete box; tags is the list currently shown, and the
	 * filter's publishResults replaces it.
	 */
	class MyAdapter extends BaseAdapter implements Filterable {

		private List<SubmitTagBean> tags;
		private SortFilter sortFilter;

		public MyAdapter(List<SubmitTagBean> tags) {
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder hold = null;
			if (view == null) {
				hold = new ViewHolder();
				// The row's only text is read from android.R.id.text1 and cached in a ViewHolder
				// so recycled views skip the lookup.
				view = LayoutInflater.from(mContext).inflate(R.layout.list_item,null);
				hold.textView = (TextView) view.findViewById(android.R.id.text1);
				view.setTag(hold);
			} else {
				hold = (ViewHolder) view.getTag();
			}
			final SubmitTagBean bean = tags.get(position);
			hold.textView.setText(bean.getName());
			// Tapping a dropdown row fills the box with its name, then returns that bean and
			// closes the screen.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					autoCompleteTextView.setText(bean.getName());
					Intent intent = new Intent();
					intent.putExtra("bean", bean);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			return view;
		}

		@Override
		public Filter getFilter() {

			// Created once, on first use, with the list held at that moment; since no filtering
			// has run yet, original is the full list.
			if (sortFilter == null) {
				sortFilter = new SortFilter(tags);
			}
			return sortFilter;
		}

		class ViewHolder {
			TextView textView;
		}

		private class SortFilter extends Filter {

			private List<SubmitTagBean> original;

			public SortFilter(List<SubmitTagBean> list) {
				original = list;
			}

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// A null or empty prefix restores the full original list, so clearing the box
				// shows every entry again.
				if (prefix != null && prefix.length() != 0) {
					List<SubmitTagBean> mList = new ArrayList<SubmitTagBean>();
					for (SubmitTagBean p : original) {
						// The typed text is upper-cased, and the names that StringMatcher.match
						// accepts are kept in their original order.
						if (StringMatcher
								.match(p.getName(), prefix.toString()
										.toUpperCase(),
										2)) {
							mList.add(p);
						}
					}
					results.values = mList;
					results.count = mList.size();
				} else {
					results.values = original;
					results.count = original.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The shown list is swapped for the filter result and the dropdown is redrawn.
				tags = (List<SubmitTagBean>) results.values;
				notifyDataSetChanged();
			}
		}

	}

}
