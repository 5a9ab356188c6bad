/*
 * An ImageView that, on click, runs any listener given to it and then opens the share screen with
 * the sign, bundle and map from the last setShareValue call.
 */
package com.zenbefen.android.factory.itemview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.Go2Util;

import java.util.Map;

public class ShareView extends ImageView {

	private Context context;
	private String sign;
	private Bundle bundle;
	private Map<String, String> map;

	public ShareView(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareValue(String sign, Bundle bundle,
			Map<String, String> map) {
		this.sign = sign;
		this.bundle = bundle;
		this.map = map;
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The share screen opens even when l is null, but only once setOnClickListener has been
		// called.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				Go2Util.goShareActivity(context, sign, bundle, map);
			}
		});
	}
}
