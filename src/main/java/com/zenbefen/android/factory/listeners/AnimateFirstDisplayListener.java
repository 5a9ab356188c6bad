/*
 * The set of shown addresses is static and synchronized. Every instance and every loader thread
 * shares it, and it only grows until the process ends.
 */
package com.zenbefen.android.factory.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades a loaded picture in the first time its address is shown in this run; later shows of the
 * same address appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // add returns false for an address already in the set, so the fade runs once per address.
        // Failed loads and targets that are not ImageViews are never recorded, so a later
        // successful load still fades.
        if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
            // Fades the view in over 500 milliseconds.
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
