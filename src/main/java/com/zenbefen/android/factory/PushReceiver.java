/*
 * Turns a push broadcast into a system notification, but only while Variable.IS_RECEIVE_NOTIFY is
 * set and the payload's packagename equals this app's package. The JSON payload comes from the
 * "com.avos.avoscloud.Data" extra. Title defaults to app_name, the text comes from alert, and
 * optional module_id, id and outlink values ride on an intent that opens JumpActivity. Any
 * exception during parsing or posting is logged and dropped.
 */
package com.zenbefen.android.factory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log.d("intent = " + intent.getExtras());
		if(Variable.IS_RECEIVE_NOTIFY){
			try{
				// Missing extras or malformed JSON throw here, and the catch at the end absorbs
				// them.
				JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
				LogUtil.log.d("push json = "+json);
				if(json.has("packagename") && !Util.isEmpty(json.getString("packagename")) && json.getString("packagename").equals(context.getPackageName())){
					String title = AVOSCloud.applicationContext.getResources().getString(R.string.app_name);
					if(json.has("title") && !Util.isEmpty(json.getString("title"))){
						title = json.getString("title");
					}
					String outlink = "";
					if(json.has("outlink") && !Util.isEmpty(json.getString("outlink"))){
						outlink = json.getString("outlink");
					}
					String message = "";
					if(json.has("alert") && !Util.isEmpty(json.getString("alert"))){
						message = json.getString("alert");
					}
					Intent resultIntent = new Intent(AVOSCloud.applicationContext,JumpActivity.class);
					// Keys whose value is absent or empty are left off the intent.
					if(json.has("module_id") && !Util.isEmpty(json.getString("module_id"))){
						resultIntent.putExtra("module_id", json.getString("module_id"));
					}
					if (json.has("id") && !Util.isEmpty(json.getString("id"))) {
						resultIntent.putExtra("id", json.getString("id"));
					}
					if(!Util.isEmpty(outlink)){
						resultIntent.putExtra("outlink",outlink);
					}
					// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share
					// one PendingIntent, and each push replaces its extras with the newest ones.
					PendingIntent pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext,0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
							.setSmallIcon(R.drawable.app_logo)
							.setDefaults(Notification.DEFAULT_SOUND)
							.setContentTitle(title)
							.setContentText(message)
							.setTicker(message)
							.setAutoCancel(true); 
					builder.setContentIntent(pendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
			        // The fixed id makes each new push replace the previous notification rather
			        // than adding another.
			        mNotificationManager.notify(110, builder.build());
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.log.d("e = "+ e);
			}
		}
	}
}
