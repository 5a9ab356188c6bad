/*
 * Binds VodBean items into column_list_item rows, showing name, title, a time line and a
 * fixed-size icon. The time line shows keywords if present, and otherwise the formatted update
 * time. A tap opens VodAudioDetails or VodDetails depending on the bean's is_audio flag; both pass
 * the same "go/VodTypeFive" setting.
 */
package com.zenbefen.android.factory.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Vod5Adapter extends DataListAdapter {

	private Context context;
	private Map<String, String> module_data;

	public Vod5Adapter() {

	}

	public Vod5Adapter(Context context, Map<String, String> module_data) {
		this.context = context;
		this.module_data = module_data;

	}

	static class ViewHolder {
		LinearLayout layout;
		ImageView img_picture;
		TextView tv_name;
		TextView tv_program;
		TextView tv_time;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows inflate and cache their child views in a ViewHolder; recycled rows reuse the
		// holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.column_list_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.column_item_layout);
			
			holder.img_picture = (ImageView) convertView
					.findViewById(R.id.column_item_iv);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.column_item_name);
			holder.tv_program = (TextView) convertView
					.findViewById(R.id.column_item_brief);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.column_item_channel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VodBean bean = (VodBean) items.get(position);
		holder.tv_name.setText(bean.getName());
		
		// Cleared first so that a recycled row with neither keywords nor update time shows no
		// stale text.
		holder.tv_time.setText("");
		if(!TextUtils.isEmpty(bean.getKeywords())){
			holder.tv_time.setText(bean.getKeywords());
		}else if(!TextUtils.isEmpty(bean.getContent_update_time())){
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// The update time is Unix seconds, so it is multiplied by 1000; for example 60
				// gives 1970-01-01 00:01 UTC, shown in the device time zone. A bad number leaves
				// the text empty.
				holder.tv_time.setText(format.format(new Date(Long.parseLong(bean.getContent_update_time()) *1000)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Names use the template's "colorScheme/main" colour, with black as the default.
		holder.tv_name.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,"colorScheme/main","#000000"));
		
		holder.tv_program.setText(bean.getTitle());

		// 图片
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Util.toDip(64), Util.toDip(48));
		// A fresh 64 by 48 dp layout is set on each bind, so every icon keeps the same size.
		holder.img_picture.setLayoutParams(lp);
		String logo_url = bean.getIcon();
		// A null icon shows the default drawable; an empty but non-null string still goes to the
		// image loader.
		if (logo_url != null) {
			String url = Util.getImageUrlByWidthHeight(logo_url, Util.toDip(64), Util.toDip(48));
			ConfigureUtils.loadingImg(url, holder.img_picture, ImageOption.def_50);
		} else {
			holder.img_picture.setImageResource(R.drawable.default_logo_50);
		}
		
		// The listener captures this bind's bean; a recycled row gets a new listener on its next
		// bind.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> tmp = new HashMap<String, String>();
				// The detail page receives the item's id and name.
				tmp.put("id", bean.getId());
				tmp.put("name", bean.getName());
				// Only "1" counts as audio; any other value opens the video details.
				if (bean.getIs_audio().equals("1")) {
					Go2Util.goTo(context, Go2Util.join(module_data.get("sign"),
							"VodAudioDetails", tmp), bean.getOutlink(),
							ConfigureUtils.getMultiValue(module_data, "go/VodTypeFive", ""), null);
				} else {
					Go2Util.goTo(context, Go2Util.join(module_data.get("sign"),
							"VodDetails", tmp), bean.getOutlink(),
							ConfigureUtils.getMultiValue(module_data, "go/VodTypeFive", ""), null);
				}
			}
		});
		return convertView;
	}
}
