/*
 * Lays out and fills one styled list row of a module, driven by a CSS-like style object (mStyle)
 * and the module's configuration map. The constructor picks the row layout from the module's "ui"
 * value. init then sizes, positions and shows the title, brief, mark, source, cover image, up to
 * three child images, the play badge and the card frame, after first letting module attributes
 * override the style. setData then fills those views for each record, and mostly acts only on
 * views that init made visible. init must run before setData, because setData reads the sizes, the
 * view list and the image tags that init leaves behind.
 */
package com.zenbefen.android.factory.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.ui.views.HogeBgView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.ReadedUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.css.CssStyle;
import com.zenbefen.android.factory.views.css.ImgStyle;
import com.zenbefen.android.factory.views.css.TextStyle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 默认单列表样式
 */
public class MultiItem extends CssItem {

	/**
	 * Cover image size in pixels, computed in init; a zero height makes setData derive the height
	 * from the image's aspect ratio.
	 */
	private int pic_width;
	private int pic_height;
	/**
	 * Child image sizes, stored in init so setData can request image URLs at the same dimensions.
	 */
	private int pic_1_width;
	private int pic_1_height;
	private int pic_2_width;
	private int pic_2_height;
	private int pic_3_width;
	private int pic_3_height;
	private View pic_layout;
	private HogeBgView style_view;
	/**
	 * Names of the parts to show, taken from mStyle.showViews split on commas, or from the
	 * "attrs/showViews" attribute split on "-" when that attribute is set.
	 */
	private List<String> viewList;
	/**
	 * True when the module's "ui" is exactly "List" or "SlideList"; such rows use the second
	 * layout and skip the play badge and the type label setup.
	 */
	private boolean isSildlist = false;
	/**
	 * Set when setData hid the brief or mark for a record with no content, so the next setData can
	 * show the view again even though it is now GONE.
	 */
	private boolean briefHidden = false;
	private boolean markHidden = false;

	/**
	 * The no-argument form always uses the first layout and sets no module_data or image options
	 * here.
	 */
	public MultiItem() {
		// 初始化itemView
		latoutId = R.layout.item_list_strong;
	}

	public MultiItem(Map<String, String> module_data) {

		this.module_data = module_data;

		// The comparison is exact, so any other spelling of "ui" selects the first layout.
		isSildlist = "List".equals(module_data.get("ui")) || "SlideList".equals(module_data.get("ui"));

		// 初始化itemView
		if (!isSildlist) {
			latoutId = R.layout.item_list_strong;
		} else {
			latoutId = R.layout.item_list_strong2;
		}

		// The child images in setData load with these options; the cover image always passes
		// ImageOption.def_400 directly.
		options = ImageOption.def_400;

	}

	@Override
	public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db,
			CssStyle style, Map<String, String> data) {
		super.init(context, mapping, afd, db, style, module_data);

		// Both views are looked up after super.init, which is where holder becomes usable for
		// findViewById.
		style_view = (HogeBgView) holder.findViewById(R.id.style_view);
		pic_layout = holder.findViewById(R.id.pic_layout);

		// Any exception in the layout steps below is caught and logged once, so the steps after
		// the failing one are skipped and the row keeps whatever layout was already applied.
		try {

			String views[] = mStyle.showViews.split(",");
			viewList = Arrays.asList(views);
			String ui = module_data.get("ui");

			// 应用模块配置中的样式覆盖
			if (data != null) {
				try {
					// Overrides apply when ui is "slideList" or "list", or when ui is "Mix" with
					// css id 9 or 10; for example, "Mix" with id "3" is skipped. This must run
					// before viewList and the style sizes are read below, because it can replace
					// both.
					if ((TextUtils.equals("Mix", ui) || TextUtils.equals("slideList", ui) || TextUtils.equals(
							"list", ui)) && (!TextUtils.equals("Mix", ui) || TextUtils.equals("9", mStyle._cssid) || TextUtils.equals("10", mStyle._cssid))) {
						setConfigureData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 标题
			if (viewList.contains("title") && mStyle.title != null) {
				// The title_center attribute sets gravity code 2 and layoutAlign code 2, which
				// setText maps to left plus vertical centering inside the view and to vertical
				// centering in the parent.
				if (data != null && TextUtils.equals("Mix", ui) && ((TextUtils.equals("9", mStyle._cssid) || TextUtils.equals("10", mStyle._cssid)))
						&& TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/title_center", ""))) {
					mStyle.title.gravity = 2;
					mStyle.title.layoutAlign = 2;
				}
				setText(tv_title, mStyle.title);
			}

			// 副标题
			if (viewList.contains("brief") && mStyle.brief != null) {
				setText(tv_brief, mStyle.brief);
			}
			// 标签
			if (viewList.contains("mark") && mStyle.mark != null) {
				setText(tv_mark, mStyle.mark);
			}
			// 来源
			if (TextUtils.equals("9", mStyle._cssid) && !viewList.contains("brief") && viewList.contains("source")
					&& mStyle.source != null) {
				setText(tv_source, mStyle.source);
			}

			// 首页图
			if (viewList.contains("indexPic") && mStyle.indexPic != null) {
				// Width and height come from mStyle while the margins come from the style
				// argument; the container and the image view both get the same size.
				pic_width = Util.parseSize320(mStyle.indexPic.width);
				pic_height = Util.parseSize320(mStyle.indexPic.height);
				LayoutParams lp_pic_layout = (LayoutParams) pic_layout.getLayoutParams();
				lp_pic_layout.leftMargin = Util.parseSize320(style.indexPic.x);
				lp_pic_layout.topMargin = Util.parseSize320(style.indexPic.y);
				lp_pic_layout.width = pic_width;
				lp_pic_layout.height = pic_height;
				pic_layout.setLayoutParams(lp_pic_layout);
				pic_layout.setVisibility(View.VISIBLE);
				LayoutParams lp_pic = (LayoutParams) iv_pic.getLayoutParams();
				lp_pic.width = pic_width;
				lp_pic.height = pic_height;
				iv_pic.setLayoutParams(lp_pic);
			}

			// 首页图1
			if (viewList.contains("childPic1") && mStyle.childPic1 != null) {
				// setPic also tags the view, and setData loads a child image only into a tagged
				// view.
				pic_1_width = Util.parseSize320(mStyle.childPic1.width);
				pic_1_height = Util.parseSize320(mStyle.childPic1.height);
				setPic(iv_pic_1, mStyle.childPic1, pic_1_width, pic_1_height);
			}

			// 首页图2
			if (viewList.contains("childPic2") && mStyle.childPic2 != null) {
				pic_2_width = Util.parseSize320(mStyle.childPic2.width);
				pic_2_height = Util.parseSize320(mStyle.childPic2.height);
				setPic(iv_pic_2, mStyle.childPic2, pic_2_width, pic_2_height);
			}

			// 首页图3
			if (viewList.contains("childPic3") && mStyle.childPic3 != null) {
				pic_3_width = Util.parseSize320(mStyle.childPic3.width);
				pic_3_height = Util.parseSize320(mStyle.childPic3.height);
				setPic(iv_pic_3, mStyle.childPic3, pic_3_width, pic_3_height);
			}

			RelativeLayout.LayoutParams lp;
			if (!isSildlist) {
				// 首页图标识视频或图集
				if (viewList.contains("playInIndexPic") && mStyle.playInIndexPic != null) {
					iv_play.setVisibility(View.VISIBLE);
					lp = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
					lp.width = Util.parseSize320(mStyle.playInIndexPic.width);
					lp.height = Util.parseSize320(mStyle.playInIndexPic.height);

					// cornerPicLocation puts the badge in one of four corners; any other value,
					// including a missing one, falls through to centering.
					if (TextUtils.equals("leftUp",
							ConfigureUtils.getMultiValue(module_data, "attrs/cornerPicLocation", ""))) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					} else if (TextUtils.equals("leftDown",
							ConfigureUtils.getMultiValue(module_data, "attrs/cornerPicLocation", ""))) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						// For css ids 12 and 15, a bottom-aligned badge is lifted by the title's
						// height so that it sits above the title area.
						if (TextUtils.equals("12", mStyle._cssid) || TextUtils.equals("15", mStyle._cssid)) {
							lp.bottomMargin = Util.parseSize320(mStyle.title.height);
						}
					} else if (TextUtils.equals("rightUp",
							ConfigureUtils.getMultiValue(module_data, "attrs/cornerPicLocation", ""))) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					} else if (TextUtils.equals("rightDown",
							ConfigureUtils.getMultiValue(module_data, "attrs/cornerPicLocation", ""))) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						if (TextUtils.equals("12", mStyle._cssid) || TextUtils.equals("15", mStyle._cssid)) {
							lp.bottomMargin = Util.parseSize320(mStyle.title.height);
						}
					} else {
						// A y of -1 means no offset was given, so the badge is centered both ways;
						// any other y centers it horizontally at that top offset.
						if (mStyle.playInIndexPic.y != -1) {
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
							lp.topMargin = Util.parseSize320(mStyle.playInIndexPic.y);
						} else {
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						}
						if (TextUtils.equals("12", mStyle._cssid) || TextUtils.equals("15", mStyle._cssid)) {
							lp.bottomMargin = Util.parseSize320(mStyle.title.height);
						}
					}

					iv_play.setLayoutParams(lp);
				}

				// 首页图内类型标识
				if (viewList.contains("typeInIndexPic") && mStyle.typeInIndexPic != null) {
					setText(tv_type, mStyle.typeInIndexPic);
				}
			}
			if (mStyle.styleView != null) {
				lp = (RelativeLayout.LayoutParams) style_view.getLayoutParams();
				// With no card spacing configured, the frame view follows the style's own box,
				// color and border. Otherwise it becomes a strip along the item's bottom, at twice
				// the style height.
				if (ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0")) <= 0
						&& ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0")) <= 0) {
					lp.leftMargin = Util.parseSize320(mStyle.styleView.x);
					lp.topMargin = Util.parseSize320(mStyle.styleView.y);
					lp.width = Util.parseSize320(mStyle.styleView.width);
					lp.height = Util.parseSize320(mStyle.styleView.height);
					style_view.setBgColor(Util.parseColor(mStyle.styleView.backgroundColor));
					float w = mStyle.styleView.borderWidth;
					// Fractional widths between 0 and 1 are raised to 1 so that the int cast does
					// not erase a thin border; 0.5 becomes 1, while 1.7 still casts to 1.
					if (w > 0 && w < 1) {
						w = 1;
					}
					style_view.setBorderWidth((int) w);
					String borderColor = mStyle.styleView.borderColor;
					if (!TextUtils.isEmpty(borderColor)) {
						style_view.setBorderColor(Util.parseColor(mStyle.styleView.borderColor));
					}
				} else {
					// Example in style units: item height 100 and frame height 10 give a top
					// margin of 80 and a height of 20. The width is the item width minus twice the
					// horizontal spacing.
					lp.topMargin = Util.parseSize320(mStyle.height - mStyle.styleView.height * 2);
					lp.width = Util.parseSize320(mStyle.width - ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0")) * 2);
					lp.height = Util.parseSize320(mStyle.styleView.height * 2);
					style_view.setBgColor(Util.parseColor(mStyle.styleView.backgroundColor));
				}
				style_view.setLayoutParams(lp);
			}

			lp = (RelativeLayout.LayoutParams) item_layout.getLayoutParams();

			// The row width is reduced by the horizontal card spacing on both sides; for example,
			// 320 with spacing 10 gives 300 before scaling.
			lp.width = Util.parseSize320(mStyle.width - ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0")) * 2);
			lp.height = Util.parseSize320(mStyle.height);
			// When spacing is configured, the same values become the left and top margins, and the
			// card gets the configured color with a white default. Without spacing, only css id 18
			// gets a padded grey background.
			if (ConfigureUtils.getMultiNum(module_data, "attrs/card_horizontal_space", 0) > 0 || ConfigureUtils.getMultiNum(module_data, "attrs/card_vertical_space", 0) > 0) {
				lp.leftMargin = Util.parseSize320(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0")));
				lp.topMargin = Util.parseSize320(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0")));
				item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
			} else {
				if (TextUtils.equals("18", mStyle._cssid)) {
					item_layout.setPadding(Util.parseSize320(10), Util.parseSize320(10), Util.parseSize320(10), 0);
					item_layout.setBackgroundColor(0xffeeeeee);
				}
			}
			item_layout.setLayoutParams(lp);
			// Taps on the whole row go to this object's click handler.
			item_layout.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("布局初始化异常:" + e.getMessage());
		}
	}

	/**
	 * Sizes come in already scaled, while the x and y margins are scaled here; the "show" tag
	 * records that the image was enabled by the style.
	 */
	private void setPic(ImageView iv, ImgStyle style, int width, int height) {
		iv.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) iv.getLayoutParams();
		lp.leftMargin = Util.parseSize320(style.x);
		lp.topMargin = Util.parseSize320(style.y);
		lp.width = width;
		lp.height = height;
		iv.setLayoutParams(lp);
		iv.setTag("show");
	}

	/**
	 * Unlike setPic, this scales its own size and also sets a right margin. layoutAlign codes 1 to
	 * 4 map to top, vertical center, bottom and right, and other values add no rule.
	 */
	private void setIcon(ImageView iv, ImgStyle style) {
		iv.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) iv.getLayoutParams();
		lp.leftMargin = Util.parseSize320(style.x);
		lp.topMargin = Util.parseSize320(style.y);
		lp.rightMargin = Util.parseSize320(style.marginRight);
		lp.width = Util.parseSize320(style.width);
		lp.height = Util.parseSize320(style.height);
		iv.setLayoutParams(lp);
		// The rules are added to the same params object after setLayoutParams.
		if (style.layoutAlign > 0) {
			switch (style.layoutAlign) {
			case 1:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case 2:
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 3:
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case 4:
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			}
		}
	}

	/**
	 * Applies a TextStyle to a text view: it makes the view visible, sets its margins, size and
	 * typography, and maps the gravity and alignment codes.
	 */
	private void setText(TextView tv, TextStyle style) {
		tv.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) tv.getLayoutParams();
		lp.leftMargin = Util.parseSize320(style.x);
		lp.topMargin = Util.parseSize320(style.y);
		lp.rightMargin = Util.parseSize320(style.marginRight);

		// A width or height of -1 means wrap the content. Other widths lose twice the
		// card_vertical_space attribute, so a width of 200 with spacing 5 becomes 190 before
		// scaling.
		if (style.width == -1) {// 内容的时候-1
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			lp.width = Util.parseSize320(style.width - ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0")) * 2);
		}

		if (style.height == -1) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			lp.height = Util.parseSize320(style.height);
		}
		// paddingLeft is used for both the left and the right padding, and the vertical padding
		// stays at zero.
		tv.setPadding(Util.toDip(style.paddingLeft), 0, Util.toDip(style.paddingLeft), 0);
		tv.setLayoutParams(lp);
		// The leading value is added as extra spacing, converted with Util.toDip, with the
		// multiplier kept at 1.
		tv.setLineSpacing(Util.toDip((int) style.leading), 1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize);
		// Text is cut to numberOfLines and ends with an ellipsis when longer.
		tv.setMaxLines(style.numberOfLines);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(Util.parseColor(style.textColor));
		if (style.textbold == 1) {
			tv.getPaint().setFakeBoldText(true);
		}
		if (!Util.isEmpty(style.backgroundColor)) {
			// The value "round" selects a drawable instead of a color. Alpha is a fraction scaled
			// to 0 to 255, so 0.5 gives 127, and a negative alpha leaves the background opaque.
			if (TextUtils.equals(style.backgroundColor, "round")) {
				tv.setBackgroundResource(R.drawable.round_btn_9);
			} else {
				tv.setBackgroundColor(Util.parseColor(style.backgroundColor));
				if (style.alpha > -1) {
					tv.getBackground().setAlpha((int) (style.alpha * 255));
				}
			}
		}
		// Gravity codes 1 to 5 give left-top, left-center, left-bottom, center and right-center;
		// any other code keeps the view's current gravity.
		switch (style.gravity) {
		case 1:
			tv.setGravity(Gravity.LEFT | Gravity.TOP);
			break;
		case 2:
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		case 3:
			tv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			break;
		case 4:
			tv.setGravity(Gravity.CENTER);
			break;
		case 5:
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;
		}
		if (style.layoutAlign > 0) {
			switch (style.layoutAlign) {
			case 1:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case 2:
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 3:
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case 4:
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			}
		}
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);

		// Records that ReadedUtil reports as read get the after-click color on the title, brief
		// and mark instead of the style colors.
		boolean isReaded = ReadedUtil.isReaded(mDb, mMapping.getId(data));

		// 标题
		if (tv_title.getVisibility() == View.VISIBLE) {
			tv_title.setText(mMapping.getTitle(data));
			if (isReaded) {
				tv_title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				tv_title.setTextColor(Util.parseColor(mStyle.title.textColor));
			}
		}

		// 副标题
		if (tv_brief.getVisibility() == View.VISIBLE || briefHidden) {
			tv_brief.setVisibility(View.VISIBLE);
			briefHidden = false;
			// Any brief mark containing "time" shows the record time: "time_1" uses the full
			// date-time format, "time_2" uses year/month/day, and any other value uses month and
			// day.
			if (!TextUtils.isEmpty(mStyle.brief.mark) && mStyle.brief.mark.contains("time")) {
				if (TextUtils.equals("time_1", mStyle.brief.mark)) {
					tv_brief.setText(DataConvertUtil.getRefrshTime(
							mMapping.getTime(data), "yyyy-MM-dd HH:mm:ss", 1));
				} else if (TextUtils.equals("time_2", mStyle.brief.mark)) {
					tv_brief.setText(DataConvertUtil.getRefrshTime(
							mMapping.getTime(data), "yyyy/M/d", 0));
				} else {
					tv_brief.setText(DataConvertUtil.getRefrshTime(
							mMapping.getTime(data), "MM月dd日", 0));
				}
			}else if (!TextUtils.isEmpty(mStyle.brief.mark) && mStyle.brief.mark.contains("sub_title")) {
				if (!TextUtils.isEmpty(mMapping.getSubTitle(data))) {
					tv_brief.setText(mMapping.getSubTitle(data));
				} else {
					tv_brief.setVisibility(View.GONE);
					briefHidden = true;
				}
			}
			else {
				tv_brief.setText(mMapping.getBrief(data));
			}
			if (isReaded) {
				tv_brief.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				tv_brief.setTextColor(Util.parseColor(mStyle.brief.textColor));
			}
		}

		// 标签
		if (tv_mark.getVisibility() == View.VISIBLE || markHidden) {
			tv_mark.setVisibility(View.VISIBLE);
			markHidden = false;
			if (TextUtils.equals("type", mStyle.mark.mark)) {
				if (TextUtils.isEmpty(mMapping.getType(data))) {
					tv_mark.setVisibility(View.GONE);
					markHidden = true;
				} else {
					tv_mark.setText(mMapping.getType(data));
				}
			} else if (TextUtils.equals("time-name", mStyle.mark.mark)) {
				tv_mark.setText(DataConvertUtil.getRefrshTime(
						mMapping.getTime(data), "yyyy-MM-dd", 1) + " " + mMapping.getUname(data));
			} else if (TextUtils.equals("source", mStyle.mark.mark)) {
				tv_mark.setText(mMapping.getSource(data));
			}
			if (isReaded) {
				tv_mark.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				tv_mark.setTextColor(Util.parseColor(mStyle.mark.textColor));
			}
		}

		// 来源
		if (tv_source.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mMapping.getSource(data))) {
			tv_source.setText("来源: " + mMapping.getSource(data));
		}
		
		// Only css id 9 shows the video and gallery icons, each when its record flag equals "1".
		if (TextUtils.equals("9", mStyle._cssid)) {
			if (mStyle.vodIcon != null && TextUtils.equals(mMapping.getIs_have_content_video(data), "1")) {
				setIcon(img_video_icon, mStyle.vodIcon);
			} else {
				img_video_icon.setVisibility(View.GONE);
			}

			if (mStyle.tujiIcon != null && TextUtils.equals(mMapping.getIs_have_content_tuji(data), "1")) {
				if (TextUtils.equals(mMapping.getIs_have_content_video(data), "1")) {
					// This x is written into the shared style object before setIcon, so it is
					// still in place for the following records.
					mStyle.tujiIcon.x = 278;
				}
				setIcon(img_tuji_icon, mStyle.tujiIcon);
			} else {
				img_tuji_icon.setVisibility(View.GONE);
			}
		}
		
		if (!TextUtils.isEmpty(mMapping.getOutlink(data)) && mMapping.getOutlink(data).startsWith("tel:") && iv_tel_mark != null) {
			iv_tel_mark.setVisibility(View.VISIBLE);
		}

		// 首页图
		if (pic_layout.getVisibility() == View.VISIBLE) {
			ImageData imageData = mMapping.getImg(data);
			if (imageData != null) {
				// With no fixed height, the height is the cover width times the image's aspect
				// ratio. Missing image sizes default to the cover width, which gives a square.
				// Example: width 300 and a 600x400 image give 300*400/600 = 200, applied to the
				// container, the row and the image.
				if (pic_height == 0) {
					if (imageData.width == 0) {
						imageData.width = pic_width;
					}
					if (imageData.height == 0) {
						imageData.height = pic_width;
					}
					int height = pic_width * imageData.height / imageData.width;
					LayoutParams lp_pic_layout = (LayoutParams) pic_layout.getLayoutParams();
					lp_pic_layout.height = height;
					pic_layout.setLayoutParams(lp_pic_layout);

					LayoutParams lp = (LayoutParams) item_layout.getLayoutParams();
					lp.height = height;
					item_layout.setLayoutParams(lp);

					LayoutParams lp_pic = (LayoutParams) iv_pic.getLayoutParams();
					lp_pic.height = height;
					iv_pic.setLayoutParams(lp_pic);
				}
				// The URL is requested at the stored size, which can have a height of 0 here.
				String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_width, pic_height);
				ConfigureUtils.loadingImg(picUrl, iv_pic, ImageOption.def_400, mAfd);
			} else {
				// With no image data, an empty URL is passed so the view does not keep the
				// previous record's picture.
				ConfigureUtils.loadingImg("", iv_pic, ImageOption.def_400, mAfd);
			}
		}
		// 首页图1
		List<ImageData> imgs = mMapping.getChilds(data);
		// Each child slot loads only when init tagged it and the record has enough images;
		// otherwise the slot turns INVISIBLE, which keeps its space. A null list leaves all three
		// slots as they were.
		if (imgs != null) {
			if (iv_pic_1.getTag() != null && imgs.size() > 0) {
				ImageData imageData = imgs.get(0);
				String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_1_width, pic_1_height);
				ConfigureUtils.loadingImg(picUrl, iv_pic_1, options, mAfd);
				iv_pic_1.setVisibility(View.VISIBLE);
			} else {
				iv_pic_1.setVisibility(View.INVISIBLE);
			}

			// 首页图2
			if (iv_pic_2.getTag() != null && imgs.size() > 1) {
				ImageData imageData = imgs.get(1);
				String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_2_width, pic_2_height);
				ConfigureUtils.loadingImg(picUrl, iv_pic_2, options, mAfd);
				iv_pic_2.setVisibility(View.VISIBLE);
			} else {
				iv_pic_2.setVisibility(View.INVISIBLE);
			}
			// 首页图3
			if (iv_pic_3.getTag() != null && imgs.size() > 2) {
				ImageData imageData = imgs.get(2);
				String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_3_width, pic_3_height);
				ConfigureUtils.loadingImg(picUrl, iv_pic_3, options, mAfd);
				iv_pic_3.setVisibility(View.VISIBLE);
			} else {
				iv_pic_3.setVisibility(View.INVISIBLE);
			}
		}

		if (!isSildlist) {
			if (mStyle != null && viewList.contains("playInIndexPic")) {
				// A background color turns the badge into a colored block with no bitmap. Without
				// one, the badge shows only for module ids beginning with "vod".
				if (mStyle.playInIndexPic != null && !TextUtils.isEmpty(mStyle.playInIndexPic.backgroundColor)) {
					iv_play.setBackgroundColor(Util.parseColor(mStyle.playInIndexPic.backgroundColor));
					iv_play.setImageBitmap(null);
					if (mStyle.playInIndexPic.alpha > -1) {
						iv_play.getBackground().setAlpha((int) (mStyle.playInIndexPic.alpha * 255));
					}
					iv_play.setVisibility(View.VISIBLE);
				} else if (mMapping.getModuleid(data).startsWith("vod")) {
					iv_play.setVisibility(View.VISIBLE);
				} else {
					iv_play.setVisibility(View.GONE);
				}
			} else {
				iv_play.setVisibility(View.GONE);
			}

			if (mStyle != null && viewList.contains("typeInIndexPic")) {
				// Slide lists always set the data type, while other lists do so only when
				// "typeInIndexPic" is listed.
				setDataType();
			}
		} else {
			setDataType();
		}
	}

	/**
	 * 用模块配置中的属性覆盖样式
	 */
	private void setConfigureData() {
		if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/itemHeight", ""))) {
			mStyle.height = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/itemHeight", ""));
		} 
		if (mStyle.indexPic != null) {
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/itemPicHeight", ""))) {
				mStyle.indexPic.height = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/itemPicHeight", ""));
			}

			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/itemPicWidth", ""))) {
				mStyle.indexPic.width = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/itemPicWidth", ""));
			} 
		}
		if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/showViews", ""))) {
			// Override lists use "-" as the separator, unlike the comma-separated showViews in the
			// style.
			String views[] = ConfigureUtils.getMultiValue(module_data, "attrs/showViews", "").split("-");
			viewList = Arrays.asList(views);
		} 
		if (mStyle.title != null) {
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/titleLines", ""))) {
				mStyle.title.numberOfLines = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/titleLines", ""));
			} 
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/titleTextSize", ""))) {
				mStyle.title.fontSize = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/titleTextSize", ""));
			}
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/titleColor", ""))) {
				mStyle.title.textColor = ConfigureUtils.getMultiValue(module_data, "attrs/titleColor", "#ffffff");
			}
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/titleTextLeading", ""))) {
				mStyle.title.leading = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(module_data, "attrs/titleTextLeading", ""));
			} 
		}
		if (mStyle.brief != null) {
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/briefLines", ""))) {
				mStyle.brief.numberOfLines = ConfigureUtils.getMultiNum(module_data, "attrs/briefLines", 0);
				// A multi-line brief under a single-line title is moved down to half the title
				// height plus toDip(5). This reads mStyle.title without a null check.
				if (mStyle.brief.numberOfLines > 1 &&mStyle.title.numberOfLines <= 1) {
					mStyle.brief.y = (mStyle.title.height / 2) + Util.toDip(5);
				}
			}
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/briefTextSize", ""))) {
				mStyle.brief.fontSize = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/briefTextSize", ""));
			}
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/briefColor", ""))) {
				mStyle.brief.textColor = ConfigureUtils.getMultiValue(module_data, "attrs/briefColor", "");
			}
			if (!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/briefTextLeading", ""))) {
				mStyle.brief.leading = ConvertUtils.toFloat(ConfigureUtils.getMultiValue(module_data, "attrs/briefTextLeading", ""));
			} 
		}
	}
}
