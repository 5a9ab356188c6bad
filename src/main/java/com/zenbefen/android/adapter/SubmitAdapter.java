/*
 * Feeds contribution posts to a list view in one of two modes fixed at construction. The user's
 * own posts show category, title, time and a coloured audit-state badge. All posts show an avatar,
 * a masked author name, category, a reply marker and optional thumbnails. Colours and card spacing
 * come from the module configuration map fetched by sign. appendData and clearData change the data
 * and refresh the view, and tapping a row opens the contribution detail page with the post id and
 * the title set by setName.
 */
package com.zenbefen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.SubmitBean;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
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

/**
 * 发现投稿我的列表、全部信息列表数据适配器
 */
public class SubmitAdapter extends DataListAdapter {

	/**
	 * Never reassigned, so the null checks in getCount and getItem always see a list.
	 */
	private List<SubmitBean> list = new ArrayList<SubmitBean>();
	private boolean isMySubmit = false;
	private Context mContext;
	private String sign;
	private String allName;
	private String mineName;
	private Map<String,String> module_data;
	/**
	 * Side length of each square thumbnail: the screen width minus 90 dp, split three ways. For
	 * example, if WIDTH is 1080 and Util.toDip(90) returns 270, each thumbnail is 270 pixels.
	 */
	private int wid;

	public SubmitAdapter(Context context, String sign, boolean isMySubmit) {
		this.sign = sign;
		this.isMySubmit = isMySubmit;
		this.mContext = context;
		module_data = ConfigureUtils.getModuleData(sign);
		wid = (Variable.WIDTH - Util.toDip(90))/3;

	}
	
	/**
	 * Supplies the detail page titles. Until this is called, the click handler passes null titles.
	 */
	public void setName(String allName, String mineName) {
		this.allName = allName;
		this.mineName = mineName;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@SuppressWarnings("rawtypes")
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
	public long getItemId(int position) {
		// Ids must be numeric strings. An empty id maps to 0, and a non-numeric one makes
		// Long.parseLong throw.
		return Long.parseLong(TextUtils.isEmpty(list.get(position).getId()) ? "0" : list.get(position).getId());
	}

	@Override
	public View getView(int position, View contentview, ViewGroup arg2) {
		final SubmitBean bean = list.get(position);
		ViewHolder holder = null;
		// isMySubmit never changes after construction, so a recycled view always carries the
		// holder built for the same layout.
		if (isMySubmit) {
			if(contentview == null){
				holder = new ViewHolder();
				contentview = LayoutInflater.from(mContext).inflate(R.layout.submit_my_item, null);
				holder.tv_sort		 		  = (TextView) 			contentview.findViewById(R.id.submit_my_sort_tv);
				holder.tv_content	 		  = (TextView) 			contentview.findViewById(R.id.submit_my_content_tv);
				holder.tv_state 		      = (TextView) 			contentview.findViewById(R.id.submit_my_state_tv);
				holder.tv_time 		          = (TextView) 			contentview.findViewById(R.id.submit_my_time_tv);
				holder.submit_my_item_layout  = (LinearLayout) 	    contentview.findViewById(R.id.submit_my_item_layout);
				contentview.setTag(holder);
			}else{
				holder = (ViewHolder) contentview.getTag();
			}
			holder.tv_content.setText(bean.getTitle());
			holder.tv_sort.setText(bean.getName());
			holder.tv_time.setText(getTime(bean.getCreate_time()));
			// The label is compared after trimming but shown as received. Any other label keeps
			// the badge visible with whatever background the recycled view already had.
			if (!TextUtils.isEmpty(bean.getAudit())) {
				if ("已审核".equals(bean.getAudit().trim()))
					holder.tv_state.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,"attrs/button_backgroundcolor","#38c697"));// 背景颜色
				else if ("未审核".equals(bean.getAudit().trim()))// 背景颜色
					holder.tv_state.setBackgroundColor(0xffB8B8B8);
				else if ("被打回".equals(bean.getAudit().trim()))
					holder.tv_state.setBackgroundColor(0xffDD5858);	
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText(bean.getAudit());
			}else {
				holder.tv_state.setVisibility(View.GONE);
			}
		} else {
			if(contentview == null){
				holder = new ViewHolder();
				contentview = LayoutInflater.from(mContext).inflate(R.layout.submit_all_item,null);
				holder.img_avatar       = (RoundImageView)  contentview.findViewById(R.id.submit_all_head_img);
				holder.tv_sort 			= (TextView) 	    contentview.findViewById(R.id.submit_all_sort_img);
				holder.tv_content 		= (TextView) 	    contentview.findViewById(R.id.submit_all_content_tv);
				holder.tv_uname 		= (TextView) 	    contentview.findViewById(R.id.submit_all_name_tv);
				holder.tv_replay 		= (TextView) 	    contentview.findViewById(R.id.submit_all_reply_img);
				holder.tv_time 			= (TextView) 	    contentview.findViewById(R.id.submit_all_time_tv);
				holder.img_hasPhoto 	= (ImageView) 		contentview.findViewById(R.id.submit_all_hasPhoto);
				holder.img_hasVideo 	= (ImageView) 		contentview.findViewById(R.id.submit_all_hasVideo);
				// Set once when the row is inflated, falling back to the template's main colour.
				// The reply marker, by contrast, is recoloured on every bind.
				holder.tv_sort.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "colorScheme/main", "#ffffff")));
				holder.img_pic1 		= (ImageView)   contentview.findViewById(R.id.submit_list_img_1);
				holder.img_pic2 		= (ImageView)   contentview.findViewById(R.id.submit_list_img_2);
				holder.img_pic3 		= (ImageView)   contentview.findViewById(R.id.submit_list_img_3);
				holder.img_video		= (ImageView)   contentview.findViewById(R.id.submit_list_vimg);
				holder.submit_all_item_layout =  (LinearLayout) contentview.findViewById(R.id.submit_all_item_layout);
				holder.layout_video = (RelativeLayout)contentview.findViewById(R.id.submit_list_v_layout);
				
				// One shared params object gives the three picture slots and the video slot the
				// same wid-by-wid size with a 10 pixel right gap.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, wid);
				params.setMargins(0, 0, 10, 0);
				holder.img_pic1.setLayoutParams(params);
				holder.img_pic2.setLayoutParams(params);
				holder.img_pic3.setLayoutParams(params);
				holder.layout_video.setLayoutParams(params);
				contentview.setTag(holder);
			}else{
				holder = (ViewHolder) contentview.getTag();
			}
			holder.tv_content.setText(bean.getTitle());
			holder.tv_uname.setText(getUNameText(bean.getUserName(), bean.getTel(),bean.getClient()));
			if(TextUtils.isEmpty(bean.getName())){
				holder.tv_sort.setVisibility(View.GONE);
			}else{
				holder.tv_sort.setVisibility(View.VISIBLE);
				holder.tv_sort.setText(bean.getName());
			}
			holder.tv_time.setText(getTime(bean.getCreate_time()));
			if (!TextUtils.isEmpty(bean.getOpinion())) {
				holder.tv_replay.setVisibility(View.VISIBLE);
			} else {
				holder.tv_replay.setVisibility(View.GONE);
			}
			holder.tv_replay.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#38c697"));
			
			// The avatar is fixed at 36 dp square, and the image URL requests the same size.
			holder.img_avatar.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(36), Util.toDip(36)));
			ImageData bitmapData = bean.getAvatarUrl();
			if (bitmapData != null) {
				String imgurl = Util.getImageUrlByWidthHeight(
						bitmapData.url, Util.toDip(36), Util.toDip(36));
				ConfigureUtils.loadingImg(imgurl, holder.img_avatar, ImageOption
						.create(R.drawable.contribute_user_default_icon));
			} else {
				holder.img_avatar.setImageResource(R.drawable.contribute_user_default_icon);
			}
			
			// When listpicshow is not "1", the picture and video slots keep whatever visibility
			// the layout or a previous bind gave them.
			if((TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/listpicshow", "")))){
				// A video cover shows only when the post is flagged as a video log and has an
				// index picture.
				if((TextUtils.equals("1", bean.getVideolog())) && !TextUtils.isEmpty(bean.getIndexPic())){
					show(bean.getIndexPic(),holder.img_video);
					
					holder.layout_video.setVisibility(View.VISIBLE);
				}else{
					holder.layout_video.setVisibility(View.GONE);
				}	
				// At most three picture slots are filled. One picture uses slot one. Two pictures,
				// or three or more alongside a visible video, use slots one and two. Three or more
				// with no video use all three. For example, five pictures plus a video show the
				// video and the first two pictures.
				if ((null != bean.getPicsList()) && bean.getPicsList().size() > 0) {
					List<String> imgUrls = bean.getPicsList();
					if (imgUrls.size() == 1) {
						show(imgUrls.get(0),holder.img_pic1);
						
						holder.img_pic2.setVisibility(View.GONE);
						holder.img_pic3.setVisibility(View.GONE);
					} else if (imgUrls.size() == 2 || (imgUrls.size() >= 3 && (holder.layout_video.getVisibility() == View.VISIBLE))) {
						show(imgUrls.get(0),holder.img_pic1);
						show(imgUrls.get(1),holder.img_pic2);
						holder.img_pic3.setVisibility(View.GONE);
					} else if (imgUrls.size() >= 3 && (holder.layout_video.getVisibility() != View.VISIBLE)) {
						show(imgUrls.get(0),holder.img_pic1);
						show(imgUrls.get(1),holder.img_pic2);
						show(imgUrls.get(2),holder.img_pic3);
					}
				} else {
					holder.img_pic1.setVisibility(View.GONE);
					holder.img_pic2.setVisibility(View.GONE);
					holder.img_pic3.setVisibility(View.GONE);
				}	
			}
		
		}
		// Missing values default to 0. Margins are applied only when either spacing is positive,
		// after conversion by Util.parseSize320, and the bottom margin is always 0.
		int card_horizontal_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space","0"));
		int card_vertical_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space","0"));
		if(card_horizontal_space > 0 || card_vertical_space > 0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);	
			lp.setMargins(Util.parseSize320(card_horizontal_space), Util.parseSize320(card_vertical_space), Util.parseSize320(card_horizontal_space),0);
			if(isMySubmit){
				holder.submit_my_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color","#ffffff"));
				holder.submit_my_item_layout.setLayoutParams(lp);
			}else{
				holder.submit_all_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color","#ffffff"));
				holder.submit_all_item_layout.setLayoutParams(lp);
			}
		}
	
		// A new listener is attached on every bind and captures this row's bean, so a recycled
		// view opens the right post.
		contentview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> pamars = new HashMap<String, String>();
				pamars.put("id",bean.getId());
				pamars.put("title", isMySubmit ? mineName : allName);
				Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeDetail", pamars), "", "",
						null);
			}
		});
		return contentview;
	}
	
	/**
	 * Uses the name unless it is empty or one of the two client placeholder names. In that case it
	 * falls back to a masked phone, or, when the phone is also empty, to a client-specific string
	 * resource. For example, "13812345678" becomes "138****5678". A phone shorter than four
	 * characters makes substring throw, which yields an empty name.
	 */
	private String getUNameText(String name, String phone,String client) {

		String personInfo = name;
		if (Util.isEmpty(personInfo) || "Android客户端".equals(personInfo) || "ios客户端".equals(personInfo)) {
			if (!Util.isEmpty(phone)) {

				try {
					personInfo = phone.substring(0, 3) + "****"
							+ phone.substring(phone.length() - 4, phone.length());
				} catch (Exception e) {
					personInfo = "";
					e.printStackTrace();
				}
			} else {

				if("Android客户端".equals(client)){
					personInfo = mContext.getString(R.string.user_android);
				}else if("ios客户端".equals(client)){
					personInfo = mContext.getString(R.string.user_ios);
				}else{
					personInfo = mContext.getString(R.string.user_other);
				}
			}
		}
		return personInfo;
	}
	
	public Long converTime(String time) {
		Long millionSeconds = null;
		// Parses in the default locale and time zone. Returns null when the text does not match
		// the pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date mDate = sdf.parse(time);
			millionSeconds = mDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}
	
	/**
	 * Formats the time as month, day, hour and minute. When the month and day equal today's, the
	 * date part is replaced by the "today" prefix. For example, a post at 14:20 on today's date
	 * gives "今天14:20", otherwise a value such as "03月05日 14:20". Only month and day are compared,
	 * not the year.
	 */
	private String getTime(String time) {
		Long createMillis = converTime(time);
		// 时间无法解析时不显示
		if (createMillis == null) {
			return "";
		}
		String createime = new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA).format(new Date(createMillis));
		String nowTime   = new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA).format(new Date(System.currentTimeMillis()));
		if(!TextUtils.isEmpty(createime) && !TextUtils.isEmpty(nowTime)){
			// Splitting on the single space separates the date part from the time part.
			String ctime = createime.split(" ")[0];
			String btime = nowTime.split(" ")[0];
			if(!TextUtils.isEmpty(ctime) && !TextUtils.isEmpty(btime) && ctime.equals(btime)){
				createime = "今天" + createime.split(" ")[1];
				return createime;
			}
			if(!TextUtils.isEmpty(createime)){
				return createime;
			}
		}
		return "";
	}
	
	/**
	 * One holder type serves both layouts. Each mode fills only the fields of its own layout and
	 * leaves the rest null.
	 */
	class ViewHolder{
		TextView tv_sort;
		TextView tv_content;
		TextView tv_time;
		TextView tv_state;
		TextView tv_replay;
		TextView tv_uname;
		
		ImageView img_hasPhoto;
		ImageView img_hasVideo;
		ImageView img_avatar;
		
		ImageView img_pic1;	
		ImageView img_pic2;	
		ImageView img_pic3;	
		
		ImageView img_video;
		
		RelativeLayout layout_video;
		
		LinearLayout submit_all_item_layout;
		LinearLayout submit_my_item_layout;
	}
	
	/**
	 * Loads a wid-square version of the image with the default placeholder option. It then makes
	 * the slot visible, undoing any earlier GONE on a recycled row.
	 */
	private void show(final String url,final ImageView imageView){
		ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(url, wid, wid),imageView,
				ImageOption.def_50);
		imageView.setVisibility(View.VISIBLE);
	}
}
