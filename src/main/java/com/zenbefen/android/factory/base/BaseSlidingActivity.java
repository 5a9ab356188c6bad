/*
 * Routes every setContentView through a SlidingMenu: the given view becomes the menu's content,
 * and the menu becomes the window's content. The other methods pass straight on to the menu.
 */
package com.zenbefen.android.factory.base;

import android.os.Bundle;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A BaseActivity whose content slides over menus: it owns a SlidingMenu that holds the content
 * view (setContentView) and the menu behind it (setBehindContentView).
 */
public abstract class BaseSlidingActivity extends BaseActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate, so a setContentView reached during it already finds the menu
        // instead of a null field.
        mSlidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating here sends layout IDs down the same path as views, so no content bypasses the
        // menu.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Content goes into the menu first and the menu then into the window, so the window only
        // ever holds the menu.
        mSlidingMenu.setContent(view);
        super.setContentView(mSlidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(layoutResID);
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }
}
