/*
 * Keys for one module's configuration record. The first group, such as id, name, icon, api and ui,
 * are top-level field names. Every key from ShowSlide on is built as Attrs plus a slash and a
 * name, e.g. ShowSlide resolves to attrs/showSlide, so all of them sit under the attrs entry.
 * Because Attrs is a compile-time constant, each concatenation is also a constant expression and
 * is inlined where it is used.
 */
package com.zenbefen.android.factory.constants;

public class ModuleData {

	/**
	 * Id holds id, the same string as Constants.ID.
	 */
	public static final String Id = "id";
	
	/**
	 * Module_Id holds module_id, a key separate from Id above.
	 */
	public static final String Module_Id = "module_id";
	
	public static final String Name = "name";

	public static final String English_Name = "english_name";

	public static final String Icon = "icon";

	public static final String Pic = "pic";
	
	/**
	 * API holds api, identical to Constants.API.
	 */
	public static final String API = "api";

	public static final String Ui = "ui";

	/**
	 * WebUrl holds the key string webview; the constant name and its value differ, so search by
	 * value when tracing where it is read.
	 */
	public static final String WebUrl = "webview";
	
	public static final String ButtonGo = "button_go";
	
	/**
	 * Column_id holds column_id, the same value as Constants.COMMENT_COLUMN_ID.
	 */
	public static final String Column_id = "column_id";
	
	/**
	 * Attrs is the prefix of every nested key below; changing it moves all of them under another
	 * entry at once.
	 */
	public static final String Attrs = "attrs";

	/**
	 * Sign holds sign, equal to Constants.SIGN.
	 */
	public static final String Sign = "sign";
	
	public static final String ShowSlide = Attrs+"/showSlide";
	
	/**
	 * ModuleDetailSlide resolves to attrs/moduleDetailSlide, a key separate from ShowSlide, so the
	 * two slide settings are read independently.
	 */
	public static final String ModuleDetailSlide = Attrs+"/moduleDetailSlide";

	public static final String IsOpenShare = Attrs+"/isOpenShare";
	
	/**
	 * VodPlayAutoNext resolves to attrs/vodPlayAutoNext, following the same attrs/ pattern as
	 * IsOpenShare above.
	 */
	public static final String VodPlayAutoNext = Attrs+"/vodPlayAutoNext";

	//是否有头部--搜索  标题
	public static final String IsOpenHeader = Attrs+"/isOpenHeader";
	//是否显示热门评论
	public static final String IsOpenComment = Attrs+"/isOpenComment";
	//布局风格  列表，网格，瀑布流，相册，滚动新闻，卡片，报题，视频 ，微博
	public static final String ColumnStyle = Attrs+"/columnStyle";
	//列表 模块 是否显示时间
	public static final String ShowTime = Attrs+"/showTime";
	//列表 模块 是否显示标题
	public static final String ShowTitle = Attrs+"/showTitle";
	//列表 模块 是否显示摘要
	public static final String ShowBrief = Attrs+"/showBrief";
	//列表 模块 是否显示阅读数
	public static final String ShowViews = Attrs+"/showViews";
	
	/**
	 * ItemHeight, ItemPicHeight and ItemPicWidth are three separate entries; e.g. ItemPicWidth
	 * resolves to attrs/itemPicWidth.
	 */
	public static final String ItemHeight = Attrs+"/itemHeight";
	
	public static final String ItemPicHeight = Attrs+"/itemPicHeight";
	
	public static final String ItemPicWidth = Attrs+"/itemPicWidth";
	
	public static final String ListBackground = Attrs+"/listBackground";
	
	/**
	 * SlideHeight resolves to attrs/slideHeight; the other slide keys are ShowSlide,
	 * ModuleDetailSlide, SlidePicCount and ShouldShowSlideTitle.
	 */
	public static final String SlideHeight = Attrs+"/slideHeight";
	
	/**
	 * BriefTextLeading, BriefTextSize, BriefColor and BriefLines mirror TitleTextLeading,
	 * TitleTextSize, TitleColor and TitleLines below, each pair differing only in the brief/title
	 * part of the name.
	 */
	public static final String BriefTextLeading = Attrs+"/briefTextLeading";
	
	public static final String BriefTextSize = Attrs+"/briefTextSize";
	
	public static final String BriefColor = Attrs+"/briefColor";
	
	public static final String BriefLines = Attrs+"/briefLines";
	
	public static final String TitleTextLeading = Attrs+"/titleTextLeading";
	
	public static final String TitleLines = Attrs+"/titleLines";
	
	public static final String TitleTextSize = Attrs+"/titleTextSize";
	
	public static final String TitleColor = Attrs+"/titleColor";
	
	/**
	 * DividerColor resolves to attrs/dividerColor.
	 */
	public static final String DividerColor = Attrs+"/dividerColor";
	
	/**
	 * ButtonBgColor's value uses snake case, attrs/button_backgroundcolor, unlike the camel-case
	 * keys around it, so the lookup needs that exact spelling.
	 */
	public static final String ButtonBgColor = Attrs+"/button_backgroundcolor";
	//是否栏目居中
	public static final String ColumnAverage = Attrs+"/columnAverage";
	//点击栏目后的列表资源是否显示在栏目下
	public static final String OpenColumn = Attrs+"/openColumn";
	//完全展开时栏目高度
	public static final String ColumnHeight = Attrs+"/columnHeight";
	//栏目字体大小
	public static final String ColumnFontSize = Attrs+"/columnFontSize";
	//栏目字体颜色
	public static final String ColumnFontColor = Attrs+"/columnFontColor";
	//底部长线高度
	public static final String ColumnUnderLineHeight = Attrs+"/columnUnderLineHeight";
	//搜索栏目背景色
	public static final String ColumnBackgroundColor = Attrs+"/columnBackgroundColor";
	//搜索栏目背景色透明度
	public static final String ColumnBackgroundColorAlpha = Attrs+"/columnBackgroundColorAlpha";
	//栏目颜色
	public static final String ColumnCheckedBackgroundColor = Attrs+"/columnCheckedBackgroundColor";
	//栏目颜色透明度
	public static final String ColumnCheckedBackgroundColorAlpha = Attrs+"/columnCheckedBackgroundColorAlpha";
	//栏目间距
	public static final String ColumnSpace = Attrs+"/columnSpace";
	//栏目本地城市
	public static final String ColumnLocalCity = Attrs+"/columnLocalCity";
	/**
	 * WidthHeightPercent and CornerPicLocation carry no label; both still resolve under attrs,
	 * e.g. attrs/cornerPicLocation.
	 */
	public static final String WidthHeightPercent = Attrs+"/widthHeightPercent";
	public static final String CornerPicLocation = Attrs+"/cornerPicLocation";
	//滚动样式 -- 收起
	public static final String SliderStyle = Attrs+"/sliderStyle";
	/**
	 * showCoverColumn starts with a lower-case letter, unlike the other constant names here, but
	 * its value follows the same attrs/ pattern.
	 */
	public static final String showCoverColumn = Attrs+"/showCoverColumn";

	/**
	 * Navigate_Right_Action and Navigate_Left_Action are a pair whose values keep snake case:
	 * attrs/navigate_right_action and attrs/navigate_left_action.
	 */
	public static final String Navigate_Right_Action = Attrs+"/navigate_right_action";
	public static final String Navigate_Left_Action = Attrs+"/navigate_left_action";
	/**
	 * Index_Content resolves to attrs/index_content.
	 */
	public static final String Index_Content = Attrs+"/index_content";
	//导航title样式 --是否居中
	public static final String	Title_Center = Attrs+"/title_center";

	/**
	 * ListPicShow's value is all lower case, attrs/listpicshow, so case-sensitive lookups must
	 * match it exactly.
	 */
	public static final String ListPicShow = Attrs+"/listpicshow";

	/**
	 * NavBarBackground resolves to attrs/navBarBackground, while
	 * TemplateConstants.navBarBackground is the bare navBarBackground, so the two read different
	 * entries.
	 */
	public static final String NavBarBackground = Attrs+"/navBarBackground";

	/**
	 * Likewise, NavBarTitle here is attrs/navBarTitle, distinct from
	 * TemplateConstants.navBarTitle.
	 */
	public static final String NavBarTitle = Attrs+"/navBarTitle";
	//投稿列表样式
	public static final String ContributeListStyle = Attrs+"/contributeListStyle";
	//投稿登录
	public static final String NeedContributeLogin = Attrs+"/need_contribute_login";
	//报料模块分享标题
	public static final String SHARE_SET_TITLE = Attrs+"/shareSetTitle";
	//报料模块分享简介
	public static final String SHARE_SET_BRIEF = Attrs+"/shareSetBrief";
	//报料模块分享链接
	public static final String SHARE_SET_LINK = Attrs+"/shareSetLink";
	//报料模块是否需要LOGO
	public static final String ShouldShowNavLogo = Attrs+"/shouldShowNavLogo";
	//报料模块列表页
	public static final String ModuleIconPercent = Attrs+"/moduleIconPercent";
	//是否显示幻灯解释文字
	public static final String ShouldShowSlideTitle = Attrs+"/shouldShowSlideTitle";

	//模块是否为二级
	public static final String ModuleIsLevel2 = Attrs+"/moduleIsLevel2";

	//头部背景色
	public static final String TitleBgColor = Attrs+"/titleBgColor";
	
	//头部背景色透明度
	public static final String TitleBgAlpha = Attrs+"/titleBgAlpha";
	
	//轮播图显示条数
	public static final String SlidePicCount = Attrs+"/slidePicCount";
	
	//楼层行数
	public static final String ShowNumRow = Attrs+"/showNumRow";
	
	//图片发布模块  显示官方订阅以下功能
	public static final String ShowOrderFunctions = Attrs+"/showOrderFunctions";
	
	//发布模块不规则形状风格选择
	public static final String Module_Type = Attrs+"/module_type";
	
	//卡片风格正文的显示距离 （上下左右）
	public static final String Card_Content_Side_Distance = Attrs+"/card_content_side_distance";
	/**
	 * The top distance pairs with Card_Content_Side_Distance above, and both resolve under attrs,
	 * e.g. attrs/card_content_top_distance.
	 */
	public static final String Card_Content_Top_Distance  = Attrs+"/card_content_top_distance";
	//卡片风格列表  每一个的背景颜色
	public static final String Card_Color                 = Attrs+"/card_color";
	//卡片风格列表  间距（横向 竖向）
	public static final String Card_Horizontal_Space      = Attrs+"/card_horizontal_space";
	/**
	 * Card_Vertical_Space pairs with Card_Horizontal_Space above for the two gap directions
	 * between cards.
	 */
	public static final String Card_Vertical_Space        = Attrs+"/card_vertical_space";
}
