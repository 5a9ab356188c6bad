// Stand-in for com.ant.liao.GifView, a view that plays GIFs (no registry serves it): an ImageView
// that shows the image's first frame, decoded with BitmapFactory.
package com.ant.liao;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the first frame of the image read from is, then closes is. */
    public void setGifImage(InputStream is) {
        try {
            setImageBitmap(BitmapFactory.decodeStream(is));
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
