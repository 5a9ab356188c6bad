/*
 * Helps web content check, open, install, remove and download other Android apps. getAppState
 * compares a package name against the non-system installed packages, openApp starts it, and
 * downloadAndInstall fetches an APK with FinalHttp into a temporary file, renames it and hands it
 * to the system installer. A static isLoading flag, shared by all callers, blocks a second
 * downloadAndInstall while one is running.
 */
package com.zenbefen.android.util;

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

	/**
	 * Set when downloadAndInstall starts a transfer and cleared on completion, failure or full
	 * progress; download ignores it.
	 */
	static boolean isLoading = false;

	private static List<String> getInstalledPackages(Context mContext) {
		List<String> list = new ArrayList<String>();
		List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// System apps are left out, so getAppState reports false for them even when installed.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(packageInfo.packageName);
			}
		}
		return list;
	}

	public static boolean getAppState(String packageName, Context mContext) {
		boolean flag = false;
		List<String> packagesList = getInstalledPackages(mContext);
		for (String string : packagesList) {
			if (TextUtils.equals(packageName, string)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static void openApp(Context mContext, String packageName, String mainActivity) {
		try {
			Intent intent = null;
			// A given activity class is launched explicitly; otherwise the package's launch intent
			// is used. Any failure to start shows a toast instead of throwing.
			if (!TextUtils.isEmpty(mainActivity)) {
				intent = new Intent();
				intent.setComponent(new ComponentName(packageName, mainActivity));
				mContext.startActivity(intent);
			} else {
				intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "无法启动程序", Toast.LENGTH_LONG).show();
		}
	}

	public static void InstallApp(Context mContext, String downLoadPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(downLoadPath)), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public static void uninstallApp(Context mContext, String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);
	}

	public static String getApkName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int start = url.lastIndexOf("/") + 1;
		int end = url.lastIndexOf(".");
		String apkname = url.substring(start, end < start ? url.length() : end);

		return apkname;
	}

	public static String download(final Context mContext, String url, String downLoadDir) {
		FinalHttp fh = new FinalHttp();
		String apkname = getApkName(url);
		// downLoadDir is joined by plain concatenation, so it must end with a separator; the name
		// carries no extension.
		String filepath = downLoadDir + apkname;

		if (!new File(downLoadDir).exists()) {
			new File(downLoadDir).mkdirs();
		}

		File f = new File(filepath);
		if (f.exists()) {
			Toast.makeText(mContext, "文件已存在", Toast.LENGTH_LONG).show();
		} else {
			fh.download(url, filepath, new AjaxCallBack<File>() {

				@Override
				public void onSuccess(File t, String url) {

					Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {

					Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
					System.out.println("strMsg:" + strMsg);
				}

			});
		}
		// Returned at once, before the asynchronous transfer finishes, and also when the file
		// already existed.
		return filepath;
	}

	public static void downloadAndInstall(final Context mContext, String url, String downLoadDir) {
		FinalHttp fh = new FinalHttp();
		// An empty directory falls back to "/sdcard/".
		if (TextUtils.isEmpty(downLoadDir)) {
			downLoadDir = "/sdcard/";
		}
		int start = url.lastIndexOf("/") + 1;
		int end = url.lastIndexOf(".");
		String apkname = url.substring(start, end < start ? url.length() : end);
		final String filepath = downLoadDir + apkname;

		if (!new File(downLoadDir).exists()) {
			new File(downLoadDir).mkdirs();
		}

		/*
		 * 防止快速多次点击 导致同一下载地址被同时下载多个文件
		 */
		if (isLoading) {
			return;
		}

		// Leftovers from an earlier interrupted run are removed so the transfer starts fresh.
		File tmpFile = new File(filepath + ".tmp");// 每次下载前删除临时
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		File f = new File(filepath + ".apk");

		// An APK already at the final path is installed straight away without downloading.
		if (f.exists()) {
			Toast.makeText(mContext, "文件已存在", Toast.LENGTH_LONG).show();
			InstallApp(mContext, filepath + ".apk");
		} else {

			isLoading = true;
			fh.download(url, filepath + ".tmp", new AjaxCallBack<File>() {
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
				public void onSuccess(File t, String url) {
					Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
					isLoading = false;
					// The finished .tmp file becomes .apk only on success, so an .apk present
					// means a completed download.
					t.renameTo(new File(filepath + ".apk"));
					InstallApp(mContext, filepath + ".apk");
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
					isLoading = false;
					System.out.println("strMsg:" + strMsg);
				}

			});
		}

	}

}
