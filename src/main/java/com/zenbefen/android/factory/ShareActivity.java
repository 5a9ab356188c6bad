/*
 * Shows a sheet of share targets and sends a prepared text, link and optional image to the one the
 * user picks. onCreate reads the "extra" bundle, fills in defaults, trims the text and appends the
 * client name. It then builds the target list from configuration, starts the image load and wires
 * the grid and buttons. A tap either sends at once through another app or intent, or opens an edit
 * panel whose submit button sends; a target with no valid session runs its auth flow first.
 * Targets report back through the IShare.ShareListener methods, which post to shareHandler, and
 * success or failure closes the activity.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.utils.AccessTokenKeeper;
import com.zenbefen.android.factory.utils.IShare;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

public class ShareActivity extends Activity implements IShare.ShareListener, IWeiboHandler.Response {
	/**
	 * Targets in configured order; a grid position is used directly as an index into this list.
	 */
	private ArrayList<IShare> plats = new ArrayList<IShare>();
	/**
	 * Maps a target's display name to the grid position where it was last tapped, so
	 * SinaAuthListener can find its own entry again and reopen the edit panel.
	 */
	private Map<String, Integer> plat_map = new HashMap<String, Integer>();
	@InjectByName
	private ImageView share_close_btn;
	@InjectByName
	private GridView grid;
	@InjectByName
	private EditText comment_share_input_et;
	@InjectByName
	private TextView cancel_btn;
	@InjectByName
	private ImageView share_submit_btn, share_location_img, share_img;
	@InjectByName
	private TextView share_title, share_location_text;
	@InjectByName
	private TextView input_tips;
	@InjectByName
	private View pop_layout_input, pop_layout_plat;
	/**
	 * Set only by the loader callback in displayImg, so it is null when there is no image url,
	 * when loading fails, or when a target is tapped before loading ends; every send receives it
	 * as bm.
	 */
	private Bitmap loadBitmap;
	/**
	 * Shared by all inner target classes; content is rewritten by onCreate's trimming and again by
	 * the submit button in showShareView.
	 */
	private String content = "", content_url = "", img_url = "", img_path = "",
			title = "";
	/**
	 * Limit used both by the trimming in onCreate and by the counter in cacul.
	 */
	private final int MAX_LENGTH = 140;
	/**
	 * cacul sets this to true while the typed text fits within MAX_LENGTH and to false once it is
	 * longer.
	 */
	private boolean over_max_length = false;
	private ProgressDialog mDialog;
	public FinalHttp fh;
	/**
	 * True only while the edit panel is showing; onTouchEvent closes the activity on a touch that
	 * reaches it while this is false.
	 */
	private boolean isEditing = false;// 用于判断全屏检测，在发分享时做下限制
	public static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,"
			+ "get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,"
			+ "get_vip_info,get_vip_rich_info,"
			+ "get_intimate_friends_weibo,match_nick_tips_weibo";
	public QQAuth mQQAuth;
	private Tencent mTencent;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private QQShare mQQShare = null;
	/**
	 * Codes posted to shareHandler by the listener methods and by onResponse.
	 */
	private final static int START_SHARE = 0;
	private final static int SUCCESS_SHARE = 1;
	private final static int FAIL_SHARE = 2;
	private final static int CANCEL_SHARE = 3;
	/**
	 * Static, so getModule can read it without an instance; it holds the "sign" value of the most
	 * recently created share screen and is passed to ShareCallBack on success.
	 */
	private static String module = "";

	public ShareActivity() {
	}

	public static String getModule() {
		return module;
	}

	/**
	 * Needs the launching intent to carry a bundle under "extra"; getBundleExtra returns null
	 * without one, and the first getString then throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		Injection.init(this);
		fh = Util.getFinalHttp();
		Bundle bundle = getIntent().getBundleExtra("extra");
		content = bundle.getString("content");
		content_url = bundle.getString("content_url");
		img_url = bundle.getString("pic_url");
		img_path = bundle.getString("pic_path");
		title = bundle.getString("title");
		module = bundle.getString("sign");
		Util.log("content:" + content);
		Util.log("content_url:" + content_url);
		Util.log("img_url:" + img_url);
		Util.log("img_path:" + img_path);
		Util.log("title:" + title);
		
		// Defaults are filled in order: link, then image url, then title from the app name, then
		// content from the title, so content ends up non-empty even when only the app name is
		// known.
		if (TextUtils.isEmpty(content_url)) {
			content_url = Variable.SHARE_URL_DEFAULT;
		}
		
		if(TextUtils.isEmpty(img_url)){
			img_url = "";
		}
		
		if(TextUtils.isEmpty(title)){
			title = getString(R.string.app_name);
		}
		
		if(TextUtils.isEmpty(content)){
			content = title;
		}
		
		// The room left for the text is 140 minus the client name, ten spare characters and the
		// link. With a 4-character name and a 30-character link, that leaves 96. When the text is
		// longer than that, it is cut to that many characters. Any exception here, such as a
		// null client name, is only printed, and the text is kept as it was.
		int len = 0;
		try {
			len = MAX_LENGTH - ConfigureUtils.getShareClientName().length()-10
					- content_url.length();

			if (content.length() > len) {
				content = content.substring(0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 自动在正文后方加上客户端名称
		 */
		if (!content.contains(ConfigureUtils.getShareClientName())) {
			// Added once with two spaces before it; the contains check stops it being added a
			// second time. Example: "News" with client name "App" becomes "News  App".
			content = content + "  " + ConfigureUtils.getShareClientName();
		}

		// initPlats must fill plats before initView gives the grid an adapter over it; displayImg
		// only starts an asynchronous load, so loadBitmap may still be null when a target is
		// tapped soon afterwards.
		initPlats(); // 加载平台
		displayImg();
		initView();
		isEditing = false;
		setLayoutparams();
		
		/**
		 * sina 微博所需初始化
		 */
		if(savedInstanceState != null && mWeiboShareAPI != null){
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	private String getContent(String content){
		String content_tem="";
		try {
			String[] contentarr = content.split(getString(R.string.share_frome));
			content_tem = contentarr[0]
					+ (TextUtils.isEmpty(content_url) ? "" : content_url + " ")
					+ " " + getString(R.string.share_frome) + contentarr[1];
		} catch (Exception e) {
			content_tem = content + " "
					+ (TextUtils.isEmpty(content_url) ? "" : content_url + " ");
		}
		return content_tem;
	}
	/**
	 * sina 微博所需回调
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// mWeiboShareAPI is only created after the Sina target is tapped; handleWeiboResponse
		// passes the result to onResponse through the this argument.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * Stretches the window to the full display width; its other attributes are kept.
	 */
	private void setLayoutparams() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	/**
	 * Touches that no child view takes end up here; outside edit mode they close the activity, so
	 * tapping an empty area dismisses the sheet. It always returns true to consume the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEditing) {
			finish();
		}
		return true;
	}

	/**
	 * Reads comma-separated ids from the "share_plant" template value. Ids must match exactly:
	 * "qq, sina" adds only QQ, because " sina" keeps its leading space. Unknown ids are skipped,
	 * duplicates add duplicate entries, and an empty value leaves the grid empty.
	 */
	private void initPlats() {
		String share_plat = ConfigureUtils.getMultiValue(
				ConfigureUtils.template_map, "share_plant", "");
		if (!TextUtils.isEmpty(share_plat)) {
			String[] share_plats = share_plat.split(",");
			for (String platId : share_plats) {
				if (platId.equals("sina")) {
					plats.add(new SinaWeibo(this));
				} else if (platId.equals("tenXun")) {
					plats.add(new TencentWeibo(this));
				} else if (platId.equals("message")) {
					plats.add(new SMS(this));
				} else if (platId.equals("email")) {
					plats.add(new Email(this));
				} else if (platId.equals("qq")) {
					plats.add(new QQ(this));
				} else if (platId.equals("qqZone")) {
					plats.add(new QQZone(this));
				} else if (platId.equals("weiXinFriend")) {
					plats.add(new WeiXin(this));
				} else if (platId.equals("weiXinTimeline")) {
					plats.add(new WeiXinMoments(this));
				}
			}
		}
	}

	private void initView() {
		grid.setAdapter(new BaseAdapter() {

			// Reuses convertView when the grid passes one back and refreshes the icon and name
			// from the target at that position.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.pop_window_item, null);
				}
				ImageView img = (ImageView) convertView
						.findViewById(R.id.item_img);
				TextView name = (TextView) convertView
						.findViewById(R.id.item_name);
				IShare share = plats.get(position);
				img.setImageResource(share.getIcon());
				name.setText(share.getName());
				return convertView;
			}

			// Item and id are not used, because the click listener reads plats by position.
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return plats.size();
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored under the name before any branch runs, so the auth
				// callbacks can look the target up later.
				final IShare iShare = plats.get(position);
				plat_map.put(iShare.getName(), position);
				iShare.setShareListener(ShareActivity.this);
				// Sina is checked first: the API is created and registered on every tap and the
				// text is sent as it is, without the isSessionValid check or the edit panel.
				if(iShare.getName().equals(getString(R.string.sina_plat))){
					mWeiboShareAPI = WeiboShareSDK
							.createWeiboAPI(ShareActivity.this, Variable.SINA_SUNSUMER_KEY);
					mWeiboShareAPI.registerApp();
					iShare.send(content, "0", "0", loadBitmap, img_path);
				}else if (iShare.isSessionValid()) {
					if (iShare.byThirdApp()) {
						iShare.send(content, "", "", loadBitmap, img_path);
					} else {
						showShareView(iShare);
					}
				} else {
					// After a successful auth the edit panel opens; cancel or failure only shows a
					// toast and leaves the grid open.
					iShare.auth(new IShare.AuthListener() {

						@Override
						public void onComplete() {
							showToast("授权成功");
							showShareView(iShare);
						}

						@Override
						public void onCancel() {
							showToast("授权取消");
						}

						@Override
						public void onFail() {
							showToast("授权失败");
						}
					}, false);
				}
			}
		});

		// Returns to the target grid without sending; text typed in the box is lost, because
		// showShareView refills it from content whenever content is non-empty.
		share_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_layout_plat.setVisibility(View.VISIBLE);
				pop_layout_input.setVisibility(View.GONE);
				isEditing = false;
			}
		});

		// The counter is refreshed on every change to the edit box.
		comment_share_input_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cacul();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The submit listener is replaced each time, so it always sends to the target that opened the
	 * panel most recently.
	 */
	private void showShareView(final IShare iShare) {
		setText();
		isEditing = true;
		pop_layout_plat.setVisibility(View.GONE);
		pop_layout_input.setVisibility(View.VISIBLE);
		share_submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed edit goes back into content before sending, so any later target in
				// this activity gets the edited text.
				content = comment_share_input_et.getText().toString().trim();
				iShare.send(content, "0", "0", loadBitmap, img_path);
			}
		});
	}

	/**
	 * Length counts UTF-16 chars. At 120 chars it shows "20" in dark grey as the room left; at 150
	 * it shows "10" in red as the excess.
	 */
	private void cacul() {
		String mText = comment_share_input_et.getText()
				.toString();
		int len = mText.length();
		StringBuilder sb = null;
		if (len <= MAX_LENGTH) {
			len = MAX_LENGTH - len;
			sb = new StringBuilder();
			sb.append("<font color='#333333'>").append(len).append("</font>");
			if (!over_max_length) {
				over_max_length = true;
			}
		} else {
			len = len - MAX_LENGTH;
			sb = new StringBuilder();
			sb.append("<font color='#FF0000'>").append(len).append("</font>");
			if (over_max_length) {
				over_max_length = false;
			}
		}
		input_tips.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * The box is filled only when content is non-empty, and the caret goes to the end of the text.
	 */
	private void setText() {
		if (!TextUtils.isEmpty(content)) {
			comment_share_input_et.setText(content);
			comment_share_input_et.setSelection(content.length()); // 将光标移至文字末尾
		}
		// The preview is hidden when no bitmap has loaded; nothing here makes it visible again.
		if (loadBitmap == null) {
			share_img.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the share image in the background and keeps it in loadBitmap for the targets.
	 */
	private void displayImg() {
		String path = StorageUtils.getPath(BaseApplication.getInstance());
		// No dialog or load happens for an empty url or for the literal "hoge".
		if (TextUtils.isEmpty(img_url) || TextUtils.equals(img_url, "hoge")) {
			return;
		}
		mDialog = MMAlert.showProgressDlg(this, null, "正在获取图片...",
				false, false, null);
		// Creates the loader's storage directory if it does not exist yet.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Each outcome closes the dialog. Only a success with a non-null bitmap sets loadBitmap,
		// and only a null result shows a toast; failure and cancel leave loadBitmap null without a
		// message, so targets fall back to picPath or send no image.
		ImageLoader.getInstance().loadImage(img_url,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (loadedImage != null) {
							loadBitmap = loadedImage;
						} else {
							showToast("获取图片失败");
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Looks up the string resource and shows it as a long toast.
	 */
	public void showToast(int resource) {
		Toast.makeText(this, getResources().getString(resource),
				Toast.LENGTH_LONG).show();
	}

	public void showToast(String resource) {
		Toast.makeText(this, resource, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there even when QQ or
	 * Qzone report from their worker threads, and finish is called on the UI thread.
	 */
	public Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SHARE:
				break;
			// SUCCESS_SHARE has no break: after ShareCallBack it falls through to finish.
			// START_SHARE does nothing.
			case SUCCESS_SHARE:
				ShareCallBack.shareCallBack(ShareActivity.this,module);
			case FAIL_SHARE:
			case CANCEL_SHARE:
			default:
				finish();
				break;
			}
		}
	};

	/**
	 * Each listener method only posts its code, so the work happens later on shareHandler's
	 * thread.
	 */
	@Override
	public void startShare() {
		shareHandler.sendEmptyMessage(START_SHARE);
	}

	@Override
	public void shareSuccess() {
		shareHandler.sendEmptyMessage(SUCCESS_SHARE);
	}

	@Override
	public void shareFail() {
		shareHandler.sendEmptyMessage(FAIL_SHARE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * sina 微博分享结果：0 成功，1 取消，2 失败
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.d("app_factory", "errMsg = " + baseResp.errMsg);
		// A cancel only shows a toast and leaves the activity open; unknown codes are ignored.
		switch (baseResp.errCode) {
		case 0:
			shareHandler.sendEmptyMessage(SUCCESS_SHARE);
			break;
		case 1:
			showToast("分享已取消");
			break;
		case 2:
			shareHandler.sendEmptyMessage(FAIL_SHARE);
			break;
		default:
			break;
		}
	}

	/**
	 * Its auth does nothing and it always reports a valid session and a third-party send. All work
	 * happens in send through mWeiboShareAPI, which the grid click creates before calling send.
	 */
	public class SinaWeibo extends IShare {

		public SinaWeibo(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return ShareActivity.this.getResources().getString(R.string.sina_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_sina;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
		}

		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			// Builds the text with the link inserted by getContent.
			String s = ShareActivity.this.getContent(content);
			// When the Weibo app is missing, a download prompt listener is registered; cancelling
			// the download closes the activity.
			if(!mWeiboShareAPI.isWeiboAppInstalled()){
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
	                @Override
	                public void onCancel() {
	                    showToast("取消下载");
	                    ShareActivity.this.finish();
	                }
	            });
			}
			shareListener.startShare();
			// Any result already carried by the current intent is handled before the new request
			// is sent.
			mWeiboShareAPI.handleWeiboResponse(ShareActivity.this.getIntent(),
					ShareActivity.this);
			try {
				// checkEnvironment(true) can throw WeiboShareException; the catch shows its
				// message and the activity stays open.
				if (mWeiboShareAPI.checkEnvironment(true)) {
					if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
						int supportApi = mWeiboShareAPI
								.getWeiboAppSupportAPI();
						// From supported API level 10351 upward a multi-message with an optional
						// image is sent; below that only a text message goes out. Both use the
						// current time in millis as the transaction.
						if (supportApi >= 10351) {
							WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
							
							TextObject textObject = new TextObject();
							textObject.text = s;
							weiboMessage.textObject = textObject;
							// The loaded bitmap takes priority; the file at picPath is decoded
							// only when no bitmap is available.
							if(bm != null){
								ImageObject imageObject = new ImageObject();
								imageObject.setImageObject(bm);
								weiboMessage.imageObject = imageObject;
							}else if(!TextUtils.isEmpty(picPath)){
								ImageObject imageObject = new ImageObject();
								imageObject.setImageObject(BitmapFactory.decodeFile(picPath));
								weiboMessage.imageObject = imageObject;
							}
		                    
		                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		                    request.transaction = String.valueOf(System.currentTimeMillis());
		                    request.multiMessage = weiboMessage;
		                    mWeiboShareAPI.sendRequest(request);
						}else{
							WeiboMessage weiboMessage = new WeiboMessage();
		                    
		                    TextObject textObject = new TextObject();
		                    textObject.text = s;
		                    weiboMessage.mediaObject = textObject;
		                    
		                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		                    request.transaction = ""+ System.currentTimeMillis();
		                    request.message = weiboMessage;
		                    mWeiboShareAPI.sendRequest(request);
						}
					} else {
						showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
					}
				}
			} catch (WeiboShareException e) {
				showToast(e.getMessage());
			}
		}

		/**
		 * Handles a Sina auth result: a valid parsed token notifies authListener, is stored
		 * through AccessTokenKeeper and reopens the edit panel for this target; an invalid one
		 * only logs the returned code.
		 */
		class SinaAuthListener implements WeiboAuthListener {
			@Override
			public void onCancel() {
				authListener.onCancel();
			}

			@Override
			public void onComplete(Bundle values) {
				// 从 Bundle 中解析 Token
				Oauth2AccessToken mAccessToken = Oauth2AccessToken
						.parseAccessToken(values);
				if (mAccessToken.isSessionValid()) {
					authListener.onComplete();
					// 保存 Token
					AccessTokenKeeper.writeAccessToken(ShareActivity.this,
							mAccessToken);
					showShareView(plats.get(plat_map.get(getName())));
				} else {
					String code = values.getString("code");
					Log.d("app_factory", "code = " + code);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
			    authListener.onFail();
			}

		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}
	}

	/**
	 * Posts through the Tencent Weibo web API using a token kept in the SDK's persistent storage;
	 * it is the only target here whose session can be invalid and whose send goes through the edit
	 * panel.
	 */
	public class TencentWeibo extends IShare {
		private Bitmap bm;
		public TencentWeibo(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return ShareActivity.this.getResources().getString(R.string.tencent_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_tencent;
		}

		/**
		 * Stores the listener and flag in the inherited IShare fields, then starts SSO; the
		 * consumer key must parse as a long, or parseLong throws NumberFormatException.
		 */
		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
			this.authListener = authListener;
			this.isgetUserInfo = isgetUserInfo;
			auth(Long.parseLong(Variable.TENCENT_SUNSUMER_KEY),
					Variable.TENCENT_APP_SECRET);
		}

		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			// With no stored "ACCESS_TOKEN" nothing is sent and no callback fires, so the activity
			// stays open.
			String s = ShareActivity.this.getContent(content);
			String accessToken = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(
					ShareActivity.this.getApplicationContext(), "ACCESS_TOKEN");
			if (!TextUtils.isEmpty(accessToken)) {
				AccountModel account = new AccountModel(accessToken);
				WeiboAPI weiboAPI = new WeiboAPI(account);
				double longitude = 0;
				double latitude = 0;
				// Coordinates stay 0 unless both Variable.LAT and Variable.LNG are non-empty and
				// neither equals "4.9E-324"; parseDouble throws on a non-numeric value.
				if (!TextUtils.isEmpty(Variable.LAT)
						&& !TextUtils.isEmpty(Variable.LNG)
						&& !TextUtils.equals(Variable.LAT, "4.9E-324")
						&& !TextUtils.equals(Variable.LNG, "4.9E-324")) {
					longitude = Double.parseDouble(Variable.LNG);
					latitude = Double.parseDouble(Variable.LAT);
				}
				// Without a bitmap only text is posted; with one, addPic uploads it with the text.
				if (bm == null) {
					weiboAPI.addWeibo(ShareActivity.this, s, "json",
							longitude, latitude, 0, 0, new MyHttpCallback(),
							null, 4);
				} else {
					weiboAPI.addPic(ShareActivity.this, s, "json", longitude,
							latitude, bm, 0, 0, new MyHttpCallback(), null, 4);
				}
			}
		}

		/**
		 * True only when a token is stored and WeiboAPI says it has not expired; an exception
		 * during the check counts as invalid.
		 */
		@Override
		public boolean isSessionValid() {
			boolean flag = false;
			String accessToken = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(
					ShareActivity.this.getApplicationContext(), "ACCESS_TOKEN");
			if (!TextUtils.isEmpty(accessToken)) {
				try {
					AccountModel account = new AccountModel(accessToken);
					WeiboAPI weiboAPI = new WeiboAPI(account);
					if (!weiboAPI
							.isAuthorizeExpired(ShareActivity.this.getApplicationContext())) {
						flag = true;
					}
				} catch (Exception e) {
				}
			}
			return flag;
		}

		/**
		 * Maps the server result to the listener: expired or unsuccessful results call shareFail,
		 * success calls shareSuccess. A null result reports nothing, so the activity stays open.
		 */
		class MyHttpCallback implements HttpCallback {
			@Override
			public void onResult(Object arg0) {
				ModelResult result = (ModelResult) arg0;
				if (result != null) {
					if (result.isExpires()) {
						shareListener.shareFail();
						Log.d("app_factory",
								" = " + result.getError_message());
					} else if (result.isSuccess()) {
						shareListener.shareSuccess();
					} else {
						shareListener.shareFail();
						Log.d("app_factory",
								" = " + result.getError_message());
					}
				}
				if(bm != null && !bm.isRecycled()){
					bm.recycle();
					bm = null;
				}
			}
		}

		@Override
		public boolean byThirdApp() {
			return false;
		}

		/**
		 * Registers the SSO listener before AuthHelper.auth starts the flow, and each outcome
		 * unregisters it. When the client is missing or its version does not match, the SDK's web
		 * Authorize activity is started instead.
		 */
		private void auth(long appid, String app_secket) {
			AuthHelper.register(ShareActivity.this, appid, app_secket,
					new OnAuthListener() {

						@Override
						public void onWeiboVersionMisMatch() {
							AuthHelper.unregister(ShareActivity.this);
							Intent i = new Intent(ShareActivity.this,
									com.tencent.weibo.sdk.android.component.Authorize.class);
							ShareActivity.this.startActivity(i);
						}

						@Override
						public void onWeiBoNotInstalled() {
							AuthHelper.unregister(ShareActivity.this);
							Intent i = new Intent(ShareActivity.this,
									com.tencent.weibo.sdk.android.component.Authorize.class);
							ShareActivity.this.startActivity(i);
						}

						// Saves the token under the keys that send and isSessionValid read back,
						// with an empty refresh token, before notifying authListener.
						@Override
						public void onAuthPassed(String name, WeiboToken token) {
							com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(
									ShareActivity.this.getApplicationContext(), "ACCESS_TOKEN",
									token.accessToken);
							com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(
									ShareActivity.this.getApplicationContext(), "EXPIRES_IN",
									String.valueOf(token.expiresIn));
							com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(
									ShareActivity.this.getApplicationContext(), "OPEN_ID",
									token.openID);
							com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(
									ShareActivity.this.getApplicationContext(), "REFRESH_TOKEN", "");
							com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(
									ShareActivity.this.getApplicationContext(), "CLIENT_ID",
									Variable.TENCENT_SUNSUMER_KEY);
							// The auth time is stored in seconds: 12345678 ms is saved as "12345".
							com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(
									ShareActivity.this.getApplicationContext(), "AUTHORIZETIME",
									String.valueOf((System.currentTimeMillis() / 1000l)));
							authListener.onComplete();
							AuthHelper.unregister(ShareActivity.this);
						}

						@Override
						public void onAuthFail(int result, String err) {
							AuthHelper.unregister(ShareActivity.this);
						    authListener.onFail();
						}
					});
			AuthHelper.auth(ShareActivity.this, "");
		}

	}

	/**
	 * Shares a link card to Qzone through the Tencent SDK instance held in mTencent; the instance
	 * is created once per activity and created again in send if it is null.
	 */
	public class QQZone extends IShare {

		public QQZone(Activity activity) {
			super(activity);
			if (mTencent == null) {
				mTencent = Tencent.createInstance(
						Variable.TENCENT_ZONE_APP_ID, activity);
			}
		}

		@Override
		public String getName() {
			return getString(R.string.q_zone_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_qzone;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
		}

		@Override
		public void send(String content, String lat, String lon, final Bitmap bm,
				String picPath) {
			if (mTencent == null) {
				mTencent = Tencent.createInstance(
						Variable.TENCENT_ZONE_APP_ID, ShareActivity.this);
			}
			// The raw content goes in as the summary and the link separately as targetUrl, so
			// getContent is not used here.
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", content);
			params.putString("targetUrl", content_url);
			ArrayList<String> list = new ArrayList<String>();
			if (!TextUtils.isEmpty(img_url)) {
				params.putString("imageUrl", img_url);
				list.add(img_url);
			}
			// A Bundle holds one value per key, so this list replaces the string stored above; the
			// request carries a list with zero or one url.
			params.putStringArrayList("imageUrl", list);
			// The call runs on a new thread; results reach the activity through shareListener,
			// whose handler closes it. A cancel reports nothing and the activity stays open.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mTencent.shareToQzone(ShareActivity.this, params,
							new IUiListener() {
								@Override
								public void onCancel() {
								}
								
								@Override
								public void onError(UiError e) {
									shareListener.shareFail();
								}
								
								@Override
								public void onComplete(Object response) {
									shareListener.shareSuccess();
								}
							});
				}
			}).start();
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}
	}

	/**
	 * Shares a link card to QQ through mQQShare, which wraps the token from mQQAuth.
	 */
	public class QQ extends IShare {
		public QQ(Activity activity) {
			super(activity);
			// Both are created only when both are still null, so one QQAuth and QQShare pair
			// serves the whole activity.
			if (mQQAuth == null&&mQQShare==null) {
				mQQAuth = QQAuth.createInstance(
						Variable.TENCENT_ZONE_APP_ID, activity);
				mQQShare = new QQShare(activity, mQQAuth.getQQToken());
			}
		}

		@Override
		public String getName() {
			return getString(R.string.qq_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_qq;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
		}

		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			if (mQQAuth == null&&mQQShare == null) {
				mQQAuth = QQAuth.createInstance(
						Variable.TENCENT_ZONE_APP_ID, ShareActivity.this);
				mQQShare = new QQShare(ShareActivity.this, mQQAuth.getQQToken());
			}
			final Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", content);
			params.putString("targetUrl", content_url);
			// The image url is added only when one is set; the share then carries title, summary
			// and link alone.
			if (!TextUtils.isEmpty(img_url)) {
				params.putString("imageUrl", img_url);
			}
			// 分享类型
			params.putInt("req_type", 1);
			// As with Qzone, the call runs on a worker thread and success or error closes the
			// activity through shareHandler, while cancel leaves it open.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mQQShare.shareToQQ(ShareActivity.this,
							params, new IUiListener() {
								@Override
								public void onCancel() {
								}
								
								@Override
								public void onComplete(Object response) {
									shareListener.shareSuccess();
								}
								
								@Override
								public void onError(UiError e) {
									shareListener.shareFail();
								}
							});
				}
			}).start();
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}
	}

	/**
	 * Sends a web page card with a thumbnail to a WeChat chat; scene selects a chat rather than
	 * the timeline.
	 */
	public class WeiXin extends IShare {
		int scene = SendMessageToWX.Req.WXSceneSession;

		public WeiXin(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.wxchat_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_wechat;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
		}

		/**
		 * The activity closes after this call whether or not the request went out, and no listener
		 * method is called, so ShareCallBack is not reached from this target.
		 */
		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			Util.log("appid:" + Variable.WEIXIN_APP_ID);
			IWXAPI wxApi = WXAPIFactory.createWXAPI(ShareActivity.this,
					Variable.WEIXIN_APP_ID);
			wxApi.registerApp(Variable.WEIXIN_APP_ID);
			Util.log("isWXAppInstalled:" + wxApi.isWXAppInstalled());
			// Without the WeChat app installed, a toast is shown and the activity closes without
			// sending.
			if (!wxApi.isWXAppInstalled()) {
				showToast(R.string.install_wx_client);
				ShareActivity.this.finish();
			} else {
				try {
					// The image comes from the loaded bitmap, then the file at picPath, then the
					// app logo.
					Bitmap bmp = null;
					if (bm != null) {
						bmp = bm;
					} else if (!TextUtils.isEmpty(picPath)) {
						bmp = BitmapFactory.decodeFile(picPath);
					} else {
						bmp = Util.getBitMapFromResource(ShareActivity.this,
								R.drawable.app_logo);
					}
					// The thumbnail is always 100 by 100, whatever the source's aspect ratio.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100,
							true);
					// When bm is loadBitmap this recycles the shared bitmap; every path here ends
					// with the activity finishing.
					bmp.recycle();

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = content_url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.description = content;
					msg.title = title;
					msg.thumbData = bmpToByteArray(thumbBmp, false);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = scene;
					Util.log("W2:" + wxApi.sendReq(req));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Exceptions in building or sending are only printed before the activity finishes.
				ShareActivity.this.finish();
			}
		}

		/**
		 * Encodes the bitmap as PNG into a byte array and recycles it only when needRecycle is
		 * true; both callers pass false.
		 */
		public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			if (needRecycle) {
				bmp.recycle();
			}
			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Makes a transaction id from the type and the current millis, for example "webpage12345";
		 * a null type gives the millis alone.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}
	}

	public class WeiXinMoments extends WeiXin {
		/**
		 * This field hides WeiXin.scene rather than replacing it, so WeiXin.send would still read
		 * the chat value; the send overridden below reads this timeline value.
		 */
		int scene = SendMessageToWX.Req.WXSceneTimeline;

		public WeiXinMoments(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.wxmonent_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_wechatmoments;
		}

		/**
		 * Same flow as WeiXin.send, with the moments scene used for the request.
		 */
		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			Util.log("appid:" + Variable.WEIXIN_APP_ID);
			IWXAPI wxApi = WXAPIFactory.createWXAPI(ShareActivity.this,
					Variable.WEIXIN_APP_ID);
			wxApi.registerApp(Variable.WEIXIN_APP_ID);
			Util.log("isWXAppInstalled:" + wxApi.isWXAppInstalled());
			if (!wxApi.isWXAppInstalled()) {
				showToast(R.string.install_wx_client);
				ShareActivity.this.finish();
			} else {
				try {
					Bitmap bmp = null;
					if (bm != null) {
						bmp = bm;
					} else if (!TextUtils.isEmpty(picPath)) {
						bmp = BitmapFactory.decodeFile(picPath);
					} else {
						bmp = Util.getBitMapFromResource(ShareActivity.this,
								R.drawable.app_logo);
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100,
							true);
					bmp.recycle();

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = content_url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.description = content;
					msg.title = title;
					msg.thumbData = bmpToByteArray(thumbBmp, false);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = scene;
					Util.log("W2:" + wxApi.sendReq(req));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ShareActivity.this.finish();
			}
		}

		/**
		 * Same id format as WeiXin.buildTransaction.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}

	}

	/**
	 * Opens the device's SMS app with the text and link filled in; no listener method is called.
	 */
	public class SMS extends IShare {
		public SMS(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.sms_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_message;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
		}

		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			String s = ShareActivity.this.getContent(content);
			// First tries ACTION_VIEW with the MMS/SMS type. If starting it throws, a SENDTO to
			// the fixed address "000" is tried. The activity finishes only after one of them
			// starts; if both fail it stays open.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", s);
				intent.setType("vnd.android-dir/mms-sms");
				ShareActivity.this.startActivity(intent);
				ShareActivity.this.finish();
			} catch (Exception e1) {
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.putExtra("sms_body", s);
					intent.setData(Uri.parse("smsto:" + Uri.encode("000")));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					ShareActivity.this.startActivity(intent);
					ShareActivity.this.finish();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}
	}

	/**
	 * Opens a chooser for mail apps with the subject from R.string.share and the text with the
	 * link as the body.
	 */
	public class Email extends IShare {
		public Email(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.email_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_email;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {
		}

		@Override
		public void send(String content, String lat, String lon, Bitmap bm,
				String picPath) {
			String s = ShareActivity.this.getContent(content);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
			intent.putExtra(Intent.EXTRA_TEXT, s);
			intent.setType("message/rfc822");
			// Finishes right after the chooser is shown, without waiting for a result and without
			// calling any listener method.
			ShareActivity.this
					.startActivity(Intent.createChooser(intent, ""));
			ShareActivity.this.finish();
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}
	}
}
