package com.zenbefen.android.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter.
 */
public interface WheelViewAdapter {	
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
    
    /**
     * Get a View that displays an item.
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     */
	public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays the empty item.
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     */
	public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * to generate views.
     * @param observer the object that gets notified when the data set changes.
     */
	void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
