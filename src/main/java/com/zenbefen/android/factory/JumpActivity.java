/*
 * Routes a launch to a module. It reads module_id, id and outlink from its intent, loads the
 * module configuration if it is not loaded yet, and starts the target screen. It makes the same
 * choices as JPushReceiver's notification handling, then always finishes itself, so it never stays
 * open.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据 module_id 和 id 跳转到对应模块
 */
public class JumpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Intent intent = getIntent();
        if (intent == null) {
            // Without an intent there is nothing to route, so the activity closes at once.
            finish();
            return;
        }

        String module_id = intent.getStringExtra("module_id");
        String id = intent.getStringExtra("id");
        String outlink = intent.getStringExtra("outlink");
        boolean isInit = true;
        boolean isClose = false;
        // A null module list is taken as unloaded configuration. isClose then sends a module-only
        // jump through the welcome activity, found by reflection, instead of the main activity. If
        // init throws, nothing is started.
        if (ConfigureUtils.module_list == null) {
            isClose = true;
            try {
                ConfigureUtils.init();
            } catch (Exception e) {
                e.printStackTrace();
                isInit = false;
            }
        }

        if (isInit) {
            // With only a module id, the entry activity receives the module through the sign and
            // outLink extras. With an id too, Go2Util opens the item directly, using id as its
            // argument and passing outlink through.
            if (!Util.isEmpty(module_id)) {
                if (Util.isEmpty(id)) {
                    Intent it = new Intent();
                    if (isClose) {
                        @SuppressWarnings("unchecked")
                        Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil
                                .getClass(Variable.GENERAL_PACKAGE_NAME + "welcome.WelcomeActivity");
                        it.setClass(this, clazz);
                    } else {
                        it.setClass(this, ConfigureUtils.getMainActivity());
                    }
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("sign", module_id);
                    bundle.putString("outLink", outlink);
                    it.putExtra("extra", bundle);
                    startActivity(it);

                } else {
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("id", id);
                    Go2Util.goTo(this, Go2Util.join(module_id, "", args), outlink, null, null);
                }
            } else {
                // A missing module id falls back to the main activity.
                Intent it = new Intent(this, ConfigureUtils.getMainActivity());
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        }
        finish();
    }
}
