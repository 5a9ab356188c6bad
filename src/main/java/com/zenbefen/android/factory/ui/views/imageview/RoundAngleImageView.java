package com.zenbefen.android.factory.ui.views.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbefen.android.factory.R;

/**
 * An image view whose corners, background included, are rounded by roundWidth x roundHeight
 * (5dp each unless set in XML).
 */
public class RoundAngleImageView extends ImageView {

    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private float roundWidth;
    private float roundHeight;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float def = 5 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
        roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
        roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.draw(canvas);
        canvas.restore();
    }
}
