/*
 * Shows the saved weather cities in a drag-sortable list where rows can be reordered and removed,
 * and writes the final order back through WeatherProcessor when the screen pauses. onCreate loads
 * the list and wires a DragSortController plus drop and remove listeners to the DragSortListView.
 * Both listeners edit city_list, the same list the adapter reads from, and then refresh the
 * adapter. The add menu opens a separate city picker, and its result is appended in
 * onActivityResult. Removals call delCity at once; the full order is saved by addAllCities in
 * onPause.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.dslv.DragSortController;
import com.zenbefen.android.factory.dslv.DragSortListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

/**
 * 城市管理
 * 支持拖动排序
 */
public class WeatherCityActivity extends BaseSimpleActivity {
	private LayoutInflater mInflater;
	private DragSortListView mListView;
	private CityAdapter adapter;
	private TextView weather_city_tip;
	private WeatherProcessor weatherProcessor;

	// setting the controller
	public int dragStartMode = 0;
	public boolean removeEnabled = true;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	/**
	 * Builds the touch controller so that drags start only from each row's drag_handle view, and
	 * applies the remove and sort switches above; onCreate installs the same object as both
	 * float-view manager and touch listener.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller
				.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	private DragSortController mController;

	/**
	 * Reorders by taking the item out and reinserting it at the target index. For [A, B, C] and
	 * drop(0, 2): A is read, removed to give [B, C], then inserted at index 2, giving [B, C, A].
	 * The removal goes by value, taking the first entry equal to the item.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				String item = adapter.getItem(from);

				city_list.remove(city_list.get(from));

				adapter.insert(item, to);
			}

		}
	};

	/**
	 * Refuses to remove the city held in Variable.CITY_NAME or the last remaining city, and
	 * redraws the list with its data unchanged in both cases. Otherwise the city is deleted from
	 * storage first and is dropped from city_list only when delCity returns 1.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {

			if (city_list.get(which).equals(Variable.CITY_NAME)) {
				showToast(Variable.CITY_NAME + "不允许删除");
				adapter.notifyDataSetChanged();
			} else if (city_list.size() == 1) {
				showToast("列表不可为空");
				adapter.notifyDataSetChanged();
			} else {
				int res = weatherProcessor
						.delCity(city_list.get(which));
				if (res == 1) {
					city_list.remove(city_list.get(which));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private List<String> city_list;

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Saves the whole current order as one string: the list's string form with its first and
		// last characters cut off, so a standard Java list [A, B] is stored as "A, B".
		String cityNames = city_list.toString().substring(1,
				city_list.toString().length() - 1);

		weatherProcessor.addAllCities(cityNames);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_layout);

		weatherProcessor = new WeatherProcessor();
		// When the stored list has one entry or none, the customer city list is used instead.
		city_list = weatherProcessor.getAllCities();
		if (city_list.size() <= 1) {
			city_list = weatherProcessor.getCustomerCities();
		}
		mInflater = this.getLayoutInflater();

		mListView = (DragSortListView) findViewById(R.id.listView2);
		weather_city_tip = (TextView) findViewById(R.id.weather_city_tip);
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(dragEnabled);
		mListView.setDropListener(onDrop);
		mListView.setRemoveListener(onRemove);

		adapter = new CityAdapter();
		mListView.setAdapter(adapter);
	}

	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("城市管理");
		actionBar.setTitleColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
		actionBar.addMenu(1, R.drawable.navbar_icon_add_selector);

	}

	/**
	 * Menu id 1 is the add icon registered in initActionBar; it opens the WeatherAddCity page for
	 * a result that is handled in onActivityResult.
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case 1:
			Go2Util.startDetailActivityForResult(mContext, sign,
					"WeatherAddCity", null, null, 0);
			break;
		}
		super.onMenuClick(mid, v);
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public String getItem(int position) {
			return city_list.get(position);
		}

		/**
		 * Called by onDrop after the item has already been removed, so index is a position in the
		 * shortened list.
		 */
		public void insert(String item, int index) {
			city_list.add(index, item);

			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weather_city_item_layout2, null);
				holder.mCityName = (TextView) convertView
						.findViewById(R.id.city_name);
				holder.mDragHandle = (ImageView) convertView
						.findViewById(R.id.drag_handle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			holder.mCityName.setText(city_list.get(position));
            // With a single city there is nothing to reorder, so the drag handle and the tip above
            // the list are hidden; the tip's visibility is reset each time a row is bound.
            if (this.getCount() == 1){
                holder.mDragHandle.setVisibility(View.GONE);
				weather_city_tip.setVisibility(View.GONE);
            }else{
				holder.mDragHandle.setVisibility(View.VISIBLE);
				weather_city_tip.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mCityName;
			ImageView mDragHandle;
		}

	}

	@Override
	protected void left2Right() {
		System.out.println("left2Right");
	}

	@Override
	protected void right2Left() {
		System.out.println("right2Left");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is read for a city_name extra; the city is appended to the end of the
		// list and is saved with the rest in onPause.
		if (resultCode == RESULT_OK) {
			String city_name = data.getStringExtra("city_name");
			city_list.add(city_name);
			adapter.notifyDataSetChanged();
			showToast("添加成功");
		}
	}

	private void deleteCityWeather(final String city_name, final int pos) {
		int res = weatherProcessor.delCity(city_name);
		if (res == 1) {
		}
	}
}
