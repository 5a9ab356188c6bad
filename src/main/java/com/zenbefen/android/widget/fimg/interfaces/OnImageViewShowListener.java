/*
 * A single callback with no arguments, called by PhotoView as the pair of the hide callback.
 */
package com.zenbefen.android.widget.fimg.interfaces;

/** Told by a PhotoView when a tap asks for the screen's bars and texts to come back. */
public interface OnImageViewShowListener {
	void show();
}
