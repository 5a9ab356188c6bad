/*
 * Turns configured navigation links into Android screen launches. goTo picks a link from the
 * explicit link, from the configured link merged with the default link's query, or from the
 * default link, and normalizes '#' forms through parseOldOutLink. It then handles the special
 * prefixes (slide list, QR scan, custom scheme, tel, http) before handing module paths to
 * parseOutLink. parseOutLink splits 'module/detail?query' into a path and a parameter map.
 * parseModule sends a bare module to startModule and a module/detail pair to startDetailActivity.
 * Every launched screen gets its arguments in a Bundle under "extra", with "sign" naming the
 * module, and all configuration is read from the static state in ConfigureUtils.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.ModuleActivity;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Go2Util {

	/**
	 * 跳转模块
	 */
	public static void goTo(Context c, String defaulOutLink, String outLink,
			String configOutLink, Bundle bundle) {
		// Link priority: a non-empty outLink wins; otherwise a configured link gets the default
		// link's query appended; otherwise defaulOutLink is used as is and skips the '#'
		// normalization.
		String link = null;
		if (TextUtils.isEmpty(outLink)) {
			if (TextUtils.isEmpty(configOutLink)) {
				link = defaulOutLink;
			} else {
				String temp = configOutLink;
				String params = "";
				// Takes the default link's query so it carries over to the configured link, e.g.
				// 'news?id=3' gives params 'id=3'; a default ending in '?' contributes nothing.
				if (defaulOutLink.contains("?") && !defaulOutLink.endsWith("?")) {
					params = defaulOutLink.substring(defaulOutLink
							.indexOf("?") + 1);
				}
				// Merge examples with params 'id=3': config 'more?' becomes 'more?id=3',
				// 'more?a=1' becomes 'more?a=1&id=3', and 'more' becomes 'more?id=3'. Empty params
				// leave the config link unchanged.
				if (temp.contains("?")) {
					if (temp.endsWith("?")) {
						temp += params;
					} else {
						if (!TextUtils.isEmpty(params)) {
							temp += ("&" + params);
						}
					}
				} else {
					if (!TextUtils.isEmpty(params)) {
						temp += ("?" + params);
					}
				}
				link = temp;
				link = parseOldOutLink(link);
			}
		} else {
			link = outLink;
			link = parseOldOutLink(link);
		}

		// Special targets are checked before web and module handling, and each one returns right
		// after starting its screen.
		if (link.equals("RightSlideList")) {
			gotoRightSlideList(c);
			return;
		}

		if (link.startsWith("qrScanList")) {// 扫描二维码
			gotoEWM(c);
			return;
		}
		if (link.contains("ue://")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(link);
			intent.setData(uri);
			c.startActivity(intent);
			return;
		}

		// Phone links open the dialer only after the user confirms in an alert. ACTION_DIAL only
		// fills in the number, so no call is placed until the user presses call.
		if (link.startsWith("tel:")) {
			final String tel = link.substring("tel:".length());
			MMAlert.showAlert(c, "确认拨打" + tel + "?", "拨打电话",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent phoneIntent = new Intent(
									"android.intent.action.DIAL", Uri
											.parse("tel:" + tel));
							c.startActivity(phoneIntent);

							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});

			return;
		}
		// Web links travel in the bundle as 'url' with sign 'web'. They open the package's webview
		// action unless the default link names a WEB-type module outside tabbed mode; in that case
		// the default module link opens instead and receives the same bundle.
		if (link.startsWith("http://") || link.startsWith("https://")) {
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putString("url", link);
			bundle.putString("sign", "web");
			if (TextUtils.isEmpty(defaulOutLink) || !isWebModule(defaulOutLink)
					|| ConfigureUtils.mainUI == MainUI.tabbed) {
				if (!TextUtils.isEmpty(defaulOutLink)
						&& !defaulOutLink.contains("?")
						&& ConfigureUtils.mainUI == MainUI.tabbed) {
					// 注意tabbed 模块not contains "?" 过滤，tabbed首页参数不作为模块统计维度
					UmengUtil.onEvent(c, defaulOutLink);// 友盟模块统计
				}

				// The implicit action is built from this app's package name, so the webview screen
				// has to declare that exact action.
				Intent intent = new Intent(c.getPackageName() + ".webview");
				intent.putExtra("extra", bundle);
				c.startActivity(intent);
				return;
			} else {
				link = defaulOutLink;
			}
		}
		// Anything left is treated as a module path such as 'mine/order?id=2'.
		parseOutLink(c, link, bundle);
	}

	private static boolean isWebModule(String defaulOutLink) {
		// Reduces the default link to a module id by dropping the query and everything after the
		// first '/', e.g. 'news/Detail?id=3' becomes 'news'. It then looks for a module with that
		// id whose type name is WEB, ignoring case.
		String websign = defaulOutLink;
		boolean flag = false;
		if (websign.contains("?")) {
			String[] tmp = websign.split("\\?");
			websign = tmp[0];
		}
		if (websign.contains("/")) {
			String[] tmp = websign.split("/");
			websign = tmp[0];
		}
		for (ModuleBean bean : ConfigureUtils.modulebean_list) {
			if (websign.equals(bean.getModule_id())) {
				if ("WEB".equalsIgnoreCase(bean.getType_name())) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 解析 mine/order?id=2
	 * 
	 * @param outLink
	 * @param bundle
	 */
	public static void parseOutLink(Context c, String outLink, Bundle bundle) {
		// Only the first '?' separates path from query. A query containing another '?' is cut at
		// it by split.
		if (outLink.contains("?")) {
			String[] array = outLink.split("\\?");
			// split 会去掉末尾的空串，"mine?" 只得到一个元素
			String query = array.length > 1 ? array[1] : "";
			// An empty query with no bundle takes the two-argument parseModule. For example,
			// 'mine?' opens module 'mine' with only its sign.
			if (TextUtils.isEmpty(query) && bundle == null) {
				parseModule(c, array[0]);
			} else {
				parseModule(c, array[0], parseParams(query), bundle);
			}
		} else {
			parseModule(c, outLink, null, bundle);
		}
	}

	/**
	 * 解析 mine/order
	 * 
	 * @param module
	 */
	public static void parseModule(Context c, String module) {
		// A path with a non-empty second segment, such as 'mine/order', opens detail activity
		// 'order' under module 'mine', and later segments are ignored. 'mine/' splits into a
		// single element, so it starts as a module whose sign keeps the slash.
		if (module.contains("/")) {
			String[] array = module.split("/");
			if (array.length < 2 || TextUtils.isEmpty(array[1])) {
				startModule(c, module, null);
			} else {
				startDetailActivity(c, array[0], array[1], null, null);
			}
		} else {
			startModule(c, module, null);
		}
	}

	/**
	 * 解析 mine/order，并带上参数map
	 * 
	 * @param module
	 * @param params
	 */
	public static void parseModule(Context c, String module,
			Map<String, String> params, Bundle bundle) {
		// Uses the same split as the two-argument version. For module starts the query parameters
		// are copied into the bundle here; for detail starts startDetailActivity copies them.
		if (module.contains("/")) {
			String[] array = module.split("/");
			if (array.length < 2 || TextUtils.isEmpty(array[1])) {
				if (bundle == null) {
					bundle = new Bundle();
				}
				if (params != null) {
					for (String key : params.keySet()) {
						bundle.putString(key, params.get(key));
					}
				}
				startModule(c, module, bundle);
			} else {
				startDetailActivity(c, array[0], array[1], params, bundle);
			}
		} else {
			if (bundle == null) {
				bundle = new Bundle();
			}
			if (params != null) {
				for (String key : params.keySet()) {
					bundle.putString(key, params.get(key));
				}
			}
			startModule(c, module, bundle);
		}
	}

	/**
	 * 解析含有参数的map
	 * 
	 * @param params
	 *            id=2&catid=1 参数
	 * @return
	 */
	public static Map<String, String> parseParams(String params) {
		// Splits on '&', then on '='. Pairs without a value, such as 'flag' or 'flag=', are
		// dropped, 'a=b=c' keeps only 'b', and a repeated key keeps its last value. Example:
		// 'id=2&catid=1' gives {id=2, catid=1}; values are not URL-decoded.
		try {
			Map<String, String> map = new HashMap<String, String>();
			String[] array;
			if (params.contains("&")) {
				array = params.split("&");
				for (String s : array) {
					String[] t = s.split("=");
					if (t != null && t.length > 1) {
						map.put(t[0], t[1]);
					}
				}
			} else {
				array = params.split("=");
				if (array != null && array.length > 1) {
					map.put(array[0], array[1]);
				}
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * <h3>跳转模块 MainActivity</h3>
	 * 
	 * @param c
	 * @param sign
	 *            模块侦听sign address
	 * @param extra
	 */
	public static void startModule(Context c, String sign, Bundle extra) {
		// The sign is written first, so both the level-two route and the main-activity route carry
		// it in the bundle.
		if (extra == null) {
			extra = new Bundle();
		}
		extra.putString("sign", sign);

		// -- 判断是否为二级分类，是二级，启动ModuleActivity
		String moduleIsLevel2 = ConfigureUtils.getMultiValue(
				ConfigureUtils.getModuleData(sign), "attrs/moduleIsLevel2",
				"0");
		// When moduleIsLevel2 converts to true, the module opens in ModuleActivity and skips every
		// later route, including the statistics call below, which startExtraModule makes itself.
		if (ConvertUtils.toBoolean(moduleIsLevel2)) {// 二级分类
			startExtraModule(c, extra);
			return;
		}

		UmengUtil.onEvent(c, sign);// 友盟模块进入次数统计
		// In tabbed mode, a call from inside a ModuleActivity for a module that is not a 'more'
		// module is broadcast for a receiver to switch children. Only the sign is sent, not the
		// bundle.
		if (ConfigureUtils.mainUI == MainUI.tabbed && c instanceof ModuleActivity && //增加不是更多模块的判断
				!ConfigureUtils.isMoreModule(sign)) {// tabbed 二级模块跳转tabbed
			Intent intent = new Intent();
			intent.setAction("com.zenbefen.android.app.gotoChild");
			intent.putExtra("sign", sign);
			c.sendBroadcast(intent);
			return;
		}

		// A context implementing HomeEvent switches to the child itself, again given only the
		// sign.
		if (c instanceof HomeEvent) {
			((HomeEvent) c).gotoChild(sign);
			return;
		}

		// Otherwise the configured main activity starts with the full bundle.
		Intent intent = new Intent(c, ConfigureUtils.getMainActivity());
		intent.putExtra("extra", extra);
		c.startActivity(intent);
	}

	public static void startExtraModule(Context c, Bundle extra) {
		// Needs a non-null extra that already holds 'sign'; startModule guarantees both.
		UmengUtil.onEvent(c, extra.getString("sign"));// 友盟模块进入次数统计
		Intent intent = new Intent(c, ModuleActivity.class);
		intent.putExtra("extra", extra);
		c.startActivity(intent);
	}

	/**
	 * <h3>跳转详情Activity</h3>
	 * 
	 * @param c
	 * @param module
	 *            模块侦听sign address
	 * @param detailId
	 *            详情页名称
	 */
	public static void startDetailActivity(Context c, String module,
			String detailId, Map<String, String> params, Bundle extra) {
		// The class name is GENERAL_PACKAGE_NAME + detailId + 'Activity', e.g. 'order' gives
		// '...orderActivity'. Exceptions during lookup or launch are only logged, and nothing
		// opens.
		try {
			Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil
					.getClass(getActivityName(detailId));
			Intent intent = new Intent(c, clazz);
			if (extra == null) {
				extra = new Bundle();
			}
			// The sign is written before the parameters, so a query parameter named 'sign'
			// overrides the module.
			extra.putString("sign", module);

			if (params != null) {
				for (String key : params.keySet()) {
					extra.putString(key, params.get(key));
				}
			}

			intent.putExtra("extra", extra);
			// Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK because there is
			// no calling task to join.
			if (!(c instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			c.startActivity(intent);
		} catch (Exception e) {
			Util.log("startDetailActivity", e.getMessage() + "");
		}
	}

	public static void startDetailActivityForResult(Context c, String module,
			String detailId, Map<String, String> params, Bundle extra,
			int requestCode) {
		// Builds the class and bundle the same way as startDetailActivity, without the NEW_TASK
		// handling.
		try {
			Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil
					.getClass(getActivityName(detailId));
			Intent intent = new Intent(c, clazz);
			if (extra == null) {
				extra = new Bundle();
			}
			extra.putString("sign", module);

			if (params != null) {
				for (String key : params.keySet()) {
					extra.putString(key, params.get(key));
				}
			}

			intent.putExtra("extra", extra);
			// The result comes back to this activity. A non-Activity context throws inside the try
			// and is only logged.
			Activity activity = (Activity) c;
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Util.log("startDetailActivityForResult", e.getMessage() + "");
		}
	}

	/**
	 * 拼接跳转地址 如news/Detail?id=3，拼接配置文件，moer?id=3
	 * 
	 * @param sign
	 * @param name
	 * @param args
	 * @return
	 */
	public static String join(String sign, String name,
			Map<String, String> args) {
		// Builds 'sign/name?k=v&...'; an empty sign yields an empty string.
		String outLink = "";
		if (!TextUtils.isEmpty(sign)) {
			// For modules other than news, vod and tuji, a non-empty content_fromid is copied into
			// id, changing the caller's map in place.
			if (args != null
					&& !Util.isEmpty(args.get("content_fromid"))
					&& !(TextUtils.equals("news", sign)
							|| TextUtils.equals("vod", sign) || TextUtils
								.equals("tuji", sign))) {
				args.put("id", args.get("content_fromid"));
			}
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(name)) {
				sb.append(sign);
				sb.append("/").append(name);
			} else {
				// With no name but with args, the base is the module's go target from the
				// module_go config instead of the sign itself.
				if (args != null) {
					sb.append(getConfigModuleGoMap().get(sign));
				} else {
					sb.append(sign);
				}
			}
			if (args != null) {
				sb.append("?");
				Set<String> set = args.keySet();
				for (Iterator<String> iterator = set.iterator(); iterator
						.hasNext();) {
					String key = iterator.next();
					String value = args.get(key);
					// Each pair ends with '&', and the last character is trimmed below. Values are
					// not encoded, and pair order follows the map's iteration. Example: 'news',
					// 'Detail', {id=3} gives 'news/Detail?id=3', while an empty map only has its
					// lone '?' trimmed.
					sb.append(key).append("=").append(value).append("&");
				}
				outLink = sb.toString();
				outLink = outLink.substring(0, outLink.length() - 1);
			} else {
				outLink = sb.toString();
			}

		}
		return outLink;
	}

	/**
	 * 处理含#的地址，转化为地址?参数
	 * 
	 * @param outLink
	 */
	public static String parseOldOutLink(String outLink) {
		// Web links pass through untouched, so a '#' fragment in a URL is kept.
		if (outLink.startsWith("http://") || outLink.startsWith("https://")) {
			return outLink;
		}
		String outLinkbak = outLink;
		try {
			if (outLink.contains("#")) {
				// 'vod#' maps to the configured go target for 'vod', keeping only the part before
				// any '/'.
				if (outLink.endsWith("#")) {
					String sign = outLink.replace("#", "");
					outLink = getConfigModuleGoMap().get(sign);
					if (outLink.contains("/")) {
						outLink = outLink.split("/")[0];
					}
				} else {// vod#313
					// 'vod#313' becomes the go target for 'vod' plus '?id=313'; with no target the
					// result is null.
					String[] array = outLink.split("#");
					String go = getConfigModuleGoMap().get(array[0]);
					outLink = go == null ? null : go + "?id=" + array[1];
				}
			}
		} catch (Exception e) {
			LogUtil.e("e = " + e.getMessage());
		}
		// If the config lookup left the link null or empty, it is rebuilt from the original text:
		// 'vod#' becomes 'vod' and 'vod#313' becomes 'vod?id=313'.
		if (TextUtils.isEmpty(outLink)) {
			if (outLinkbak.contains("#")) {
				if (outLinkbak.endsWith("#")) {
					outLinkbak = outLinkbak.replace("#", "");
				} else {
					String[] array = outLinkbak.split("#");
					outLinkbak = array[0] + "?id=" + array[1];
				}
			}
			outLink = outLinkbak;
		}

		return outLink;
	}

	/**
	 * 获取配置文件的modulename:go
	 * 
	 * @return
	 */
	private static Map<String, String> getConfigModuleGoMap() {
		return ConfigureUtils.toMap(ConfigureUtils.config_map.get("module_go"));
	}

	/**
	 * 获取模块配置button_go中的跳转地址
	 * 
	 * @param sign
	 *            子模块sign
	 * @param page
	 *            子模块page
	 * @param goOrder
	 *            按钮序号
	 * @return
	 */
	public static String parseConfigOutLink(String sign, String page,
			int goOrder) {
		// Reads the module's button_go config and looks up the key 'page/goOrder', e.g. page
		// 'list' with order 2 reads 'list/2', passing '' as the default.
		Map<String, String> sign_go = getConfigButtonGoMap(sign);
		String position = page + "/" + goOrder;
		String link = ConfigureUtils.getMultiValue(sign_go, position, "");
		return link;
	}

	private static Map<String, String> getConfigButtonGoMap(String sign) {
		return ConfigureUtils.toMap(ConfigureUtils.getMultiValue(
				ConfigureUtils.getModuleData(sign), "button_go", ""));
	}

	/**
	 * Names are plain concatenations, so arg may include a subpackage, as 'eline.LoginForEline' in
	 * login_activities does.
	 */
	public static String getFragmentName(String arg) {
		return Variable.GENERAL_PACKAGE_NAME + arg + "Fragment";
	}

	public static String getActivityName(String arg) {
		return Variable.GENERAL_PACKAGE_NAME + arg + "Activity";
	}

	public static String getClassName(String arg) {
		return Variable.GENERAL_PACKAGE_NAME + arg;
	}

	public static void gotoEWM(Context c) {
		// The QR scanner here and the right slide list below are both reached through implicit
		// actions prefixed with this app's package name.
		Intent intent = new Intent();
		intent.setAction(c.getPackageName() + ".STARTEWM");
		c.startActivity(intent);
	}

	private static void gotoRightSlideList(Context c) {
		Intent intent = new Intent();
		intent.setAction(c.getPackageName() + ".rightslide");
		c.startActivity(intent);
	}

	/**
	 * 登陆
	 * 
	 * @param mContext
	 * @param module
	 */
	public static void goLoginActivity(Context mContext, String module) {
		goLoginActivity(mContext, module, null);
	}

	/**
	 * @param c
	 * @param module
	 * @param extra 默认不使用 null
	 */
	public static void goLoginActivity(Context c, String module, Intent extra) {
		// Does nothing when a user token is already set.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			if (extra == null) {
				extra = new Intent();
			}
			String className;
			String userLoginType = ConfigureUtils.getMultiValue(
					ConfigureUtils.template_map, "userLoginType", "");
			// userLoginType selects the screen through login_activities, falling back to Login for
			// unknown types. Without that setting, userTemplateSet decides instead.
			if (!TextUtils.isEmpty(userLoginType)) {
				className = login_activities.get(userLoginType);
				if (TextUtils.isEmpty(className)) {
					className = "Login";
				}
			} else {
				String userTemplateSet = ConfigureUtils.getMultiValue(
						ConfigureUtils.template_map, "userTemplateSet", "");
				if ("templateset2".equals(userTemplateSet)) {
					className = "LoginForWX";
				} else if ("templateset3".equals(userTemplateSet)) {
					className = "LoginForGZ";
				} else {
					className = "Login";
				}
			}

			// Produces a link like 'mine/Login', which goTo routes on to startDetailActivity.
			String outLink = join(module, className, null);
			goTo(c, outLink, "", "", null);
		}
	}

	/**
	 * 用户中心
	 * 
	 * @param c
	 */
	public static void goUserCenterActivity(Context c, String module) {
		// Users who are not logged in are sent to login instead.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {// 是否登录
			goLoginActivity(c, module);
			return;
		}
		String userCenterType = ConfigureUtils.getMultiValue(
				ConfigureUtils.template_map, "userCenterType", "");
		// Without a userCenterType, the call does nothing.
		if (TextUtils.isEmpty(userCenterType)) {
			return;
		}
		// The first configured module whose ui equals userCenterType opens by its sign; join with
		// an empty name and null args returns just that sign. Only when no module matches is
		// userCenterType used as a detail activity name.
		for (String s : ConfigureUtils.module_datas.keySet()) {
			Map<String, String> data = ConfigureUtils.module_datas.get(s);
			String ui = ConfigureUtils.getMultiValue(data, "ui", "");

			if (userCenterType.equals(ui)) {
				goTo(c,
						join(ConfigureUtils.getMultiValue(data, "sign", ""),
								"", null), "", "", null);
				return;
			}
		}
		startDetailActivity(c,module, userCenterType, null, null);
	}

	/**
	 * 跳转到评论展示或者创建评论模块
	 * 
	 * @param c
	 * @param sign
	 *            模块id
	 * @param toCreateComment
	 *            true 创建评论 false 展示评论列表
	 * @param extra
	 */
	public static void goToComment(Context c, String sign,
			boolean toCreateComment, Bundle extra) {

		String className;
		// Picks the CreateComment or CommentList activity by name; if ReflectUtil returns null,
		// nothing is launched.
		if (toCreateComment) {
			className = "CreateComment";
		} else {
			className = "CommentList";
		}
		Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil
				.getClass(getActivityName(className));
		if (clazz != null) {
			Intent intent = new Intent(c, clazz);
			if (extra == null) {
				extra = new Bundle();
			}
			extra.putString("sign", sign);
			intent.putExtra("extra", extra);
			c.startActivity(intent);
		}
	}

	public static void goShareActivity(Context mContext, String module,
			Bundle extra, Map<String, String> dataMap) {
		Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil
				.getClass(getActivityName("Share"));
		if (clazz != null) {
			Intent intent = new Intent(mContext, clazz);
			if (extra == null) {
				extra = new Bundle();
			}

			// Copies only content, title and content_url from dataMap, and only when it is
			// non-empty. The sign is set afterwards, replacing any 'sign' already in extra.
			if (dataMap != null && dataMap.size() > 0) {
				extra.putString("content", dataMap.get("content"));
				extra.putString("title", dataMap.get("title"));
				extra.putString("content_url", dataMap.get("content_url"));
			}
			extra.putString("sign", module);
			intent.putExtra("extra", extra);
			mContext.startActivity(intent);
		}
	}

	/*
	 * 登录类型对应的登录页面
	 */
	public static Map<String, String> login_activities = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Keys are userLoginType config values and values are name parts for getActivityName.
			// The map is public and mutable.
			put("login_ordinary", "Login");
			put("login_gz", "LoginForGZ");
			put("login_wx", "LoginForWX");
			put("login_eline", "eline.LoginForEline");
		}
	};
}
