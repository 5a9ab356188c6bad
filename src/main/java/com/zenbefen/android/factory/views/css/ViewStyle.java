/*
 * Serializable container look of one cell: position, size, background, border color and border
 * width.
 */
package com.zenbefen.android.factory.views.css;

import java.io.Serializable;

public class ViewStyle implements Serializable {
    private static final long serialVersionUID = -2441459878922621058L;
    public int x;
    public int y;
    public float width;
    public float height;
    public String backgroundColor;
    public String borderColor;
    public float borderWidth;
}
