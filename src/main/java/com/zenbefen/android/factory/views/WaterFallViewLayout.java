/*
 * Wraps the data adapter in a row adapter, so the list sees one row per columnCount items and each
 * row builds its cells from the data adapter's own views. The row adapter listens to the data
 * adapter and forwards its change and invalidate notices, so the rows follow the data. A new
 * column count takes effect the next time the list counts and draws its rows.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.adapter.DataListAdapter;

/**
 * A ListViewLayout whose rows hold columnCount items side by side (the waterfall styles, whose
 * theme sets columnNum > 1); loading, refresh and the panels are those of ListViewLayout.
 */
public class WaterFallViewLayout extends ListViewLayout {

    /**
     * Items per row; 2 until setColumnCount is called, and at least 1 after.
     */
    private int columnCount = 2;

    public WaterFallViewLayout(Context context, AttributeSet attrs, int margin, int margin2) {
        super(context, attrs, margin, margin2);
    }

    @Override
    public void setColumnCount(int count) {
        // Values below 1 become 1, which also keeps getCount from dividing by zero.
        this.columnCount = Math.max(1, count);
    }

    @Override
    public void setAdapter(DataListAdapter adapter) {
        // The data adapter is kept in the inherited field and told about this layout, but the list
        // itself only gets the row wrapper.
        this.adapter = adapter;
        getListView().setAdapter(new RowAdapter(adapter));
        adapter.setListView(this);
    }

    /** Groups the items of the data adapter into rows of columnCount cells. */
    private class RowAdapter extends BaseAdapter {
        private final DataListAdapter items;

        RowAdapter(DataListAdapter items) {
            this.items = items;
            // Without this observer the list would keep the old row count after the data changes.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last row still counts. For example, 7 items in 2 columns give
            // (7 + 1) / 2 = 4 rows, the last holding one item; no items give 0 rows.
            return (items.getCount() + columnCount - 1) / columnCount;
        }

        @Override
        public Object getItem(int position) {
            // A row stands for its first item, e.g. row 3 with 2 columns gives item 6.
            return items.getItem(position * columnCount);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a fresh row and asks the data adapter for fresh cells, passing null
            // as their convertView.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columnCount; i++) {
                int index = position * columnCount + i;
                // Slots past the last item stay as empty containers, so the cells in a short last
                // row keep the same width as in full rows.
                View cell = index < items.getCount() ? items.getView(index, null, row) : null;
                LinearLayout cellLayout = new LinearLayout(getContext());
                if (cell != null) {
                    cellLayout.addView(cell);
                }
                // Width 0 with weight 1 shares the row width equally among the columnCount cells.
                row.addView(cellLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            return row;
        }
    }
}
