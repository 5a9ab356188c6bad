package com.zenbefen.android.factory.ui.views.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zenbefen.android.factory.R;

/**
 * The round image of RoundImageView whose ring can be set from XML (border_width, border_color,
 * border_overlay). ConfigureUtils gives it placeholder images while its picture loads.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        setBorderWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
        setBorderColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        a.recycle();
    }
}
