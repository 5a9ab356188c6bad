/*
 * Serializable image record with public fields. Callers can read them directly, or read the url
 * through getUrl.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class ImageData implements Serializable {
    public String url;
    public int width;
    public int height;
    public String content;
    public String title;

    public String getUrl() {
        return url;
    }
}
