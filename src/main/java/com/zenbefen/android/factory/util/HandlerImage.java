/*
 * Reads a picture file twice: first only its size, then the pixels. The second read uses a sample
 * size chosen so that the decoded bitmap is not much larger than 480x800, which keeps memory low.
 */
package com.zenbefen.android.factory.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file scaled down for upload and preview.
 */
public class HandlerImage {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /** The picture decoded with a power-of-two sample size that keeps it near 480x800; null if unreadable. */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Doubles the sample while the next halving would still reach the limit on either side.
        // For example, 2000x3000 goes to sample 2, then to 4 (500x750), and stops because 2000/8
        // and 3000/8 are both under the limits.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
