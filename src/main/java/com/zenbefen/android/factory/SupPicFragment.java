/*
 * Reuses MixFragment unchanged, adding no fields or methods of its own.
 */
package com.zenbefen.android.factory;

public class SupPicFragment extends MixFragment {
}
