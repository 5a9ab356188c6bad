/*
 * Each listener instance keeps its own time of the last accepted click, so views that use separate
 * instances never block each other.
 */
package com.zenbefen.android.factory.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through only the first of quick repeated clicks, so a double tap
 * doesn't submit or open a screen twice.
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {

    /** Clicks closer than this to the last accepted one are dropped. */
    private static final long MIN_INTERVAL = 800;
    private long lastClick;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is unaffected by changes to the wall clock, so resetting the time can
        // neither block nor release clicks.
        long now = SystemClock.elapsedRealtime();
        // A lastClick of 0 means no click yet. For clicks at 1000, 1500 and 1900 ms: the first is
        // accepted, 1500 is dropped (500 < 800), and 1900 is accepted (900 ≥ 800 after 1000).
        if (lastClick == 0 || now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            onClickEffective(v);
        }
    }

    public abstract void onClickEffective(View v);
}
