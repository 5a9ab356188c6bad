package com.zenbefen.android.factory;

/**
 * 注：此类仅作为{@link MixFragment}的一个别名，无其他逻辑
 */

public class SlideListFragment extends MixFragment {


}
