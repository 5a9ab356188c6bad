/*
 * Callbacks for going home, opening a child by id, and a right-side click.
 */
package com.zenbefen.android.factory.interfaces;

public interface HomeEvent {
	void toHome();
	void gotoChild(String id);
	void rightClick();
}
