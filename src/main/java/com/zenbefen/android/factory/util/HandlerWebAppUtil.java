/*
 * Manages other apps: it checks whether a non-system package is installed, launches it by
 * component or launch intent, and opens the system install or uninstall screens. It also downloads
 * APKs with afinal's FinalHttp. downloadAndInstall writes to a '.tmp' file, renames it to '.apk'
 * on success and then starts the installer. The static isLoading flag skips new downloads while
 * one is reporting unfinished progress.
 */
package com.zenbefen.android.factory.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HandlerWebAppUtil {

	// 获取当前安装的非系统应用程序的包名

	private static List<String> getInstalledPackages(Context mContext) {
		List<String> list = new ArrayList<String>();
		// Flags 0 requests no extra package details. System apps are filtered out, so getAppState
		// returns false for an installed system package.
		List<PackageInfo> packages = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Only display the non-system app info
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

				list.add(packageInfo.packageName);
			}

		}
		return list;

	}

	/**
	 * 验证应用是否安装
	 * 
	 * @param packageName
	 * @param mContext
	 */
	public static boolean getAppState(String packageName, Context mContext) {
		List<String> packagesList = HandlerWebAppUtil
				.getInstalledPackages(mContext);

		for (String PackName : packagesList) {
			if (TextUtils.equals(packageName, PackName)) {
				return true;
			}

		}
		return false;

	}

	/**
	 * 打开对应的应用(第一页面)
	 * 
	 * @param mContext
	 */

	public static void openApp(Context mContext, String packageName,
			String mainActivity) {
		try {
			// With a named activity the component launches directly; otherwise the package's
			// launch intent is used. Any failure to start ends in the catch and a toast.
			if (!TextUtils.isEmpty(mainActivity)) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						mainActivity));
				mContext.startActivity(intent);
			} else {
				Intent intent = mContext.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "无法启动程序", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 安装应用
	 * 
	 * @param downLoadPath
	 */
	public static void InstallApp(Context mContext, String downLoadPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(downLoadPath)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);

	}

	/**
	 * 卸载应用
	 * 
	 * @param packageName
	 */
	public static void uninstallApp(Context mContext, String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);

	}

	/**
	 * 获取安装文件名称
	 * 
	 * @param urlString
	 */
	public static String getApkName(String urlString) {
		if (TextUtils.isEmpty(urlString))
			return null;
		// Takes the text between the last '/' and the last '.', e.g. '.../app-1.2.apk' gives
		// 'app-1.2'. If no '.' follows the last '/', the rest of the string is used.
		int start = urlString.lastIndexOf("/") + 1;
		int end = urlString.lastIndexOf(".");
		if (end < start)
			end = urlString.length();
		String apkname = urlString.substring(start, end);
		return apkname;

	}

	public static String download(final Context mContext, String urlString,
			String path) {
		FinalHttp fh = new FinalHttp();
		String apkname = getApkName(urlString);
		// The name is appended directly, so path needs a trailing separator, and the saved file
		// has no extension. The path is returned without waiting for the callbacks.
		String filepath = path + apkname;
		// 创建目录
		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}
		File f = new File(filepath);
		if (f.exists()) {
			Toast.makeText(mContext, "文件已存在", Toast.LENGTH_LONG).show();
		} else {
			fh.download(urlString, filepath, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t, String urlString) {
					Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(Throwable t, String strMsg,
						String urlString) {
					Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
					System.out.println("strMsg:" + strMsg);
				}
			});
		}

		return filepath;

	}

	/**
	 * Shared across calls: set true while progress is below the total, and reset when progress
	 * completes or the download fails.
	 */
	static boolean isLoading = false;

	/**
	 * 下载文件(采用afinal)并安装 默认路径：/sdcard/
	 * 
	 * @param urlString
	 */
	public static void downloadAndInstall(final Context mContext,
			String urlString, String path) {
		FinalHttp fh = new FinalHttp();
		if (TextUtils.isEmpty(path)) {
			path = "/sdcard/";
		}
		// 获取文件名称
		int start = urlString.lastIndexOf("/") + 1;
		int end = urlString.lastIndexOf(".");
		if (end < start)
			end = urlString.length();
		String apkname = urlString.substring(start, end);
		String filepath = path + apkname;
		// 创建目录
		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}
		// Checked after the directory is created; it blocks only while a progress callback has
		// marked a download unfinished.
		if (isLoading)
			return;
		// A partial '.tmp' left by an earlier attempt is removed so the download starts fresh.
		File tmpFile = new File(filepath + ".tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		File f = new File(filepath + ".apk");
		// An existing '.apk' is installed without downloading it again.
		if (f.exists()) {
			Toast.makeText(mContext, "文件已存在", Toast.LENGTH_LONG).show();
			InstallApp(mContext, filepath + ".apk");

		} else {
			fh.download(urlString, filepath + ".tmp", new AjaxCallBack<File>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					if (current < count) {
						isLoading = true;
					} else {
						isLoading = false;
					}
				}

				@Override
				public void onSuccess(File t, String urlString) {
					Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
					// Renaming only after success means this code gives a file the '.apk' name
					// only once its download has completed.
					t.renameTo(new File(filepath + ".apk"));
					InstallApp(mContext, filepath + ".apk");
				}

				@Override
				public void onFailure(Throwable t, String strMsg,
						String urlString) {
					Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
					isLoading = false;
					System.out.println("strMsg:" + strMsg);
				}
			});
		}

	}
}
