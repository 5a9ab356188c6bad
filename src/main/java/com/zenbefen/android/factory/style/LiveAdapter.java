/*
 * Binds LiveBean items into live_list_item rows. Card margins, card colour and divider colour come
 * from the "attrs" entries of module_data, and each row loads its logo and shows name, time and
 * program. A tap chooses one of three targets from the bean's audio-only flag and the isInteract
 * option, which is read once from the module's "api" settings in the constructor.
 */
package com.zenbefen.android.factory.style;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.LiveBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;

import java.util.HashMap;
import java.util.Map;

public class LiveAdapter extends DataListAdapter {

	private Context context;
	private Map<String, String> module_data;
	private int divider_color;
	private int horizontal_space;
	private int vertical_space;
	/**
	 * Parsed from module_data's "api" entry; when true, taps open the interactive live pages
	 * instead of LiveDetail.
	 */
	private boolean isInteract = false;
	public LiveAdapter() {

	}

	public LiveAdapter(Context context, Map<String, String> module_data) {
		this.context = context;
		this.module_data = module_data;

		// A null module_data gives a null map, so the lookup falls back to its default "".
		Map<String, String> typeMap = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
		String value = ConfigureUtils.getMultiValue(typeMap, "isInteract", "");
		isInteract = ConvertUtils.toBoolean(value);
	}

	static class ViewHolder {
		LinearLayout layout;
		ImageView logo;
		TextView name;
		TextView time;
		TextView program;
		View line;
	}

	private FrameLayout.LayoutParams lp;
	private LinearLayout.LayoutParams line_lp;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows inflate and cache their child views in a ViewHolder; recycled rows reuse the
		// holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.live_list_item, null);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.logo = (ImageView) convertView.findViewById(R.id.item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_time);
			holder.program = (TextView) convertView.findViewById(R.id.item_program);

			holder.line = convertView.findViewById(R.id.h_line_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// items is inherited from DataListAdapter and must hold LiveBean objects, or the cast
		// fails.
		final LiveBean bean = (LiveBean) items.get(position);


		// The spacing values are read again from module_data for every row bound.
		horizontal_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data,"attrs/card_horizontal_space","0"));
		vertical_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data,"attrs/card_vertical_space","0"));
		lp = (FrameLayout.LayoutParams) holder.layout.getLayoutParams();
		line_lp = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
		// With any spacing, the card gets side and top margins and the divider becomes 1 dp tall.
		// With none, only the side margins are set, to toDip(0), and the top margin and divider
		// height stay as the layout or a previous bind left them.
		if(horizontal_space > 0 || vertical_space > 0){
			lp.leftMargin = Util.toDip(horizontal_space);
			lp.rightMargin = Util.toDip(horizontal_space);
			lp.topMargin = Util.toDip(vertical_space);
			holder.layout.setLayoutParams(lp);

			line_lp.height = Util.toDip(1);
			holder.line.setLayoutParams(line_lp);
		}else{
			lp.leftMargin = Util.toDip(horizontal_space);
			lp.rightMargin = Util.toDip(horizontal_space);
		}

		holder.layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,"attrs/card_color","#eeeeee"));
		divider_color = ConfigureUtils.getMultiColor(module_data,"attrs/dividerColor","#cbcbcb");
		holder.line.setBackgroundColor(divider_color);

		// Asks for the logo scaled to the 64 by 48 dp slot.
		String url = Util.getImageUrlByWidthHeight(bean.getLogo(), Util.toDip(64), Util.dip2px(48));
		ConfigureUtils.loadingImgWithOutAnim(url, holder.logo, ImageOption.def_50);
		Util.setText(holder.name, bean.getName());
		Util.setText(holder.time, bean.getTime());
		Util.setText(holder.program, bean.getProgram());

		// The bean is stored on the view, so the click handler reads the row's current bean rather
		// than a captured one.
		holder.layout.setTag(bean);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LiveBean bean = (LiveBean) v.getTag();
				Map<String, String> tmp = new HashMap<String, String>();
				tmp.put("id", bean.getId());
				// An audio-only value of "1" with isInteract opens LiveInteractive. Any other
				// value with isInteract opens LiveVideoInteractive. Without isInteract both cases
				// open LiveDetail using the "go/LiveDetail" setting. The interactive targets pass
				// "" in that slot.
				if (bean.getAudio_only().equals("1")) {
					if(isInteract){
						Go2Util.goTo(context,Go2Util.join(module_data.get("sign"),
								"LiveInteractive",tmp),bean.getOutlink(),"",null);
					}else{
						Go2Util.goTo(context, Go2Util.join(module_data.get("sign"),
								"LiveDetail", tmp), bean.getOutlink(),
								ConfigureUtils.getMultiValue(module_data, "go/LiveDetail", ""), null);
					}
				} else {
					if(isInteract){
						Go2Util.goTo(context, Go2Util.join(module_data.get("sign"),
								"LiveVideoInteractive" , tmp), bean.getOutlink(), "", null);
					}else{
						Go2Util.goTo(context, Go2Util.join(module_data.get("sign"),
								"LiveDetail", tmp), bean.getOutlink(),
								ConfigureUtils.getMultiValue(module_data, "go/LiveDetail", ""), null);
					}
				}
			}
		});
		return convertView;
	}
}
