/*
 * Loads the app's JSON configuration (main.json, read from assets or from a copy on external
 * storage) into static string maps whose nested objects stay as raw JSON text and are reparsed on
 * demand through slash-separated keys such as "sinaweibo/key". init() must run first, because it
 * sets the context and the "module" preferences that most other methods read. From those maps the
 * class builds request URLs carrying appid, appkey and user tokens. It also picks the main
 * activity and module fragments by reflection, derives theme drawables and colors, answers feature
 * checks against the "solidify" list and wraps image loading with a Wi-Fi rule.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CheckInBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.constants.AlipayKeys;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.file.FileHelper;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.core.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared across the process; the config maps stay null until
 * initConfigData has run.
 */
public class ConfigureUtils {

	/**
	 * Relative directory placed before every config file name, for assets and for external storage
	 * alike, e.g. "android/main.json".
	 */
	public static final String ACCESS_FILENAME = "android/";

	/**
	 * Top-level keys of main.json; a nested object's value is kept as its JSON text, not as a map.
	 */
	public static Map<String, String> config_map;
	/**
	 * Parsed from config_map's "api" entry; baseset_map and systemset_map below are parsed from
	 * entries inside it.
	 */
	public static Map<String, String> api_map;

	public static Map<String, String> baseset_map;
	public static Map<String, String> systemset_map;
	/**
	 * Parsed from config_map's "template" entry; it supplies menu style, colors, solidify and
	 * share platforms.
	 */
	public static Map<String, String> template_map;

	/**
	 * Filled only by parseModule, which appends, so beans from repeated calls accumulate here.
	 */
	public static List<ModuleBean> modulebean_list = new ArrayList<ModuleBean>();//所有的模块列表参数

	/**
	 * Keyed by the key each module has under "module_list", filled by readModule.
	 */
	public static Map<String, Map<String, String>> module_datas = new HashMap<String, Map<String, String>>();; //所有的模块启动参数map
	public static Map<String, Map<String, String>> app_datas = new HashMap<String, Map<String, String>>();//所有的模块列表参数map

	private static Context mContext;
	/**
	 * Preferences file "module" also holds the "home_bg" path and url-to-file background mappings,
	 * all sharing one key space.
	 */
	private static SharedPreferences preferences;//记录子模块
	/**
	 * Order comes from HashMap key iteration in readModule, not from the order in the JSON file.
	 */
	public static List<Map<String, String>> module_list;
	public static MainUI mainUI = MainUI.tabbed;
	public static List<String> moduleIds;
	static int version = Build.VERSION.SDK_INT;


	/**
	 * Linear scan for the first entry whose "sign" equals mId; an empty id or no match gives null,
	 * and module_list must already be loaded.
	 */
	public static Map<String, String> getSignData(String mId){
		if (!TextUtils.isEmpty(mId)) {
			for (Map<String, String> map : module_list) {
				if (mId.equals(map.get("sign"))) {
					return map;
				}
			}
		}
		return null;
	}
	/**
	 * 根据sign获取组件信息
	 * @param sign
	 * @return
	 */
	public static ModuleBean getModuleBeanBySign(String sign) {
		// Despite the parameter name, the sign is compared with each bean's module_id.
		if (modulebean_list != null && !TextUtils.isEmpty(sign)) {
			for (ModuleBean bean : modulebean_list) {
				if (sign.equals(bean.getModule_id())) {
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * 判断是否属于更多模块
	 * @param sign
	 * @return
	 */
	public static boolean isMoreModule(String sign) {
		// Only the first five entries (indexes 0 to 4) count as main modules; a sign at index 5 or
		// one not in the list at all gives true, and an empty sign gives false.
		if (!TextUtils.isEmpty(sign)) {
			int index = -1;
			for (int i = 0; i < module_list.size(); i++) {
				if (sign.equals(module_list.get(i).get("sign"))) {
					index = i;
					break;
				}
			}
			return index == -1 ? true : index > 4;
		}
		return false;
	}

	/**
	 * Matches on "module_id" rather than "sign"; mId must be non-null, and -1 means not found.
	 */
	public static int getModuleIndex(String mId){
		for (int i = 0; i < module_list.size(); i++) {
			if (mId.equals(module_list.get(i).get("module_id"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 刷新时异步调用
	 * @param inItCallBack
	 */
	public static void init(final InItCallBack inItCallBack){
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one, and onFinish then runs on that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Success sends no obj, so the callback gets ""; a failure whose exception message
				// is null also arrives as "".
				inItCallBack.onFinish(msg.obj == null ? "" : String.valueOf(msg.obj));
			}
		};
		new Thread(){
			@Override
			public void run() {
				try {
					// Parsing runs off the calling thread; any exception is turned into a message
					// instead of escaping the worker thread.
					ConfigureUtils.init();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					LogUtil.e(e.getMessage());
					handler.sendMessage(handler.obtainMessage(0,e.getMessage()));
				}
			}
		}.start();
	}

	/**
	 * 初始化配置文件,所有配置项都走此方法
	 * @throws Exception
	 */
	public static void  init() throws Exception{
		// Context and preferences are set before parsing because readConfig, getModuleData and the
		// preference helpers all use them.
		mContext = BaseApplication.getInstance().getApplicationContext();
		preferences = mContext.getSharedPreferences("module", Context.MODE_PRIVATE);
		initConfigData();
	}

	public static interface InItCallBack{
		public void onFinish(String msg);
	}

	/**
	 * 初始化配置文件
	 * @throws Exception
	 */
	public static void initConfigData() throws Exception {
		// Order matters: api_map needs config_map, baseset and systemset need api_map, and
		// readModule and initVariable read the maps built before them. If main.json does not
		// parse, toMap returns null and the next get throws, which reaches init's caller.
		LogUtil.i("开始解析");
		long start = System.currentTimeMillis();
		//加载配置文件
		config_map 		= toMap(readConfig(mContext));
		api_map 		= toMap(config_map.get("api"));
		baseset_map 	= toMap(api_map.get("baseset"));
		systemset_map 	= toMap(api_map.get("systemset"));
		template_map 	= toMap(config_map.get("template"));
		module_list 	= readModule();
		initVariable();
		long end = System.currentTimeMillis();
		LogUtil.i("解析完毕,耗时:" + (end-start)+"ms");
	}

	/**
	 * Copies settings into Variable and AlipayKeys statics; a missing key leaves "" because of the
	 * "" defaults.
	 */
	private static void initVariable() {
		// Must be set before any isHas* check, since those all read Variable.solidify.
		Variable.solidify = readSolidify();
		Variable.SHARE_URL_DEFAULT 	= getMultiValue(baseset_map, "shareUrlDefault", "");
		Variable.CITY_NAME 			=  getMultiValue(baseset_map,"city", "");
		Variable.SINA_SUNSUMER_KEY  = getMultiValue(api_map, "sinaweibo/key", "");
		Variable.SINA_REDIRECT_URL  = getMultiValue(api_map, "sinaweibo/RedirectURI", "");
		Variable.SINA_APP_SECRET    = getMultiValue(api_map, "sinaweibo/Secret", "");
		Variable.TENCENT_SUNSUMER_KEY  = getMultiValue(api_map, "tencentweibo/key", "");
		Variable.TENCENT_REDIRECT_URL  = getMultiValue(api_map, "tencentweibo/RedirectURI", "");
		Variable.TENCENT_APP_SECRET    = getMultiValue(api_map, "tencentweibo/Secret", "");
		Variable.WEIXIN_APP_ID    = getMultiValue(api_map, "weixin/key", "");
		Variable.WEIXIN_SECRET    = getMultiValue(api_map, "weixin/Secret", "");
		Variable.TENCENT_ZONE_APP_ID  = getMultiValue(api_map, "qqzone/key", "");
		Variable.TENCENT_ZONE_APP_KEY    = getMultiValue(api_map, "qqzone/Secret", "");

		AlipayKeys.DEFAULT_PARTNER  = getMultiValue(api_map, "aliPay/pid", "");
		AlipayKeys.DEFAULT_SELLER  = getMultiValue(api_map, "aliPay/pid", "");
		AlipayKeys.PRIVATE    = getMultiValue(api_map, "aliPay/private_key", "");
		AlipayKeys.PUBLIC    = getMultiValue(api_map, "aliPay/public_key", "");
	}

	/**
	 * 读取配置文件
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static synchronized String readConfig(Context context) throws Exception {
		// systemset_map comes from the previous parse, so on the first run it is null,
		// getSingleValue returns "0", and the asset copy is read. The storage copy is used only
		// when debug is 1, getConfigUrl_android is non-empty and
		// WriteConfigures.hasConfiguresFiles is set.
		if(ConvertUtils.toInt(getSingleValue(systemset_map, "debug", "0")) == 1&& !TextUtils.isEmpty(getSingleValue(systemset_map, "getConfigUrl_android", ""))&&WriteConfigures.hasConfiguresFiles){
			return FileHelper.readFromSDCard(StorageUtils.getPath(context)+  ACCESS_FILENAME+"main.json");
		}else{
			return  FileHelper.readAssetFile(context, ACCESS_FILENAME+"main.json");
		}
	}

/**
 * Splits template "solidify" on commas, e.g. "weather,collect" gives ["weather","collect"]; a
 * missing value yields a one-element list holding "".
 */
private static List<String> readSolidify(){
	try {
		String[] solidifyStr = getMultiValue(template_map,"solidify", "").split(",");
		List<String> list = new ArrayList<String>();
		for (String solidify : solidifyStr) {
			list.add(solidify);
		}
		return list;
	} catch (Exception e) {
	}
	return null;
}

	/**
	 * 读取菜单风格
	 * @return
	 */
	private static int readMenuStyle(){
		// MainUI.valueOf throws for a null or unknown temp_name; templates other than the three
		// handled here get style 0.
		mainUI = MainUI.valueOf(template_map.get("temp_name"));
		int style = 0;
		switch (mainUI) {
		case tabbed:
			style = ConvertUtils.toInt(getSingleValue(template_map,"tabStyle", "1"),1);
			break;
		case magazine:
			style = ConvertUtils.toInt(getSingleValue(template_map,"homeStyle", "1"),1);
			break;
		case drawer2:
			style = ConvertUtils.toInt(getSingleValue(template_map,"leftSlideStyle", "2"),2);
			break;
		default:
			break;
		}
		return style;
	}
	/**
	 * Appends each entry as "&key=value" in map iteration order, without URL-encoding; when the
	 * base URL is empty the result starts with "&".
	 */
	public static String getUrl(Map<String, String> api,String key,Map<String, String> params){
		StringBuilder urlsb = new StringBuilder();
		urlsb.append(getUrl(api, key));
		if(params!= null&& params.size()>0){
			Set<Map.Entry<String, String>> set = params.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				urlsb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return urlsb.toString();

	}

	/**
	 * Reads the URL through getMultiValue, so keys like "weather/detail_url" reach nested api
	 * entries; an empty URL returns "" with no parameters added.
	 */
	public static String getUrl(Map<String, String> api,String key){
		String url = getMultiValue(api,key, "");

		if(TextUtils.isEmpty(url)){
			return "";
		}else{

			if(!url.contains("appid=")&&!url.contains("appkey=")){
				if (url.contains("?")) {
					if(url.endsWith("?")){
						url = url+"appid=" + baseset_map.get("android_appid") + "&appkey="+baseset_map.get("android_appkey");
					}else{
						url = url+"&appid=" + baseset_map.get("android_appid") + "&appkey="+baseset_map.get("android_appkey");
					}

				}else{
					url = url+"?appid=" + baseset_map.get("android_appid") + "&appkey="+baseset_map.get("android_appkey");
				}
			}

			// The access token goes in only when a user token exists; device token, member id and
			// version are appended on every call.
			if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
				url = url+"&access_token="+ Variable.SETTING_USER_TOKEN;
			}
			url = url+"&device_token="+ Util.getDeviceToken(mContext)+"&_member_id=" + Variable.SETTING_USER_ID+"&version="+Variable.APP_VERSION_NAME+"&app_version="+Variable.APP_VERSION_NAME;
			return url;
		}
	}
	/**
	 * Treats null, empty and the literal text "null" as missing; ("null","0") gives "0", and both
	 * missing gives "".
	 */
	public static String checkNode(String node1,String node2){
		if(TextUtils.isEmpty(node1)||TextUtils.equals(node1, "null")){
			if(TextUtils.isEmpty(node2)||TextUtils.equals(node2, "null")){
				node1 = "";
			}else{
				node1 = node2;
			}
		}
		return node1;
	}


	/**
	 * 读取module模块的列表项
	 * @return
	 */
	private static List<Map<String, String>> readModule() {


		// Each module's JSON is parsed twice, once for the list and once for module_datas. Any
		// exception empties the list but keeps module_datas entries already stored; a missing
		// "module_list" makes toMap return null and ends in an empty list.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			Map<String, String> map = toMap(config_map.get("module_list"));
			for(String key: map.keySet()){

				items.add(toMap(map.get(key)));
				module_datas.put(key, toMap(map.get(key)));
			}
		} catch (Exception e) {
			items.clear();
		}
		return items;
	}
	/**
	 * Also updates the mainUI field; MainUI values without a case here open MainSlideActivity.
	 */
	public static Class<? extends Activity> getMainActivity(){
		mainUI = MainUI.valueOf(template_map.get("temp_name"));
		switch (mainUI) {
		case tabbed:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainTabActivity");
		case magazine:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainMetroActivity");
		case drawerList:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainDrawerActivity");
		case drawerRight:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainSlideOnlyRightActivity");
		case aihangzhou:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainMetroActivity2");
		case wifisz:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainGridActivity");
		default:
			return (Class<? extends Activity>)ReflectUtil.getClass("com.zenbefen.android.factory.main.MainSlideActivity");
		}
	}
	/**
	 * Reparses temp_name on each call and leaves the mainUI field unchanged.
	 */
	public static MainUI getMainUI(){
		return MainUI.valueOf(template_map.get("temp_name"));
		
	}
	public static int getMenuStyle(){
		return readMenuStyle();
	}

	/**
	 * The weight is the share left uncovered: weight 0.2 with Variable.WIDTH 1080 gives
	 * (1-0.2)*1080 = 864 pixels.
	 */
	public static int getSlideMenuWidth(){
		return (int)((1-ConvertUtils.toFloat(getSingleValue(template_map, "leftMenuWeight", "0.2"),0.2f)) * Variable.WIDTH);
	}

	/**
	 * The class name is built by convention as GENERAL_PACKAGE_NAME + ui + "Fragment", with
	 * special cases for shop user lists (login or user center by token) and hospital lists (by
	 * attrs/showOrderFunctions). Exceptions are logged and leave fragment null.
	 */
	public static Fragment getFragment(String sign){
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		try {
			Map<String,String> data = getModuleData(sign);
			String module_id=getMultiValue(data, "module_id", "");
			String module_ui=getMultiValue(data, "ui", "");
			String module_sign=getMultiValue(data, "sign", "");
			String class_name=Variable.GENERAL_PACKAGE_NAME+module_ui+"Fragment";
			if("0".equals(data.get(module_id))){
				fragment= ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME+"MoreFragment");
			}else if("shopUserList".equals(module_ui)){
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					fragment= ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME+"eline.LoginFragment");
				}else{
					fragment= ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME+"eline.UCenterFragment");
				}
			}else if("hospital_list".equals(module_ui)){
				// When attrs/showOrderFunctions is missing, HospitalFragment is used.
				if("0".equals(getMultiValue(data, "attrs/showOrderFunctions", ""))){
					fragment= ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME+"HospitalListFragment");
				}
				else {
					fragment= ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME+"HospitalFragment");
				}
			}else {

				fragment= ReflectUtil.getFragment(class_name);

			}
			// Only reached when no exception happened, so after a failure the bundle has no sign
			// unless the web fallback adds one.
			bundle.putString("sign", module_sign);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e.getMessage());
		}

		// Fallback: a module with an external link opens WebFragment, and the bean's module_id
		// replaces the sign.
		if(fragment == null){
			ModuleBean bean = getModuleBeanBySign(sign);
			if(bean!= null && !TextUtils.isEmpty(bean.getOutlink())){
				fragment= ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME+"WebFragment");
				bundle.putString("sign", bean.getModule_id());
				bundle.putString("outLink", bean.getOutlink());
			}
		}
		// Arguments are attached only when some fragment was resolved; otherwise null is returned.
		if(fragment != null){
			fragment.setArguments(bundle);
		}
		return fragment;

	}


	/**
	 * 添加忽略view,
	 * */

	public static void addIngoreView(View view){
	}
	/**
	 *  删除忽略view
	 * */

	public static void removeIngoreView(View view){
	}

	/**
	 * 获取模块的图标icon
	 * @param modualId
	 * @return
	 */
	public static Drawable getModuleIcon(String modualId){
		// Tries the asset "module_<id>" first, then the generic "model" asset; null if both
		// lookups throw.
		Drawable modulePic =null;

		try {
			modulePic = ThemeUtil.getDrawableFromAssets(mContext,"module_"+modualId);
		}catch (Exception e) {
			try {
				modulePic =ThemeUtil.getDrawableFromAssets(mContext, "model");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return modulePic;
	}

	/**
	 * The focused, pressed and selected states share the "_press" image. If that image throws, the
	 * remaining pressed-state lines are skipped but states already added stay.
	 */
	public static StateListDrawable getModuleIconSelector(String modualId){
		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			stateListDrawable.addState(new int[]{android.R.attr.state_focused},ThemeUtil.getDrawableFromAssets(mContext,"module_"+modualId+"_press"));
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ThemeUtil.getDrawableFromAssets(mContext,"module_"+modualId+"_press"));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},ThemeUtil.getDrawableFromAssets(mContext,"module_"+modualId+"_press"));
		}catch (Exception e) {
		}
		try {
			// The empty-state default is added last because StateListDrawable uses the first
			// matching entry, and an empty state matches everything; "default_pic" stands in when
			// the module image is missing.
			stateListDrawable.addState(new int[] {}, ThemeUtil.getDrawableFromAssets(mContext,"module_"+modualId));
		} catch (Exception e) {
			try {
				stateListDrawable.addState(new int[] {}, ThemeUtil.getDrawableFromAssets(mContext, "default_pic"));
			} catch (Exception exception) {

			}
		}
		return stateListDrawable;
	}


	/**
	 * 获取字体的颜色
	 * @return
	 */
	public static ColorStateList getMenuTextColor(){

		// Pressed versus not pressed; an unparseable color becomes -1, which as an ARGB int is
		// opaque white.
		int[][] states = {{android.R.attr.state_pressed }, {-android.R.attr.state_pressed }};
		int[] color = {getMultiColor(template_map,"menuTextPressColor","#FFFFFF"),getMultiColor(template_map,"menuTextNormalColor","#FFFFFF")};
		ColorStateList colorStateList = new ColorStateList(states, color);
		return colorStateList;
	}

	public static StateListDrawable getButtonBgColor(Drawable pressdrawable,Drawable normalDrawable){
		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			// Pressed is added before the catch-all empty state for the same first-match reason as
			// the module icon selector.
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressdrawable);
			stateListDrawable.addState(new int[]{}, normalDrawable);
		}catch (Exception e) {
		}
		return stateListDrawable;
	}

	/**
	 * 获取背景样式
	 * @return
	 */
	public static Drawable getMetroBg(){
		// Uses the stored path only if that file still exists; otherwise it clears the stored path
		// and falls back to the "metro_default_bg" asset, and it returns null on any exception.
		try {
			String path = getHomeBackground();
			if(!TextUtils.isEmpty(path)&&(new File(path)).exists()){
				return BitmapDrawable.createFromPath(path);
			}else{
				// 重置背景
				setHomeBackground("");
				return ThemeUtil.getDrawableFromAssets(mContext, "metro_default_bg");
			}
		} catch (Exception e) {
			LogUtil.e("getMetroBg异常:" + e.getMessage());
			return null;
		}
	}

	/**
	 * 获取头部背景样式
	 * @return
	 */
	public static Drawable getWeatherBg(){
		try {
			return ThemeUtil.getDrawableFromAssets(mContext, "default_bg_weather");
		} catch (Exception e) {
			LogUtil.e("getWeatherBg异常:" + e.getMessage());
			return null;
		}
	}

	@Deprecated
	public static List<Drawable> getGuidePic(){
		List<Drawable> list = new ArrayList<Drawable>();
		getGuidePicPath();
		int i =1 ;
		while (i <= 6) {
			try {
				list.add(ThemeUtil.getDrawableFromAssets(mContext, "guide_"+i));
				i++;

			} catch (Exception e) {
				break;
			}


		}
		return list;

	}

	/**
	 * 获取引导页图片路径
	 * @return
	 */
	public static List<String> getGuidePicPath(){
		// Lists root asset names beginning with "guide_", in the order AssetManager returns them;
		// an IOException gives an empty list.
		List<String> list = new ArrayList<String>();
		try {
			String [] files=mContext.getAssets().list("");
			for(int i=0;i<files.length;i++){
				if(files[i].startsWith("guide_")){
					list.add(files[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * -1 on failure equals opaque white, so callers cannot tell an invalid string from "#FFFFFF".
	 */
	public static int parseColor(String colorstr){
		try {
			return Color.parseColor(colorstr);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns the input unchanged when Color.parseColor accepts it, otherwise "#FFFFFF".
	 */
	public static String checkColor(String color){
		try {
			Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
			color = "#FFFFFF";
		}
		return color;
	}

	public static int parseAttrColor(String key){
		try {
			return Color.parseColor(template_map.get(key));
		} catch (Exception e) {
			return -1;
		}
	}


	/**
	 * commit() writes synchronously; requires init() to have set preferences.
	 */
	public static void changeSubModule(String moduleid,boolean checkSub){
		preferences.edit().putBoolean(moduleid, checkSub).commit();
	}

	/**
	 * 当换背景调用第三方的时候   将返回的id和地址进行关联
	 * @param url  返回的地址
	 * @param filePath        加载图片地址
	 */
	public static void mappingHomeBackground(String url, String filePath) {
		// The url is used as the preference key directly, in the same file as "home_bg" and the
		// module flags.
		preferences.edit().putString(url, filePath).commit();
	}

	/**
	 * 当换背景调用第三方的时候   查找id是否有对应图片
	 * @param url		返回的地址
	 * @return
	 */
	public static String findHomeBackground(String url) {
		return preferences.getString(url, "");
	}

	/**
	 * 获取首页背景图片
	 * @return
	 */
	public static String getHomeBackground() {
		return preferences.getString("home_bg", "");
	}

	/**
	 * 获取下划线颜色
	 * @param data
	 * @return
	 */
	public static int getUnderLineColor(Map<String, String> data) {
		return getMultiColor(data,"attrs/button_backgroundcolor","#000000");
	}



	public static ColorStateList getItemBgSelector(){
		int[][] states = {{-android.R.attr.state_selected}, {android.R.attr.state_selected}};
		// The alpha fraction is scaled to 0-255, e.g. 0.2 gives (int)51.0 = 51. The color is
		// parsed three times, once per channel, and an invalid color (-1) yields 255 for each
		// channel.
		int c1 = Color.argb((int)(255 * ConvertUtils.toFloat(getSingleValue(template_map, "menuItemBgNormalAlpha", "0.2"),0.2f)), 
				Color.red(getMultiColor(template_map,"menuItemBgNormalColor","#FFFFFF")),
				Color.green(getMultiColor(template_map,"menuItemBgNormalColor","#FFFFFF")),
				Color.blue(getMultiColor(template_map,"menuItemBgNormalColor","#FFFFFF")));
		int c2 = Color.argb((int)(255  * ConvertUtils.toFloat(getSingleValue(template_map, "menuItemBgPressAlpha", "0.2"),0.2f)), 
				Color.red(getMultiColor(template_map,"menuItemBgPressColor","#FFFFFF")),
				Color.green(getMultiColor(template_map,"menuItemBgPressColor","#FFFFFF")),
				Color.blue(getMultiColor(template_map,"menuItemBgPressColor","#FFFFFF")));
		int[] color = {c1,c2};
		ColorStateList stateList = new ColorStateList(states, color);
		return stateList;
	}

	public static ColorStateList getTabTextColor(Map<String, String>data){
		// Selected tabs use the button background color and unselected tabs use columnFontColor,
		// each with its own default.
		int selectColor = getMultiColor(data, "attrs/button_backgroundcolor", "#3d9ac6");
		int defaultColor = getMultiColor(data, "attrs/columnFontColor", "#757575");
		int[][] states = {{-android.R.attr.state_selected}, {android.R.attr.state_selected}};
		int[] color = {defaultColor,selectColor};
		ColorStateList stateList = new ColorStateList(states, color);
		return stateList;
	}

	/**
	 * 读取分享平台，并按照数组方式返回
	 * @return
	 */
	public static List<String> readSharePlat(){
		// A missing or empty share_plant gives an empty list; otherwise the comma-split names are
		// returned as a list.
		List<String> items = new ArrayList<String>();
		try {
			String sharePlat = template_map.get("share_plant");
			if(!TextUtils.isEmpty(sharePlat)){
				String[] sos = sharePlat.split(",");
				items = Arrays.asList(sos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	public static void setHomeBackground(String path) {
		preferences.edit().putString("home_bg", path).commit();
	}

	public static int getMultiColor(Map<String, String>api_map,String key,String defaultColor){
		int def = -1;
		try {
			// Goes through getMultiValue, so slash paths work, and any parse failure gives -1.
			def = Color.parseColor(getMultiValue(api_map,key,defaultColor));
		} catch (Exception e) {
			def = -1;
		}
		return def;
	}
	public static int getMultiNum(Map<String, String> dataMap, String key, int defaultNum) {
		int num = 0;
		try {
			num = Integer.valueOf(getMultiValue(dataMap, key, String.valueOf(defaultNum)));
		} catch (Exception e) {
		}
		return num;
	}
	/**
	 * The mainmap argument is consulted before modulemap even though it comes second in the
	 * parameter list; an empty value at either level falls through to the next.
	 */
	public static String getMultiValue(Map<String, String>modulemap,Map<String, String>mainmap,String key,String defaultvalue){
		String result = getMultiValue(mainmap, key, "");
		if(TextUtils.isEmpty(result)){
			result = getMultiValue(modulemap, key, "");
		}
		if(TextUtils.isEmpty(result)){
			result = defaultvalue;
		}
		return result;
	}

	public static String getMultiValue(Map<String, String> dataMap, String key, String defalt){
		/*** 这里用来处理多级节点 */
		if(dataMap!=null&&key.contains("/")){
			String[] keysmap = key.split("/");
			Map<String, String> resultmap = dataMap;
			for(int i=0,j=keysmap.length-1;i<j;i++){
				resultmap = toMap(resultmap.get(keysmap[i]));
			}
			return getSingleValue(resultmap, keysmap[keysmap.length-1], defalt);
		}else{
			return getSingleValue(dataMap, key, defalt);
		}
	}


	/**
	 * Only slash keys are handled. The top-level JSON is parsed, walked to the parent node, the
	 * leaf is set, and the re-serialized text is written back under the first segment. It returns
	 * null for a null map, a key without "/" or any JSON failure such as a missing intermediate
	 * object.
	 */
	public static Map<String, String> setMultiValue(Map<String, String>map,String key,String setvalue){
		if(map!=null&&key.contains("/")){
			if(key.contains("/")){
				String[] keysmap = key.split("/");
				try {
					JSONObject root = new JSONObject(map.get(keysmap[0]));
					JSONObject node = root;
					for(int i=1,j=keysmap.length-1;i<j;i++){
						node = node.getJSONObject(keysmap[i]);
					}
					node.put(keysmap[keysmap.length-1], setvalue);
					map.put(keysmap[0], root.toString());
				} catch (Exception e) {
					return null;
				}
				Map<String, String> resultmap = map;
				for(int i=0,j=keysmap.length-1;i<j;i++){
					resultmap = toMap(resultmap.get(keysmap[i]));
				}
				// The caller's map has been updated above; the innermost level is returned as a
				// freshly parsed copy.
				return setSingleValue(resultmap, keysmap[keysmap.length-1], setvalue);
			}
		}
		return null;
	}


	/**
	 * @param dataMap
	 * @param key
	 * @param setvalue
	 * @return
	 */
	public static Map<String, String> setSingleValue(Map<String, String>dataMap,String key,String setvalue){
		// A null map gives null; an empty key returns the map unchanged.
		if(dataMap==null){
			return null;
		}else if(TextUtils.isEmpty(key)){
		}else{
			dataMap.put(key, setvalue);
		}
		return dataMap;
	}

	/**
	 * @param dataMap
	 * @param key
	 * @param defalt
	 * @return
	 */
	public static String getSingleValue(Map<String, String>dataMap,String key,String defalt){
		// A stored empty string counts as missing: {"debug":""} with default "0" gives "0". A null
		// default is normalized to "", so the result is never null.
		if(dataMap==null){
			if(TextUtils.isEmpty(defalt)){
				defalt = "";
			}
		}else if(TextUtils.isEmpty(key)){
			if(TextUtils.isEmpty(defalt)){
				defalt = "";
			}
		}else{
			if(!TextUtils.isEmpty(dataMap.get(key))){
				defalt = dataMap.get(key);
			}else if(TextUtils.isEmpty(defalt)){
				defalt = "";
			}
		}
		return defalt;
	}
	public static boolean isLoadImg(){
		// This and each isHas* check below test exact element membership in the solidify list, so
		// spelling and case must match the config (e.g. "Version").
		return Variable.solidify.contains("downLoadImage");
	}
	/**
	 * 是否保留分割线
	 * @return
	 */
	public static boolean hasSeparatorline(){
		// A missing value or the text "null" becomes "0", so only a value of 1 turns the separator
		// on.
		return ConvertUtils.toInt(checkNode(template_map.get("hasSeparatorline"), "0"),0) == 1;
	}
	
	public static boolean isAboutUs(String type) {
		return "about_us".equals(type);
	}

	public static boolean isCanFaver() {
		return Variable.solidify.contains("collect");
	}

	/**
	 * 是否需要显示天气信息
	 * @return
	 */
	public static boolean isHasWeather(){
		return Variable.solidify.contains("weather");
	}
	/**
	 * 是否有用户中心
	 * @return
	 */
	public static boolean isHasUserCenter(){
		return Variable.solidify.contains("userAndSettings");
	}

	/**
	 * 清除缓存
	 * @return
	 */
	public static boolean isHasClearCache(){
		return Variable.solidify.contains("huancun");
	}

	/**
	 * 更新
	 * @return
	 */
	public static boolean isHasUpdate(){
		return Variable.solidify.contains("gengxin");
	}

	/**
	 * 引导页
	 * @return
	 */
	public static boolean isHasGuide(){
		return Variable.solidify.contains("guide");
	}

	/**
	 * 意见反馈 
	 * @return
	 */
	public static boolean isHasFeedback(){
		return Variable.solidify.contains("yijian");
	}
	
	/**
	 * 给我评分
	 * @return
	 */
	public static boolean isHasScore(){
		return Variable.solidify.contains("pingfen");
	}

	/**
	 * 推荐
	 * @return
	 */
	public static boolean isHasRecommend(){
		return Variable.solidify.contains("tuijian");
	}

	/**
	 * 关于我们 
	 * @return
	 */
	public static boolean isHasAboutUs(){
		return Variable.solidify.contains("our");
	}

	/**
	 * 设置背景
	 * @return
	 */
	public static boolean isHasSettingBg(){
		return Variable.solidify.contains("bg");
	}

	/**
	 * 显示版本信息
	 * @return
	 */
	public static boolean isHasVersion(){
		return Variable.solidify.contains("Version");
	}
	/**
	 * 推送设置
	 * @return
	 */
	public static boolean isHasPush(){
		return Variable.solidify.contains("tuisong");
	}

	/**
	 * 签到
	 * @return
	 */
	public static boolean isHasCheckIn(){
		return Variable.solidify.contains("checkin");
	}
	/**
	 * 数字勋章
	 * @return
	 */
	public static boolean isHasGlod(){
		return Variable.solidify.contains("myglod");
	}
	/**
	 * 消息
	 */
	public static boolean isHasMessage(){
		return Variable.solidify.contains("usercentermessage");
	}
	/**
	 * 二维码
	 */
	public static boolean isHasQrcode(){
		return Variable.solidify.contains("qrcode");
	}
	/**
	 * 推荐给朋友
	 */
	public static boolean isHasRecommendUser(){
		return Variable.solidify.contains("recommendUser");
	}
	
	/**
	 * 推荐好友
	 * */
	public static boolean isHasInviteUser(){
		return Variable.solidify.contains("inviterUser");
	}
	/**
	 * 帮助中心
	 * */

	public static boolean isHasUserHelp(){
		return Variable.solidify.contains("userHelp");
	}
	
	/**
	 * 积分商城
	 * */
	public static boolean isHasCreditsShop(){
		return Variable.solidify.contains("creditsshop");
	}

	/**
	 * 是否有美图
	 * @return
	 */
	public static boolean isHasMeiTu(){
		return Variable.solidify.contains("meitu");
	}


	/** 关于我们的url*/
	public static String getAboutUsUrl() {
		return getUrl(api_map,"aboutus/aboutUs_url");
	}
	/** 分享时的客户*/
	public static String getShareClientName(){
		// Uses the top-level "app_name" from main.json.
		return  " 分享来自  "+config_map.get("app_name")+" 客户端";
	}

	/** 显示天气预报*/
	public static String getWeatherUrl(String cityName) {
		StringBuilder urlsb = new StringBuilder();
		urlsb.append(getUrl(api_map,"weather/detail_url"));
		// A null city name is sent as the literal "weather".
		urlsb.append("&name=").append(cityName == null ?"weather":cityName);
		return urlsb.toString();
	}
	/**获取城市列表*/
	public static String getWeatherCityUrl(String cityKeyWorkd) {
		StringBuilder urlsb = new StringBuilder();
		urlsb.append(getUrl(api_map,"weather/city_list_url"));//获取城市列表URL
		// The keyword is appended without URL-encoding.
		String keywords = "&keywords="+cityKeyWorkd;
		urlsb.append(keywords);//搜索keywords字段	
		return urlsb.toString();
	}

	/**
	 * 获取具体某个模块
	 * @param _id
	 * @return
	 */
	public static Map<String,String> getModuleData(String _id) {
		// "more" is built in memory with module_id "0"; any other id loads module_<id>.json under
		// the same storage-or-asset rule as readConfig, and an empty or unparseable file yields
		// null through toMap.
		Map<String,String> dataMap = null;
		if(TextUtils.equals("more", _id)){
			dataMap = new HashMap<String, String>();
			dataMap.put("module_id", "0");
			dataMap.put("name", "更多");
			dataMap.put("english_name", "More");
			dataMap.put("attrs/module_type", "more");
			dataMap.put("attrs/navBarTitle", "更多");
			dataMap.put("ui", "More");
			dataMap.put("sign", "more");
		}else{
			if(ConvertUtils.toInt(getSingleValue(systemset_map, "debug", "0")) == 1&&!TextUtils.isEmpty(getSingleValue(systemset_map, "getConfigUrl_android", ""))&&WriteConfigures.hasConfiguresFiles){
				dataMap = toMap(FileHelper.readFromSDCard(StorageUtils.getPath(mContext)+ACCESS_FILENAME+"module_"+_id+".json"));
			}else{
				dataMap = toMap(FileHelper.readAssetFile(mContext,ACCESS_FILENAME+"module_"+_id+".json"));
			}
		}
		return dataMap;
	}

	/**
	 * json格式完整结构获取内容
	 * @param json
	 * @return
	 */
	public static Map<String, String> toMap(String json) {
		// Flattens only one level: '{"a":1,"b":{"c":"d"}}' gives {"a":"1","b":"{\"c\":\"d\"}"},
		// and nested objects are reparsed later by getMultiValue. Empty input or malformed JSON
		// gives null, the latter after logging.
		Map<String, String> result = null;
		if(TextUtils.isEmpty(json)){
			return result;
		}
		result = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				String value = jsonObject.getString(key);
				result.put(key, value);
			}

		} catch (JSONException e) {
			result = null;
			LogUtil.e(e.getMessage()+"======"+json);
		}
		return result;
	}

	/**
	 * Returns null for empty data or a missing "module" array, and then modulebean_list is left
	 * untouched. An exception mid-array ends the loop, and the beans parsed so far are still
	 * appended and returned.
	 */
	public static List<ModuleBean> parseModule(String data) {
		if(TextUtils.isEmpty(data)){
			return null;
		}
		List<ModuleBean> list = new ArrayList<ModuleBean>();
		try {
			JSONObject dObj = new JSONObject(data);
			JSONArray mArr = null;
			if(dObj.has("module")){
				mArr = dObj.getJSONArray("module");
			}
			if(mArr != null){
				int l = mArr.length();
				for (int i = 0; i < l; i++) {
					JSONObject obj = mArr.getJSONObject(i);
					ModuleBean bean = new ModuleBean();
					bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
					bean.setTitle(JsonUtil.parseJsonBykey(obj, "name"));
					bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
					bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
					bean.setType(JsonUtil.parseJsonBykey(obj, "type"));
					bean.setOutlink(JsonUtil.parseJsonBykey(obj, "url"));//外链
					bean.setType_name(JsonUtil.parseJsonBykey(obj, "type_name"));
					if (obj.has("icon")) {
						JSONObject iconObj = obj.getJSONObject("icon");
						if (iconObj != null) {
							bean.setForce(JsonUtil.parseJsonBykey(iconObj, "force"));
							// An icon URL is the concatenation host + dir + filepath + filename;
							// icon2 and icon4 are optional and skipped silently when absent.
							String imgurl = JsonUtil.parseJsonBykey(iconObj, "host")+JsonUtil.parseJsonBykey(iconObj, "dir")+JsonUtil.parseJsonBykey(iconObj, "filepath")+JsonUtil.parseJsonBykey(iconObj, "filename");
							bean.setIcon(imgurl);
						}
					}
					try {
						JSONObject imgObj = obj.getJSONObject("icon2");
						String imgurl = JsonUtil.parseJsonBykey(imgObj, "host")+JsonUtil.parseJsonBykey(imgObj, "dir")+JsonUtil.parseJsonBykey(imgObj, "filepath")+JsonUtil.parseJsonBykey(imgObj, "filename");
						bean.setIcon2(imgurl);
					} catch (Exception e) {
					}
					try {
						JSONObject imgObj = obj.getJSONObject("icon4");
						String imgurl = JsonUtil.parseJsonBykey(imgObj, "host")+JsonUtil.parseJsonBykey(imgObj, "dir")+JsonUtil.parseJsonBykey(imgObj, "filepath")+JsonUtil.parseJsonBykey(imgObj, "filename");
						bean.setIcon4(imgurl);
					} catch (Exception e) {
					}
					list.add(bean);
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		modulebean_list.addAll(list);
		return list;
	}


	/**
	 * False whenever moduleIds is null or empty.
	 */
	public static boolean isAppModule(String id){
		if(moduleIds != null && moduleIds.size() >= 1){
			return moduleIds.contains(id);
		}else{
			return false;
		}
	}

	/**
	 * Without a user token it goes to login with the sign; otherwise it requests the sign-in URL,
	 * shows the credit animation when the returned status is "1", and shows a failure toast
	 * otherwise or on a parse error.
	 */
	public static void checkInBase(final Context mContext, String sign){
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			Go2Util.goLoginActivity(mContext, sign);
		}else{
			final DataRequestUtil mdDataRequestUtil = DataRequestUtil.getInstance(mContext);
			final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_membersign");
			mdDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener(){
				@Override
				public void successResponse(String response) {
					if (Util.isValidData(mContext,response,"签到失败！")) {
						try {
							CheckInBean bean = JsonUtil.getCheckInBean(response);
							if (bean != null && "1".equals(bean.getStatus())) {
								ShareCallBack.showScoreAnimofCenterText(mContext,bean.getCopywriting_credit(), "",0,true);
							}else{
								CustomToast.makeText(mContext, "签到失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							CustomToast.makeText(mContext, "签到失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// The error toast depends on connectivity: no connection versus a
						// connection error.
						if(!Util.isConnected()){ 
							CustomToast.makeText(mContext, R.string.no_connection, Toast.LENGTH_SHORT).show();
						}else{
							CustomToast.makeText(mContext, R.string.error_connection, Toast.LENGTH_SHORT).show();
						}
					}
				});

		}

	}

	/**
	 * 加载图片，使用Imageloader加载图片(有动态改变图片透明度渐变)
	 * */
	public static void loadingImg(String url,ImageView img){
		// Overloads differ only in defaults: these two fade in, the options-plus-listener overload
		// and the WithOutAnim variants do not, and only the five-argument form passes loadPic
		// through.
		loadingImg(url,img,null,null,true,false);
	}
	/**
	 * 加载图片，使用Imageloader加载图片(有动态改变图片透明度渐变)
	 * */
	public static void loadingImg(String url,ImageView img ,DisplayImageOptions options){
		loadingImg(url,img,options,null,true,false);

	}

	/**
	 * 加载图片，使用Imageloader加载图片
	 * */
	public static void loadingImg(String url,ImageView img ,DisplayImageOptions options,ImageLoadingListener listener){
		loadingImg(url,img,options,listener,false,false);
	}
	/**
	 * 加载图片，使用Imageloader加载图片(无动态改变图片透明度渐变)
	 * */
	public static void loadingImgWithOutAnim(String url,ImageView img){
		loadingImg(url,img,null,null,false,false);
	}
	/**
	 * 加载图片，使用Imageloader加载图片(无动态改变图片透明度渐变)
	 * */
	public static void loadingImgWithOutAnim(String url,ImageView img ,DisplayImageOptions options){
		loadingImg(url,img,options,null,false,false);

	}
	/**
	 * 加载图片，使用Imageloader加载图片
	 * @param url
	 * @param img
	 * @param listener  image动画
	 */
	public static void loadingImg(String url,ImageView img ,ImageLoadingListener listener){
		loadingImg(url, img, null, listener);
	}
	/**
	 * 加载图片，使用Imageloader加载图片
	 * @param url
	 * @param img
	 * @param options  操作 动画 
	 * @param listener  image动画
	 */
	public static void loadingImg(String url,ImageView img ,DisplayImageOptions options,ImageLoadingListener listener,boolean loadPic){
		loadingImg(url, img, options, listener, false, loadPic);
	}

	/**
	 * 加载图片，使用Imageloader加载图片
	 * */
	public static void loadingImg(String url,ImageView img ,DisplayImageOptions options,ImageLoadingListener listener,boolean withAnim,boolean loadPic){
		// A null view does nothing; null options become ImageOption.def_50. A CircleImageView gets
		// its own listener, and other views get the fade listener only when withAnim is set.
		if(img!=null){
			if(options==null){
				options = ImageOption.def_50;
			}
			if(listener==null){
				if(img instanceof CircleImageView){
					listener = getCircleImageLoadingListener(img,options);
				}else if(withAnim){
					listener = new AnimateFirstDisplayListener();
				}			}
			// Loads when on Wi-Fi or when NO_WIFI_NO_PIC is off; otherwise loadPic decides. Off
			// Wi-Fi with the setting on and loadPic false, the empty-URI placeholder is shown
			// instead.
			boolean isload = Util.isWifi(mContext)||!Variable.NO_WIFI_NO_PIC?true:loadPic;
			if (isload) {
				ImageLoader.getInstance().displayImage(url, img, options, listener);
			} else {
				img.setImageResource(options.getImageForEmptyUri());
			}
		}
	}

	/**
	 * Sets the view's image directly at each stage: placeholder on start and cancel, the fail
	 * image on failure and the bitmap on completion.
	 */
	private static ImageLoadingListener getCircleImageLoadingListener(final ImageView img,final DisplayImageOptions options) {

		ImageLoadingListener listener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if(img!=null&&options!=null){
					//设置图片显示前的背景图
					img.setImageResource(options.getImageForEmptyUri());
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if(img!=null&&options!=null){
					img.setImageResource(options.getImageOnFail());
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(img!=null&&loadedImage!=null){
					img.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if(img!=null&&options!=null){
					img.setImageResource(options.getImageForEmptyUri());
				}
			}
		};
		return listener;
	}
}
