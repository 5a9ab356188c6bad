/*
 * Adds nothing to MixFragment; it exists only as a separately named subclass.
 */
package com.zenbefen.android.factory;

public class SingleCardFragment extends MixFragment {

}
