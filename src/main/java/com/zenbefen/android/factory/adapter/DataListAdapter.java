/*
 * Generic list adapter whose rows are ItemView objects built by an ItemViewCallBack and bound
 * through setData with the position and the item. appendData adds items and refreshes the list.
 * clearData empties the list without notifying, so the view redraws only on the next appendData or
 * an explicit notifyDataSetChanged.
 */
package com.zenbefen.android.factory.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbefen.android.factory.views.viewstyle.item.ItemView;

import java.util.ArrayList;
import java.util.List;

public class DataListAdapter extends BaseAdapter {

    protected List items = new ArrayList<>();
    public static interface ItemViewCallBack{
        public ItemView getItemView();
    }
    protected ItemViewCallBack itemViewCallBack;
    protected View listView;
    public void setListView(View listView)
    {
        this.listView = listView;
    }
    /**
     * Code using this constructor must set itemViewCallBack or override getView, since getView
     * calls it for every new row.
     */
    public DataListAdapter() {

    }

    public DataListAdapter(ItemViewCallBack itemViewCallBack) {
        this.itemViewCallBack = itemViewCallBack;
    }

    public void appendData(ArrayList data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemView holder = null;
        if (convertView == null) {
            // Any exception while building the ItemView is printed and leaves holder null. setData
            // is then skipped and convertView is returned unchanged.
            try{
                holder = itemViewCallBack.getItemView();
                convertView = holder.holder;
            convertView.setTag(holder);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            holder = (ItemView) convertView.getTag();
        }
        if (holder != null) {
            // Binding runs on every call, for new and reused rows alike, so a recycled row always
            // shows its current position's item.
            holder.setData(position, items.get(position));
        }
        return convertView;
    }
}
