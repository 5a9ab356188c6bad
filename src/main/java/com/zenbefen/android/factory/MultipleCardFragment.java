/*
 * Adds nothing to MixFragment and behaves exactly like it.
 */
package com.zenbefen.android.factory;

public class MultipleCardFragment extends MixFragment {

}
