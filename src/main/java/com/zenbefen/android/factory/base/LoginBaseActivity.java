/*
 * Signs a user in either with a name and password or through Sina Weibo, Tencent Weibo, QQ or
 * WeChat. Each platform path gets a token from its SDK or OAuth endpoint, fetches a nickname,
 * avatar and platform id, and then calls onLoginAction. onLoginAction posts these to the
 * userInfo/m_login API, copies the returned user into Variable and the local database, and then
 * either runs the global login callback or finishes. A separate pass, getPlatFromDB and then
 * getPlatFromNet, loads a platform config; subclasses render it through initLoginPlat, and
 * handlerPlatCallBack applies it to the name/password form. initPlat must run before the Sina, QQ
 * or WeChat logins, because they use the objects it creates, and WeChat results arrive as a
 * broadcast caught by the receiver registered in onStart.
 */
package com.zenbefen.android.factory.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserConfigBean;
import com.zenbefen.android.factory.util.BaseJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.LoginGridView;
import com.zenbefen.android.factory.widget.MMAlert;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shared login behaviour for subclasses; they assign the protected view fields and platform beans
 * before calling setListener or any loginOf method.
 */
public class LoginBaseActivity extends BaseSimpleActivity {

	/**
	 * 登录相关的Activity，登录回调前通过clearLoginActivities()统一结束
	 */
	public static ArrayList<BaseSimpleActivity> activities = new ArrayList<BaseSimpleActivity>();
	/**
	 * Fixed keys naming each login channel, exposed for subclasses and callers to compare against.
	 */
	public final String _SHOUJI = "shouji";
	public final String _TENCENT = "tencent";// 腾讯微博
	public final String _SINA = "sina";// 新浪微博
	public final String _QQ = "qq";
	public final String _WEIXIN = "weixin";
	public final String _BUSINISS = "businessVerify";// 企业验证

	/** 微信登陆 */
	protected IWXAPI mWApi;
	/** 新浪微博登陆 */
	protected WeiboAuth mWeibo;
	/**
	 * Created anew by each loginOfSina call and kept here so onActivityResult can forward the SSO
	 * result to it; stays null until the first Sina login.
	 */
	protected SsoHandler mSsoHandler;
	/** qq登陆 */
	protected Tencent mQQTencent;

	/**
	 * 登录相关
	 */
	protected EditText mNameEt, mPwdEt;
	/**
	 * Per-channel templates handed to onLoginAction, which reads their name and mark, so each must
	 * be set before its platform's login completes.
	 */
	protected UserBean telBean, qqBean, weixinBean, sinaBean, tencentBean,
			businessBean;
	protected LinearLayout mLoginLayout;
	protected LinearLayout mEditLayout;
	protected Button mLoginBtn, mRegisterBtn;
	/**
	 * Single progress dialog for all login paths; showLoginDialog only creates it when null, and
	 * dismissLoginDialog nulls it again so the next login can show a fresh one.
	 */
	protected ProgressDialog mDialog;
	protected LoginGridView mGridLayout;
	protected LinearLayout mRequestLayout;
	protected LinearLayout mM2oLayout;
	protected View mLoginLine;

	/**
	 * Source of the QQ token used to build UserInfo after a QQ login succeeds.
	 */
	private QQAuth mQQAuth;
	private UserInfo mInfo;
	private Oauth2AccessToken accessToken;
	/**
	 * Tencent Weibo open id, shared between loginOfTencent, the auth callbacks and
	 * onActivityResult, each of which reloads or overwrites it.
	 */
	private String openId;
	/**
	 * Request code for the Tencent Authorize activity, so onActivityResult can tell its result
	 * apart and reread the stored token.
	 */
	private final int TENCENT_REQUEST_CODE = 2222;
	private WXLoginReceiver receiver;

	/**
	 * Config cached in the database by getPlatFromDB, used only as a fallback when the network
	 * request fails; stays empty when nothing is cached.
	 */
	private String platData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so initPlat, dialogs and listeners created later all use this
		// activity as their context.
		mContext = this;
	}

	/**
	 * Finishes every activity in the static list, skipping null entries; onLoginAction calls it
	 * just before the global login callback so the whole login stack closes together.
	 */
	public static void clearLoginActivities() {
		Iterator<BaseSimpleActivity> it = activities.iterator();
		while (it.hasNext()) {
			BaseSimpleActivity sa = it.next();
			if (sa != null) {
				sa.finish();
			}
		}
	}

	/**
	 * Empty hook for subclasses to find and assign their views.
	 */
	protected void initView() {
	}

	/**
	 * The register listener is attached only when mLoginBtn is also non-null, because that check
	 * encloses it.
	 */
	protected void setListener() {
		if (mLoginBtn != null) {
			mLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 更换登录的接口
					if (mLoginBtn.getTag() != null) {
						// A tag is present only when handlerPlatCallBack stored a configured login
						// URL, so the click opens that page instead of submitting the form.
						String url = mLoginBtn.getTag().toString();
						Go2Util.goTo(mContext, "", url, "", null);
					} else {
						Util.hideSoftInput(mLoginBtn);
						String name = mNameEt.getText().toString();
						String pwd = mPwdEt.getText().toString();
						// Both fields must be non-empty; the "m2o" mark makes onLoginAction send
						// the password instead of platform fields.
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
							mDialog = MMAlert.showProgressDlg(mContext, "",
									getString(R.string.logining), true, true,
									null);
							UserBean bean = new UserBean();
							bean.setMark("m2o");
							bean.setPassword(pwd);
							onLoginAction(name, "", bean, "");
						} else {
							showToast("用户名密码不能为空");
						}
					}

				}
			});
			if (mRegisterBtn != null) {
				mRegisterBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.hideSoftInput(mRegisterBtn);
						if (mRegisterBtn.getTag() != null) {
							// A tag means the config supplied an external register URL; without
							// one the built-in "Register" module is opened, joined with this
							// activity's sign.
							String url = mRegisterBtn.getTag().toString();
							Go2Util.goTo(mContext, "", url, "", null);
						} else {
							Go2Util.goTo(mContext, Go2Util.join(sign,
									"Register", null), "", "", null);
						}

					}
				});
			}
		}
	}

	protected void initPlat() {
		// Sina is set up with the app key, redirect URL and the comma-separated permission scope;
		// QQ's Tencent and QQAuth share one app id; WeChat needs registerApp before sendReq will
		// work.
		mWeibo = new WeiboAuth(this, Variable.SINA_SUNSUMER_KEY,
				Variable.SINA_REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// 创建QQ实例
		mQQTencent = Tencent.createInstance(Variable.TENCENT_ZONE_APP_ID,
				mContext);
		// 创建qq登录验证实例
		mQQAuth = QQAuth.createInstance(Variable.TENCENT_ZONE_APP_ID, mContext);
		// 创建微信实例
		mWApi = WXAPIFactory.createWXAPI(this, Variable.WEIXIN_APP_ID, false);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例,首先需要第三方app 需要将微信appID注册到微信中
		mWApi.registerApp(Variable.WEIXIN_APP_ID);
	}

	protected void getPlatFromDB(final String url) {
		// Cached config is read first but only kept in platData; the network request always
		// follows, and the cached copy is used only if that request fails.
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (listBean != null) {
			platData = listBean.getData();
		}
		getPlatFromNet(url);
	}

	protected void getPlatFromNet(final String url) {
		// On a valid response the config is cached under its URL and passed to initLoginPlat; on
		// an invalid one initLoginPlat gets "" and the divider is hidden. In both cases
		// handlerPlatCallBack runs, and it is given null when the response cannot be parsed.
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						if (ValidateHelper.isValidData(mActivity, response)) {
							Util.save(fdb, DBListBean.class, response, url);
							initLoginPlat(response);
							if (TextUtils.isEmpty(response)
									|| !response.contains("config")) {
								if (mRequestLayout != null) {
									mRequestLayout.setVisibility(View.GONE);
								}
								return;
							}
							try {
								ArrayList<UserConfigBean> configBeans = UserJsonUtil
										.getSettingConfigList(response);
								handlerPlatCallBack(configBeans);
							} catch (Exception e) {
								// A parse failure passes null, which makes handlerPlatCallBack
								// return without touching the form.
								handlerPlatCallBack(null);
							}
						} else {
							initLoginPlat("");
							if (mLoginLine != null) {
								mLoginLine.setVisibility(View.GONE);
							}
							handlerPlatCallBack(null);
						}
						if (mRequestLayout != null) {
							mRequestLayout.setVisibility(View.GONE);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// The no-connection toast is shown only when actually offline; the cached
						// platData is then rendered if it is valid.
						if (!Util.isConnected()) {
							showToast(getString(R.string.no_connection));
						}
						if (ValidateHelper.isValidData(mActivity, platData)) {
							initLoginPlat(platData);
						}
					}
				});
	}

	/**
	 * 平台数据加载后由getPlatFromNet(url)调用，子类可重写
	 * @param t 初始化的社交信息二次json封装
	 */
	protected void initLoginPlat(String t) {
	}

	/**
	 * Does nothing unless all form views and the list are non-null. For type "login", opened "0"
	 * keeps the form and sets hints, defaulting to 账号 and 密码; any other value hides the form and
	 * either hides the button or tags it with the URL. Example: {type:"login", opened:"1", url:""}
	 * hides both the form and the login button.
	 */
	protected void handlerPlatCallBack(ArrayList<UserConfigBean> configBeans) {
		if (mEditLayout == null || mLoginBtn == null || mRegisterBtn == null
				|| mNameEt == null || mPwdEt == null || mM2oLayout == null
				|| configBeans == null) {
			return;
		}
		for (UserConfigBean userConfigBean : configBeans) {
			if (TextUtils.equals("login", userConfigBean.getType())) {
				if (TextUtils.equals("0", userConfigBean.getOpened())) {
					mNameEt.setHint(TextUtils.isEmpty(userConfigBean
							.getMember_name_hint()) ? "账号" : userConfigBean
							.getMember_name_hint());
					mPwdEt.setHint(TextUtils.isEmpty(userConfigBean
							.getPassword_hint()) ? "密码" : userConfigBean
							.getPassword_hint());
				} else {
					mEditLayout.setVisibility(View.GONE);
					if (TextUtils.isEmpty(userConfigBean.getUrl())) {
						mLoginBtn.setVisibility(View.GONE);
					} else {
						mLoginBtn.setTag(userConfigBean.getUrl());
					}
				}
				mLoginBtn.setText(TextUtils.isEmpty(userConfigBean.getText()) ? "登录"
						: userConfigBean.getText());
			}
			if (TextUtils.equals("register", userConfigBean.getType())) {
				// For register, opened "0" only sets the text; any other value hides the button
				// when no URL is set, or tags it with the URL for setListener to follow.
				mRegisterBtn.setText(TextUtils.isEmpty(userConfigBean.getText()) ? "注册"
						: userConfigBean.getText());
				if (!TextUtils.equals("0", userConfigBean.getOpened())) {
					if (TextUtils.isEmpty(userConfigBean.getUrl())) {
						mRegisterBtn.setVisibility(View.GONE);
					} else {
						mRegisterBtn.setTag(userConfigBean.getUrl());
					}
				}
			}
		}
		// The whole m2o block is hidden only when both buttons ended up hidden.
		if (mRegisterBtn.getVisibility() == View.GONE
				&& mLoginBtn.getVisibility() == View.GONE) {
			mM2oLayout.setVisibility(View.GONE);
		}
	}

	protected void loginOfSina() {
		// The SSO result returns through onActivityResult, which calls authorizeCallBack, which
		// then reaches AuthDialogListener.
		mSsoHandler = new SsoHandler(LoginBaseActivity.this, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}

	private void showLoginDialog() {
		if (mDialog == null) {
			mDialog = MMAlert.showProgressDlg(mContext, null,
					getString(R.string.logining), false, true, null);
		}
	}

	private void dismissLoginDialog() {
		if (mDialog != null) {
			// The dialog is dismissed, cancelled and then nulled, so showLoginDialog creates a new
			// one next time.
			mDialog.dismiss();
			mDialog.cancel();
			mDialog = null;
		}
	}

	/**
	 * 授权后获取用户的信息(登录)
	 * @param token
	 *            授权时得到的token
	 * @param uid
	 *            微博的uid
	 */
	private void getUserInfoOfSina(final String token, final String uid) {
		// The Sina user request runs on its own thread and uses loadUrl's result directly as the
		// response body.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = "https://api.weibo.com/2/users/show.json?uid="
							+ uid + "&access_token=" + token;
					String data = Util.loadUrl(url);
					if (!TextUtils.isEmpty(data)) {
						UserBean bean = UserJsonUtil.getSettingBean(data);
						// Passes the Sina name, avatar URL and uid with sinaBean; an empty
						// response leads to no login request.
						onLoginAction(bean.getSina_name(),
								bean.getSina_avatar_url(), sinaBean, uid);
					}

				} catch (Exception e) {
					// Any network or parse exception closes the dialog.
					dismissLoginDialog();
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void loginOfTencent() {
		// Reads token, open id, authorize time and expiry saved by a previous Tencent auth from
		// the SDK's persistent storage.
		String access_token = com.tencent.weibo.sdk.android.api.util.Util
				.getSharePersistent(mContext, "ACCESS_TOKEN");
		openId = com.tencent.weibo.sdk.android.api.util.Util
				.getSharePersistent(mContext, "OPEN_ID");
		String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util
				.getSharePersistent(mContext, "AUTHORIZETIME");
		String expiresTime = com.tencent.weibo.sdk.android.api.util.Util
				.getSharePersistent(mContext, "EXPIRES_IN");
		if (!TextUtils.isEmpty(access_token)) {
			AccountModel account = new AccountModel(access_token);
			WeiboAPI weiboApi = new WeiboAPI(account);
			// The stored token is reused only when both time values exist and the SDK reports it
			// unexpired; otherwise full auth runs, which first parses the consumer key as a long.
			if (!TextUtils.isEmpty(authorizeTimeStr)
					&& !TextUtils.isEmpty(expiresTime)
					&& !weiboApi.isAuthorizeExpired(mContext)) {
				mDialog = MMAlert.showProgressDlg(mContext, null,
						getString(R.string.logining), false, true, null);
				getUserInfoOfTencent(access_token, openId);
			} else {
				auth(Long.parseLong(Variable.TENCENT_SUNSUMER_KEY),
						Variable.TENCENT_APP_SECRET);
			}
		} else {
			auth(Long.parseLong(Variable.TENCENT_SUNSUMER_KEY),
					Variable.TENCENT_APP_SECRET);
		}
	}

	/**
	 * 注册应用
	 */
	private void auth(final long appid, final String app_secket) {
		// The listener must be registered before AuthHelper.auth is called at the end of this
		// method.
		AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

			@Override
			public void onWeiboVersionMisMatch() {
				// A version mismatch opens the Authorize page without waiting for a result.
				startActivity(new Intent(mContext, Authorize.class));
			}

			@Override
			public void onWeiBoNotInstalled() {
				// Started for a result so onActivityResult can pick up the token that the
				// Authorize page stores.
				startActivityForResult(
						new Intent(mContext, Authorize.class), TENCENT_REQUEST_CODE);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Persists every token field under the same keys loginOfTencent reads back later.
				com.tencent.weibo.sdk.android.api.util.Util
						.saveSharePersistent(mContext, "ACCESS_TOKEN",
								token.accessToken);
				com.tencent.weibo.sdk.android.api.util.Util
						.saveSharePersistent(mContext, "EXPIRES_IN",
								String.valueOf(token.expiresIn));
				com.tencent.weibo.sdk.android.api.util.Util
						.saveSharePersistent(mContext, "OPEN_ID", token.openID);
				com.tencent.weibo.sdk.android.api.util.Util
						.saveSharePersistent(mContext, "CLIENT_ID",
								Variable.TENCENT_SUNSUMER_KEY);
				// The authorize time is stored in whole seconds, for example 5,500 ms becomes 5.
				com.tencent.weibo.sdk.android.api.util.Util
						.saveSharePersistent(
								mContext,
								"AUTHORIZETIME",
								String.valueOf(System.currentTimeMillis() / 1000l));
				com.tencent.weibo.sdk.android.api.util.Util
						.saveSharePersistent(mContext, "REFRESH_TOKEN",
								token.refreshToken);
				openId = token.openID;
				getUserInfoOfTencent(token.accessToken, token.openID);
			}

			@Override
			public void onAuthFail(int result, String err) {
				// On failure any earlier stored token and open id are still tried, and the failure
				// toast is shown either way.
				String access_token = com.tencent.weibo.sdk.android.api.util.Util
						.getSharePersistent(mContext, "ACCESS_TOKEN");
				openId = com.tencent.weibo.sdk.android.api.util.Util
						.getSharePersistent(mContext, "OPEN_ID");
				if (!TextUtils.isEmpty(access_token)
						&& !TextUtils.isEmpty(openId)) {
					getUserInfoOfTencent(access_token, openId);
				}
				showToast(R.string.auth_failed);

			}

		});

		AuthHelper.auth(mContext, "");
	}

	private void getUserInfoOfTencent(final String token, String openid) {
		// An empty token does nothing; otherwise a dialog is shown only if none is already
		// tracked.
		if (!TextUtils.isEmpty(token)) {
			if (mDialog == null) {
				mDialog = MMAlert.showProgressDlg(mContext, null,
						getString(R.string.logining), false, true, null);
			}
			String url = "https://open.t.qq.com/api/user/info?format=json"
					+ "&oauth_consumer_key=" + Variable.TENCENT_SUNSUMER_KEY
					+ "&access_token=" + token + "&openid=" + openid
					+ "&oauth_version=2.a&scope=all";

			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String response) {
							try {
								if (!TextUtils.isEmpty(response)) {
									UserBean bean = UserJsonUtil.getSettingBean(response);
									// Appends "/100" to the head URL as given and logs in with the
									// nickname and open id taken from the response, not the ones
									// passed in.
									onLoginAction(bean.getTencent_nick(), bean.getTencent_head() + "/100", tencentBean,
											bean.getTencent_openid());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
		}
	}

	protected void loginOfShouji() {
		// Hands telBean to the MobileCheck module under the key "telBean"; no request is made
		// here.
		Bundle bundle = new Bundle();
		bundle.putSerializable("telBean", telBean);
		Go2Util.goTo(mContext,
				Go2Util.join(sign, "MobileCheck", null), "",
				"", bundle);
	}

	protected void loginOfQQ() {
		// Login uses scope "all"; doComplete builds UserInfo from QQAuth's token and the "openid"
		// in the login result.
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				mInfo = new UserInfo(mContext, mQQAuth.getQQToken());
				final String openId = BaseJsonUtil.parseJsonBykey(values,
						"openid");
				mInfo.getUserInfo(new IUiListener() {

					@Override
					public void onError(UiError arg0) {
					}

					@Override
					public void onComplete(Object result) {
						JSONObject response = (JSONObject) result;
						String avatar = "";
						// The avatar is read from figureurl_qq_2 only when the response has
						// figureurl; login proceeds only when there is a nickname and a non-empty
						// openId.
						if (response.has("figureurl")) {
							avatar = BaseJsonUtil.parseJsonBykey(response,
									"figureurl_qq_2");
						}
						if (response.has("nickname")) {
							if (!TextUtils.isEmpty(openId)) {
								String name = BaseJsonUtil.parseJsonBykey(
										response, "nickname");
								onLoginAction(name, avatar, qqBean, openId);
							}
						}
					}

					@Override
					public void onCancel() {
					}
				});
			};
		};
		mQQTencent.login(this, "all", listener);
	}

	/**
	 * Same request as the login button but without a progress dialog, and it shows a resource
	 * message on empty input.
	 */
	protected void loginOfM2o(String name,String pwd) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			UserBean bean = new UserBean();
			bean.setMark("m2o");
			bean.setPassword(pwd);
			onLoginAction(name, "", bean, "");
		} else {
			showToast(R.string.ucenter_name_empty);
		}
	}

	/**
	 * 提交社交平台的登录信息
	 * @param name
	 * @param avatar
	 * @param bean
	 *            社交平台bean
	 * @param uid
	 */
	protected void onLoginAction(String name, String avatar, UserBean bean, String uid) {
		// member_name and type are always sent; the "m2o" mark adds only the password, while any
		// other mark sends platform_id, nick_name, avatar_url and type_name. Example: an m2o bean
		// gives {member_name, type:"m2o", password}.
		String type_name = bean.getName();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("member_name", name);
		params.put("type", bean.getMark());
		if (!TextUtils.isEmpty(bean.getMark()) && "m2o".equals(bean.getMark())) {
			params.put("password", bean.getPassword());
		} else {
			params.put("platform_id", uid);
			params.put("nick_name", name);
			params.put("avatar_url", avatar);
			params.put("type_name", type_name);
		}

		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_login");
		// When offline the request is skipped entirely, and the dialog is closed so it does not
		// stay open.
		if (!Util.isConnected()) {
			dismissLoginDialog();
			showToast(getString(R.string.no_connection));
		} else {
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String response) {
							dismissLoginDialog();
							try {
								// Only the first user in the response is used; its fields go into
								// the Variable statics, and all stored UserBean rows are deleted
								// before saving, so the database keeps one user. An exception,
								// such as an empty list, is only logged, after the dialog is
								// already closed.
								if (ValidateHelper.isHogeValidData(mActivity,
										response)) {
									UserBean user = UserJsonUtil.getSettingList(
											response).get(0);
									Variable.SETTING_USER_NAME = user.getNick_name();
									Variable.SETTING_USER_TOKEN = user.getAccess_token();
									Variable.SETTING_USER_ID = user.getMember_id();
									Variable.SETTING_USER_AVATAR = user.getAvatar();
									Variable.SETTING_USER_MOBILE = user.getMobile();
									Variable.SETTING_USER_TYPE = user.getType();
									Variable.IS_EXIST_PASSWORD = user.getIs_exist_password();
									fdb.deleteByWhere(UserBean.class, null);
									fdb.save(user);
									// With a global callback the whole login activity list is
									// finished first; without one only this activity closes.
									if (Variable.LOGIIN_CALLBACK != null) {
										clearLoginActivities();
										Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
									} else {
										finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {
						@Override
						public void errorResponse(String error) {
							dismissLoginDialog();
							// Failure toasts appear only when connected, because the offline case
							// was already reported.
							if (Util.isConnected()) {
								showToast(getResources().getString(
										R.string.load_failure));
							}
						}
					}, params);
		}
	}

	/**
	 * 微信平台登陆
	 */
	protected void loginOfWeixin() {
		SendAuth.Req req = new SendAuth.Req();
		// The result does not return here; the code arrives later as a ".wxlogin" broadcast with a
		// "code" extra, which WXLoginReceiver handles.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		mWApi.sendReq(req);
	}

	private class WXLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the dialog, then exchanges the received code for a token.
			showLoginDialog();
			String code = intent.getStringExtra("code");
			getCode(code);
		}
	}

	/**
	 * @param code
	 *            用户同意授权登录后，获取授权码
	 */
	private void getCode(final String code) {
		// The code exchange runs on a background thread; any response text containing "errcode"
		// counts as an error, whose errmsg is shown with "!" appended.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
						+ "appid="
						+ Variable.WEIXIN_APP_ID
						+ "&secret="
						+ Variable.WEIXIN_SECRET
						+ "&code="
						+ code
						+ "&grant_type=authorization_code";
				try {
					String data = Util.loadUrl(url);
					if (!TextUtils.isEmpty(data)) {
						JSONObject object = new JSONObject(data);
						if (data.contains("errcode")) {
							showToast(BaseJsonUtil.parseJsonBykey(object,
									"errmsg") + "!");
							dismissLoginDialog();
						} else {
							String access_token = BaseJsonUtil.parseJsonBykey(
									object, "access_token");
							String openid = BaseJsonUtil.parseJsonBykey(object,
									"openid");
							// A successful exchange starts a second thread to fetch the profile
							// with the new access_token and openid.
							getWXUserInfo(access_token, openid);
						}
					}
				} catch (Exception e) {
					dismissLoginDialog();
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Uses the same errcode check as getCode; nickname and headimgurl go to onLoginAction with
	 * weixinBean and the open id.
	 */
	private void getWXUserInfo(final String accessToken, final String openId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://api.weixin.qq.com/sns/userinfo?"
						+ "access_token=" + accessToken + "&openid=" + openId;
				try {
					String data = Util.loadUrl(url);
					if (!TextUtils.isEmpty(data)) {
						JSONObject object = new JSONObject(data);
						if (data.contains("errcode")) {
							showToast(BaseJsonUtil.parseJsonBykey(object,
									"errmsg") + "!");
							dismissLoginDialog();
						} else {
							String nickname = BaseJsonUtil.parseJsonBykey(
									object, "nickname");
							String avatar = BaseJsonUtil.parseJsonBykey(object,
									"headimgurl");
							onLoginAction(nickname, avatar, weixinBean, openId);
						}
					}
				} catch (Exception e) {
					dismissLoginDialog();
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 只注册一次，onDestroy中注销
		if (receiver == null) {
			receiver = new WXLoginReceiver();
			// Both the action and the permission are built from the package name, so for package
			// "a.b" they are "a.b.wxlogin" and "a.b.permission.WXLOGIN".
			IntentFilter filter = new IntentFilter(getPackageName() + ".wxlogin");
			// 只收本应用签名的程序发出的登录广播
			registerReceiver(receiver, filter, getPackageName() + ".permission.WXLOGIN", null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rereads the token that the Authorize page stored and logs in only if it is present and
		// unexpired; unlike loginOfTencent, it does not start auth again otherwise.
		if (requestCode == TENCENT_REQUEST_CODE) {
			String access_token = com.tencent.weibo.sdk.android.api.util.Util
					.getSharePersistent(mContext, "ACCESS_TOKEN");
			openId = com.tencent.weibo.sdk.android.api.util.Util
					.getSharePersistent(mContext, "OPEN_ID");
			String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util
					.getSharePersistent(mContext, "AUTHORIZETIME");
			String expiresTime = com.tencent.weibo.sdk.android.api.util.Util
					.getSharePersistent(mContext, "EXPIRES_IN");
			if (!TextUtils.isEmpty(access_token)) {
				AccountModel account = new AccountModel(access_token);
				WeiboAPI weiboApi = new WeiboAPI(account);
				if (!TextUtils.isEmpty(authorizeTimeStr)
						&& !TextUtils.isEmpty(expiresTime)
						&& !weiboApi.isAuthorizeExpired(mContext)) {
					mDialog = MMAlert.showProgressDlg(mContext, null,
							"正在登录...", false, true, null);
					getUserInfoOfTencent(access_token, openId);
				}
			}
		}

		// Every result is also forwarded to the Sina SSO handler and the QQ SDK, whatever the
		// request code, so each SDK can handle its own codes.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (mQQTencent != null) {
			mQQTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered once in onStart.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 新浪授权回调
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Parses the token bundle, shows the dialog and fetches the Sina profile with the
			// token and uid.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			showLoginDialog();
			getUserInfoOfSina(accessToken.getToken(), accessToken.getUid());
		}

		@Override
		public void onCancel() {
			// Cancelling only shows a toast, and no dialog is open at that point.
			showToast(getString(R.string.cancle_auth));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast(R.string.auth_failed);
		}
	}

	/**
	 * 接入qq的返回
	 *
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Casts the result to JSONObject and hands it to doComplete, which loginOfQQ
			// overrides; the default does nothing.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// QQ login errors and cancellations are only reported with toasts.
			showToast(R.string.validation_failed);
		}

		@Override
		public void onCancel() {
			showToast(R.string.validation_cancel);
		}

	}
}
