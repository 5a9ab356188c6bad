/*
 * Pairs a list of SpecialBean entries with a second list of Summary items. Both lists start null
 * and are kept and returned by reference.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

public class SpecialSlideBean {
    private List<SpecialBean> list;
    private List<Summary> slideImgs;

    public List<SpecialBean> getList() {
        return list;
    }

    public void setList(List<SpecialBean> list) {
        this.list = list;
    }

    public List<Summary> getSlideImgs() {
        return slideImgs;
    }

    public void setSlideImgs(List<Summary> slideImgs) {
        this.slideImgs = slideImgs;
    }
}
