/*
 * Builds the list component for a page from its configuration map. The "ui" value picks a
 * ThemeStyle from CssUtils. It also decides which "attrs/..." overrides are copied onto that
 * style's entry "1": text colours and line counts, divider colour, picture size, or title
 * background. Slide settings are then applied. The tuned style, the column flag, the slide-title
 * flag, the raw map and the action bar all go to a new MultipleDataList.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.itemview.MultipleDataList;
import com.zenbefen.android.factory.views.css.CssStyle;
import com.zenbefen.android.factory.views.css.ThemeStyle;

import java.util.Map;

public class DataListUtil {
	
	/**
	 * The ui names compared below are all distinct, so at most one branch runs; an unlisted ui
	 * skips every branch and keeps the style CssUtils returned.
	 */
	public static BaseDataList getDataList(Context context, Map<String, String> data, HogeActionBar actionBar) {
		ThemeStyle themeStyle = CssUtils.getStyle(data.get("ui"));
        if ("List".equals(data.get("ui")) || "SlideList".equals(data.get("ui"))) {
            // showSlide is set only here and in the SupPic and PicText branches; for other ui
            // values the style's own value is kept, and it still decides whether the slide
            // settings below are read.
            themeStyle.showSlide = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(data, "attrs/showSlide", "0"));
            CssStyle cssStyle = themeStyle.cssids.get("1");
            // Configured dash-separated lists become comma-separated, so "1-2-3" is stored as
            // "1,2,3".
            cssStyle.showViews = ConfigureUtils.getMultiValue(data, "attrs/showViews", "").replace("-", ",");
            cssStyle.title.textColor = ConfigureUtils.getMultiValue(data, "attrs/titleColor", "#ffffff");
            // The line count is overwritten only for a non-empty value; an absent key keeps the
            // count the style already has.
            if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/titleLines", ""))){
            	cssStyle.title.numberOfLines = ConfigureUtils.getMultiNum(data, "attrs/titleLines", 1);
            }
            cssStyle.brief.textColor = ConfigureUtils.getMultiValue(data, "attrs/briefColor", "#ffffff");
            if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/briefLines", ""))){
            	cssStyle.brief.numberOfLines = ConfigureUtils.getMultiNum(data, "attrs/briefLines", 1);
            }
            cssStyle.styleView.backgroundColor = ConfigureUtils.getMultiValue(data, "attrs/dividerColor", "1");
        }
        if ("SupPic".equals(data.get("ui"))) {
        	themeStyle.showSlide = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(data, "attrs/showSlide", "0"));
            CssStyle cssStyle = themeStyle.cssids.get("1");
            cssStyle.title.textColor = ConfigureUtils.getMultiValue(data, "attrs/titleColor", "#ffffff");
            if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/titleLines", ""))){
            	cssStyle.title.numberOfLines = ConfigureUtils.getMultiNum(data, "attrs/titleLines", 1);
            }
            cssStyle.brief.textColor = ConfigureUtils.getMultiValue(data, "attrs/briefColor", "#ffffff");
            if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/briefLines", ""))){
            	cssStyle.brief.numberOfLines = ConfigureUtils.getMultiNum(data, "attrs/briefLines", 1);
            }
            cssStyle.styleView.backgroundColor = ConfigureUtils.getMultiValue(data, "attrs/dividerColor", "1");
        }
        if ("PicText".equals(data.get("ui"))) {
        	themeStyle.showSlide = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(data, "attrs/showSlide", "0"));
        	CssStyle cssStyle = themeStyle.cssids.get("1");
            cssStyle.title.textColor = ConfigureUtils.getMultiValue(data, "attrs/titleColor", "#ffffff");
            // Picture width shrinks by the horizontal card space on both sides: width 320 with
            // space 10 becomes 300.
            cssStyle.indexPic.width = cssStyle.indexPic.width - ConfigureUtils.getMultiNum(data, "attrs/card_horizontal_space", 0) * 2;
            cssStyle.styleView.backgroundColor = ConfigureUtils.getMultiValue(data, "attrs/dividerColor", "1");
        }
        if ("WaterfallsFlow".equals(data.get("ui"))) {
            CssStyle cssStyle = themeStyle.cssids.get("1");
            cssStyle.title.textColor = ConfigureUtils.getMultiValue(data, "attrs/titleColor", "#ffffff");
            if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/titleLines", ""))){
            	cssStyle.title.numberOfLines = ConfigureUtils.getMultiNum(data, "attrs/titleLines", 1);
            }
            cssStyle.title.alpha = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(data, "attrs/titleBgAlpha", "#ffffff"), 0.8f);
            cssStyle.title.backgroundColor = ConfigureUtils.getMultiValue(data, "attrs/titleBgColor", "#ffffff");
        }
        if ("WaterfallsFlow2".equals(data.get("ui")) || "WaterfallsFlow3".equals(data.get("ui"))) {
        	CssStyle cssStyle = themeStyle.cssids.get("1");
            cssStyle.title.textColor = ConfigureUtils.getMultiValue(data, "attrs/titleColor", "#ffffff");
            if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/titleLines", ""))){
            	cssStyle.title.numberOfLines = ConfigureUtils.getMultiNum(data, "attrs/titleLines", 1);
            }
            cssStyle.title.alpha = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(data, "attrs/titleBgAlpha", "#ffffff"), 0.8f);
            cssStyle.title.backgroundColor = ConfigureUtils.getMultiValue(data, "attrs/titleBgColor", "#ffffff");
            // A value of 0, including the default, means no aspect ratio was configured.
            float widthHeightPercent = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(data, "attrs/widthHeightPercent", "0"));
            if (widthHeightPercent != 0) {
            	// Height is width divided by the ratio, truncated to int: width 150 with ratio 1.5
            	// gives height 100.
            	cssStyle.indexPic.height = (int) (cssStyle.indexPic.width / widthHeightPercent);
            } else {
            	cssStyle.indexPic.height = ConfigureUtils.getMultiNum(data, "attrs/itemHeight", 108);
            }
            // The item height is set to the picture height computed just above, so the cell
            // matches its image.
            cssStyle.height = cssStyle.indexPic.height;
        }
        // Slide count and height are read only when the slide area is shown; the defaults are 5
        // pictures and height 108.
        if (themeStyle.showSlide) {
            themeStyle.slidePicCount = ConvertUtils.toInt(ConfigureUtils.getMultiValue(data, "attrs/slidePicCount", "5"));
            themeStyle.slideHeight = ConvertUtils.toInt(ConfigureUtils.getMultiValue(data, "attrs/slideHeight", "108"));
        }
        // Any openColumn value other than "0", including the default "1", enables columns;
        // shouldShowSlideTitle is passed on as its unparsed string.
        return new MultipleDataList(context, themeStyle, "0".equals(ConfigureUtils.getMultiValue(data, "attrs/openColumn", "1")) ? false : true, ConfigureUtils.getMultiValue(data, "attrs/shouldShowSlideTitle", "1"), data, actionBar);
	}
	
}
