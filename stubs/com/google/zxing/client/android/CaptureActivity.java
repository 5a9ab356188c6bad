// Stand-in for ZXing's Android client class CaptureActivity, the camera scan screen (layout
// "capture") that the app opens with the action <package>.STARTEWM. There is no camera here: the
// frame is the picture file that the system property camera.frame names. The code in it is decoded
// with zxing core, parsed with ResultParser and handed to the app's result screen with the extras
// that CaptureResultActivity reads; a frame without a code (or none) gives a toast. Then it finishes.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.zenbefen.android.factory.WXCaptureResultActivity;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

public class CaptureActivity extends Activity {
	private static final EnumSet<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = EnumSet.of(ResultMetadataType.ISSUE_NUMBER,
			ResultMetadataType.SUGGESTED_PRICE, ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap bitmap = BitmapFactory.decodeFile(System.getProperty("camera.frame", "")); // null without a frame
		Result result = null;
		if (bitmap != null) {
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				// No decode hints are passed here, so zxing core tries every format it reads;
				// ZXing's own scan screen limits the formats by its settings and intent.
				result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			} catch (ReaderException e) {
				// no code in this frame
			}
		}
		if (result == null) {
			Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
		} else {
			startActivity(resultIntent(result, bitmap));
		}
		// This stub closes after one frame; ZXing's scan screen keeps scanning the camera preview
		// until it finds a code.
		finish();
	}

	private Intent resultIntent(Result result, Bitmap bitmap) {
		ParsedResult parsed = ResultParser.parseResult(result);
		StringBuilder meta = new StringBuilder();
		if (result.getResultMetadata() != null) {
			for (Map.Entry<ResultMetadataType, Object> entry : result.getResultMetadata().entrySet()) {
				if (DISPLAYABLE_METADATA_TYPES.contains(entry.getKey())) {
					meta.append(entry.getValue()).append('\n');
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent intent = new Intent(this, WXCaptureResultActivity.class).putExtra("ewm_format", result.getBarcodeFormat().toString())
				.putExtra("ewm_type", parsed.getType().toString())
				.putExtra("ewm_time", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(result.getTimestamp())))
				.putExtra("ewm_meta", meta.toString()).putExtra("ewm_ori_data", result.getText()).putExtra("ewm_bitmap", png.toByteArray());
		if (parsed instanceof AddressBookParsedResult) {
			AddressBookParsedResult card = (AddressBookParsedResult) parsed;
			String[] urls = card.getURLs();
			intent.putExtra("names", card.getNames()).putExtra("pronunciation", card.getPronunciation())
					.putExtra("phoneNumbers", card.getPhoneNumbers()).putExtra("emails", card.getEmails()).putExtra("note", card.getNote())
					.putExtra("addresses", card.getAddresses()).putExtra("org", card.getOrg()).putExtra("birthday", card.getBirthday())
					.putExtra("title", card.getTitle()).putExtra("url", urls == null ? null : urls[0]);
		} else if (parsed instanceof ProductParsedResult) {
			intent.putExtra("NormalizedProductID", ((ProductParsedResult) parsed).getNormalizedProductID());
		} else if (parsed instanceof WifiParsedResult) {
			WifiParsedResult wifi = (WifiParsedResult) parsed;
			intent.putExtra("ssid", wifi.getSsid()).putExtra("networkEncryption", wifi.getNetworkEncryption())
					.putExtra("password", wifi.getPassword());
		}
		return intent;
	}
}
