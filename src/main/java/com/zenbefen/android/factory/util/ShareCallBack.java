/*
 * Reports a completed share to the server's credit-rules endpoint and, when the reply says credit
 * was granted, shows a custom toast with the credit text. shareCallBack builds the operation name,
 * sends the request through DataRequestUtil, and parses the first element of the reply's JSON
 * array in the success callback. The three show methods inflate a toast layout and may load an
 * image into it. They differ only in layout, position, and whether "+" is added to the score.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCallBack {
	
	public static void shareCallBack(final Context context,String opration) {
		// The operation is sent as the given name plus "_share", e.g. "friends" becomes
		// "friends_share".
		String shareOperation = opration + "_share";//"friends_share"
		// Nothing is requested without a stored user token, so without one no credit is reported
		// and no toast appears.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			String url;			
				url = ConfigureUtils.getUrl(ConfigureUtils. api_map, "userInfo/m_member_credit_rules_update")+"&operation="+shareOperation;

			
			DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(context);
			// Only a success listener is passed; the third argument is null.
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					// Replies that fail ValidateHelper.isHogeValidData are dropped here, with
					// "积分获取失败" given as its message argument.
					if (ValidateHelper.isHogeValidData(context,response,"积分获取失败")) {
						try { 
							JSONArray jsonArray = new JSONArray(response);
							// Only the first array element is read; an empty array throws a
							// JSONException, which is caught below.
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							try {
								boolean updatecredit = jsonObj.getBoolean("updatecredit");
								String credit = JsonUtil.parseJsonBykey(jsonObj, "credit1");
								// getJSONObject throws when credit_type, credit1 or img is absent;
								// control then jumps to the catch and skips the toast even if
								// updatecredit is true.
								JSONObject creditType = jsonObj.getJSONObject("credit_type");
								JSONObject credit_objJO01 = null;
								String tiltle = "";
								String img_url = "";
								if(creditType != null){
										credit_objJO01 = creditType.getJSONObject("credit1");
										if (credit_objJO01 != null) {
											tiltle = BaseJsonUtil.parseJsonBykey(credit_objJO01, "title");
											JSONObject obj = credit_objJO01.getJSONObject("img");
									 		if (obj != null && obj.has("host")) {
									 			img_url = BaseJsonUtil.parseJsonBykey(obj, "host")+BaseJsonUtil.parseJsonBykey(obj, "dir")+
		                                                BaseJsonUtil.parseJsonBykey(obj, "filepath")+BaseJsonUtil.parseJsonBykey(obj, "filename");
		                            } 
										}
																			
								}
								
								// The toast appears only when the server reports an update and
								// supplies a non-empty credit1 value. That text is shown as sent,
								// without a "+" prefix, and no image URL is passed.
								if (updatecredit && !TextUtils.isEmpty(credit)) {
									showScoreAnimofCenterText(context, credit, "", Toast.LENGTH_SHORT, true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					       
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, null);
			
		}
	}
	
	/**
	 * 底部显示积分提示
	 * 
	 * @param context
	 * @param score
	 * @param score_img
	 * @param duration
	 */
	public static void showScoreAnim(Context context, String score,
			String score_img, int duration) {
		ImageView image = null;
		LayoutInflater toastLInflater = LayoutInflater.from(context);
		// Inflated with a null parent because the view is handed to the Toast rather than attached
		// to a view hierarchy.
		View layout1 = toastLInflater.inflate(R.layout.score_toast, null);
		image = (ImageView) layout1.findViewById(R.id.score_toast_img);
		if (!TextUtils.isEmpty(score_img)) {
			ConfigureUtils.loadingImg(score_img, image);
		}
		TextView title = (TextView) layout1.findViewById(R.id.score_toast_text);
		// The score is shown as "+", the value, and a trailing space, e.g. "5" displays "+5 ".
		title.setText("+" + score + " ");
		Toast toast = new Toast(context);
		// Anchored to the bottom center and shifted by the 12 and 40 pixel offsets.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 12, 40);
		toast.setDuration(duration);
		toast.setView(layout1);
		toast.show();
	}
	
	/**
	 * 居中显示积分提示
	 * 
	 * @param context
	 * @param score
	 * @param score_img
	 * @param duration
	 */
	public static void showScoreAnimofCenter(Context context, String score,
			String score_img, int duration) {
		
		ImageView image = null;
		LayoutInflater toastLInflater = LayoutInflater.from(context);
		// Same steps as showScoreAnim but with the centered layout and Gravity.CENTER, where the
		// 12 and 40 offsets shift the toast away from the screen center.
		View layout1 = toastLInflater.inflate(R.layout.score_toast_center, null);
		image = (ImageView) layout1.findViewById(R.id.score_toast_img);
		if (!TextUtils.isEmpty(score_img)) {
			ConfigureUtils.loadingImg(score_img, image);
		}
		TextView title = (TextView) layout1.findViewById(R.id.score_toast_text);
		title.setText("+" + score + " ");
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(duration);
		toast.setView(layout1);
		toast.show();
	}
	
	/**
	 * 居中显示积分文字提示
	 * 
	 * @param context
	 * @param score
	 * @param score_img
	 * @param duration
	 * @param showImg
	 */
	public static void showScoreAnimofCenterText(Context context, String score,
			String score_img, int duration,boolean showImg) {
		
		ImageView image = null;
		LayoutInflater toastLInflater = LayoutInflater.from(context);
		View layout1 = toastLInflater.inflate(R.layout.score_toast_center, null);
		image = (ImageView) layout1.findViewById(R.id.score_toast_img);
		// The image loads only when a URL is given and showImg is true; otherwise the image view
		// keeps what the layout defines.
		if (!TextUtils.isEmpty(score_img) && showImg) {
			ConfigureUtils.loadingImg(score_img, image);
		}
		TextView title = (TextView) layout1.findViewById(R.id.score_toast_text);
		// Unlike the other two methods, the text is set exactly as given, with no "+" or trailing
		// space.
		title.setText(score);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(duration);
		toast.setView(layout1);
		toast.show();
	}
	
	

}
