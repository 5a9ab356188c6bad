/*
 * Drives a background AudioService through start-service intents and keeps a play button, seek bar
 * and time labels in step with broadcasts whose actions are prefixed with the package name. A
 * click picks the next command from the string field state: empty means play with the URL, play or
 * playing means pause, and pause or stop means resume. The handler runs that command, sends the
 * intent and swaps the icon. Four receivers update progress, phone interruption, media state and
 * completion. registerReceiver must run before those broadcasts matter, and unregisterReceiver
 * must be called once when done.
 */
package com.zenbefen.android.factory.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.widget.CustomToast;

public class AudioViewLayout extends FrameLayout {
    @InjectByName
    ImageView audio_btn;
    @InjectByName
    SeekBar audio_seekbar;
    @InjectByName
    TextView audio_start_text;
    @InjectByName
    TextView audio_end_text;

    private Context context;
    /**
     * Message codes for the handler; each one maps to a command string sent to AudioService in the
     * "state" extra.
     */
    private final static int STATE_PLAY = 0;
    private final static int STATE_PLAYING = 1;
    private final static int STATE_PAUSE = 2;
    private String audioUrl;
    private MyProgressBroadCastReceiver progressReceiver;
    private TelephoneBroadcastReceiver telReceiver;
    private MediaStateBroadcastReceiver stateReceiver;
    private CompleteBroadCastReceiver completeReceiver;
    /**
     * Null or empty before the first play and after completion, otherwise one of "play",
     * "playing", "pause" or "stop"; both the handler and the receivers write it, and the click
     * listener reads it to pick the next command.
     */
    private String state;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so the view
     * must be built on a thread with a Looper, normally the main thread, where the icon changes
     * below are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY:
                    // Only the first play passes "url"; the resume and pause commands carry just
                    // the state, so the service acts on whatever it already loaded.
                    Intent intent = new Intent(context, AudioService.class);
                    intent.putExtra("state", "play");
                    intent.putExtra("url", audioUrl);
                    context.startService(intent);
                    audio_btn.setImageResource(R.drawable.player_icon_pause_2x);
                    state = "play";
                    break;
                case STATE_PLAYING:
                    Intent intent2 = new Intent(context, AudioService.class);
                    intent2.putExtra("state", "playing");
                    context.startService(intent2);
                    audio_btn.setImageResource(R.drawable.player_icon_pause_2x);
                    state = "playing";
                    break;
                case STATE_PAUSE:
                    Intent intent3 = new Intent(context, AudioService.class);
                    intent3.putExtra("state", "pause");
                    context.startService(intent3);
                    audio_btn.setImageResource(R.drawable.player_icon_play_2x);
                    state = "pause";
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private AudioLayoutListener listener;
    private boolean showPlayTime = false;// 是否显示播放时间

    public AudioViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AudioViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioViewLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null parent drops the root's layout_* attributes, and addView then
        // gives it FrameLayout's default match-parent params.
        View view = LayoutInflater.from(context).inflate(R.layout.audio_layout, null);
        // setListener and every other method dereference the annotated fields, so this injection
        // must run before them.
        Injection.init(this, view);
        // Opaque dark grey by default; setAudioLayoutBg can replace it later.
        setBackgroundColor(0xff404141);
        addView(view);
        setListener();
    }

    /**
     * Read only when a click sends STATE_PLAY, so a new URL takes effect after completion resets
     * state to empty, not while a track is paused or playing.
     */
    public void setAudioUrl(String audio_url) {
        this.audioUrl = audio_url;
    }

    private void setListener() {
        audio_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: state null sends STATE_PLAY, "playing" sends STATE_PAUSE, "pause" sends
                // STATE_PLAYING, and any other non-empty value shows the toast and sends nothing.
                if (!TextUtils.isEmpty(audioUrl)) {
                    if (TextUtils.isEmpty(state)) {
                        handler.sendEmptyMessage(STATE_PLAY);
                    } else if ("play".equals(state) || "playing".equals(state)) {
                        handler.sendEmptyMessage(STATE_PAUSE);
                    } else if ("pause".equals(state) || "stop".equals(state)) {
                        handler.sendEmptyMessage(STATE_PLAYING);
                    } else {
                        CustomToast.showToast(context, "请选择要播放的音频");
                    }
                } else {
                    CustomToast.showToast(context, "播放地址不存在");
                }

            }
        });

        audio_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                audio_seekbar.setProgress(seekBar.getProgress());
                // The action is the package name plus ".seekBar", and the extra holds the bar's
                // int progress; nothing in this class receives it.
                Intent intent = new Intent(context.getPackageName() + ".seekBar");
                intent.putExtra("seekBarPosition", seekBar.getProgress());
                context.sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * 显示播放时间
     */
    public void showPlayTime(String time) {
        // This flag also makes the progress receiver update the start label and the completion
        // receiver reset it.
        showPlayTime = true;
        audio_start_text.setVisibility(View.VISIBLE);
        audio_end_text.setVisibility(View.VISIBLE);
        // A null or empty time leaves the end label's current text unchanged.
        if (!TextUtils.isEmpty(time)) {
            audio_end_text.setText(time);
        }
    }

    /**
     * 时间字体颜色
     */
    public void setTimeTextColor(int color) {
        audio_start_text.setTextColor(color);
        audio_end_text.setTextColor(color);
    }

    public void setAudioLayoutBg(int color) {
        setBackgroundColor(color);
    }

    /**
     * 转换播放时间
     */
    private String transPosition(long time) {
        String position = "";
        long second = time / 1000;
        long minute = second / 60;
        if (second < 60) {
            if (second < 10) {
                position = "0:0" + second;
            } else {
                position = "0:" + second;
            }
        } else if (minute >= 1 && minute < 60) {
            if (second % 60 < 10) {
                position = minute + ":0" + second % 60;
            } else {
                position = minute + ":" + second % 60;
            }
        } else {
            long hour = minute / 60;
            position = hour + ":" + minute % 60 + ":" + second % 60;
        }
        return position;
    }

    /**
     * Creates four new receivers and registers them on the context; unregisterReceiver releases
     * exactly the instances stored in these fields, so the two calls should be paired.
     */
    public void registerReceiver() {
        progressReceiver = new MyProgressBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".progress");
        context.registerReceiver(progressReceiver, intentFilter);

        telReceiver = new TelephoneBroadcastReceiver();
        IntentFilter intentFilter2 = new IntentFilter(context.getPackageName() + ".telephone");
        context.registerReceiver(telReceiver, intentFilter2);

        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter intentFilter3 = new IntentFilter(context.getPackageName() + ".media.state");
        context.registerReceiver(stateReceiver, intentFilter3);

        completeReceiver = new CompleteBroadCastReceiver();
        IntentFilter intentFilter4 = new IntentFilter(context.getPackageName() + ".complete");
        context.registerReceiver(completeReceiver, intentFilter4);
    }

    /**
     * With isPlay false the service is stopped; with true it keeps running, and the toast appears
     * only while AudioService.playing is set.
     */
    public void unregisterReceiver(boolean isPlay) {
        if (progressReceiver != null) {
            context.unregisterReceiver(progressReceiver);
        }
        if (telReceiver != null) {
            context.unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
        }
        if (completeReceiver != null) {
            context.unregisterReceiver(completeReceiver);
        }
        if (!isPlay) {
            context.stopService(new Intent(context, AudioService.class));
        } else {
            if (AudioService.playing) {
                CustomToast.showToast(context, "后台播放中，请注意流量!");
            }
        }
    }

    private class MyProgressBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);

            if (total > 0) {
                // Multiplying before dividing keeps precision in long arithmetic; for example
                // position 30,000 with total 120,000 gives 25. A total of zero skips this step,
                // which avoids dividing by zero.
                int value = (int) (position * 100 / total);
                audio_seekbar.setProgress(value);
                audio_seekbar.invalidate();
            }

            if (showPlayTime) {
                audio_start_text.setText(transPosition(position));
            }

            if (listener != null) {
                listener.onProgressChangedListener(position);
            }
        }
    }

    private class TelephoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Only the icon and state change and no command goes to the service, so the next click
            // sends STATE_PLAYING.
            audio_btn.setImageResource(R.drawable.player_icon_play_2x);
            state = "pause";
        }
    }

    private class MediaStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is stored as it arrives, so a value other than pause, playing or stop
            // leaves the icon alone but still changes what the next click does.
            state = intent.getStringExtra("state");
            if (state.equals("pause")) {
                audio_btn.setImageResource(R.drawable.player_icon_play_2x);
            }
            if (state.equals("playing")) {
                audio_btn.setImageResource(R.drawable.player_icon_pause_2x);
            }
            if (state.equals("stop")) {
                audio_btn.setImageResource(R.drawable.player_icon_play_2x);
            }
        }
    }

    private class CompleteBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Resetting to empty makes the next click a fresh STATE_PLAY that sends the URL again.
            state = "";
            audio_btn.setImageResource(R.drawable.player_icon_play_2x);
            audio_seekbar.setProgress(0);
            if (showPlayTime) {
                audio_start_text.setText("0:00");
            }
            if (listener != null) {
                listener.onCompleteListener();
            }
        }
    }

    public void onResume() {
    }

    public void setAudioLayoutListener(AudioLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the host: the progress callback gets the raw position in milliseconds from
     * each progress broadcast, and the completion callback fires once the seek bar has been reset.
     */
    public interface AudioLayoutListener {
        /**
         * 进度条改变，返回当前播放进度
         */
        public void onProgressChangedListener(long time);

        public void onCompleteListener();
    }
}
