/*
 * Serializable settings for one text element: color, font size, bold flag, gravity, position and
 * size, line count, padding, background and alpha.
 */
package com.zenbefen.android.factory.views.css;

import java.io.Serializable;

public class TextStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    public String textColor;
    public float fontSize;
    public int textbold;
    public int gravity;
    public int x = 0;//x坐标
    public int y = 0;//y坐标
    public int width = 0;//宽
    public int height = 0;//高
    public int marginRight;//右方边距
    public int layoutAlign;
    public float leading;
    public String mark;//角标
    /**
     * Starts at -1, outside the usual 0 to 1 range, so an unset alpha can be told from a given
     * one.
     */
    public float alpha = -1;

    public int numberOfLines;
    public int paddingLeft;
    public String backgroundColor;
}
