package com.zenbefen.android.factory.ui.views.interfaces;

/**
 * A tab bar's selected tab changed.
 */
public interface OnPageSelectListener {

    void onPageSelect(int position);
}
