/*
 * Lists user messages as rows of title and send time, and colors a title as read when the bean
 * says so or when its id is in Variable.READED_ITEM_IDS. Tapping a row opens the message detail
 * screen with the bean. A posted task then records the id as read in the FinalDb table usermessage
 * and redraws the list.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.MessageDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.UserMessageBean;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ReadedUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class MessageAdapter extends DataListAdapter {
    private Context mContext;
    private ArrayList<UserMessageBean> list;
    private FinalDb fdb;
    private String sign;

    public MessageAdapter(Context mContext, FinalDb fdb, ArrayList<UserMessageBean> list, String CurrSign) {
        this.mContext = mContext;
        this.fdb = fdb;
        this.list = list;
        this.sign = CurrSign;
    }

    @Override
    public void appendData(ArrayList data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, null);
            holder.mTime = (TextView) view.findViewById(R.id.message_time);
            holder.mTitle = (TextView) view.findViewById(R.id.message_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final UserMessageBean bean = list.get(arg0);
        // Read rows use the list_item_after_click color, and unread rows use the opaque color
        // 0xff333333.
        if (bean.isRead() || Variable.READED_ITEM_IDS.contains(bean.getId())) {
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
        } else {
            holder.mTitle.setTextColor(0xff333333);
        }

        if (bean != null) {
            holder.mTitle.setText(bean.getTitle());
            String sendtime = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // time is in seconds since the epoch, and multiplying by 1000 gives milliseconds
                // for Date, formatted as year-month-day hour:minute; if parsing fails, the raw
                // time string is shown instead.
                Date date = new Date(Long.parseLong(bean.getTime()) * 1000);
                sendtime = sdf.format(date);
            } catch (Exception e) {
                sendtime = bean.getTime();
            }
            holder.mTime.setText(sendtime);
        }
        // A new listener is set at every bind, so it holds the bean for the row's current
        // position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(MessageDetailActivity.MSGBEAN,
                        bean);
                Go2Util.goTo(
                        mContext,
                        Go2Util.join(sign, "MessageDetail", null),
                        "", "", bundle);

                // The Handler is bound to the calling thread, so the save and redraw run after the
                // click handling returns; the redraw lets every row re-evaluate its read color.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ReadedUtil.saveReaded(fdb, "usermessage", bean.getId());
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return view;
    }

    class ViewHolder {
        TextView mTime;
        TextView mTitle;
    }
}
