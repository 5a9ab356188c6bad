/*
 * Shows one user message: title, time and body are filled once from the bean passed in the extras.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.UserMessageBean;
import com.zenbefen.android.factory.util.DataConvertUtil;

/**
 * 消息详情: the message that MessageAdapter hands on under MSGBEAN.
 */
public class MessageDetailActivity extends BaseSimpleActivity {

    public static final String MSGBEAN = "MSGBEAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        // The starter must put a UserMessageBean under MSGBEAN; without it bean is null and the
        // setText calls below throw.
        UserMessageBean bean = (UserMessageBean) bundle.getSerializable(MSGBEAN);
        ((TextView) findViewById(R.id.message_detail_title)).setText(bean.getTitle());
        ((TextView) findViewById(R.id.message_detail_time)).setText(DataConvertUtil.getRefrshTime(bean.getTime(), "yyyy-MM-dd HH:mm", 0));
        ((TextView) findViewById(R.id.message_detail_content)).setText(bean.getDetail());
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Set after super.initActionBar, so this fixed title is the one the bar shows.
        actionBar.setTitle("消息详情");
    }
}
