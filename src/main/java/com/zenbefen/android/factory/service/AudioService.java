/*
 * Plays one audio URL at a time with a MediaPlayer. Each start intent carries a "state" extra
 * (play, pause, playing or stop) and a "url" extra. Each command's state is saved to shared
 * preferences, and changes are announced through broadcasts whose actions start with the package
 * name (".media.state", ".progress", ".complete", ".telephone"). Once a player is prepared, a
 * thread running this object's run() polls about every 200 ms while the static isRun flag is true,
 * and onDestroy clears that flag. A ".seekBar" receiver seeks by percentage, and a phone-state
 * listener pauses playback when the call state changes.
 */
package com.zenbefen.android.factory.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.notification.RadioNotification;
import com.zenbefen.android.factory.variable.Variable;

import java.io.IOException;

public class AudioService extends Service implements Runnable {

	/**
	 * When non-empty, the play notification is shown on pause, resume and prepare; onDestroy
	 * resets it to "".
	 */
	public static String MODE = "";//播放模式
	/**
	 * Loop condition of run(); onCreate sets it true and onDestroy sets it false. Being static,
	 * one flag serves every instance.
	 */
	public static Boolean isRun = true;//存放线程是否在运行的变量
	/**
	 * Written by the progress thread on each tick from player.isPlaying(), and reset to false in
	 * onDestroy.
	 */
	public static Boolean playing = false;//存放是否正在播放
    private SeekBarBroadcastReceiver receiver;
    private TelephonyManager mTelephonyManager;
    /**
     * Call state captured after each command; the phone listener ignores changes back to this
     * state.
     */
    private int mInitialCallState;

    private RadioNotification mRadioNotification;

    /**
     * Preference keys; PLAY_STATE is written with every command's state, and onDestroy resets all
     * of these keys.
     */
    public static final String PLAY_STATE = "audio_play_state";
    public static final String VOD_PLAY_ID = "vod_play_id";
    public static final String VOD_PLAY_NAME = "vod_play_name";
    public static final String VOD_PLAY_POSITION = "vod_play_position";
    public static final String VOD_PLAY_PROGRAM = "vod_play_program";
    public static final String VOD_PLAY_URL = "vod_play_url";

    public static final String LIVE_PLAY_ID = "live_play_id";
    public static final String LIVE_PLAY_NAME = "live_play_name";
    public static final String LIVE_PLAY_POSITION = "live_play_position";
    public static final String LIVE_PLAY_PROGRAM = "live_play_program";
    public static final String LIVE_PLAY_URL = "live_play_url";
    public static final String LIVE_PLAY_ZONE = "live_play_zone";




    @Override
	public void onCreate() {
		super.onCreate();
        isRun = true;
        Variable.SERVICE_NAMES.add(getClass().getName());
        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
                mRadioNotification = new RadioNotification(this);
		receiver = new SeekBarBroadcastReceiver();	
		IntentFilter filter = new IntentFilter();
		// Only broadcasts whose action is exactly the package name plus ".seekBar" reach the
		// receiver. It is registered on the application context so that onDestroy can unregister
		// it from the same context.
		filter.addAction(getPackageName()+".seekBar");
		getApplicationContext().registerReceiver(receiver, filter);

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // onDestroy undoes this with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		url=intent.getStringExtra("url");
		state=intent.getStringExtra("state");
        // The state is stored before branching, so an unrecognised value is still saved.
        mSharedPreferenceService.put(PLAY_STATE,state);
		if (state.equals("play")) {
			// "play" always rebuilds the player, even for the same URL. With an empty url the old
			// player is released here and playMusic creates nothing.
			if (player != null) {
				player.release();
				player = null;
			}
			try {
				playMusic(url);			
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (state.equals("pause")) {
			if (player != null) {
				if(!TextUtils.isEmpty(MODE)){
                    // The notification's second argument is 1 here and 0 on resume and on prepare.
                    mRadioNotification.show(this, 1,MODE);
                }
				player.pause();
				// With no player, "pause" does nothing and sends no broadcast.
				Intent it = new Intent(getPackageName()+".media.state");
				it.putExtra("state", state);
				sendBroadcast(it);
			}
		} else if (state.equals("playing")) {		
			if (player != null) {
                if(!TextUtils.isEmpty(MODE)){
                    mRadioNotification.show(this,0,MODE);
                }
				player.start();
				Intent it = new Intent(getPackageName()+".media.state");
				it.putExtra("state", state);
				sendBroadcast(it);
			}else{
				try {
					playMusic(url);			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(state.equals("stop")){
			// "stop" only broadcasts and asks the service to stop; onDestroy releases the player
			// and clears state.
			Intent it = new Intent(getPackageName()+".media.state");
			it.putExtra("state", "stop");
			sendBroadcast(it);
			stopSelf();
		}

        mInitialCallState = mTelephonyManager.getCallState();
		return START_NOT_STICKY;// 不重建
	}
	
	private MediaPlayer player=null;
	private Thread mProgressThread;
	private String url;
	private String state;
    private SharedPreferenceService mSharedPreferenceService;

	//音乐播放的方法
	private void playMusic(String url) throws Exception {	
		if (!TextUtils.isEmpty(url)) {	
			if (player != null) {		
				player.release();
				player = null;
			}			
			player=new MediaPlayer();
			player.reset();	
			try {		
				player.setDataSource(url);
				player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	 
			// The listeners are attached after prepareAsync. They still apply because the
			// callbacks are delivered later through the looper of the thread that created the
			// player.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					player.start();
                    if(!TextUtils.isEmpty(MODE)){
                        mRadioNotification.show(AudioService.this, 0,MODE);
                    }
					// 创建一个线程，用来控制进度条的更新
					if (mProgressThread == null || !mProgressThread.isAlive()) {
						mProgressThread = new Thread(AudioService.this);
						mProgressThread.start();
					}
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On error the player is rebuilt once and prepared asynchronously, then
					// started when it is prepared.
					if (player != null) {
						player.release();
						player = null;
					}
					player=new MediaPlayer();
					player.reset();	
					try {		
						player.setDataSource(url);
						player.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}	 
					// The rebuilt player only starts itself: it shows no notification and starts
					// no progress thread.
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					return false;
				}
			});

			// 监听播放是否完成
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					// The completion broadcast carries no extras.
					Intent intent = new Intent(getPackageName()+".complete") ;
					sendBroadcast(intent);
				}
			});

			
		}
	}
	
	// 当服务被停止时清理资源并且解除注册的广播接收器
	@Override
	public void onDestroy() {
		// 停止音乐的播放
		if (player != null) {	
			player.release();
			player = null;
		}
		// 停止更新进度条的线程
		isRun = false;		
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// 解除注册的事件接收器
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
		}
        playing = false;
        MODE = "";
        mRadioNotification.remove();
        // Every stored key is cleared: strings become empty and the numeric keys get fixed values.
        mSharedPreferenceService.put(PLAY_STATE,"");
        mSharedPreferenceService.put(VOD_PLAY_ID,"");
        mSharedPreferenceService.put(VOD_PLAY_NAME,"");
        mSharedPreferenceService.put(VOD_PLAY_POSITION,-1);
        mSharedPreferenceService.put(VOD_PLAY_PROGRAM,"");
        mSharedPreferenceService.put(VOD_PLAY_URL,"");
        mSharedPreferenceService.put(LIVE_PLAY_ID,"");
        mSharedPreferenceService.put(LIVE_PLAY_NAME,"");
        mSharedPreferenceService.put(LIVE_PLAY_POSITION,-1);
        mSharedPreferenceService.put(LIVE_PLAY_PROGRAM,"");
        mSharedPreferenceService.put(LIVE_PLAY_URL,"");
        mSharedPreferenceService.put(LIVE_PLAY_ZONE,-3);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Idle is ignored, and so is the state captured at the last command. For example, if
            // the phone was ringing when "play" arrived, further RINGING events do not pause, but
            // OFFHOOK does.
            if ((state == TelephonyManager.CALL_STATE_IDLE) || (state == mInitialCallState)) {
                return;
            }
            //有电话进来，暂停音乐播放
            if (player != null) {
                // The pause does not change PLAY_STATE; listeners learn of it only through the
                // ".telephone" broadcast.
                player.pause();
            }

            Intent intent = new Intent(getPackageName() + ".telephone");
            sendBroadcast(intent);
        }
    };
		
	/**
	 * Handles the ".seekBar" broadcasts registered in onCreate.
	 */
	private class SeekBarBroadcastReceiver extends BroadcastReceiver {
		// 播放器在接收到广播的方法
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获得SeekBar当前的位置
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);		
			if (player != null) {		
				// 每次点击播放器播放的位置和seekBar所在的位置匹配
				player.seekTo(player.getDuration() * seekBarPosition / 100);
				player.start();
			}
		}
	}

	@Override
	public void run() {
		// 如果isRun为true，继续循环
		while (isRun) {
			// 暂停200ms
			try {
				// An interrupt is only logged; the loop keeps running until isRun is false.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Any exception from the player calls, such as IllegalStateException from a player in
			// the wrong state, is swallowed, and the next tick tries again.
			try {		
                if(player!=null){
                    if(player.isPlaying()){
                        playing= true;
                        // Position and total are sent as long extras in milliseconds.
                        long position = player.getCurrentPosition();
                        long total = player.getDuration();
                        Intent intent = new Intent(getPackageName()+".progress");
                        intent.putExtra("position", position);
                        intent.putExtra("total", total);
                        sendBroadcast(intent);
                    }else{
                        playing = false;
                    }
                }
			} catch (Exception e) {
			}
		}

	}
}
