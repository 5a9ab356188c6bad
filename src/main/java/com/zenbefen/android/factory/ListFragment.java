/*
 * A MixFragment subtype that adds nothing and inherits everything.
 */
package com.zenbefen.android.factory;

public class ListFragment extends MixFragment {
}
