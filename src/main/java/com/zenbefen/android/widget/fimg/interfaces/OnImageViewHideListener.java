/*
 * A single callback with no arguments, and its implementer decides what hiding means.
 */
package com.zenbefen.android.widget.fimg.interfaces;

/** Told by a PhotoView when a tap asks for the screen's bars and texts to go, leaving the photo alone. */
public interface OnImageViewHideListener {
	void hide();
}
