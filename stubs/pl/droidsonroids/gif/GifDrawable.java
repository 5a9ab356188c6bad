// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable). The registry serves it, but
// it decodes in a native library built for Android devices, which does not load on the JVM that runs
// this app: a drawable of the image's first frame, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Extends BitmapDrawable and never animates, unlike the library's GifDrawable, which extends
 * Drawable, implements Animatable and plays every frame.
 */
public class GifDrawable extends BitmapDrawable {

    /** The image in the file at filePath; IOException when it can't be read as an image. */
    public GifDrawable(String filePath) throws IOException {
        super((Resources) null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot decode " + filePath);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
