/*
 * Serializable set of style settings for one cell: its width and height (0 by default), a
 * container ViewStyle, and TextStyle and ImgStyle entries for its text and image parts, keyed
 * elsewhere by _cssid.
 */
package com.zenbefen.android.factory.views.css;

import java.io.Serializable;

public class CssStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width = 0;

    public int height = 0;

    public String showViews;

    public String _cssid;

    public ViewStyle styleView;

    public TextStyle title;

    public TextStyle brief;

    public TextStyle source;

    public TextStyle mark;

    public ImgStyle indexPic;

    public ImgStyle vodIcon;

    public ImgStyle tujiIcon;

    public TextStyle typeInIndexPic;

    public ImgStyle playInIndexPic;

    public ImgStyle childPic1;

    public ImgStyle childPic2;

    public ImgStyle childPic3;
}
