/*
 * Lists city names for an indexed list. The constructor collects the distinct uppercase first
 * letters of each name's pinyin as sections, then sorts the names with the default locale's
 * Collator. getPositionForSection maps a section to the first matching name, while
 * getSectionForPosition and getItemId always return 0.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {

	private List<String> string_list;
	private Context mContext;
	private ArrayList<Character> mLetters;

	public CityAdapter(Context context, List<String> objects) {
		string_list = objects;
		mContext = context;

		// Letters are collected before sorting. Names whose pinyin is empty add no section, and a
		// repeated letter is added only once.
		mLetters = new ArrayList<Character>();
		for (int i = 0, count = objects.size(); i < count; i++) {
			String string = StringMatcher.getPingYin(objects.get(i));
			if (!TextUtils.isEmpty(string) && !mLetters.contains(string.toUpperCase().charAt(0))) {
				mLetters.add(string.toUpperCase().charAt(0));
			}
		}
		// Sorts the caller's list in place, and string_list refers to that same list.
		Collections.sort(objects, new MyComparator());
		Collections.sort(mLetters);
	}

	@Override
	public int getCount() {
		return string_list.size();
	}

	@Override
	public Object getItem(int position) {
		return string_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (converView == null) {
			holder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.weather_city_item_layout, null);
			holder.mCityName = (TextView) converView.findViewById(R.id.city_name);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		holder.mCityName.setText(string_list.get(position));
		return converView;
	}

	class ViewHolder {
		TextView mCityName;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans sections from the given one down to 0 and returns the first row that
		// StringMatcher.match accepts. Section 0 tests the digits 0 to 9 instead of
		// mLetters.get(0), and 0 is returned when nothing matches. For example, for section 3 with
		// no match, sections 2 and 1 are tried next.
		for (int i = section; i >= 0; i--) {
			for (int j = 0, count = getCount(); j < count; j++) {
				String string = (String) getItem(j);
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(string, String.valueOf(k), 0)) {
							return j;
						}
					}
				} else {
					if (StringMatcher.match(string, String.valueOf(mLetters.get(i)), 0)) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mLetters.size()];
		for (int i = 0; i < mLetters.size(); i++) {
			sections[i] = String.valueOf(mLetters.get(i));
		}
		return sections;
	}

	private class MyComparator implements Comparator<Object> {
		/**
		 * Collator.getInstance uses the default locale, so the order depends on the device
		 * language.
		 */
		Collator collator = Collator.getInstance();

		@Override
		public int compare(Object object1, Object object2) {
			String str1 = (String) object1;
			String str2 = (String) object2;
			CollationKey key1 = collator.getCollationKey(str1);
			CollationKey key2 = collator.getCollationKey(str2);

			return key1.compareTo(key2);
		}
	}
}
