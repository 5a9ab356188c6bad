/*
 * Lists submission tags alphabetically for a fast-scroll list with letter sections. The
 * constructor collects the distinct upper-cased first characters of each tag's pinyin as section
 * letters, then sorts the letters and sorts the tags by locale collation of the name. getSections
 * exposes the letters. getPositionForSection scans the sorted tags for the first name starting
 * with a section's letter, falling back to earlier sections. Rows show only the tag name.
 */
package com.zenbefen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 支持字母索引的适配器
 */
@SuppressLint("DefaultLocale")
public class ContributeIndexableAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Sorted, duplicate-free section letters. Tags with empty pinyin add no letter.
     */
    private ArrayList<Character> mLetters;

    private List<SubmitTagBean> mTags;
    private Context mContext;
    
    public ContributeIndexableAdapter(Context context, List<SubmitTagBean> objects) {
    	// The list is held by reference, so the sort below also reorders the caller's list.
    	this.mTags = objects;
    	this.mContext = context;
        mLetters = new ArrayList<Character>();
        int l = objects.size();
        for (int i = 0; i < l; i++) {
        	String string = objects.get(i).getPy();
            // Put the first letter of each string in the list
            if (!TextUtils.isEmpty(string)&&!mLetters.contains(string.toUpperCase().charAt(0))) {
                mLetters.add(string.toUpperCase().charAt(0));
            }
        }
        Collections.sort(mTags, new MyComparator());
        Collections.sort(mLetters);
    }
    
    class ViewHolder{
    	TextView textView;
    }

	@Override
	public int getPositionForSection(int section) {
		  // Walks back from the requested section until some row matches. For example, with
		  // letters [A, B, D] and no name starting with D, section 2 falls back to the first row
		  // matching B. Section 0 is matched against the digits 0 to 9 rather than its own letter,
		  // and 0 is returned when nothing matches.
		  for (int i = section; i >= 0; i--) {   
              for (int j = 0; j < getCount(); j++) {
                  SubmitTagBean bean = (SubmitTagBean) getItem(j);
                  // Only the first character of the name is compared, so names must be non-empty
                  // here.
                  String name =  String.valueOf(bean.getName().charAt(0));
                  if (i == 0) {
                      for (int k = 0; k <= 9; k++) {
                          if (StringMatcher.match(name, String.valueOf(k), 0))
                              return j;
                      }
                  } else {
                      if (StringMatcher.match(name, String.valueOf(mLetters.get(i)),
                          0))
                          return j;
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
	
    public int getCount() {
        return mTags.size();
    }

    public Object getItem(int position) {
        return mTags.get(position);
    }
    
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater lif = null;
        // A recycled row is reused as it is; only its text is reset below.
        if(convertView==null){
        	lif = LayoutInflater.from(mContext);
        	convertView = lif.inflate(R.layout.list_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        SubmitTagBean gameEntity = mTags.get(position);
        textView.setText(gameEntity.getName());
        
        return convertView;
    }
    
    
    // 按名称的排序规则比较标签
    private class MyComparator implements Comparator<Object> {
        /**
         * Uses the default locale's collator, so tag order follows that locale's sorting rules.
         */
        Collator collator = Collator.getInstance();
        public int compare(Object o1, Object o2) {
        	SubmitTagBean c1 = (SubmitTagBean) o1;
        	SubmitTagBean c2 = (SubmitTagBean) o2;
            CollationKey key1 = collator.getCollationKey(c1.getName());
            CollationKey key2 = collator.getCollationKey(c2.getName());
            return key1.compareTo(key2);
        }
    }
}
