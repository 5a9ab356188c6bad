/*
 * An ImageView that picks its scale type from the image being set: one logo resource is stretched
 * to fill, and everything else is center-cropped. Errors raised while setting a bitmap are
 * ignored, and errors raised while setting a resource fall back to that logo.
 */
package com.zenbefen.android.factory.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbefen.android.factory.R;

public class HogeImageView extends ImageView{
    public HogeImageView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        setScaleType(ScaleType.CENTER_CROP);
        try {
            super.setImageBitmap(bm);
        } catch (Exception e) {
        }
    }

    @Override
    public void setImageResource(int resId) {
        if(resId == R.drawable.default_logo_50){
            setScaleType(ScaleType.FIT_XY);
        }else{
            setScaleType(ScaleType.CENTER_CROP);
        }
        try {
            super.setImageResource(resId);
        } catch (Exception e) {
            // The fallback also uses FIT_XY only when resId was already the logo; otherwise the
            // logo is shown under CENTER_CROP.
            super.setImageResource(R.drawable.default_logo_50);
        }
    }


}
