/*
 * Full-screen ad viewer that decodes the cached ad.png from Variable.AD_PATH into an ImageView and
 * offers three taps: save a copy to Variable.FILE_PATH, open the stored AD_LINK, or close. The
 * decoded bitmap is kept in mAdBitmap so that onDestroy can recycle it.
 */
package com.zenbefen.android.factory;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.file.FileHelper;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AdLaunchActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectByName
	private ImageView ad_img, ad_download, ad_back;
	private Bitmap mAdBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_mainlayout);
		// Fills the @InjectByName fields before initViews dereferences them, so these two calls
		// must stay in this order.
		Injection.init(this);
		initViews();
		displayAd();
	}

	private void displayAd() {
		File file = new File(Variable.AD_PATH, "ad.png");
		try {
			InputStream is = new FileInputStream(file);
			mAdBitmap = Util.getBitMapFromInputStream(is);
			ad_img.setImageBitmap(mAdBitmap);
		} catch (Exception e) {
			showToast("加载美图出现了小小的错误，请稍后重试:(");
			finish();
		}
	}

	private void initViews() {
		
		ad_img.setOnClickListener(this);
		ad_download.setOnClickListener(this);
		ad_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ad_download) {
			// A millisecond timestamp gives each saved copy a distinct name, for example one
			// ending in .png after the current time in milliseconds.
			String fileName = System.currentTimeMillis() + ".png";
			FileHelper.copyFile(Variable.AD_PATH, "ad.png", Variable.FILE_PATH,
					fileName);
			showToast("图片已保存到" + Variable.FILE_PATH + fileName);
			Util.updateGallery(mContext, Variable.FILE_PATH + fileName);
		} else if (id == R.id.ad_img) {
			String link = SharedPreferenceService.getInstance(AdLaunchActivity.this).get("AD_LINK", "");
			// With no stored link the tap does nothing and the screen stays open.
			if (!TextUtils.isEmpty(link)) {
				Go2Util.goTo(mContext, "", link, "", null);
				finish();
			}
		} else if (id == R.id.ad_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks cover a failed decode, where no bitmap was set, before
		// its pixels are freed.
		if (mAdBitmap != null && !mAdBitmap.isRecycled()) {
			mAdBitmap.recycle();
			mAdBitmap = null;
		}
		overridePendingTransition(R.anim.anim_fade_in,
				R.anim.slide_out_right);
	}
}
