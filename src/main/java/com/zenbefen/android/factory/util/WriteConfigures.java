/*
 * In debug mode, downloads a configuration zip, unpacks it under the image-loader storage path and
 * shows the outcome as a toast. downloadConfigures runs the download on a new thread, which posts
 * a success or failure code to the static mHandler. The listener's downloadsuccess is called when
 * that work ends, whatever the outcome. Outside debug mode the listener is called straight away.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.file.FileUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 加载配置文件 类
 */

public class WriteConfigures {
	public final static String ZIPNAME = "android.zip";
	public final static String ZIPDIR = "android/";
	public static boolean hasConfiguresFiles = false;

	public interface DownloadConfiguresListener {
		public void downloadsuccess();
	}

	public static void downloadConfigures(Context mContext, final DownloadConfiguresListener mDownloadConfiguresListener) {
		// Both conditions must hold: the systemset debug value must convert to 1 and
		// getConfigUrl_android must be non-empty. Otherwise nothing is downloaded.
		if (ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.systemset_map, "debug", "0")) == 1 && !TextUtils.isEmpty(ConfigureUtils.getSingleValue(ConfigureUtils.systemset_map, "getConfigUrl_android", ""))) {
			final String dir = StorageUtils.getPath(mContext);
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}

			String target = StorageUtils.getPath(mContext) + ZIPNAME;
			String targetdir = StorageUtils.getPath(mContext) + ZIPDIR;

			File targetF = new File(target);
			// The previous zip and unpacked folder are deleted before the new download is written.
			if (targetF.exists()) {
				targetF.delete();
			}

			File targetdirF = new File(targetdir);
			if (targetdirF.exists()) {
				targetdirF.delete();
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						InputStream input = Util.getInputStream(ConfigureUtils.getSingleValue(ConfigureUtils.systemset_map, "getConfigUrl_android", ""));
						FileUtil fileUtil = new FileUtil();
						File resultFile = fileUtil.write2SDFromInput(dir, ZIPNAME, input);
						if (resultFile != null && resultFile.exists() && resultFile.length() > 0) {
							LogUtil.i("下载成功debug包!\n保存在：" + resultFile.getAbsolutePath());
							Util.upZipFile(resultFile, targetdir);
							// 0x3e8 and 0x3e9 are 1000 and 1001, the same values as the success
							// and failure constants below.
							mHandler.sendEmptyMessage(0x3e8);
						} else {
							LogUtil.i("下载debug包失败!");
							mHandler.sendEmptyMessage(0x3e9);
						}
					} catch (Exception e) {
						LogUtil.i("下载debug包失败!");
						mHandler.sendEmptyMessage(0x3e9);
					} finally {
						// This runs in finally, so the listener gets downloadsuccess on the
						// download thread even after a failed download or an exception.
						if (mDownloadConfiguresListener != null) {
							mDownloadConfiguresListener.downloadsuccess();
						}
					}
				}
			}).start();

		} else {
			if (mDownloadConfiguresListener != null) {
				mDownloadConfiguresListener.downloadsuccess();
			}
		}
	}

	public static final int success = 0x3e8;
	public static final int failure = 0x3e9;

	/**
	 * Created with no Looper argument, so it handles messages on the looper of the thread that
	 * first initializes this class, and the toasts are shown there.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				Toast.makeText(BaseApplication.getInstance(),
						"debug模式，配置已下载", Toast.LENGTH_SHORT).show();
				break;
			case failure:
				Toast.makeText(BaseApplication.getInstance(),
						"debug模式，配置下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
