/*
 * Lists the configured modules from the fifth entry onward as rows with an icon and a name.
 * getContentView builds the list once, and DataAdapter binds rows from the shared items view,
 * reusing row views through an ItemView tag. A tap sends the row's module sign to the host
 * activity's gotoChild.
 */
package com.zenbefen.android.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;

import java.util.List;
import java.util.Map;

public class MoreFragment extends BaseSimpleFragment {
	private ListView listView;
	private List<Map<String,String>> items;
	@Override
	protected View getContentView(LayoutInflater inflater) {
		View mContentView = inflater.inflate(com.zenbefen.android.app.yinchuan.R.layout.subcription_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		listView = (ListView) mContentView.findViewById(R.id.listview);
		// Skips the first four modules: with seven modules the list shows three rows, indices 4 to
		// 6. subList is a live view of module_list and throws if there are fewer than four
		// entries.
		items = ConfigureUtils.module_list.subList(4, ConfigureUtils.module_list.size());
		listView.setAdapter(new DataAdapter());
		return mContentView;
	}
	
	private class DataAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Every row returns null here and 0 from getItemId; row data is read from items in
			// getView instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,String> map = items.get(position);
			ItemView itemView;
			// A new row is inflated and its views are cached in an ItemView tag; a recycled row
			// reuses that tag.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(com.zenbefen.android.app.yinchuan.R.layout.more_item_layout, null);
				itemView = new ItemView();
				
				itemView.iv_icon = (ImageView) convertView.findViewById(com.zenbefen.android.app.yinchuan.R.id.iv_icon);
				itemView.tv_name = (TextView) convertView.findViewById(com.zenbefen.android.app.yinchuan.R.id.tv_name);
				
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			// The sign is rewritten on every bind, so a recycled row opens the module it now
			// shows.
			itemView.module_sign = map.get("sign");
			itemView.iv_icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(ConfigureUtils.getMultiValue(map, "module_id", "")));
			itemView.tv_name.setText(ConfigureUtils.getMultiValue(map, "name", ""));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The host activity must implement HomeEvent, or the cast throws
					// ClassCastException.
					ItemView data = (ItemView) v.getTag();
					((HomeEvent) getActivity()).gotoChild(data.module_sign);
				}
			});
			return convertView;
		}
		
	}
	private class ItemView {
		public ImageView iv_icon;
		public TextView tv_name;
		public String module_sign;
	}
}
