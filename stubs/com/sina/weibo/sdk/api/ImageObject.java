// Stand-in for the Sina Weibo SDK's ImageObject: the picture of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
