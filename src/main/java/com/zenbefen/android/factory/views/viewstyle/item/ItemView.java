/*
 * Base type for one list row: a subclass builds or takes a root view in holder and keeps the
 * context in mContext. It then rebinds that view each time setData receives a row position and its
 * data object.
 */
package com.zenbefen.android.factory.views.viewstyle.item;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;

import net.tsz.afinal.FinalDb;

public abstract class ItemView {
    public View holder;
    protected Context mContext;
    public ItemView(){

    }
    public ItemView(Context context){
        this.mContext = context;
    }
    public ItemView(View view){
        this.holder = view;
    }
    public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener listener, FinalDb db){

    }
    public abstract void setData(int position, Object data);
}
