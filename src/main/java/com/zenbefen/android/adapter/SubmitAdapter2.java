/*
 * Adapts a list of SubmitBean records for a ListView in one of two modes fixed at construction:
 * the user's own submissions, shown with an audit-state badge, or all submissions, shown with a
 * reply badge and an optional thumbnail. Rows are added by appendData and removed by clearData,
 * and both refresh the list. getView binds the title, source name and a time string from getTime,
 * applies card color and spacing from the module configuration looked up by sign, and makes each
 * row open a contribution-detail page with the item id and a title set through setName. Thumbnails
 * are requested at a square size computed once in the constructor.
 */
package com.zenbefen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.SubmitBean;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SubmitAdapter2 extends DataListAdapter {
	private String sign;
	/**
	 * Fixed for the adapter's life, so a recycled row view always has the layout and holder fields
	 * of the same getView branch.
	 */
	private boolean isMySubmit = false;
	/**
	 * Created empty and never reassigned, so the null checks in getCount and getItem never
	 * trigger.
	 */
	private List<SubmitBean> list = new ArrayList<>();
	private Context mContext;
	/**
	 * Configuration of the module named by sign; getView reads colors, card spacing and the
	 * listpicshow switch from it on every bind.
	 */
	private Map<String, String> module_data;
	/**
	 * Titles passed to the detail page: mineName in my-submit mode, allName otherwise.
	 */
	private String allName,mineName;
	/**
	 * Side in pixels of the square thumbnail: a third of the screen width after 90 dip are taken
	 * off. For example, a WIDTH of 1080 with toDip(90) returning 270 gives (1080 - 270) / 3 = 270.
	 */
	private int wid;
	
	public SubmitAdapter2(Context mContext,String sign, boolean isMySubmit) {
		this.sign = sign;
		this.isMySubmit = isMySubmit;
		this.mContext = mContext;
		module_data = ConfigureUtils.getModuleData(sign);
		wid = (Variable.WIDTH - Util.toDip(90)) /3;
	}

	/**
	 * If this is not called before a row is clicked, the detail map gets a null title.
	 */
	public void setName(String allName,String mineName){
		this.allName = allName;
		this.mineName = mineName;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list == null ? null : list.get(i);
	}

	@Override
	public void appendData(ArrayList data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int i) {
		// An empty id maps to 0. Any other id must be a decimal long, or Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(TextUtils.isEmpty(list.get(i).getId())?"0":list.get(i).getId());
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final SubmitBean bean = list.get(i);
		ViewHolder holder;
		// The two branches inflate different layouts and fill different holder fields. They never
		// mix, because isMySubmit does not change for this adapter.
		if(isMySubmit){
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.submit_my_item, null);
				holder.tv_sort = (TextView) view.findViewById(R.id.submit_my_sort_tv);
				holder.tv_content = (TextView) view.findViewById(R.id.submit_my_content_tv);
				holder.tv_state = (TextView) view.findViewById(R.id.submit_my_state_tv);
				holder.tv_time = (TextView) view.findViewById(R.id.submit_my_time_tv);
				holder.submit_my_item_layout = (LinearLayout) view.findViewById(R.id.submit_my_item_layout);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_content.setText(bean.getTitle());
			holder.tv_sort.setText(bean.getName());
			holder.tv_time.setText(getTime(bean.getCreate_time()));

			// The badge color depends on which of three audit strings the trimmed value matches.
			// Any other non-empty value is still shown, with whatever background the view already
			// has.
			if (!TextUtils.isEmpty(bean.getAudit())) {
				if ("已审核".equals(bean.getAudit().trim())) {
					// The first state uses the configured button color, falling back to #38c697.
					holder.tv_state.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#38c697"));
				}else if ("未审核".equals(bean.getAudit().trim())) {
					holder.tv_state.setBackgroundColor(0xffb8b8b8);
				}else if ("被打回".equals(bean.getAudit().trim())) {
					holder.tv_state.setBackgroundColor(0xffdd5858);
				}
				holder.tv_state.setText(bean.getAudit());
				holder.tv_state.setVisibility(View.VISIBLE);
			}else {
				holder.tv_state.setVisibility(View.GONE);
			}
		}else {
			// 总投稿
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.submit_total_item, null);
				holder.tv_sort = (TextView) view.findViewById(R.id.submit_total_where);
				holder.tv_content = (TextView) view.findViewById(R.id.submit_total_content);
				holder.tv_replay = (TextView) view.findViewById(R.id.submit_total_reply);
				holder.tv_time = (TextView) view.findViewById(R.id.submit_total_time);
				holder.img_pic1 = (ImageView) view.findViewById(R.id.submit_total_img_1);
				holder.submit_all_item_layout = (LinearLayout) view.findViewById(R.id.submit_total_item_layout);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_content.setText(bean.getTitle());
			holder.tv_sort.setText(bean.getDname());
			holder.tv_time.setText(getTime(bean.getCreate_time()));
			// The reply badge appears only when zt_text is present. Its background always follows
			// the configured button color.
			if (!TextUtils.isEmpty(bean.getZt_text())) {
				holder.tv_replay.setVisibility(View.VISIBLE);
				holder.tv_replay.setText(bean.getZt_text());
			}else {
				holder.tv_replay.setVisibility(View.GONE);
			}
			holder.tv_replay.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#38c697"));
			String listpicshow=ConfigureUtils.getMultiValue(module_data, "attrs/listpicshow","");
			// Thumbnails are handled only when listpicshow is exactly "1", and only the first
			// picture URL is shown.
			if (TextUtils.equals("1",listpicshow)) {
			if (bean.getPicsList() != null && bean.getPicsList().size() > 0) {
				List<String> imgUrls = bean.getPicsList();
				show(imgUrls.get(0), holder.img_pic1);
			}else {
				holder.img_pic1.setVisibility(View.GONE);
			}
			}
		}
		int card_horizontal_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"));
		int card_vertical_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0"));
		// Card styling applies only when some spacing is positive. Left, top and right margins
		// come from the spacing values scaled by parseSize320, and the bottom margin stays 0, so
		// cards are separated by their top margins.
		if(card_horizontal_space > 0 || card_vertical_space > 0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Util.parseSize320(card_horizontal_space), Util.parseSize320(card_vertical_space), Util.parseSize320(card_horizontal_space), 0);
			if(isMySubmit){
				holder.submit_my_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
				holder.submit_my_item_layout.setLayoutParams(lp);
			}else {
				holder.submit_all_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
				holder.submit_all_item_layout.setLayoutParams(lp);
			}
		}
		// A new listener is set on every bind, so a recycled view opens the bean now at its
		// position. The link is built from sign, the ContributeDetail target and the id/title map.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String, String> map = new HashMap<>();
				map.put("id", bean.getId());
				if (isMySubmit){
					map.put("title", mineName);
				}else {
					map.put("title", allName);
				}
				Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeDetail", map), "", "",null);
			}
		});
		return view;
	}

	 /**
	  * Caches view lookups for a row view. Only the fields of the branch that created the view are
	  * set; the rest stay null.
	  */
	 class ViewHolder {
		ImageView img_hasPhoto, img_hasVideo, img_pic1,
				img_avatar;
		TextView tv_sort, tv_uname, tv_content, tv_time, tv_replay, tv_state;
		LinearLayout submit_my_item_layout,submit_all_item_layout;

	}

	/**
	 * Returns name unchanged unless it is empty or equals one of the two client labels. In that
	 * case a phone number is masked, e.g. 12345678901 becomes 123****8901. A phone shorter than 4
	 * characters throws inside the try and yields "". Without a phone, a string resource is chosen
	 * from clientName.
	 */
	private String getUNameText(String name, String phone, String clientName) {
		if (Util.isEmpty(name) || "Android客户端".equals(name)
				|| "ios客户端".equals(name)) {
			if (!Util.isEmpty(phone)) {
				try {
					name = phone.substring(0, 3) + "****"
							+ phone.substring(phone.length() - 4, phone.length());
				} catch (Exception e) {
					e.printStackTrace();
					name = "";
				}
			} else if ("Android客户端".equals(clientName)) {
				name = mContext.getString(R.string.user_android);
			} else if ("ios客户端".equals(clientName)) {
				name = mContext.getString(R.string.user_ios);
			} else {
				name = mContext.getString(R.string.user_other);
			}
		}
		return name;
	}

	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string in the default locale to epoch milliseconds. On a
	 * ParseException it prints the trace and returns null.
	 */
	public Long converTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			long s = date.getTime();
			return s;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Empty input gives "". Otherwise the time is rendered as MM月dd日 HH:mm. When its month-day
	 * part matches the current one, the result becomes 今天 followed by HH:mm, e.g. 今天09:05. Only
	 * the month-day text is compared, not the year.
	 */
	private String getTime(String time) {
		String createime = "";
		if (Util.isEmpty(time)) {
			createime = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm",
					Locale.CHINA);
			Date date = new Date(converTime(time));
			createime = sdf.format(date);
			// 当前日期
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm",
					Locale.CHINA);
			Date date1 = new Date(System.currentTimeMillis());
			String nowTime = sdf1.format(date1);

			if (TextUtils.isEmpty(createime) || TextUtils.isEmpty(nowTime)) {
				createime = "";
				return createime;
			} else {
				// Splitting on the pattern's single space gives the month-day part at index 0 and
				// HH:mm at index 1.
				String ctime = createime.split(" ")[0];
				String btime = nowTime.split(" ")[0];
				if (TextUtils.isEmpty(ctime) || TextUtils.isEmpty(btime)) {
					if (TextUtils.isEmpty(createime)) {
						createime = "";
						return createime;
					}
				} else {
					if (ctime.equals(btime)) {// 两个值相等的话，改成今天时间
						createime = "今天" + createime.split(" ")[1];
						return createime;
					} else {
						if (TextUtils.isEmpty(createime)) {
							createime = "";
							return createime;
						}
					}
				}
			}

		}
		return createime;
	}

	/**
	 * Requests the image at wid by wid through the URL helper, then loads it with the def_50
	 * options. Setting the view VISIBLE undoes a GONE left by an earlier bind.
	 */
	private void show(String url, ImageView imageView) {
		url = Util.getImageUrlByWidthHeight(url, wid, wid);
		ConfigureUtils.loadingImg(url, imageView,ImageOption.def_50);
		imageView.setVisibility(View.VISIBLE);
	}

}
