/*
 * Serializable position, size, right margin, alignment and background settings for one image
 * element.
 */
package com.zenbefen.android.factory.views.css;

import java.io.Serializable;

public class ImgStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    public int x;

    public int y;

    public int width;

    public int height;

    public int marginRight;

    public int layoutAlign;

    /**
     * Starts at -1, a value outside the usual 0 to 1 alpha range, so a reader can tell an unset
     * alpha from one that was given.
     */
    public float alpha = -1;

    public String backgroundColor;

}
