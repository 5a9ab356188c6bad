/*
 * Keys naming template settings. Only the four colorScheme keys are slash paths; the rest are flat
 * names, mostly camel case, with some snake case such as navigate_magin_left, show_menu_navigate
 * and comment_count_style. Where two constants hold the same value, they address one entry.
 */
package com.zenbefen.android.factory.constants;

public class TemplateConstants {

	// colorScheme下存值
	public static final String colorScheme_main = "colorScheme/main";

	/**
	 * main, secondary, thread and nav are the four entries under colorScheme, e.g.
	 * colorScheme/nav.
	 */
	public static final String colorScheme_secondary = "colorScheme/secondary";

	public static final String colorScheme_thread = "colorScheme/thread";

	public static final String colorScheme_nav = "colorScheme/nav";
	// mainModule
	public static final String mainModule = "mainModule";

	public static final String globalBackground = "globalBackground";

	public static final String userCenterType = "userCenterType";

	// //我的内部数据
	public static final String navigateMaginLeft = "navigate_magin_left";

	/**
	 * navigateMaginLeft above and navigate_magin_left both hold navigate_magin_left, so either
	 * name reads the same entry.
	 */
	public static final String navigate_magin_left = "navigate_magin_left";

	/**
	 * navigate_magin_percent shares the navigate_magin prefix with the two keys above but is a
	 * separate entry.
	 */
	public static final String navigate_magin_percent = "navigate_magin_percent";

	public static final String contentDetailStyle = "contentDetailStyle";

	public static final String solidify = "solidify";

	//是否显示标题和时间栏目，昆山模板
	public static final String push_type = "push_type";

	public static final String userInfoHeight = "userInfoHeight";

	public static final String userTemplateSet = "userTemplateSet";

	/**
	 * showWeatherInfo and showWeather are separate keys whose values differ only by the Info
	 * suffix.
	 */
	public static final String showWeatherInfo = "showWeatherInfo";
	//是否显示顶部的位置和搜索栏目
	public static final String showWeather = "showWeather";

	public static final String rightmenuTextNormalColor = "rightmenuTextNormalColor";

	public static final String exitType = "exitType";

	public static final String userLoginType = "userLoginType";

	/**
	 * temp_name is snake case among camel-case neighbours, so lookups must use the underscore.
	 */
	public static final String temp_name = "temp_name"; 
	
	// 收藏分享栏目在内容详情页的样式，城市晚报模板
	public static final String share_plant = "share_plant";
	// 我的收藏显示我的条码跟用户头像，城市晚报模板
	public static final String showUserInfo = "showUserInfo";
	//评论样式
	public static final String commentStyle = "commentStyle";
	
	/**
	 * commentCountStyle's value is snake case, comment_count_style, while commentStyle above is
	 * camel case; each lookup needs its exact form.
	 */
	public static final String commentCountStyle = "comment_count_style";
		
	//新增 --通用模板 -- 右侧侧边栏颜色样式
	public static final String menuBackgroundColor = "menuBackgroundColor";
	/**
	 * The menu keys come in color and alpha pairs: menuBackgroundColor with menuBackgroundAlpha,
	 * and likewise menuTopBgColor, menuBottomBgColor, menuItemBgPressColor and
	 * menuItemBgNormalColor each have an alpha key.
	 */
	public static final String menuBackgroundAlpha = "menuBackgroundAlpha";
	/**
	 * menuTopHeight, menuHeight and menuBottomHeight are three separate height entries.
	 */
	public static final String menuTopHeight = "menuTopHeight";
	public static final String menuHeight = "menuHeight";
	public static final String menuBottomHeight = "menuBottomHeight";
	public static final String menuTopBgColor = "menuTopBgColor";
	public static final String menuTopBgColorAlpha = "menuTopBgColorAlpha";
	public static final String menuBottomBgColor = "menuBottomBgColor";
	public static final String menuBottomBgColorAlpha = "menuBottomBgColorAlpha";
	public static final String menuDividerColor = "menuDividerColor";
	public static final String menuDividerHeight = "menuDividerHeight";
	public static final String menuSize = "menuSize";
	public static final String menuIconSize = "menuIconSize";
	public static final String menuItemHeight = "menuItemHeight";
	public static final String menuTextSize = "menuTextSize";
	/**
	 * The menu text colors are menuTextNormalColor, menuCheckedColor and menuTextPressColor;
	 * rightmenuTextNormalColor above is a separate key.
	 */
	public static final String menuTextNormalColor = "menuTextNormalColor";
	public static final String menuCheckedColor = "menuCheckedColor";
	public static final String menuTextPressColor = "menuTextPressColor";
	public static final String menuItemBgPressColor = "menuItemBgPressColor";
	public static final String menuItemBgPressAlpha = "menuItemBgPressAlpha";
	public static final String menuItemBgNormalColor = "menuItemBgNormalColor";
	public static final String menuItemBgNormalAlpha = "menuItemBgNormalAlpha";
	public static final String menuFirstShowTime = "menuFirstShowTime";
	public static final String menuGravity = "menuGravity";
	
	//新增-左侧侧边栏的宽度
	public static final String leftMenuWeight = "leftMenuWeight";
	/**
	 * drawerLeftListItemHight's value keeps the Hight spelling, so lookups must match it exactly.
	 */
	public static final String drawerLeftListItemHight = "drawerLeftListItemHight";

	//新增-中和的tab模块选择颜色
	public static final String tabModuleSelectColor = "tabmoduleselectcolor";
	//tab样式
	public static final String tabStyle = "tabStyle";

	//新增-侧边栏一级栏目之间的间隔
	public static final String moduleNavTitleColor = "moduleNavTitleColor";
	/**
	 * Both separator keys map to values with a lower-case l, moduleSeparatorlineColor and
	 * moduleSeparatorlineWidth, so the constant names differ in case from their values.
	 */
	public static final String moduleSeparatorLineColor="moduleSeparatorlineColor";
	public static final String moduleSeparatorLineWidth="moduleSeparatorlineWidth";

	/**
	 * show_menu_navigate is snake case, like navigate_magin_left.
	 */
	public static final String showMenuNavigate = "show_menu_navigate";


//////////////////////////非模板设置值

	//此处可不做非空判断，模板库会给出默认值的
	//上下左右边距
	public static final String paddingTop = "paddingTop";
	/**
	 * The four padding keys, paddingTop, paddingBottom, paddingLeft and paddingRight, are flat
	 * names like the template keys above.
	 */
	public static final String paddingBottom = "paddingBottom";
	public static final String paddingLeft = "paddingLeft";
	public static final String paddingRight = "paddingRight";
	//侧边栏背景半透明用颜色表示 需+透明度一起进行表示 、、、、比如 黑色，透明度20
	public static final String navBarBackground = "navBarBackground";
	/**
	 * navBgAlpha is read alongside navBarBackground, but unlike the menu pairs its name does not
	 * repeat the color key's stem.
	 */
	public static final String navBgAlpha = "navBgAlpha";

	//标题颜色
	public static final String navBarTitle = "navBarTitle";
	
	//菜单是否可以更换尺寸大小
	public static final String moduleSizePercent = "moduleSizePercent";
	/**
	 * moduleSpacing sits with moduleSizePercent under the module size comment as a separate entry.
	 */
	public static final String moduleSpacing = "moduleSpacing";
	
	//左侧侧边栏模块显示距离顶部距离
	public static final String moduleListTopDistance = "moduleListTopDistance";
	public static final String webviewDownRefresh = "webviewDownRefresh";

}
