/*
 * Lets the user pick a city to add to the weather list. On creation it requests the city list with
 * empty keywords, and the response fills both the indexed list and a filterable adapter behind the
 * autocomplete field. Each text change is posted to a Handler that runs that adapter's filter.
 * Picking a city from either list goes to checkCity, which asks WeatherProcessor to add it and, on
 * success, returns the name to the caller with RESULT_OK.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.ui.views.indexlist.IndexableListView;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.widget.CustomToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WeatherAddCityActivity extends BaseSimpleActivity {
	private IndexableListView mListView;
	private List<String> city_list;
	private LayoutInflater mInflater;
	private SortAdapter sortAdapter;

	private AutoCompleteTextView autoCompleteTextView;

	/**
	 * The filter text arrives as the message object. Filtering is skipped until setAdapter has
	 * created sortAdapter, so typing before the list loads has no effect.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CharSequence text = (CharSequence) msg.obj;
			if (sortAdapter != null) {
				sortAdapter.getFilter().filter(text);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_add_city_layout);
		initBaseViews();
		initView();
		setListener();
		// Empty keywords request the complete city list.
		loadData("");
	}

	private void initView() {
		mInflater = getLayoutInflater();
		mListView = (IndexableListView) findViewById(R.id.listView);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("添加天气城市");
	}

	private void setListener() {
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change posts its own message, so each keystroke triggers one filter pass.
				Message msg = new Message();
				msg.obj = s;
				handler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// The position indexes the activity's full city_list, which is the list the
				// indexed view was built from.
				checkCity(city_list.get(position));
			}
		});
	}

	private void loadData(String keywords) {
		try {
			// The keywords are URL-encoded as UTF-8 before being placed in the request URL. Any
			// exception is dropped by the empty catch, leaving the loading layout unchanged.
			String url = ConfigureUtils.getWeatherCityUrl(URLEncoder.encode(keywords, "utf-8"));
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					mRequestLayout.setVisibility(View.GONE);
					setAdapter(response);
				}

			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A retry reloads the full list with empty keywords.
							loadData("");
						}
					});
				}
			});
		} catch (Exception e) {
		}
	}

	private void setAdapter(String response) {
		city_list = JsonUtil.getCityNameList(response);
		mListView.setAdapter(new CityAdapter(mContext, city_list));
		// Both adapters start from the same list instance. Filtering later replaces only
		// SortAdapter's own field, so the activity's city_list stays complete.
		sortAdapter = new SortAdapter(city_list);
		autoCompleteTextView.setAdapter(sortAdapter);
	}

	private class SortAdapter extends BaseAdapter implements Filterable {
		private SortFilter sortFilter;
		private List<String> city_list;

		public SortAdapter(List<String> city_list) {
			this.city_list = city_list;
		}

		@Override
		public int getCount() {
			return city_list.size();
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
		public View getView(final int position, View converView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, so the name view is looked up only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (converView == null) {
				holder = new ViewHolder();
				converView = mInflater.inflate(R.layout.weather_city_item_layout, null);
				holder.mCityName = (TextView) converView.findViewById(R.id.city_name);
				converView.setTag(holder);

			} else {
				holder = (ViewHolder) converView.getTag();
			}
			holder.mCityName.setText(city_list.get(position));
			converView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This reads the adapter's current, possibly filtered list, so the city picked
					// matches the suggestion shown.
					checkCity(city_list.get(position));
				}
			});
			return converView;
		}

		@Override
		public Filter getFilter() {
			// The filter is created once and keeps the list given at that moment. Every later
			// filter pass therefore starts from the full list rather than from the previous
			// result.
			if (sortFilter == null) {
				sortFilter = new SortFilter(city_list);
			}
			return sortFilter;
		}

		private class SortFilter extends Filter {
			private List<String> original;

			public SortFilter(List<String> list) {
				original = list;
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null or empty constraint restores the full list.
				if (constraint == null || constraint.length() == 0) {
					results.values = original;
					results.count = original.size();

				} else {
					List<String> mList = new ArrayList<String>();
					for (String lableStr : original) {
						// The constraint is upper-cased before it is matched against each city
						// name.
						if (StringMatcher.match(lableStr, constraint.toString().toUpperCase(), 2)) {
							mList.add(lableStr);
						}
					}
					results.values = mList;
					results.count = mList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults results) {
				// Only the adapter's displayed list is swapped, and the filter's original list is
				// left as it was.
				city_list = (List<String>) results.values;
				notifyDataSetChanged();
			}
		}

		class ViewHolder {
			TextView mCityName;
		}
	}

	private void checkCity(String city_name) {
		WeatherProcessor processor = new WeatherProcessor();
		// A result of 1 means the city was added, -1 means it was already present, and any other
		// value is treated as a failure.
		int res = processor.addCity(city_name);
		if (res == 1) {
			Intent intent = new Intent();
			intent.putExtra("city_name", city_name);
			setResult(RESULT_OK, intent);
			finish();
		} else if (res == -1) {
			CustomToast.makeText(this, "此城市已添加过", 2000).show();
		} else {
			CustomToast.makeText(this, "添加失败", 2000).show();
		}
	}

}
