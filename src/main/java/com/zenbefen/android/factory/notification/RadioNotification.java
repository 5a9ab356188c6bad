/*
 * Builds and posts one ongoing media-control notification, filling its title and description from
 * stored preference values and wiring play, pause and stop buttons to intents aimed back at the
 * caller's own class as a service. show() rebuilds the custom view on every call and reposts it
 * under one fixed id, so each call replaces the previous notification. remove() cancels that same
 * id. All of show() is skipped below API level 11.
 */
package com.zenbefen.android.factory.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.file.SharedPreferenceService;

public class RadioNotification {

	private RemoteViews mRemoteView;
	/**
	 * Created on the first show() and reused afterwards; each call overwrites its icon, flags,
	 * view and content intent before posting.
	 */
	private Notification mNotification;
	/**
	 * Shared by notify() and cancel(), and also used as the pause button's request code.
	 */
	private static final int NOTIFICATION_ID = 1;
	private SharedPreferenceService mSharedPreferenceService;
	private NotificationManager mNotificationManager;

	public RadioNotification(Context context) {
		mSharedPreferenceService = SharedPreferenceService.getInstance(context);
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A state of 0 shows the pause button and 1 shows the play button; any other value leaves both
	 * at the layout's defaults. type must be non-null because equals() is called on it, and values
	 * other than "vod" or "live" leave the text views as the layout sets them.
	 */
	public void show(Context context, int state, String type) {
		if (Build.VERSION.SDK_INT >= 11) {
			mRemoteView = new RemoteViews(context.getPackageName(),
					R.layout.radio_notification_layout);

			if(type.equals("vod")){
				// Each text view is set only when its stored value is non-empty, so a blank entry
				// keeps the layout's text.
				if(!TextUtils.isEmpty(mSharedPreferenceService.get("vod_play_program", ""))){
					mRemoteView.setTextViewText(R.id.notify_title, mSharedPreferenceService.get("vod_play_program", ""));
				}
				if(!TextUtils.isEmpty(mSharedPreferenceService.get("vod_play_name", ""))){
					mRemoteView.setTextViewText(R.id.notify_desc,  mSharedPreferenceService.get("vod_play_name", ""));
				}
			}
			if(type.equals("live")){
				if(!TextUtils.isEmpty(mSharedPreferenceService.get("live_play_program", ""))){
					mRemoteView.setTextViewText(R.id.notify_title, mSharedPreferenceService.get("live_play_program", ""));
				}
				if(!TextUtils.isEmpty(mSharedPreferenceService.get("live_play_name", ""))){
					mRemoteView.setTextViewText(R.id.notify_desc,  mSharedPreferenceService.get("live_play_name", ""));
				}
			}
			if (state == 0) {
				try {
					// The intent targets the runtime class of the given context and is wrapped by
					// getService(), so the context is expected to be a service that reads the
					// "state" extra.
					Intent pauseIntent = new Intent(context, Class.forName(context.getClass()
							.getName()));
					pauseIntent.putExtra("state", "pause");
					// Pause, play and stop use request codes 1, 0 and 2. Extras do not count when
					// the system matches PendingIntents, so with FLAG_UPDATE_CURRENT a shared code
					// would let one button's extra overwrite another's.
					PendingIntent playPauseIntent = PendingIntent.getService(
							context, NOTIFICATION_ID, pauseIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mRemoteView.setViewVisibility(R.id.notify_play, View.GONE);
					mRemoteView.setViewVisibility(R.id.notify_pause,
							View.VISIBLE);
					mRemoteView.setOnClickPendingIntent(R.id.notify_pause, playPauseIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (state == 1) {
				try {
					Intent playIntent = new Intent(context, Class.forName(context.getClass()
							.getName()));
					playIntent.putExtra("state", "playing");
					PendingIntent playPauseIntent = PendingIntent.getService(
							context, 0, playIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mRemoteView.setViewVisibility(R.id.notify_play,
							View.VISIBLE);
					mRemoteView.setViewVisibility(R.id.notify_pause,
							View.GONE);
					mRemoteView.setOnClickPendingIntent(R.id.notify_play,
							playPauseIntent);
				} catch (Exception e) {

				}
			}
			try {
				Intent cancelIntent = new Intent(context, Class.forName(context.getClass()
						.getName()));
				cancelIntent.putExtra("state", "stop");
				PendingIntent cancleIntent = PendingIntent.getService(context,
						2, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mRemoteView.setOnClickPendingIntent(R.id.notify_cancel,
						cancleIntent);
			} catch (Exception e) {

			}

			if (mNotification == null) {
				mNotification = new Notification();
			}
			mNotification.icon = R.drawable.app_logo;
			// The notification cannot be swiped away and stays until remove() is called.
			mNotification.flags = Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;
			mNotification.contentView = mRemoteView;
			PendingIntent intent = null;
			if (!TextUtils.isEmpty(mSharedPreferenceService.get("live_play_id",
					"")) && type.equals("live")) {

			}
			mNotification.contentIntent = intent;
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	public void remove() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
