/*
 * Declares a MixFragment subtype that adds no behavior of its own.
 */
package com.zenbefen.android.factory;

public class ListCardFragment extends MixFragment {

}
