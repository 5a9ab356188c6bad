/*
 * Runs the actions behind a user-center settings screen. Most methods open another screen through
 * Go2Util, joining the module key `sign` with a target name. The avatar flow spans three calls in
 * order: goSelectUserAvatar sets imgPath and fileDir, the host activity's result goes to
 * goHandelAvatarFile, and that method saves the bitmap through MySavePic and calls uploadPhoto.
 * The fields filepath, imgPath and fileDir carry that state between the calls. Toggles, logout and
 * check-in read and write the global fields in Variable and persist some of them through
 * SharedPreferenceService. Menu rows are first built from a FinalDb cache and then rebuilt from a
 * network response.
 */
package com.zenbefen.android.factory.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.MobileCheckActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CheckInBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.file.FileHelper;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.utils.AccessTokenKeeper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.factory.widget.MMAlert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.connect.auth.QQAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 
 * 个人中心设置逻辑
 * 
 */

public class UserSettingUtil {

	/**
	 * Shared request helper, taken from getInstance with this context; the check-in and right-menu
	 * requests go through it.
	 */
	private DataRequestUtil mDataRequestUtil;

	private Context mContext;
	private SharedPreferenceService mSharedPreferenceService;
	private FinalDb fdb;
	/**
	 * Module key passed as the first part of every Go2Util.join call made with it in this class.
	 */
	private String sign;

	public UserSettingUtil(Context mContext, FinalDb fdb,
			SharedPreferenceService mSharedPreferenceService, String sign) {
		// An empty or null sign falls back to "user", so goInvite, for example, joins "user" with
		// "InvitePerson".
		this.sign = TextUtils.isEmpty(sign) ? "user" : sign;
		this.fdb = fdb;
		this.mContext = mContext;
		this.mSharedPreferenceService = mSharedPreferenceService;
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);

		// Options for the right-menu icons. The same drawable is shown while loading, for an empty
		// URI and on failure. Images are cached in memory and on disc and decoded as RGB_565,
		// which uses two bytes per pixel instead of four.
		mMenuRightDefaultPic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_heart2x)
				.showImageForEmptyUri(R.drawable.icon_heart2x)
				.showImageOnFail(R.drawable.icon_heart2x).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 个人中心操作逻辑相关方法
	 */

	/*************** 修改头像 ***************/
	public void goSelectUserAvatar() {
		// Shows a two-item chooser; the switch below treats index 0 as the camera and index 1 as
		// the gallery.
		MMAlert.showAlert(mContext, "修改头像", new String[] { "打开相机拍照",
				"从相册中选择" }, null, new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// Any other index starts no activity, but changeFile below still runs.
				switch (whichButton) {
				case 0:// 选择相机
					Intent is = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera output file is named by a second-resolution timestamp plus ".jpg"
					// and is appended to the storage path with no separator added here.
					// goHandelAvatarFile reads this field back for IMAGE_CAPTURE_CODE, so it must
					// still hold this value when the result arrives.
					imgPath = StorageUtils.getPath(BaseApplication
							.getInstance())
							+ new SimpleDateFormat("yyyyMMdd_HHmmss")
									.format(new Date()) + ".jpg";
					// The camera writes the photo to this file, which is why the capture branch of
					// goHandelAvatarFile decodes imgPath instead of reading the result intent.
					is.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(imgPath)));
					((Activity) mContext).startActivityForResult(is,
							IMAGE_CAPTURE_CODE);
					break;

				case 1:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) mContext)
							.startActivityForResult(intent, IMAGE_CODE);
					break;

				}
				// Runs for every choice, before any result comes back, so fileDir is set before
				// MySavePic needs it.
				changeFile();
			}

		});
	}

	/**
	 * Directory that MySavePic writes into. It is null until changeFile has run.
	 */
	private String fileDir;
	/**
	 * API 19 is KitKat. From that release on, picked URIs are resolved through ImagePathUtil
	 * instead of a direct MediaStore query.
	 */
	private final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;

	/**
	 * Handles a result from goSelectUserAvatar. Only RESULT_OK does anything: it works out a file
	 * path and a preview bitmap for the request code, shows a progress dialog, sets the preview,
	 * saves the bitmap and uploads. Any other result code returns without showing a dialog.
	 */
	@SuppressWarnings("deprecation")
	public void goHandelAvatarFile(ImageView mHeadImg, int requestCode,
			int resultCode, Intent data,
			final UploadUserAvatarListener uploadUserAvatarListener) {
		ContentResolver cr = mContext.getContentResolver();

		// Stays null for unknown request codes or a null gallery intent, in which case the preview
		// is left unchanged.
		Bitmap bitmap = null;
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				// The capture path comes from imgPath. getSmallBitmap decodes it for the preview,
				// and the same file is the one uploaded.
				filepath = imgPath;
				bitmap = HandlerImage.getSmallBitmap(filepath);
				break;
			case IMAGE_CODE:
				if (data == null) {
					break;
				}

				if (data.getData() != null) {
					try {
						Uri uri = data.getData();
						// Asks MediaStore for the DATA column, which holds the file path of the
						// picked image.
						String[] projection = { Media.DATA };
						// Plain file URIs carry the path directly, so the decoded URI path is
						// used as the path.
						if (data.getData() != null
								&& data.getData().toString()
										.startsWith("file:///")) {
							filepath = uri.getPath();
						} else if (mIsKitKat) {
							filepath = ImagePathUtil.getPath(mContext, uri);
						} else {
							// Before KitKat the content URI is queried, and the DATA value of the
							// first row is taken as the path.
							cursor = cr.query(uri, projection, null, null, null);
							cursor.moveToFirst();
							int column_index = cursor
									.getColumnIndex(projection[0]);
							filepath = cursor.getString(column_index);
						}
						bitmap = HandlerImage.getSmallBitmap(filepath);
					} catch (Exception e) {
						e.printStackTrace();
						filepath = null;
					} finally {
						// Closes the cursor field in every branch, whether or not the query
						// succeeded.
						if (cursor != null) {
							cursor.close();
						}
					}

				} else {
					// With no data URI, the picker returned a bitmap under the "data" extra. It
					// has no file, so filepath is cleared and the save-then-upload branch below
					// applies.
					Bundle bundle = data.getExtras();
					bitmap = (Bitmap) bundle.get("data");
					filepath = null;
				}

				break;
			default:
				break;
			}
			// Every exit of uploadPhoto cancels this dialog: no connection, success, failure, or
			// an exception while sending.
			final ProgressDialog mDialog = MMAlert.showProgressDlg(mContext,
					null, "正在上传新头像...", false, true, null);

			if (bitmap != null) {
				mHeadImg.setImageBitmap(bitmap);
			}

			// MySavePic assigns filepath on a background thread: the picked file's path is taken first.
			String picked = filepath;
			if (picked == null && bitmap != null) {
				// A thumbnail has no file of its own, so it is saved now and that file is uploaded.
				new MySavePic().doInBackground(bitmap);
				picked = filepath;
			} else {
				new MySavePic().execute(bitmap);
			}

			// The upload receives the local snapshot, not the filepath field, which the background
			// MySavePic may overwrite later.
			uploadPhoto(picked, mDialog, uploadUserAvatarListener);
		}
	}

	/**
	 * Holds the MediaStore query result only while a gallery path is being looked up.
	 */
	private Cursor cursor;

	/**
	 * Written by goHandelAvatarFile and by MySavePic; whichever writes last sets its value.
	 */
	private String filepath;
	/**
	 * Request codes that tell camera results from gallery results. They must match the codes
	 * passed to startActivityForResult in goSelectUserAvatar.
	 */
	private static final int IMAGE_CAPTURE_CODE = 12;
	private static final int IMAGE_CODE = 23;
	private String imgPath;

	/**
	 * Writes a bitmap as a JPEG into fileDir and points filepath at it. onPostExecute ignores the
	 * returned status string.
	 */
	private class MySavePic extends AsyncTask<Bitmap, String, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap bb = params[0];
			// Names have one-second resolution, so two saves within the same second get the same
			// name and the later one overwrites the earlier.
			filepath = fileDir
					+ "/"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ ".jpg";

			File file = new File(filepath);
			try {
				FileOutputStream fout = new FileOutputStream(file.getPath());
				// JPEG quality is 80 on a 0 to 100 scale.
				bb.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
				return "处理成功";
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returned when opening or writing the file threw; filepath still holds the attempted
			// path.
			return "处理失败";
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * 修改资料
	 */
	public void goUpdateInfo(UserBean bean, String type) {
		// The target screen reads the "type" and "bean" keys; sign joined with "UpdateInfo"
		// selects that screen.
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("bean", bean);
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "UpdateInfo", null), "", "",
				bundle);
	}

	/**
	 * Same bundle as goUpdateInfo, routed to the "UpdateInfoForWX" target instead.
	 */
	public void goUpdateInfo2(UserBean bean, String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("bean", bean);
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "UpdateInfoForWX", null), "", "",
				bundle);
	}

	/**
	 * 去兑换中心
	 */
	public void goDuiHuan() {

		// The configured URL is passed both as goTo's url argument and in the bundle, together
		// with a fixed title.
		String url = ConfigureUtils
				.getUrl(ConfigureUtils.api_map, "userInfo/creditsshopurl");
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putSerializable("title", "积分商城");
		Go2Util.goTo(mContext, Go2Util.join(sign, "Web", null), url, "", bundle);
	}

	/**
	 * 绑定手机
	 * 
	 * @param setbean
	 */
	public void goBindPhone(UserBean setbean) {
		Bundle bundle = new Bundle();
		// The IS_FROM_BIND flag set to true tells MobileCheckActivity it was opened to bind a
		// phone, with the user bean under "telBean".
		bundle.putSerializable("telBean", setbean);
		bundle.putBoolean(MobileCheckActivity.IS_FROM_BIND, true);
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "MobileCheck", null), "",
				"", bundle);
	}

	/**
	 * 开启二维码
	 */
	public void goEWM() {
		Go2Util.gotoEWM(mContext);
	}

	/**
	 * 邀请好友
	 */
	public void goInvite() {
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "InvitePerson", null), "", "",
				null);
	}

	/**
	 * 跳转到开机广告
	 * 
	 */
	public void goLaunchimage() {
		// The launch-ad screen opens only when ad.png exists under Variable.AD_PATH; otherwise a
		// toast explains that there is no ad.
		if (FileHelper.fileExist(Variable.AD_PATH, "ad.png")) {
			Go2Util.goTo(mContext,
					Go2Util.join(sign, "AdLaunch", null), "", "",
					null);
		} else {
			showToast(R.string.no_ad);
		}
	}

	/*************** 查看积分明细 ***************/
	public void goJiFenCenter(UserBean setbean) {
		// An empty token means no user is logged in, so the login screen opens instead of the
		// credit screen.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			Go2Util.goLoginActivity(mContext, sign);
		} else {
			Bundle bundle = new Bundle();
			// The credit value from getCredit1 is passed under the "JIFEN" key.
			bundle.putCharSequence("JIFEN", setbean.getCredit1());
			Go2Util.goTo(mContext,
					Go2Util.join(sign, "JiFenCenter", null), "",
					"", bundle);
		}

	}

	/**
	 * 消息中心
	 */
	public void goMessageCenter() {
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "Message", null), "", "", null);
	}

	/**
	 * 做我的收藏
	 */
	public void goFavoriteActivity() {
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "Favorite", null), "", "",
				null);
	}

	/**
	 * 设置无图模式
	 * 
	 * @param setting_nowifi
	 */
	public void setNoWifiNoPic(CheckBox setting_nowifi) {
		// Flips the global flag, persists it under "No_Wifi_No_Pic" and then sets the checkbox
		// from the flag. The checkbox therefore always shows the stored state, whatever its click
		// already did.
		Variable.NO_WIFI_NO_PIC = !Variable.NO_WIFI_NO_PIC;
		mSharedPreferenceService.put("No_Wifi_No_Pic", Variable.NO_WIFI_NO_PIC);
		setting_nowifi.setChecked(Variable.NO_WIFI_NO_PIC);
	}

	/*************** 推送 ***************/
	public void setPushSwitcher(View btn_on_layout, View btn_off_layout) {
		// Without push support nothing is toggled and only a toast appears.
		if (!Variable.IS_HAS_PUSH) {
			CustomToast.showToast(mContext, R.string.no_user_center);
		} else {
			// setPushType flips IS_RECEIVE_NOTIFY before it is read below, so the layout that
			// becomes visible shows the new state.
			setPushType();
			// 设置图标
			if (Variable.IS_RECEIVE_NOTIFY) {
				btn_on_layout.setVisibility(View.VISIBLE);
				btn_off_layout.setVisibility(View.GONE);
			} else {
				btn_on_layout.setVisibility(View.GONE);
				btn_off_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same toggle as setPushSwitcher, shown on a checkbox instead of two layouts.
	 */
	public void setPushSwitcher2(CheckBox setting_push) {
		if (!Variable.IS_HAS_PUSH) {
			CustomToast.showToast(mContext, R.string.no_user_center);
		} else {
			setPushType();
			// 设置图标
			if (Variable.IS_RECEIVE_NOTIFY) {
				setting_push.setChecked(true);
			} else {
				setting_push.setChecked(false);
			}
		}
	}

	/**
	 * 关于我们
	 */
	public void goAboutUs() {
		Bundle bundle = new Bundle();
		// ABOUT_TYPE "0" here and "2" in goAboutUsForUserLevel tell the shared About target which
		// entry point opened it.
		bundle.putString("ABOUT_TYPE", "0");
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "About", null), "", "", bundle);
	}

	public void goAboutUsForUserLevel() {
		Bundle bundle = new Bundle();
		bundle.putString("ABOUT_TYPE", "2");
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "About", null), "", "", bundle);
	}

	/**
	 * 检查升级
	 */
	public void goCheckUpdate() {
		// The toast is shown before the update check starts.
		showToast(R.string.umeng_update_check_update);
		UmengUtil.goCheckUpdate(mContext);
	}

	/**
	 * 去评分
	 */
	public void goScoreAction() {
		try {
			// A market URI for this package name opens its store listing. NEW_TASK lets a
			// non-activity context start it. If no app handles the URI, the exception is caught
			// and only printed.
			Uri uri = Uri.parse("market://details?id="
					+ mContext.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 去导航页
	 */
	public void goGuide() {

		Go2Util.goTo(mContext,
				Go2Util.join(sign, "Guide", null), "", "",
				null);
	}

	/**
	 * 邀请好友
	 */
	public void goRecommendPersonActivity() {
		// A configured recommend link takes precedence and is opened as a plain URL. The login
		// check and the RecommendPerson screen apply only when the link is empty.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
				"baseset/recommendUserLink");
		if (!TextUtils.isEmpty(url)) {
			Go2Util.goTo(mContext, "", url, "", null);
		} else {
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				Go2Util.goLoginActivity(mContext, sign);
			} else {
				Go2Util.goTo(
						mContext,
						Go2Util.join(sign, "RecommendPerson",
								null), "", "", null);
			}
		}
	}

	/**
	 * 去推荐
	 */
	public void goRecommendbyShare() {
		// Title and brief come from config with "" as the default; the default share URL and the
		// module key complete the share bundle.
		String title = ConfigureUtils.getMultiValue(ConfigureUtils.api_map,
				"baseset/recommend_words", "");
		String content = ConfigureUtils.getMultiValue(ConfigureUtils.api_map,
				"baseset/recommend_words_brief", "");
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("content_url", Variable.SHARE_URL_DEFAULT);
		bundle.putString("module", sign);
		Go2Util.goShareActivity(mContext, sign, bundle,
				JsonUtil.getShareMap(null));
	}

	/**
	 * The message variant uses the recommend title as both title and content.
	 */
	public void goRecommendbyMessage() {
		String title = ConfigureUtils.getMultiValue(ConfigureUtils.api_map,
				"baseset/recommend_words", "");
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", title);
		bundle.putString("content_url", Variable.SHARE_URL_DEFAULT);
		bundle.putString("module", sign);
		Go2Util.goShareActivity(mContext, sign, bundle,
				JsonUtil.getShareMap(null));
	}

	/**
	 * 反馈
	 */
	public void goFeedbackAgent() {
		UmengUtil.goFeedbackAgent(mContext);
	}

	/**
	 * 技术支持
	 * 
	 * @param setting_support_name
	 */
	public void getTechnicalSupport(TextView setting_support_name) {
		// Shows the configured technical_support value, or "" when it is absent.
		setting_support_name.setText(ConfigureUtils.getMultiValue(
				ConfigureUtils.baseset_map, "technical_support", ""));
	}

	/**
	 * 获得版本
	 * 
	 * @param setting_version_name
	 */
	public void getVersion(final TextView setting_version_name,
			boolean clickEnable) {
		final String app_name = ConfigureUtils.config_map.get("app_name");
		// The label reads "V " followed by the version name.
		setting_version_name.setText("V " + Util.getVersionName(mContext));
		// With clickEnable false the label gets no click listener.
		if (clickEnable) {
			setting_version_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds an SMS body containing the app name, version name and device token,
					// then opens the SMS composer with it.
					StringBuilder sb = new StringBuilder();
					sb.append("我正在使用")
							.append(app_name + "Android版")
							.append(Util.getVersionName(mContext))
							.append(",设备编号：<")
							.append(Util.getDeviceToken(mContext))
							.append(">；渠道：<")
							.append(">,需要得到帮助。");
					// A failure to start the composer is swallowed, so a tap without an SMS
					// handler does nothing.
					try {
						onSettingMessageAction(sb.toString());
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Same as getVersion with a longer label, and the click listener is always attached.
	 */
	public void getVersionAll(final TextView setting_version_name) {
		final String app_name = ConfigureUtils.config_map.get("app_name");
		setting_version_name.setText(app_name + " Android版 版本号 "
				+ Util.getVersionName(mContext));
		setting_version_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				sb.append("我正在使用")
						.append(app_name + "Android版")
						.append(Util.getVersionName(mContext))
						.append(",设备编号：<")
						.append(Util.getDeviceToken(mContext))
						.append(">；渠道：<")
						.append(">,需要得到帮助。");
				try {
					onSettingMessageAction(sb.toString());
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 清除缓存
	 * 
	 * @param setting_clear_cache_size
	 */
	public void clearCacheSize(final TextView setting_clear_cache_size) {
		// Without storage only a toast appears. A null label also skips the clearing, with no
		// message.
		if (!Util.hasStorage()) {
			showToast(R.string.no_sdcard);
		} else {
			if (setting_clear_cache_size != null) {
				new ClearTask(setting_clear_cache_size).execute();
			}
		}
	}

	/**
	 * 
	 获取缓存
	 */
	public void getCacheSize(final TextView setting_clear_cache_size) {
		// Runs one second later on a Handler bound to the calling thread's Looper, so the
		// directory walk in getSize also runs on that thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				File file = Util.getExternalCacheDir(mContext);
				setting_clear_cache_size.setText(getSize(file));
			}
		}, 1000);

	}

	/**
	 * 退出当前帐号
	 */
	public void goLoginOut(final UserBean setbean, final LoginOutExtraActionListener mLoginOutExtraActionListener) {
		// Only the positive button clears the session; the negative button just dismisses the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.setting_out_account)).setMessage("是否退出登录?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A null where-clause deletes every stored UserBean row.
						fdb.deleteByWhere(UserBean.class, null);
						// Clears the in-memory session. The empty token is what goJiFenCenter,
						// goCheckIn and goRecommendPersonActivity test for a logged-out user.
						Variable.SETTING_USER_NAME = "";
						Variable.SETTING_USER_TOKEN = "";
						Variable.SETTING_USER_ID = "";
						Variable.SETTING_USER_MOBILE = "";
						Variable.SETTING_USER_AVATAR = "";
						Variable.SETTING_USER_TYPE = "";
						Variable.IS_EXIST_PASSWORD = "";

						// Resets the message count and related flags in preferences.
						mSharedPreferenceService.put("MSGNUM", 0);
						mSharedPreferenceService.put("MSGCHECKED", true);
						mSharedPreferenceService.put("ISFIRSTIN", true);
						mSharedPreferenceService.put("READALL", true);
						// 退出sina授权
						if (!TextUtils.isEmpty(setbean.getType())
								&& "sina".equals(setbean
										.getType())) {
							// Clears the stored token for the third-party account type the user
							// logged in with. setbean must be non-null because getType is called
							// on it.
							AccessTokenKeeper.clear(mContext);
						} else if (!TextUtils.isEmpty(setbean.getType())
								&& "tencent".equals(setbean
										.getType())) {
							com.tencent.weibo.sdk.android.api.util.Util
									.clearSharePersistent(mContext);
						} else if (TextUtils.equals("qq", setbean.getType())) {
							// The QQ session is logged out only if the created QQAuth instance
							// reports a valid session.
							QQAuth mQQAuth = QQAuth.createInstance(
									Variable.TENCENT_ZONE_APP_ID, mContext);
							if (mQQAuth != null && mQQAuth.isSessionValid()) {
								mQQAuth.logout(mContext);
							}
						}
						showToast("退出成功");
						// The extra action is optional and runs after the success toast.
						if(mLoginOutExtraActionListener != null){
							mLoginOutExtraActionListener.loginOutExtraAction();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	// 签到是否可点
	private boolean userCanCheckIn = true;

	/**
	 * 用户签到
	 */
	@SuppressLint("NewApi")
	public void goCheckIn(int isSign, final TextView user_center_checkin_tv,
			final CheckInActionListener mCheckInActionListener) {

		// userCanCheckIn is false while a check-in request is in flight and becomes true again in
		// either callback. Taps during the request therefore fall into the already-signed branch
		// below.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			Go2Util.goLoginActivity(mContext, sign);
		} else {
			// Check-in proceeds only when the caller reports isSign as 0 and no request is
			// pending. Any other case gets the already-signed toast and dimmed label.
			if (isSign == 0 && userCanCheckIn) {
				checkInBase(user_center_checkin_tv, mCheckInActionListener);
			} else {
				showToast(R.string.checkin_already);
				if (user_center_checkin_tv != null) {
					user_center_checkin_tv.setText("已签到");
					// An alpha of 0.3 with white text marks the label as done.
					user_center_checkin_tv.setAlpha(0.3f);
					user_center_checkin_tv.setTextColor(Color
							.parseColor("#ffffff"));// 纯色
				}
			}

		}
	}

	/********************** 设置模块右侧web内容设置 **********************/

	public void getMenuFrameWebContentData(final LinearLayout info_web_layout,
			final int layoutId,final int itemHight) {
		// The cached menu is shown first for an immediate display. The network result then
		// rebuilds it, because the adapter removes all existing rows before adding.
		getMenuFrameWebContentDataFromDB(info_web_layout, layoutId, itemHight);
		getMenuFrameWebContentDataFromNet(info_web_layout, layoutId, itemHight);
	}

	/********************** 私有方法 **********************/
	
	// 获取文件大小的类
	private class GetFileSize {

		// 取得单个文件的大小
		public long getFileSizes(File f) throws Exception {
			// Uses available() on a FileInputStream as the file size. A missing file is created
			// and reported as 0.
			long s = 0;
			if (f.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(f);
				s = fis.available();
			} else {
				f.createNewFile();
			}
			return s;
		}

		// 取指定文件夹的大小 f 文件夹路径
		public long getFileSize(File f) throws Exception {
			// Adds up file lengths recursively. listFiles returns null for an unreadable
			// directory, which makes this throw; getSize then catches the exception and returns
			// null.
			long size = 0;
			File flist[] = f.listFiles();
			for (int i = 0, l = flist.length; i < l; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		}

		public String FormetFileSize(long fileS) {// 转换文件大小
			// The thresholds are 1024, 1024² and 1024³. For example, 500 becomes "500Byte" and
			// 1536 becomes 1.5 (1536/1024), giving "1.5KB". The "#.##" pattern keeps at most two
			// decimals and drops trailing zeros.
			DecimalFormat df = new DecimalFormat("#.##");
			String fileSizeString = "";
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "Byte";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
			return fileSizeString;
		}

		// 取得指定文件夹文件个数
		@SuppressWarnings("unused")
		public long getlist(File f) {
			// Starts from the entry count and, for each subdirectory, adds its count minus one for
			// the directory itself, so only files are counted. Example: 2 files plus a directory
			// holding 3 files gives 3 + 3 - 1 = 5.
			long size = 0;
			File flist[] = f.listFiles();
			size = flist.length;
			for (int i = 0, l = flist.length; i < l; i++) {
				if (flist[i].isDirectory()) {
					size = size + getlist(flist[i]);
					size--;
				}
			}
			return size;
		}
	}

	/**
	 * Returns the formatted size of a directory or a single file, or null when any step throws.
	 */
	private String getSize(File file) {
		GetFileSize getLocalInfo = new GetFileSize();
		String size = null;
		try {
			long fs;
			if (file.isDirectory()) {
				fs = getLocalInfo.getFileSize(file);
			} else {
				fs = getLocalInfo.getFileSizes(file);
			}
			size = getLocalInfo.FormetFileSize(fs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Same as getSize(File), starting from a path string.
	 */
	private String getSize(String filePath) {
		GetFileSize getLocalInfo = new GetFileSize();
		String size = null;
		try {
			File file = new File(filePath);
			long fs;
			if (file.isDirectory()) {
				fs = getLocalInfo.getFileSize(file);
			} else {
				fs = getLocalInfo.getFileSizes(file);
			}
			size = getLocalInfo.FormetFileSize(fs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Shows a progress dialog, clears the reading-history tables and the image loader caches in
	 * the background, then resets the label.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {
		private TextView textview;
		private Dialog dialog;

		public ClearTask(TextView textview) {
			this.textview = textview;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A failure while deleting from the database is caught, so the image caches are
				// still cleared.
				deleteReadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The label is set to "0Byte" directly instead of being measured again.
			textview.setText("0Byte");
			if (dialog != null) {
				dialog.dismiss();
			}
			showToast("清除完成");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
		}
	}

	private void deleteReadData() throws Exception {
		// Bean classes are looked up by name through Go2Util and ReflectUtil. The generic casts
		// are unchecked, so nothing is checked at runtime; each class serves only as a table key
		// for deleteByWhere with a null clause, which empties that table.
		Class<? extends Activity> DBDetailBeanClazz = (Class<? extends Activity>) ReflectUtil
				.getClass(Go2Util.getClassName("DBDetailBean"));
		Class<? extends Activity> ReadArticleDetailBeanClazz = (Class<? extends Activity>) ReflectUtil
				.getClass(Go2Util.getClassName("ReadArticleDetailBean"));
		Class<? extends Activity> RReadArticleListBeanClazz = (Class<? extends Activity>) ReflectUtil
				.getClass(Go2Util.getClassName("ReadArticleListBean"));
		Class<? extends Activity> ReadMagazineBeanClazz = (Class<? extends Activity>) ReflectUtil
				.getClass(Go2Util.getClassName("ReadMagazineBean"));
		fdb.deleteByWhere(DBDetailBeanClazz, null);
		fdb.deleteByWhere(ReadArticleDetailBeanClazz, null);
		fdb.deleteByWhere(RReadArticleListBeanClazz, null);
		fdb.deleteByWhere(ReadMagazineBeanClazz, null);
	}

	/**
	 * Opens the SMS composer with a string resource as the body, using the mms-sms directory MIME
	 * type.
	 */
	private void onSettingMessageAction(int msgId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", mContext.getString(msgId));
		intent.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(intent);
	}

	private void onSettingMessageAction(String msg) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", msg);
		intent.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(intent);
	}

	/**
	 * Both overloads show a short CustomToast, one from a string and one from a resource id.
	 */
	private void showToast(String message) {
		CustomToast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	private void showToast(int message) {
		CustomToast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	// 设置推送
	private void setPushType() {
		// Flips the flag, persists it under "is_receive_notify", then passes the new value to
		// PushUtil.
		if (Variable.IS_RECEIVE_NOTIFY) {
			Variable.IS_RECEIVE_NOTIFY = false;
			mSharedPreferenceService.put("is_receive_notify", false);
		} else {
			Variable.IS_RECEIVE_NOTIFY = true;
			mSharedPreferenceService.put("is_receive_notify", true);
		}

		PushUtil.setPushType(mContext, Variable.IS_RECEIVE_NOTIFY);
	}

	private void checkInBase(final TextView user_center_checkin_tv,
			final CheckInActionListener mCheckInActionListener) {

		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
				"userInfo/m_membersign");
		// Cleared before the request is sent, so goCheckIn refuses to start another until one of
		// the callbacks below resets it.
		userCanCheckIn = false;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@SuppressLint("NewApi")
			@Override
			public void successResponse(String response) {// 签到成功

				userCanCheckIn = true;
				// Only a response that passes isValidData is parsed. A status of "1" means
				// success; any other status or a parse exception shows the failure toast.
				if (Util.isValidData(mContext, response, "签到失败！")) {
					try {
						CheckInBean bean = JsonUtil.getCheckInBean(response);
						// On success the credit animation plays, the label is dimmed and the
						// optional listener runs.
						if (bean != null && "1".equals(bean.getStatus())) {
							ShareCallBack.showScoreAnimofCenterText(mContext,
									bean.getCopywriting_credit(), "", 0, true);
							if (user_center_checkin_tv != null) {
								user_center_checkin_tv.setText("已签到");
								user_center_checkin_tv.setAlpha(0.3f);
								user_center_checkin_tv.setTextColor(Color
										.parseColor("#ffffff"));// 纯色
							}
							if(mCheckInActionListener != null){
								mCheckInActionListener.checkInAction();
							}
						} else {
							showToast("签到失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("签到失败！");
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				userCanCheckIn = true;
				// Shows a toast for either no connection or a connection error, followed by the
				// generic failure toast, so two toasts appear.
				if (!Util.isConnected()) {
					showToast(mContext.getResources().getString(
							R.string.no_connection));
				} else {
					showToast(mContext.getResources().getString(
							R.string.error_connection));
				}
				showToast("签到失败！");
			}
		});
	}

	private void uploadPhoto(String filepath, final ProgressDialog mDialog,
			final UploadUserAvatarListener uploadUserAvatarListener) {

		// Without a connection, the method returns before the upload callbacks run, so the
		// progress dialog is cancelled here.
		if (!Util.isConnected()) {
			mDialog.cancel();
			showToast(R.string.no_connection);
			return;
		}
		try {
			// A multipart form with the access token and the avatar file.
			AjaxParams params = new AjaxParams();
			params.put("access_token", Variable.SETTING_USER_TOKEN);

			params.put("avatar", new File(filepath));

			String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
					"userInfo/m_update_avatar");

			FinalHttp fh = Util.getFinalHttp();
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					mDialog.cancel();
					try {
						if (TextUtils.isEmpty(t)) {
							showToast("上传失败");
						} else {
							// A response containing both error keys is treated as an error. A
							// non-empty ErrorCode is shown in preference to ErrorText.
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								JSONObject obj = new JSONObject(t);
								if (!TextUtils.isEmpty(BaseJsonUtil
										.parseJsonBykey(obj, "ErrorCode"))) {
									showToast(BaseJsonUtil.parseJsonBykey(obj,
											"ErrorCode"));
								} else if (!TextUtils.isEmpty(BaseJsonUtil
										.parseJsonBykey(obj, "ErrorText"))) {
									showToast(BaseJsonUtil.parseJsonBykey(obj,
											"ErrorText"));
								} else {
									showToast("上传失败");
								}
							} else {
								// Otherwise the response is parsed as a user list. The first entry
								// replaces the session fields and becomes the only stored UserBean
								// row.
								UserBean bean = UserJsonUtil.getSettingList(t)
										.get(0);
								if (bean != null) {
									Variable.SETTING_USER_NAME = bean
											.getNick_name();
									Variable.SETTING_USER_TOKEN = bean
											.getAccess_token();
									Variable.SETTING_USER_ID = bean
											.getMember_id();
									fdb.deleteByWhere(UserBean.class, null);
									fdb.save(bean);
									showToast("新头像已成功上传到服务器");
									// The credit animation plays only for a non-empty value other
									// than "false" and "0".
									if (!TextUtils.isEmpty(bean
											.getCopywriting_credit())
											&& !"false".equals(bean
													.getCopywriting_credit())
											&& !"0".equals(bean
													.getCopywriting_credit())) {
										ShareCallBack
												.showScoreAnimofCenterText(
														mContext,
														bean.getCopywriting_credit(),
														"", 0, true);
									}
								}
								// Runs whenever the success response was not an error object,
								// including when the parsed bean is null, as long as nothing
								// threw.
								if (uploadUserAvatarListener != null) {
									uploadUserAvatarListener
											.uploadUserAvatar();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// Network failure: the dialog is cancelled and a generic failure toast is
					// shown.
					mDialog.cancel();
					showToast("上传失败");
				}
			});
		} catch (Exception e) {
			// Covers exceptions thrown while building or sending the request, before any callback
			// runs.
			e.printStackTrace();
			mDialog.cancel();
			showToast("上传失败");
		}
	}

	private void changeFile() {
		// Uses the same storage path as the camera output and creates the directory when it is
		// missing.
		fileDir = StorageUtils.getPath(BaseApplication.getInstance());
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	private void getMenuFrameWebContentDataFromDB(
			LinearLayout info_web_layout, int layoutId, int itemHight2) {
		// Query parameters are version_code, version and debug. The database lookup here and the
		// save in the network method build the same URL, so the cache entry matches.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("version", Util.getVersionName(mContext));
		map.put("debug", Util.getDebug());
		final String menuUrl = ConfigureUtils.getUrl(
				ConfigureUtils.api_map, "userInfo/rmenu", map);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,
				menuUrl);
		// Rows are built only when a cached entry with data exists; otherwise the layout is left
		// as it is.
		if (bean != null && bean.getData() != null ) {
			List<ModuleBean> list = ConfigureUtils.parseModule(bean.getData());
			adapterMenuFrameWebContent(info_web_layout, layoutId, list,itemHight2);
		}
	}
	
	private void getMenuFrameWebContentDataFromNet(
			final LinearLayout info_web_layout, final int layoutId, final int itemHight2) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("version", Util.getVersionName(mContext));
		map.put("debug", Util.getDebug());
		final String menuUrl = ConfigureUtils.getUrl(
				ConfigureUtils.api_map, "userInfo/rmenu", map);
		mDataRequestUtil.request(menuUrl, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// The raw response is stored under the URL before parsing, so the next database
				// read shows it.
				Util.save(fdb, DBListBean.class, response, menuUrl);
				if(mContext != null){
					List<ModuleBean> list = ConfigureUtils.parseModule(response);
					adapterMenuFrameWebContent(info_web_layout, layoutId, list,itemHight2);
				}

			}
		}, null);
	}
	
	private DisplayImageOptions mMenuRightDefaultPic;
	
	private void adapterMenuFrameWebContent(final LinearLayout info_web_layout,
			int layoutId, List<ModuleBean> list,int itemHight) {
		if (list != null && list.size() != 0) {
			// Each row is dip2px(itemHight) plus one pixel tall.
			LinearLayout.LayoutParams menuFrameRightWebItemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Util.dip2px(itemHight) + 1);
			// Clearing first means the network rebuild replaces the cached rows instead of being
			// appended after them.
			info_web_layout.removeAllViews();
			info_web_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				View webContentItem = LayoutInflater.from(mContext).inflate(
						layoutId, null);
				ImageView img = (ImageView) webContentItem
						.findViewById(R.id.mine_web_item_iv);
				TextView tv = (TextView) webContentItem
						.findViewById(R.id.mine_web_item_name);
				final ModuleBean bean = list.get(i);
				if (tv != null) {
					tv.setText(bean.getTitle());
				}
				if (img != null) {
					ConfigureUtils.loadingImgWithOutAnim(bean.getIcon(), img,
							mMenuRightDefaultPic);
				}
				webContentItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap opens the row's module id together with its outlink.
						Go2Util.goTo(mContext, Go2Util.join(bean.getModule_id(), "",null), bean.getOutlink(), "", null);
					}
				});
				info_web_layout.addView(webContentItem, menuFrameRightWebItemParams);
			}
			// The container height is the row height times the row count. For example, if
			// dip2px(50) returned 100, three rows give (100 + 1) × 3 = 303 pixels.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) info_web_layout.getLayoutParams();
			params.height = (Util.dip2px(itemHight)+1)*list.size();
			info_web_layout.setLayoutParams(params);
		} else {
			// A null or empty list hides the container.
			info_web_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called after a successful avatar upload response.
	 */
	public interface UploadUserAvatarListener{
		void uploadUserAvatar();
	}
	
	/**
	 * Called after a successful check-in.
	 */
	public interface CheckInActionListener{
		void checkInAction();
	}
	
	/**
	 * Called after logout has cleared the session.
	 */
	public interface LoginOutExtraActionListener{
		void loginOutExtraAction();
	}

}
