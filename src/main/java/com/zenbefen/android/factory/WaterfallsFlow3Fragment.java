/*
 * Declares a MixFragment subclass that adds no behaviour of its own.
 */
package com.zenbefen.android.factory;

public class WaterfallsFlow3Fragment extends MixFragment {
    
}
