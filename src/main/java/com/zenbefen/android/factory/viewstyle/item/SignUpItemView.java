/*
 * Binds one sign-up entry to a list row through a ViewDataMapping that pulls the logo, title,
 * brief, type and link out of an untyped data object. The constructor inflates the row and fixes
 * the tab. init must then supply the mapping and card styling, and setData fills the row and sets
 * the shared click listener. Tab 0 shows a truncated title as the name; other tabs show the brief
 * as the name and the title as the type.
 */
package com.zenbefen.android.factory.viewstyle.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;

import java.util.Map;

public class SignUpItemView extends ItemView {
    private String sign;
    private int card_Horizontal_Space = 0;
    private int card_Vertical_Space = 0;
    int tab = 0;
    private ViewDataMapping mapping;
    /**
     * The last bound data object, read later by the layout listener and by the click.
     */
    private Object data;


    protected LinearLayout mLayout;
    protected ImageView mLogo;
    protected TextView mName;
    protected TextView mStatus;
    protected TextView mType;
    /**
     * Kept so the next bind can detach it; until then it runs on every layout pass of the name.
     */
    private ViewTreeObserver.OnGlobalLayoutListener nameLayoutListener;

    public SignUpItemView(Context context, int tab) {
        super(context);
        this.tab = tab;
        holder = LayoutInflater.from(mContext).inflate(
                R.layout.register_list_item, null);
        mLayout = (LinearLayout) holder.findViewById(R.id.list_item_layout);
        mLogo = (ImageView) holder.findViewById(R.id.item_preview);
        mName = (TextView) holder.findViewById(R.id.item_title);
        mStatus = (TextView) holder.findViewById(R.id.item_status);
        mType = (TextView) holder.findViewById(R.id.item_type);

    }

    public SignUpItemView(View view) {
        super(view);
    }

    public void init(ViewDataMapping mapping, Map<String, String> module_data) {
        this.mapping = mapping;
        sign = ConfigureUtils.getMultiValue(module_data, "sign", "");

        // Spacing defaults to 7 and is converted to pixels; a failed read keeps the values already
        // set, 0 if the first read fails.
        try {
            card_Horizontal_Space = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/card_horizontal_space", 7));
            card_Vertical_Space = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/card_vertical_space", 7));

        } catch (Exception e) {

        }
        // With spacing, the card gets side and top margins and a card colour that defaults to
        // white.
        if (card_Horizontal_Space > 0 || card_Vertical_Space > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(card_Horizontal_Space, card_Vertical_Space, card_Horizontal_Space, 0);
            mLayout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
            mLayout.setLayoutParams(lp);
        }

    }

    /**
     * For tab 0, the title is cut once layout has happened. The cap is the characters that fit on
     * one line plus those that fit in the width less 40px. For example, width 400 and text size 40
     * give 10+9=19. The listener of the previous bind is removed before a new one is added.
     */
    @Override
    public void setData(int position, Object data) {
        this.data = data;
        ConfigureUtils.loadingImg(
                mapping.getLogo(data), mLogo);
        if (tab == 0) {
            if (nameLayoutListener != null) {
                mName.getViewTreeObserver().removeGlobalOnLayoutListener(nameLayoutListener);
            }
            nameLayoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            String title = mapping.getTitle(data);
                            int length = title.length();
                            int count1 = (int) (mName.getMeasuredWidth() / mName.getTextSize());
                            // Clamped at 0 so a name narrower than 40 pixels adds nothing rather
                            // than a negative count.
                            int count2 = Math.max(0, (int) ((mName.getMeasuredWidth() - 40) / mName.getTextSize()));
                            int count = count1 + count2;
                            if (length > count) {
                                mName.setText(title.substring(0, count));
                            } else {
                                mName.setText(title);
                            }
                        }
                    };
            mName.getViewTreeObserver().addOnGlobalLayoutListener(nameLayoutListener);
        } else {
            // An empty brief clears mName.
            if (!Util.isEmpty(mapping.getBrief(data))) {
                mName.setText(mapping.getBrief(data));
            } else {
                mName.setText("");
            }
        }
         // The mapped type drives the status badge: "0" gives a grey not-yet-reviewed label, and
         // "1" a reviewed label in the main colour scheme. An empty or any other value hides the
         // badge.
         String process = mapping.getType(data); 
         if(Util.isEmpty(process)){
        	 mStatus.setVisibility(View.GONE);
         }else{
        	 mStatus.setVisibility(View.VISIBLE);
        	 if(process.equals("0")){
        		 mStatus.setBackgroundColor(Color.parseColor("#aaaaaa"));
        		 mStatus.setText("未审核");
        	 }else if(process.equals("1")){
        		 mStatus.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
        		 mStatus.setText("已审核");
        	 }else{
        		 mStatus.setVisibility(View.GONE);
        	 }
         }
		// The type line shows the title only outside tab 0, and is cleared otherwise so a reused
		// row drops old text.
		if (tab != 0 && !Util.isEmpty(mapping.getTitle(data))) {
			mType.setText(mapping.getTitle(data));
		} else {
			mType.setText("");
		}

        // One listener per row object; it reads data when run, so it follows the latest bind.
        holder.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The jump to the link is posted to a Handler on the click's thread, so it runs after
            // the click returns; the link is the mapping's outlink of the current data.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Go2Util.goTo(mContext, "", mapping.getOutlink(data), "", null);
                }
            });
        }
    };
}
