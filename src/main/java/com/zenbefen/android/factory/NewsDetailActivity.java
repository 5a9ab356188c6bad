/*
 * Shows one news article in a WebView built from a bundled HTML template. After a 200 ms delay it
 * requests the detail JSON for the id in the launch bundle, or falls back to the last cached
 * response for the same URL. A background thread then scans the article HTML with Jsoup for
 * m2o_mark placeholders and link hrefs and fills the gallery, video and vote maps from the
 * material list. Back on the main thread the template's {##key##} tokens are replaced and the page
 * is loaded. Images are then downloaded one at a time into a disk cache and revealed through page
 * JavaScript, while the page calls back into the activity through the "news" bridge object.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.bean.NewsDetailBean;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.comment.CommentCountProcessor;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.DetailJsonUtil;
import com.zenbefen.android.util.NewDetailsPreference;
import com.zenbefen.android.util.NewsDetailJSCallback;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends BaseSimpleActivity {

	/**
	 * Image cache directory, set in onCreate from StorageUtils and read by LoadImageAsyncized and
	 * getCacheFileName; being static, it holds whatever the most recent onCreate wrote.
	 */
	private static String path = null;

	/**
	 * Ids given to actionBar.addMenu and matched in onMenuClick; -2 is handled there separately as
	 * back.
	 */
	private final int MENU_FAVER = 2;
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;

	/**
	 * Chooses the button layout: 3 shows the footer2 bar, 2 shows the footer bar with a font
	 * button, any other value puts favorite, share and comment icons in the action bar.
	 */
	private int contentDetailStyle;

	private WebView mWebView;
	private TextView commentCount;
	private String htmlUrl;
	private String aboutNews;
	private View convertView;
	private LinearLayout footerLayout;
	private FrameLayout footerLayout01, footerLayout03;
	private ImageView footerShareBtn, footerCommentBtn, footerFavorBtn, footerFontBtn;
	private ImageView footer2ShareBtn, footer2CommentBtn, footer2FavorBtn;
	private LinearLayout footer2Layout;
	private ImageView favorImageView;
	private List<String> share_plat;
	private View mEmptySpace;

	/**
	 * Every <a> href found by the background scan; handleLink rewrites each of them into a bridge
	 * call, and the list is only ever appended to.
	 */
	private List<String> urlsList = new ArrayList<String>();
	/**
	 * These maps are keyed by the m2o_mark value of a placeholder, such as a name containing
	 * "tuji_", "livmedia_" or "vote_". The background thread fills them before inflateData is
	 * posted, and getBody reads them.
	 */
	private Map<String, ArrayList<String>> tuji_listMap = new HashMap<String, ArrayList<String>>();
	private Map<String, String> videoUrlMap = new HashMap<String, String>();
	private Map<String, String> videoImgUrlMap = new HashMap<String, String>();
	/**
	 * Image URL to whether its cache file is ready; getBody and getSpecialData seed false,
	 * onPostExecute records each result, and the bridge's open methods read it to choose between
	 * opening a viewer and retrying the download.
	 */
	private Map<String, Boolean> isSuccessLoadImageMap = new HashMap<String, Boolean>();
	private Map<String, String> mBriefMap = new HashMap<String, String>();

	/**
	 * Download queue in page order, walked by startLoadImage using index; getBody clears it on
	 * every render.
	 */
	private List<String> urls = new ArrayList<String>();
	private Map<String, String> mVoteTitleMap = new HashMap<String, String>();
	private Map<String, String> mVoteIDMap = new HashMap<String, String>();
	private Map<String, String> mVoteTypeMap = new HashMap<String, String>();
	private Map<String, ArrayList<String>> mVoteOptionsMap = new HashMap<String, ArrayList<String>>();

	private PopupWindow fontPopupWindow;
	/**
	 * Base URL for loadDataWithBaseURL, so relative references in the template resolve against the
	 * app assets.
	 */
	private String LOCAL_PATH = "file:///android_asset/";
	private View popView;
	private RadioGroup fontRadioGroup;
	private RadioButton smallRadioButton, middleRadioButton, bigRadioButton;
	private boolean isFavor = false;
	/**
	 * Position in urls of the next image to download; startLoadImage only increases it.
	 */
	private int index = 0;
	/**
	 * Font code shared with the page: 1 big, 2 middle, 3 small, the same codes stored under
	 * MYFONTURL.
	 */
	private int fontSize = 2;
	private Handler handler = new Handler();

	private NewsDetailBean bean;
	/**
	 * Position of the shown article within items, moved by the swipe handlers; stays 0 when the id
	 * is not in the list.
	 */
	private int currentIndex = 0;
	private int size;
	private String id_2;

	private Animation anim_2;
	private ArrayList items;
	/**
	 * Screen-width bucket "1" to "5" passed to the page's initaboutNews together with the
	 * related-news JSON.
	 */
	private String level = "2";
	private List<String> columnList;
	/**
	 * Set by onPageFinished when related news has not arrived yet, so that getAboutNews knows the
	 * page is ready and can inject the data directly instead of storing it in aboutNews.
	 */
	private boolean isPageFinished = false;
	private LinearLayout mRequestLayout;
	private LinearLayout mFailureLayout;

	/**
	 * Key under which the chosen font code is saved as a DBDetailBean, read back in getTextSize.
	 */
	public static final String MYFONTURL = "myFontUrl";
	private int commentCountStyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bundle comes from the base activity and must carry "id"; the optional "list" holds the
		// NewsBean items used for swipe navigation.
		id_2 = bundle.getString("id");
		path = StorageUtils.getPath(this);
		convertView = getLayoutInflater().inflate(R.layout.news_detail_layout, null);
		setContentView(convertView, false);
		share_plat = ConfigureUtils.readSharePlat();

		contentDetailStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "contentDetailStyle", 1);
		commentCountStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "comment_count_style", 0);
		items = bundle.getParcelableArrayList("list");
		// Finds the shown article in the list. The loop does not break, so with duplicate ids the
		// last match wins.
		if (items != null && items.size() > 0) {
			size = items.size();
			for (int i = 0; i < size; i++) {
				NewsBean bean = (NewsBean) items.get(i);
				if (bean.getId().equals(id_2)) {
					currentIndex = i;
				}
			}
			Log.d("app_factory", "curPosition = " + currentIndex);
		}

		// Reads the template once here; martch reads it again before every render, so each render
		// starts from untouched tokens.
		getHtmlUrl();
		initView();
		setListeners();

		// Buckets the screen width, for example 480 gives "2", 1080 gives "4" and 1440 gives "5".
		if (Variable.WIDTH <= 320) {
			level = "1";
		} else if (Variable.WIDTH > 320 && Variable.WIDTH <= 720) {
			level = "2";
		} else if (Variable.WIDTH > 720 && Variable.WIDTH <= 960) {
			level = "3";
		} else if (Variable.WIDTH > 960 && Variable.WIDTH <= 1080) {
			level = "4";
		} else {
			level = "5";
		}

		// Only one control set is shown; the favorite and share buttons are hidden when favoriting
		// is disabled or no share platforms are configured.
		if (contentDetailStyle == 3) {
			footer2Layout.setVisibility(View.VISIBLE);
			mEmptySpace.setVisibility(View.VISIBLE);
			if (ConfigureUtils.isCanFaver()) {
				footer2FavorBtn.setVisibility(View.VISIBLE);
			} else {
				footer2FavorBtn.setVisibility(View.GONE);
			}
			if (share_plat != null && share_plat.size() > 0) {
				footer2ShareBtn.setVisibility(View.VISIBLE);
			} else {
				footer2ShareBtn.setVisibility(View.GONE);
			}
		} else if (contentDetailStyle == 2) {
			footerLayout.setVisibility(View.VISIBLE);
			mEmptySpace.setVisibility(View.VISIBLE);
			if (ConfigureUtils.isCanFaver()) {
				footerLayout03.setVisibility(View.VISIBLE);
			} else {
				footerLayout03.setVisibility(View.GONE);
			}
			if (share_plat != null && share_plat.size() > 0) {
				footerLayout01.setVisibility(View.VISIBLE);
			} else {
				footerLayout01.setVisibility(View.GONE);
			}
		} else {
			if (ConfigureUtils.isCanFaver()) {
				favorImageView = (ImageView) actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
			}
			if (share_plat != null && share_plat.size() > 0) {
				actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
			}
			actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
		}

		// A counter view is attached only for styles other than 0 and 1, so commentCount stays
		// null in those styles and getCommentCount then leaves the display alone.
		if (contentDetailStyle != 0 && contentDetailStyle != 1) {
			switch (commentCountStyle) {
			case 1:
				View view3 = getLayoutInflater().inflate(R.layout.header3_comment_layout, null);
				commentCount = (TextView) view3.findViewById(R.id.comment_list_count);
				actionBar.addCustomerMenu(MENU_COMMENTS, view3);
				break;
			default:
				View view2 = getLayoutInflater().inflate(R.layout.header2_comment_layout, null);
				commentCount = (TextView) view2.findViewById(R.id.comment_list_count);
				commentCount.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main",
						"#ffffff"));
				actionBar.addCustomerMenu(MENU_COMMENTS, view2);
				break;
			}
		}

		// The request is posted rather than made inline, so the detail request starts 200 ms after
		// the views have been set up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(id_2);
			}
		}, 200);
	}

	private int mCurrentPoint;

	@Override
	protected void onPause() {
		super.onPause();
		// Remembers the scroll offset per article id; onResume reads it back and showDataToView
		// applies it.
		mCurrentPoint = mWebView.getScrollY();
		NewDetailsPreference.addNewsDetailPos(id_2, mCurrentPoint);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2: // back
			finish();
			break;
		case MENU_FAVER:
			faver();
			break;
		case MENU_SHARE:
			goShareActivity();
			break;
		case MENU_COMMENTS:
			goCommentActivity(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until a detail with a non-empty title has loaded; the cover image URL is
	 * requested at 640×480 converted through Util.toDip.
	 */
	private void goShareActivity() {
		if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
			String pic_url = bean.getIndexpic();
			Bundle bundle = new Bundle();
			bundle.putString("content", bean.getBrief());
			bundle.putString("content_url", bean.getContent_url());
			bundle.putString("title", bean.getTitle());
			bundle.putString("pic_url", Util.getImageUrlByWidthHeight(pic_url, Util.toDip(640), Util.toDip(480)));
			Go2Util.goShareActivity(mContext, sign, bundle, bean.getShareMap());
		}
	}

	/**
	 * toCreate is true from the footer comment buttons and false from the action bar and the swipe
	 * gesture; nothing happens before the detail bean exists.
	 */
	private void goCommentActivity(boolean toCreate) {
		if (bean != null) {
			Bundle bundle = new Bundle();
			bundle.putString("cmid", id_2);
			bundle.putString("app_uniqueid", bean.getBundle_id());
			bundle.putString("mod_uniqueid", bean.getModule_id());
			bundle.putString("content_id", bean.getContent_fromid());
			bundle.putString("column_id", bean.getColumn_id());
			Go2Util.goToComment(mContext, sign, toCreate, bundle);
		}
	}

	/**
	 * Reuses this activity for a new article. It reads id and list from the bundle field again and
	 * reloads only when a connection exists; otherwise it shows a toast and keeps the current
	 * page.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		id_2 = bundle.getString("id");
		items = bundle.getParcelableArrayList("list");
		if (items != null && items.size() > 0) {
			size = items.size();
			for (int i = 0; i < size; i++) {
				NewsBean bean = (NewsBean) items.get(i);
				if (bean.getId().equals(id_2)) {
					currentIndex = i;
				}
			}
		}

		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData(id_2);
				}
			}, 200);
		}

	}

	/**
	 * Favorites are stored under the article id with module "news". The toggle is refused with a
	 * failure toast until the detail has a title, and the callbacks keep isFavor in step with the
	 * icon of the active layout.
	 */
	private void faver() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id_2);
		map.put("module_id", "news");
		if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
			map.put("title", bean.getTitle());
			map.put("pic1", bean.getIndexpic());

			FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {
				@Override
				public void removeFavorite() {
					if (contentDetailStyle == 3) {
						footer2FavorBtn.setImageResource(R.drawable.footer2_favor_btn_selected_bg);
					} else if (contentDetailStyle == 2) {
						footerFavorBtn.setImageResource(R.drawable.footer_collection_bt_selected_bg);
					} else {
						if (favorImageView != null) {
							favorImageView.setImageResource(R.drawable.favor_selector);
						}
					}
					isFavor = false;
					CustomToast.showToast(mActivity, R.string.remove_favor_success);
				}

				@Override
				public void addFavorite() {
					if (contentDetailStyle == 3) {
						footer2FavorBtn.setImageResource(R.drawable.tabbar_icon_favorite_selected_2);
					} else if (contentDetailStyle == 2) {
						footerFavorBtn.setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
					} else {
						if (favorImageView != null) {
							favorImageView.setImageResource(R.drawable.favor_selector_selected);
						}
					}
					isFavor = true;
					CustomToast.showToast(mActivity, R.string.add_favor_success);
				}
			});

		} else {
			CustomToast.showToast(mActivity, R.string.add_favor_fail);
		}

	}

	/**
	 * Builds the views once: a 500 ms fade-in for the page, the font popup sized 210 by 47 scaled
	 * by Variable.DESITY, and a WebView with JavaScript on and MyJavaScriptInterface exposed as
	 * window.news, which the generated HTML calls.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		anim_2 = new AlphaAnimation(0, 1);
		anim_2.setInterpolator(new DecelerateInterpolator());
		anim_2.setDuration(500L);
		anim_2.setFillAfter(true);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

		mEmptySpace = findViewById(R.id.empty_space);
		footer2Layout = (LinearLayout) findViewById(R.id.detail_footer2_layout);
		footer2Layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground", "#ffffff"));
		footer2ShareBtn = (ImageView) findViewById(R.id.detail_footer_share_btn);
		footer2CommentBtn = (ImageView) findViewById(R.id.detail_footer_comment_layout);
		footer2FavorBtn = (ImageView) findViewById(R.id.detail_footer_favor_btn);
		footer2ShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goShareActivity();
			}
		});
		footer2CommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goCommentActivity(true);
			}
		});
		footer2FavorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faver();
			}
		});

		footerLayout = (LinearLayout) findViewById(R.id.detail_footer_layout);
		footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
		footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
		footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
		footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
		footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
		footerFontBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);

		popView = getLayoutInflater().inflate(R.layout.font_select_layout, null);
		fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
		smallRadioButton = (RadioButton) popView.findViewById(R.id.font_small_rb);
		middleRadioButton = (RadioButton) popView.findViewById(R.id.font_normal_rb);
		bigRadioButton = (RadioButton) popView.findViewById(R.id.font_big_rb);
		fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DESITY), (int) (47 * Variable.DESITY));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		fontPopupWindow.setFocusable(true);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");

	}

	/**
	 * A comma is appended after every key:value pair and the last one is then overwritten with
	 * '}', so one entry ends as {key:value}. A null or empty map gives "{}".
	 */
	public static String map2json(Map<?, ?> map) {
		StringBuilder json = new StringBuilder();
		json.append("{");
		if (map != null && map.size() > 0) {
			for (Object key : map.keySet()) {
				json.append(JsonUtil.object2json(key));
				json.append(":");
				json.append(JsonUtil.object2json(map.get(key)));
				json.append(",");
			}
			json.setCharAt(json.length() - 1, '}');
		} else {
			json.append("}");
		}
		return json.toString();
	}

	private void setListeners() {
		/**
		 * 加载数据失败，点击重新加载数据
		 */
		mFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(id_2);
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailureLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
		});
		// When the page finishes it applies the saved font, starts the image queue and, if related
		// news has already arrived, hands it to the page; otherwise it sets the flag that
		// getAboutNews checks.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				getTextSize();
				startLoadImage();
				if (!TextUtils.isEmpty(aboutNews)) {
					view.loadUrl("javascript:initaboutNews(" + aboutNews + ")");
				} else {
					isPageFinished = true;
				}
			}
		});
		footerFavorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faver();
			}
		});
		footerShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goShareActivity();
			}
		});

		footerCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goCommentActivity(true);
			}
		});
		footerFontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The font popup stays closed until article data is present.
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					return;
				}

				if (fontPopupWindow.isShowing()) {
					fontPopupWindow.dismiss();
				} else {
					fontPopupWindow.showAsDropDown(footerFontBtn, -10, 5);
				}
			}
		});

		fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice runs the page's size script and stores its code: small "3", middle
				// "2", big "1".
				if (checkedId == R.id.font_small_rb) {
					mWebView.loadUrl("javascript:showSmallSize()");
					Util.save(fdb, DBDetailBean.class, "3", MYFONTURL);
				}
				if (checkedId == R.id.font_normal_rb) {
					mWebView.loadUrl("javascript:showMidSize()");
					Util.save(fdb, DBDetailBean.class, "2", MYFONTURL);
				}
				if (checkedId == R.id.font_big_rb) {
					mWebView.loadUrl("javascript:showBigSize()");
					Util.save(fdb, DBDetailBean.class, "1", MYFONTURL);
				}
				if (fontPopupWindow != null) {
					fontPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * The related-content URL excludes the current content id and carries the column, plus the
	 * UTF-8 encoded title and keywords. The reply is used only when the validator returns
	 * "success", and failures are ignored.
	 */
	private void getAboutNews() {
		String url = "";
		try {
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/related_content_url") + "&exclude_id="
					+ bean.getContent_id() + "&column_id=" + bean.getColumn_id() + "&title="
					+ Util.enCodeUtf8(bean.getTitle()) + "&keywords=" + Util.enCodeUtf8(bean.getKeywords());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				if (TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, t))) {
					// Whichever finishes second, this reply or onPageFinished, delivers the data;
					// this path also passes level.
					if (isPageFinished) {
						mWebView.loadUrl("javascript:initaboutNews(" + t + ",'" + level + "')");
					} else {
						aboutNews = t;
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {

			}
		});
	}

	/**
	 * Restores the stored font code. With nothing stored, the middle size is assumed and no script
	 * runs. setChecked fires the radio group listener when the check changes, which runs the
	 * script again, saves the same code and dismisses the popup.
	 */
	private void getTextSize() {
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, MYFONTURL);
		if (bean == null) {
			fontSize = 2;
			middleRadioButton.setChecked(true);
			return;
		}
		if (bean.getData().equals("1")) {
			fontSize = 1;
			bigRadioButton.setChecked(true);
			mWebView.loadUrl("javascript:showBigSize()");
		}
		if (bean.getData().equals("2")) {
			fontSize = 2;
			middleRadioButton.setChecked(true);
			mWebView.loadUrl("javascript:showMidSize()");
		}
		if (bean.getData().equals("3")) {
			fontSize = 3;
			smallRadioButton.setChecked(true);
			mWebView.loadUrl("javascript:showSmallSize()");
		}
	}

	/**
	 * Loads the article through publish/detail_url. Invalid data closes the screen. A valid reply
	 * is rendered and saved under the request URL, so a later failed request for the same id can
	 * still show it.
	 */
	private void loadData(String id) {
		final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url") + "&id=" + id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				if (!ValidateHelper.isValidData(mActivity, t)) {
					finish();
				} else {
					if (isSuccessLoadImageMap != null) {
						showDataToView(t);
						Util.save(fdb, DBDetailBean.class, t, url);
					}
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (isFinishing()) {
					return;
				}
				if (!Util.isConnected()) {
					CustomToast.showToast(mActivity, getResources().getString(R.string.no_connection));
				} else {
					CustomToast.showToast(mActivity, getResources().getString(R.string.error_connection));
				}
				// Offline fallback: the last saved response for this exact URL is rendered,
				// otherwise the tappable failure layout replaces the page.
				DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
				if (bean != null) {
					showDataToView(bean.getData());
				} else {
					mWebView.setVisibility(View.GONE);
					mRequestLayout.setVisibility(View.GONE);
					mFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Parsed detail JSON, set in showDataToView and walked by getMatchData for template tokens.
	 */
	JSONObject obj;

	private void getHtmlUrl() {
		InputStream in = null;
		try {
			in = getResources().getAssets().open("newspage.html");
			int length = in.available();
			byte buffer[] = new byte[length];
			in.read(buffer);
			htmlUrl = EncodingUtils.getString(buffer, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces every {##name##} token, where the name is letters, digits, underscores, slashes or
	 * dots. "content" becomes the article body, "adinfo" the special-topic images, and any other
	 * name is looked up in obj. The matcher keeps scanning the template text it was created on
	 * while htmlUrl is reassigned, so each token is found exactly once.
	 */
	private void martch() {
		getHtmlUrl();
		Pattern p = Pattern.compile("\\{##([\\w/.]+?)##\\}");
		Matcher m = p.matcher(htmlUrl);
		while (m.find()) {
			if (TextUtils.equals("content", m.group(1))) {
				htmlUrl = htmlUrl.replace("{##content##}", getBody());
			} else if (TextUtils.equals("adinfo", m.group(1))) {
				htmlUrl = htmlUrl.replace("{##adinfo##}", getSpecialData());
			} else {
				getMatchData(m.group(0), m.group(1));
			}
		}
	}

	private void getMatchData(String str, String key) {
		try {
			// A dotted name such as "a.b" is split into ["a","b"] and handed to DetailJsonUtil as
			// a path into obj.
			String[] keys = key.split("\\.");
			DetailJsonUtil.initJsonString();
			DetailJsonUtil.parseJson(obj, keys, 0);
			String data = DetailJsonUtil.getJsonString();
			htmlUrl = htmlUrl.replace(str, data);
			// When the value is empty, the first element whose class starts with the token name
			// also gets " hide", so class="a.b x" becomes class="a.b x hide"; the greedy (.*) runs
			// to the last quote on that line.
			if (TextUtils.isEmpty(data)) {
				Pattern p = Pattern.compile("class=\"" + key + "(.*)\"");
				Matcher m = p.matcher(htmlUrl);
				if (m.find()) {
					htmlUrl = htmlUrl.replace(m.group(), m.group().substring(0, m.group().length() - 1) + " hide\"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each special item becomes an ad block whose image is sized WIDTH minus 40 by 60 dp and
	 * queued for download. A missing outlink becomes "special#" plus the item id, and the img id
	 * is the md5 of the image URL so showPic can find it.
	 */
	private String getSpecialData() {
		String specialHtml = "";
		ArrayList<NewsBean> specialList = bean.getSpecialData();
		if (specialList == null || specialList.size() == 0) {
			return specialHtml;
		}
		int l = specialList.size();
		for (int i = 0; i < l; i++) {
			ImageData imgData = specialList.get(i).getImg();
			String outLink = specialList.get(i).getOutlink();
			String imgUrl = Util.getImageUrlByWidthHeight(imgData.getUrl(), Variable.WIDTH - 40,
					(int) (60 * Variable.DESITY));
			urls.add(imgUrl);
			if (TextUtils.isEmpty(outLink)) {
				outLink = "special#" + specialList.get(i).getId();
			}
			specialHtml += "<div class='ad-place'><img onclick=\"window.news.goToLink('" + outLink + "')\"" + " id='"
					+ Util.md5(imgUrl) + "'" + " src='file:///android_asset/default_pic.png'  "
					+ " src_link='file://" + getCacheFileName(imgUrl) + "' /></div>";
		}
		return specialHtml;
	}

	/**
	 * Builds the article body. It sanitizes the content, turns links into bridge calls and
	 * replaces each placeholder with generated markup. Because urls is cleared here, images queued
	 * by getSpecialData survive only when the adinfo token comes after content in the template.
	 */
	public String getBody() {
		urls.clear();
		String data = sanitizeContent(bean.getContent());
		data = handleLink(data);
		String img;
		String[] matericalpic = bean.getMaterial();
		if (matericalpic != null && matericalpic.length > 0) {
			int l = matericalpic.length;
			for (int i = 0; i < l; i++) {
				String picurl = matericalpic[i];
				// Marked not-yet-loaded even when the entry is null, so a null key can appear in
				// the map.
				isSuccessLoadImageMap.put(picurl, false);
				if (picurl == null) {
					continue;
				}
				urls.add(picurl);
				img = "<div class='medias'><img onclick=\"window.news.openImageUrl('" + picurl + "')\" "
						+ "class=\"medias-img\" id='" + Util.md5(picurl)
						+ "' src='file:///android_asset/default_pic.png'  " + " src_link='file://"
						+ getCacheFileName(picurl) + "' /></div>";
				// Material image i replaces exactly <div m2o_mark="pic_i"
				// style="display:none"></div>; a placeholder written any other way is left as it
				// is.
				data = data.replace("<div m2o_mark=\"pic_" + i + "\" style=\"display:none\"></div>", img);
			}
		}
		for (String column : columnList) {
			// A gallery shows only its first image with a set badge and its brief; tapping it
			// passes the column name to openImageUrls.
			if (column.contains("tuji_") && tuji_listMap.get(column) != null && tuji_listMap.get(column).size() > 0) {
				img = "<div class='medias'><a onclick=\"window.news.openImageUrls('"
						+ column
						+ "')\"><img class=\"medias-img\" id='"
						+ Util.md5(tuji_listMap.get(column).get(0))
						+ "' src='file:///android_asset/default_pic.png' src_link='file://"
						+ getCacheFileName(tuji_listMap.get(column).get(0))
						+ "' /><img class='tuji' src='file:///android_asset/img_set_flag.png'/></a></div>"
						+ "<div class='livemedia-title'>" + encodeText(mBriefMap.get(column)) + "</div>";
				data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
				isSuccessLoadImageMap.put(tuji_listMap.get(column).get(0), false);
			}
			// A video shows its cover with a play badge and its title; tapping it passes the
			// column name to openVideoUrl.
			if (column.contains("livmedia_") && !TextUtils.isEmpty(videoImgUrlMap.get(column))) {
				img = "<div class='medias'><a onclick=\"window.news.openVideoUrl('" + column
						+ "')\"><img class=\"medias-img\" id='" + Util.md5(videoImgUrlMap.get(column))
						+ "' src='file:///android_asset/default_pic.png' src_link='file://"
						+ getCacheFileName(videoImgUrlMap.get(column))
						+ "' /><img class='play' src='file:///android_asset/video_set_flag.png'/></a></div>"
						+ "<div class='livemedia-title'>" + encodeText(mBriefMap.get(column)) + "</div>";
				data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
				isSuccessLoadImageMap.put(videoImgUrlMap.get(column), false);
			}
			// 投票模块
			if (column.contains("vote_") && mVoteTitleMap.get(column) != null) {
				img = "<div class='votes'><span class='votetype' style='margin-right:5px;'>"
						+ mVoteTypeMap.get(column) + "</span>" + encodeText(mVoteTitleMap.get(column))
						+ "<br /><p style='font-size:14px;line-height:18px;'>"
						+ (TextUtils.isEmpty(mBriefMap.get(column)) ? "" : encodeText(mBriefMap.get(column))) + "</p>"
						+ "<ul class='decimal'>";
				int l = mVoteOptionsMap.get(column) == null ? 0 : mVoteOptionsMap.get(column).size();
				for (int i = 0; i < l; i++) {
					img += "<li>" + encodeText(mVoteOptionsMap.get(column).get(i)) + "</li>";
				}
				img += "<div class='btns'>"
						+ "<a class='votebutton' style='margin-right:10px;' type='button' onclick=\"window.news.submitVote("
						+ mVoteIDMap.get(column)
						+ ")\">投票</a>"
						+ "<a class='votebutton' type='button' onclick=\"window.news.multivotesubmit("
						+ mVoteIDMap.get(column) + ")\">查看</a></div></div>";
				data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
			}

		}

		// Gallery covers and video covers join the queue after the material images, in placeholder
		// order; a missing video cover adds null, which startLoadImage skips.
		for (String column : columnList) {
			if (column.contains("tuji_") && tuji_listMap.get(column) != null && tuji_listMap.get(column).size() > 0) {
				urls.add(tuji_listMap.get(column).get(0));
			}

			if (column.contains("livmedia_")) {
				urls.add(videoImgUrlMap.get(column));
			}
		}

		return data;
	}

	/**
	 * Renders a detail response. It resets columnList, keeps the parsed JSON for the template and
	 * the bean for every other action, and refreshes the comment count. The slower HTML scan runs
	 * on a worker thread that ends by posting inflateData.
	 */
	@SuppressLint("NewApi")
	private void showDataToView(String data) {
		columnList = new ArrayList<String>();
		try {
			obj = new JSONObject(data);
			bean = DetailJsonUtil.getNewsDetailContent(data);
			if (bean != null) {
				if (!TextUtils.isEmpty(bean.getColumn_name())) {
					actionBar.setTitle(bean.getColumn_name());
				}
				getCommentCount();
				new Thread() {
					@Override
					public void run() {
						JSONObject obj_2 = null;
						try {
							Document doc = Jsoup.parse(bean.getContent());
							Elements eles = doc.getElementsByAttribute("m2o_mark");
							for (Element ele : eles) {
								Elements linkText = ele.select("[m2o_mark]");
								// pic_ marks are excluded because getBody handles material images
								// by their position in the material list.
								if (!linkText.attr("m2o_mark").contains("pic_")) {
									columnList.add(linkText.attr("m2o_mark"));
								}
							}

							Document doc_2 = Jsoup.parse(bean.getContent());
							Elements eles_2 = doc_2.getElementsByTag("a");
							for (Element ele_2 : eles_2) {
								urlsList.add(ele_2.attr("href"));
							}
							String content_material_list = bean.getContent_material_list();
							// "[]" means no materials. A list that fails to parse leaves obj_2
							// null, so no gallery, video or vote data is filled and those
							// placeholders stay as they are.
							if (!content_material_list.equals("[]")) {
								try {
									obj_2 = new JSONObject(content_material_list);
								} catch (Exception e) {

								}
							}

							if (obj_2 != null) {
								for (String column : columnList) {
									// Each kind is parsed in its own try, so a malformed gallery
									// does not stop the video or vote data of the same column.
									try {
										if (column.contains("tuji_")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj_2, column))) {
												ArrayList<String> tuji_list = new ArrayList<String>();
												JSONObject tuji_obj = obj_2.getJSONObject(column);
												JSONArray tuji_array = new JSONArray(tuji_obj.getString("img_src"));
												// org.json's getString returns the text "null" for a
												// JSON null, so that text is turned into an empty
												// brief.
												if (tuji_obj.getString("brief").equals("null")) {
													mBriefMap.put(column, "");
												} else {
													mBriefMap.put(column, tuji_obj.getString("brief"));
												}
												for (int j = 0; j < tuji_array.length(); j++) {
													JSONObject img_obj = tuji_array.getJSONObject(j);
													// Image URLs are the concatenation host + dir +
													// filepath + filename of each entry.
													String img_url = img_obj.getString("host") + img_obj.getString("dir")
															+ img_obj.getString("filepath")
															+ img_obj.getString("filename");
													tuji_list.add(img_url);
												}
												tuji_listMap.put(column, tuji_list);
											}
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}

									try {
										if (column.contains("livmedia_")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj_2, column))) {
												JSONObject video_obj = obj_2.getJSONObject(column);
												JSONObject index_pic_obj = video_obj.getJSONObject("indexpic");
												videoUrlMap.put(column, video_obj.getString("video_url"));
												try {
													if (video_obj.getString("title").equals("null")) {
														mBriefMap.put(column, "");
													} else {
														mBriefMap.put(column, video_obj.getString("title"));
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												videoImgUrlMap.put(column, index_pic_obj.getString("host")
														+ index_pic_obj.getString("dir")
														+ index_pic_obj.getString("filepath")
														+ index_pic_obj.getString("filename"));
												Log.d("app_factory",
														"videoImgUrl = " + videoImgUrlMap.get(column));
											}
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}

									try {
										if (column.contains("vote_")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj_2, column))) {
												JSONObject vote_obj = obj_2.getJSONObject(column);
												JSONArray options_arr = vote_obj.getJSONArray("option_title");
												if (vote_obj.getString("title").equals("null")) {
													mVoteTitleMap.put(column, "");
												} else {
													mVoteTitleMap.put(column, vote_obj.getString("title"));
												}
												if (vote_obj.getString("describes").equals("null")) {
													mBriefMap.put(column, "");
												} else {
													mBriefMap.put(column, vote_obj.getString("describes"));
												}
												try {
													// The vote id is the part after the first
													// underscore, so "vote_12" gives "12"; a name
													// without an underscore lands in the catch and gets
													// no id.
													if (TextUtils.isEmpty(column.split("_")[1])) {
														mVoteIDMap.put(column, "");
													} else {
														mVoteIDMap.put(column, column.split("_")[1]);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (vote_obj.getString("option_type").equals("null")) {
													mVoteTypeMap.put(column, "");
												} else {
													// Option type "1" and "2" map to the two label
													// strings; other values add no entry.
													if (TextUtils.equals(vote_obj.getString("option_type"), "1")) {
														mVoteTypeMap.put(column, "单选");
													} else if (TextUtils.equals(vote_obj.getString("option_type"), "2")) {
														mVoteTypeMap.put(column, "多选");
													}
												}
												if (options_arr != null && options_arr.length() > 0) {
													ArrayList<String> list = new ArrayList<String>();
													int vl = options_arr.length();
													for (int vi = 0; vi < vl; vi++) {
														JSONObject option_obj = options_arr.getJSONObject(vi);
														String option = JsonUtil.parseJsonBykey(option_obj, "title");
														list.add(option);
													}

													mVoteOptionsMap.put(column, list);
												}

											}

										}

									} catch (Exception e1) {
										e1.printStackTrace();
									}

								}
							}
							// inflateData touches the WebView and views, so it is posted to the
							// main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									inflateData();
								}

							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

				// The saved offset from onResume is applied now, before the posted page load has
				// run.
				if (mCurrentPoint != -1) {
					mWebView.setScrollY(mCurrentPoint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread after the scan: it fills the template, loads it against the asset
	 * base URL, swaps the progress layout for the page with a fade-in, and only then asks for
	 * related news.
	 */
	private void inflateData() {
		try {
			martch();
			mWebView.loadDataWithBaseURL(LOCAL_PATH, htmlUrl, "text/html", "UTF-8", "");
			mWebView.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
			mFailureLayout.setVisibility(View.GONE);
			mWebView.startAnimation(anim_2);
			getAboutNews();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String sanitizeContent(String content) {
		if (TextUtils.isEmpty(content)) {
			return content;
		}
		// Jsoup's relaxed whitelist is widened with style, class and m2o_mark on every tag so the
		// placeholders that getBody searches for survive cleaning; null or empty content is
		// returned unchanged.
		return Jsoup.clean(content, Whitelist.relaxed().addAttributes(":all", "style", "class", "m2o_mark"));
	}

	private String encodeText(String text) {
		// String.valueOf turns a null into the text "null" before HTML escaping.
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Replaces each exact href="url" with an onclick calling goToLink. Backslashes and single
	 * quotes are escaped for the JavaScript string, so it's becomes it\'s.
	 */
	private String handleLink(String data) {
		if (urlsList != null) {
			for (String url : urlsList) {
				data = data.replace("href=\"" + url + "\"", "onclick=\"window.news.goToLink('"
						+ url.replace("\\", "\\\\").replace("'", "\\'")
						+ "')\" style=\"color:rgb(79, 148, 205)\";");
			}
		}
		return data;
	}

	/**
	 * Downloads one image into path under the md5 of its URL. params[0] is the URL and an optional
	 * params[1] of "show" overrides the no-Wi-Fi rule. The result string is "Success" or
	 * "Failure".
	 */
	private class LoadImageAsyncized extends AsyncTask<String, Integer, String> {
		File file = null;
		String imgSrcUrl = null;

		@Override
		protected String doInBackground(String... params) {
			boolean isConn = false;
			boolean isFos = false;
			FileOutputStream fos = null;
			imgSrcUrl = params[0];
			Log.d("app_factory", "imgSrcUrl = " + imgSrcUrl);
			String url = imgSrcUrl;
			HttpURLConnection conn = null;
			int code = 0;
			try {
				File path_file = new File(path);
				if (!path_file.exists()) {
					path_file.mkdirs();
				}
				file = new File(path, Util.md5(url));
				if (!file.exists()) {
					file.createNewFile();
				} else {
					// A non-empty cache file counts as loaded without any network access.
					if (file.length() > 0) {
						return "Success";
					}
				}

				// Off Wi-Fi with Variable.NO_WIFI_NO_PIC set, downloads are refused unless the
				// caller passed "show", as openImageUrl does after a tap.
				if (!Util.isWifi(mContext) && Variable.NO_WIFI_NO_PIC) {
					if (params == null || params.length != 2 || !TextUtils.equals("show", params[1])) {
						return "Failure";
					}
				}

				fos = new FileOutputStream(file);
				isFos = true;
				URL imgurl = new URL(url);
				conn = (HttpURLConnection) imgurl.openConnection();
				isConn = true;
				conn.setConnectTimeout(60 * 1000);
				conn.setRequestMethod("GET");
				code = conn.getResponseCode();
				// Only a 200 response writes data, in 2 KB chunks; the progress value is published
				// but onProgressUpdate does nothing with it.
				if (code == 200) {
					InputStream is = conn.getInputStream();
					float count = 0;
					float length = conn.getContentLength();
					int len;
					byte buf[] = new byte[1024 * 2];
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						int progress = (int) (100 * count / length);
						publishProgress(progress);
					}

				}
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception deletes the partial file so that a later attempt does not see it
				// as cached.
				if (file != null) {
					file.delete();
				}
				return "Failure";
			} finally {
				if (isConn) {
					conn.disconnect();
				}
				if (isFos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Reports the result to the page by the md5 element id, then starts the next queued
			// URL, so the initial queue downloads one image at a time.
			if (result.equals("Success")) {
				isSuccessLoadImageMap.put(imgSrcUrl, true);
				mWebView.loadUrl("javascript:showPic('" + Util.md5(imgSrcUrl) + "')");
			} else {
				isSuccessLoadImageMap.put(imgSrcUrl, false);
				mWebView.loadUrl("javascript:showReloadPic('" + Util.md5(imgSrcUrl) + "')");
			}
			startLoadImage();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Gives the path that the page's src_link points at, the same path plus md5 name that
	 * LoadImageAsyncized writes; an empty URL gives "", and when external storage is not mounted
	 * the app cache directory path is returned instead.
	 */
	private String getCacheFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String s = path + Util.md5(url);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			s = mContext.getCacheDir().getPath();
		}
		return s;
	}

	private void startLoadImage() {
		// Skips null or empty entries by recursing; once index passes the last entry nothing more
		// starts.
		if (urls.size() > 0 && index <= urls.size() - 1) {
			String url = urls.get(index);
			if (TextUtils.isEmpty(url)) {
				index++;
				startLoadImage();
				return;
			}
			new LoadImageAsyncized().execute(url);
			index++;
		}
	}

	/**
	 * Bridge methods the page calls through window.news. They run on a WebView thread rather than
	 * the main thread, which is why the WebView updates below are posted to handler.
	 */
	public class MyJavaScriptInterface implements NewsDetailJSCallback {
		@JavascriptInterface
		public int getTextSize() {

			// The page reads the stored font code 1 to 3 from here.
			return fontSize;
		}

		@JavascriptInterface
		public void submitVote(String id) {
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			// Both vote actions open the VoteDetail screen of the vote module with the id; the
			// second also passes isShow false.
			Go2Util.goTo(mContext, Go2Util.join("vote", "VoteDetail", null), "", "", bundle);
		}

		@JavascriptInterface
		public void multivotesubmit(String id) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShow", false);
			bundle.putString("id", id);
			Go2Util.goTo(mContext, Go2Util.join("vote", "VoteDetail", null), "", "", bundle);
		}

		@Override
		@JavascriptInterface
		public void goToLink(String url) {
			Go2Util.goTo(mContext, "", url, "", null);
		}

		@JavascriptInterface
		public void getLink(String outlink, String module_id, String id, String content_fromid) {
			// A real outlink wins; the text "undefined" is what a missing JavaScript value arrives
			// as. Otherwise news, vod and tuji open by id and other modules by content_fromid.
			if (!TextUtils.isEmpty(outlink) && !TextUtils.equals("undefined", outlink)) {
				Go2Util.goTo(mContext, "", outlink, "", null);
				return;
			}
			if (TextUtils.equals("news", module_id) || TextUtils.equals("vod", module_id)
					|| TextUtils.equals("tuji", module_id)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				Go2Util.goTo(mContext, Go2Util.join(module_id, "", map), "", "", null);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", content_fromid);
				Go2Util.goTo(mContext, Go2Util.join(module_id, "", map), "", "", null);
			}
		}

		@Override
		@JavascriptInterface
		public void openVideoUrl(String column) {
			String url = videoUrlMap.get(column);
			final String imgUrl = videoImgUrlMap.get(column);
			// The video opens only once its cover has loaded; any running AudioService is stopped
			// first. Otherwise the cover is reset to the default picture and downloaded again.
			if (isSuccessLoadImageMap.get(imgUrl)) {
				stopService(new Intent(NewsDetailActivity.this, AudioService.class));
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", bean.getTitle());
				Go2Util.goTo(mContext, Go2Util.join(sign, "VideoPlayer", null), "", "", bundle);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + Util.md5(imgUrl)
								+ "'); " + "  obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
						new LoadImageAsyncized().execute(imgUrl);
					}

				});
			}
		}

		@Override
		@JavascriptInterface
		public void openImageUrl(final String url) {
			if (isSuccessLoadImageMap.get(url)) {
				if (Util.hasStorage()) {
					String[] imgUrls = bean.getMaterial();
					// The viewer position is the index of the tapped URL in the material list,
					// falling back to its index in columnList when no material entry matches.
					int position = columnList.indexOf(url);
					for (int i = 0; i < imgUrls.length; i++) {
						if (("" + imgUrls[i]).equals(url)) {
							position = i;
							break;
						}
					}
					Bundle bundle = new Bundle();
					bundle.putStringArray("urls", imgUrls);
					bundle.putInt("position", position);
					bundle.putBoolean("noWifiShowPic", true);
					Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), null, null, bundle);
				} else {
					CustomToast.showToast(mActivity, "未检测到存储卡,无法查看");
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + Util.md5(url)
								+ "'); "
								+ "  obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
						// The retry passes "show" so a tapped image downloads even under the
						// no-Wi-Fi rule.
						new LoadImageAsyncized().execute(url, "show");
					}

				});
			}
		}

		@Override
		@JavascriptInterface
		public void openImageUrls(String column) {
			// A gallery's first image stands for the whole set when deciding whether it can be
			// opened; all of its images are then passed to the viewer.
			final String url = tuji_listMap.get(column).get(0);
			if (isSuccessLoadImageMap.get(url)) {
				if (Util.hasStorage()) {
					ArrayList<String> urls = tuji_listMap.get(column);
					String[] pics = new String[urls.size()];
					urls.toArray(pics);
					Bundle bundle = new Bundle();
					bundle.putStringArray("urls", pics);
					bundle.putBoolean("noWifiShowPic", true);
					Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), null, null, bundle);
				} else {
					CustomToast.showToast(mActivity, "未检测到存储卡,无法查看");
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + Util.md5(url)
								+ "'); "
								+ "  obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
						new LoadImageAsyncized().execute(url);
					}

				});
			}
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public String getSource() {
			return null;
		}

		@Override
		public String getTime() {
			return null;
		}

		@Override
		public String getBody() {
			return null;
		}

		@Override
		public String getBrief() {
			return null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the saved offset for this article, and the icon of the active layout is set from
		// the stored favorite state for id and "news".
		mCurrentPoint = NewDetailsPreference.getNewDetailPos(id_2);
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
			@Override
			public void isFavorite() {
				if (contentDetailStyle == 3) {
					if (FavoriteUtil.isFavor(fdb, id_2, "news")) {
						footer2FavorBtn.setImageResource(R.drawable.tabbar_icon_favorite_selected_2);
						isFavor = true;
					} else {
						footer2FavorBtn.setImageResource(R.drawable.footer2_favor_btn_selected_bg);
						isFavor = false;
					}
				} else if (contentDetailStyle == 2) {
					if (FavoriteUtil.isFavor(fdb, id_2, "news")) {
						footerFavorBtn.setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
						isFavor = true;
					} else {
						footerFavorBtn.setImageResource(R.drawable.footer_collection_bt_selected_bg);
						isFavor = false;
					}
				} else {
					if (favorImageView != null) {
						if (FavoriteUtil.isFavor(fdb, id_2, "news")) {
							favorImageView.setImageResource(R.drawable.favor_selector_selected);
							isFavor = true;
						} else {
							favorImageView.setImageResource(R.drawable.favor_selector);
							isFavor = false;
						}
					}

				}
			}
		});

		// Refreshes the count on every resume, but only once a detail bean exists.
		getCommentCount();
	}

	/**
	 * Queries the comment count with the same ids used by the comment screen. Only a message with
	 * what 2000 and a positive arg1 updates the view. Style 1 shows the bare number and other
	 * styles append a label.
	 */
	private void getCommentCount() {

		if (bean != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cmid", id_2);
			map.put("app_uniqueid", bean.getBundle_id());
			map.put("mod_uniqueid", bean.getModule_id());
			map.put("content_id", bean.getContent_fromid());
			map.put("column_id", bean.getColumn_id());

			new CommentCountProcessor().getCommentCount(mContext, map, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 2000 && msg.arg1 > 0) {
						if (commentCount != null) {
							commentCount.setVisibility(View.VISIBLE);
							if (contentDetailStyle == 0 || contentDetailStyle == 1) {
								return;
							}
							switch (commentCountStyle) {
							case 1:
								commentCount.setText(String.valueOf(msg.arg1));
								break;
							default:
								commentCount.setText(String.valueOf(msg.arg1) + " 评论");
								break;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * When moduleDetailSlide is not "1" this swipe closes the screen. Otherwise it opens the
	 * previous list item with the same list and finishes; at the first item it does nothing.
	 */
	@Override
	protected void left2Right() {
		if (!ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1")) {
			finish();
		} else {
			if (currentIndex == 0) {
				return;
			}
			NewsBean bean = (NewsBean) items.get(--currentIndex);
			Map<String, String> args = new HashMap<String, String>();
			args.put("id", bean.getId());
			args.put("title", bean.getTitle());
			args.put("outLink", bean.getOutlink());
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("list", items);
			Go2Util.goTo(NewsDetailActivity.this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null,
					bundle);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		}
	}

	/**
	 * When moduleDetailSlide is not "1" this swipe opens comments. Otherwise it opens the next
	 * list item, and does nothing with an empty list or at the last item.
	 */
	@Override
	protected void right2Left() {
		if (!ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1")) {
			goCommentActivity(false);
		} else {
			if (size == 0 || currentIndex == size - 1) {
				return;
			}
			NewsBean bean = (NewsBean) items.get(++currentIndex);
			Map<String, String> args = new HashMap<String, String>();
			args.put("id", bean.getId());
			args.put("title", bean.getTitle());
			args.put("outLink", bean.getOutlink());
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("list", items);
			Go2Util.goTo(NewsDetailActivity.this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null,
					bundle);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}
	}

}
