/*
 * Wraps calls into the Umeng analytics, update and feedback SDKs. umengUpdateAgent runs a silent
 * update check and a feedback sync five seconds after it is called. goCheckUpdate registers a
 * listener that shows a toast for update statuses 1 to 3, one second after the result arrives.
 * openUmeng reads the online parameter "android_apps" that initUmeng refreshes.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONObject;

public class UmengUtil {
	/**检测升级*/
	public static void umengUpdateAgent(final Context c){
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// new Handler() binds to the calling thread's Looper, so these methods must be called from
		// a thread that has one, such as the main thread.
		Handler handler = new Handler();
		Runnable r = new Runnable() {

            public void run() {
            	UmengUpdateAgent.update(c);
            	FeedbackAgent agent = new FeedbackAgent(c);
                agent.sync();
            }
        };
        handler.postDelayed(r, 5000);
	}
	public static void goCheckUpdate(final Context c){
		// The listener is registered globally before the check starts, so it also receives later
		// update results. Statuses other than 1 to 3 show nothing.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(final int updataStatue, final UpdateResponse updateInfo) {
				Handler handler = new Handler();
				Runnable r = new Runnable() {

		            public void run() {
		            	umengCheckUpdate(c,updataStatue,updateInfo);
		            }
		        };
		        handler.postDelayed(r, 1000);
				
			}
		});
        UmengUpdateAgent.update(c);
	}
	    
	private static void umengCheckUpdate(Context c, int updataStatue, UpdateResponse updateInfo) {
		 switch (updataStatue) {			 
		 case 1: // has no update
			 Toast.makeText(c, c.getResources().getString(R.string.umeng_update_no_update), Toast.LENGTH_LONG).show();
	         break;
	     case 2: // has update but only wifi
	    	 Toast.makeText(c, c.getResources().getString(R.string.umeng_update_only_wifi), Toast.LENGTH_LONG).show();
	    	 break;
	     case 3: // time out
	    	 Toast.makeText(c, c.getResources().getString(R.string.umeng_update_time_out), Toast.LENGTH_LONG).show();
	    	 break;
	     }

		
	}
	/**是否开启友盟*/
	public static boolean openUmeng(Context c){
		boolean b = false;
		String apps = MobclickAgent.getConfigParams(c,"android_apps");// 获取在线参数
		if(!TextUtils.isEmpty(apps)){
			try {
				JSONObject obj = new JSONObject(apps);
				if(obj.has("open")){
					// Only an "open" value that reads as "1" enables Umeng; {"open":"1"} gives
					// true. An empty parameter, a missing key or malformed JSON all give false.
					if(obj.getString("open").equals("1")){
						b = true;
					}
				}
			} catch (Exception e) {
			}
		}
		return b;
	}
	
	
	/**umeng 更新在线参数*/
	public static void initUmeng(Context c){
		MobclickAgent.updateOnlineConfig(c);
	}
	/**事件统计*/
	public static void onEvent(Context c,String eventID){
		MobclickAgent.onEvent(c, eventID);
	}
	
	public static void onResume(Context c){
		MobclickAgent.onResume(c);
	}
	
	public static void onPause(Context c){
		MobclickAgent.onPause(c);
	}
	
	//空实现
	public static void enableAnalytics(boolean flag){
		
	}

	/**友盟用户反馈*/
	public static void goFeedbackAgent(Context c){
		FeedbackAgent agent = new FeedbackAgent(c);
		agent.startFeedbackActivity();
	}
}
