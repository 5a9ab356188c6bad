package com.zenbefen.android.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called as soon as the user starts scrolling the wheel view
 * <p>
 * The onScrollingFinished() method is called after the wheel view finished its scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView2 wheel);
    /**
     * Both wheel types get their own start and finish callbacks, so implementers handle each pair.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * 
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView2 wheel);
    /**
     * Paired with onScrollingStarted for the same wheel type.
     */
    void onScrollingFinished(WheelView wheel);
    
}
