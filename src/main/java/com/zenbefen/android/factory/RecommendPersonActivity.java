/*
 * Collects a referrer's phone number and submits it to the recommendUserUrl endpoint as the
 * "mobile" parameter. A submit needs a connection, non-empty input and a number that
 * CheckUtil.checkPHONE accepts. The number is then saved in shared preferences, where it becomes
 * the field's hint the next time the screen opens. The server's "msg" is shown as a toast, and a
 * reply that is not JSON, or a request error, closes the screen with a slide animation.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.util.CheckUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPersonActivity extends BaseSimpleActivity {

	private Button okBtn;

	private EditText userTel;
	private String tel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the last submitted number as the hint, or the prompt text if none has been saved.
		String hintTel = mSharedPreferenceService.get("recommend_user_tel", "请输入推荐人电话号码");
		actionBar.setTitle(getResources().getString(R.string.setting_recommendpeople));
		setContentView(R.layout.setting_recommend_person);
		userTel = (EditText) findViewById(R.id.user_tel);

		okBtn = (Button) findViewById(R.id.edit_ok_recom_btn);
		// The background is built from two drawables, a fixed grey and the template's main colour
		// (white when unset).
		okBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")),
				new ColorDrawable(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"))));
		userTel.setHint(hintTel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isConnected()) {
					tel = userTel.getText().toString();
					// Empty input is ignored without any message.
					if (!TextUtils.isEmpty(tel)) {
						if (!CheckUtil.checkPHONE(tel)) {
							showToast("您输入的手机号码不合法");
						} else {
							// The button is disabled before the request so it cannot be submitted
							// twice, and the number is saved first, so it stays stored even if the
							// request fails.
							okBtn.setClickable(false);
							mSharedPreferenceService.put("recommend_user_tel", tel);
							sendRecommedPersonAction();
						}
					}
				} else {
					showToast(R.string.no_connection);
				}
			}
		});

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("登录");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen to the analytics helper; paired with the onPause call below.
		UmengUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

	private void sendRecommedPersonAction() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", tel);
		String url = ConfigureUtils.getUrl(ConfigureUtils.baseset_map, "recommendUserUrl", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					// A non-empty server message is shown as is; otherwise a generic success toast
					// is shown, and the screen stays open.
					String msg = JsonUtil.parseJsonBykey(jsonObject, "msg");
					if (!TextUtils.isEmpty(msg)) {
						showToast(msg);
					} else {
						showToast("提交成功");
					}
				} catch (JSONException e) {
					// A reply that is not JSON is still reported as submitted, after which the
					// screen closes.
					showToast("提交成功");
					e.printStackTrace();
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String string) {
				// A failed request closes the screen without any message.
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}


}
