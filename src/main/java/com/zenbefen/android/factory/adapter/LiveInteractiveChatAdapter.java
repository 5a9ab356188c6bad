/*
 * Adapts a list of chat messages for a ListView, drawing each as a right-hand bubble when its
 * sender id equals Variable.SETTING_USER_ID and otherwise as a left-hand bubble with sender name
 * and avatar. A second list, states, holds one play flag per message at the same index, and
 * play_position remembers the last row whose audio was tapped. Tapping an audio bubble runs
 * playAudio, which flips that row's flag, starts AudioService with a state extra and posts a
 * message to the caller's Handler. setPlayState and notifyDataSetChanged then redraw the bubble
 * backgrounds from the flags. appendItem prepends older messages to both lists and shifts
 * play_position so it keeps pointing at the same message.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.LiveInteractiveAudioBean;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class LiveInteractiveChatAdapter extends BaseAdapter {
    private Context mContext;
    private List<LiveInteractiveMessageBean> list;
    /**
     * Passed to Go2Util when the image viewer is opened.
     */
    private String sign;
    private RelativeLayout.LayoutParams left_params;
    private RelativeLayout.LayoutParams right_params;
    private DisplayImageOptions options_circle;
    /**
     * One play flag per message, index-aligned with list; a true flag draws that row's audio
     * bubble in its on style.
     */
    private ArrayList<LiveInteractiveAudioBean> states = new ArrayList<LiveInteractiveAudioBean>();
    /**
     * Index of the row whose audio was tapped last; -1 until the first tap.
     */
    private int play_position = -1;
    /**
     * Caller-supplied Handler that receives the playback requests built in playAudio: what 0, 1 or
     * 2, with the URL in obj and the row in arg1.
     */
    private Handler record_handler;

    public LiveInteractiveChatAdapter(Context mContext,
                                      List<LiveInteractiveMessageBean> list, Handler handler, String CurrSign) {
        this.mContext = mContext;
        this.list = list;
        this.sign = CurrSign;
        this.record_handler = handler;
        // Both bubbles take 0.68125 of Variable.WIDTH; for a width of 640 that is 436 px, and the
        // height follows the content.
        left_params = new RelativeLayout.LayoutParams(
                (int) (Variable.WIDTH * 0.68125), RelativeLayout.LayoutParams.WRAP_CONTENT);
        left_params.addRule(RelativeLayout.RIGHT_OF, R.id.item_left_header);
        // Scaled by Variable.DESITY so the gap stays 10 dp; a density of 2 gives 20 px.
        left_params.leftMargin = (int) (10 * Variable.DESITY);

        right_params = new RelativeLayout.LayoutParams(
                (int) (Variable.WIDTH * 0.68125), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The right bubble has no header to sit beside, so it is pinned to the parent's right edge
        // instead.
        right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        // The default avatar drawable stands in while loading, for an empty URI and on failure,
        // and loaded avatars are cached in memory and on disc.
        options_circle = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_info_avatar)
                .showImageForEmptyUri(R.drawable.user_info_avatar)
                .showImageOnFail(R.drawable.user_info_avatar)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // Seeds one not-playing flag per initial message so that states matches list index for
        // index.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            LiveInteractiveAudioBean bean = new LiveInteractiveAudioBean();
            bean.setPlay_state(false);
            states.add(bean);
        }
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

    /**
     * Clears one row's play flag and redraws, which switches that bubble back to its off
     * drawables; position must lie within states.
     */
    public void setPlayState(int position) {
        states.get(position).setPlay_state(false);
        notifyDataSetChanged();
    }

    /**
     * The new items go to the front of both list and states, so every existing index moves up by
     * list.size().
     */
    public void appendItem(List<LiveInteractiveMessageBean> list) {
        // Keeps play_position on the same message: with play_position 3 and 5 new items it becomes
        // 8.
        play_position += list.size();
        // Here list is the parameter, inserted in front of the field this.list.
        this.list.addAll(0, list);
        ArrayList<LiveInteractiveAudioBean> l = new ArrayList<LiveInteractiveAudioBean>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            LiveInteractiveAudioBean bean = new LiveInteractiveAudioBean();
            bean.setPlay_state(false);
            l.add(bean);
        }
        // Fresh not-playing flags go in front too, keeping states aligned with list.
        this.states.addAll(0, l);
        notifyDataSetChanged();
    }

    /**
     * Replaces the message list only; states and play_position are left as they were.
     */
    public void setItems(List<LiveInteractiveMessageBean> mlist) {
        this.list = mlist;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        final ViewHolder holder;
        // Inflates the row and caches its views once; recycled rows reuse the ViewHolder stored in
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.live_interacitve_chat_message_list_item, null);
            holder.item_left_layout = (RelativeLayout) view
                    .findViewById(R.id.item_left_layout);
            holder.item_left_header = (CircleImageView) view
                    .findViewById(R.id.item_left_header);
            holder.item_left_content_layout = (LinearLayout) view
                    .findViewById(R.id.item_left_content_layout);
            holder.item_left_name = (TextView) view
                    .findViewById(R.id.item_left_name);
            holder.item_left_message = (TextView) view
                    .findViewById(R.id.item_left_message);
            holder.item_left_audio_layout = (LinearLayout) view
                    .findViewById(R.id.item_left_audio_layout);
            holder.item_left_audio_icon = (ImageView) view
                    .findViewById(R.id.item_left_audio_icon);
            holder.item_left_audio_time = (TextView) view
                    .findViewById(R.id.item_left_audio_time);
            holder.item_left_img = (ImageView) view
                    .findViewById(R.id.item_left_img);
            holder.item_left_date = (TextView) view
                    .findViewById(R.id.item_left_date);
            holder.item_right_layout = (RelativeLayout) view
                    .findViewById(R.id.item_right_layout);
            holder.item_right_content_layout = (LinearLayout) view
                    .findViewById(R.id.item_right_content_layout);
            holder.item_right_message = (TextView) view
                    .findViewById(R.id.item_right_message);
            holder.item_right_audio_layout = (LinearLayout) view
                    .findViewById(R.id.item_right_audio_layout);
            holder.item_right_audio_icon = (ImageView) view
                    .findViewById(R.id.item_right_audio_icon);
            holder.item_right_audio_time = (TextView) view
                    .findViewById(R.id.item_right_audio_time);
            holder.item_right_img = (ImageView) view
                    .findViewById(R.id.item_right_img);
            holder.item_right_date = (TextView) view
                    .findViewById(R.id.item_right_date);

            // The same two LayoutParams instances from the constructor are set on every inflated
            // row.
            holder.item_left_content_layout.setLayoutParams(left_params);
            holder.item_right_content_layout.setLayoutParams(right_params);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each row holds both layouts; one is shown and the other hidden, so a recycled row never
        // keeps the wrong side visible.
        final LiveInteractiveMessageBean bean = list.get(position);
        // send_uid must be non-null; a match with the logged-in user id draws the message on the
        // right, without name or avatar.
        if (bean.getSend_uid().equals(Variable.SETTING_USER_ID)) {
            holder.item_left_layout.setVisibility(View.GONE);
            holder.item_right_layout.setVisibility(View.VISIBLE);

            // The bean is stored on the audio layout so playAudio can read its audio URL from the
            // clicked view.
            holder.item_right_audio_layout.setTag(bean);
            holder.item_right_message.setText(bean.getMessage());
            try {
                // send_time is in seconds and is multiplied by 1000 to get milliseconds for
                // Util.convertTime; a non-numeric value is ignored and the date text is left
                // unchanged.
                long time = Long.parseLong(bean.getSend_time()) * 1000;
                holder.item_right_date.setText(Util.convertTime(time));
            } catch (Exception e) {
            }


            // The audio bubble appears only when the message has an audio URL.
            if (Util.isEmpty(bean.getAudio_url())) {
                holder.item_right_audio_layout.setVisibility(View.GONE);
            } else {
                holder.item_right_audio_layout.setVisibility(View.VISIBLE);
                try {
                    // Duration is in milliseconds and is rounded up to whole seconds with a
                    // trailing quote mark: 3500 gives 3.5, ceil gives 4, and the text shows 4".
                    holder.item_right_audio_time.setText((int) Math.ceil((Double.parseDouble(bean.getAudio_duration()) / 1000)) + "\"");
                } catch (Exception e) {
                }

                LiveInteractiveAudioBean audiobean = null;
                // A row without a state entry gets null, which setAudioLayout draws as not
                // playing.
                if (states.size() > position) {
                    audiobean = states.get(position);
                }
                setAudioLayout(holder.item_right_audio_layout, holder.item_right_audio_icon, audiobean);

                holder.item_right_audio_layout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // position is captured at each bind, so the listener acts on the
                                // row this view was last bound to.
                                playAudio(v, position);
                            }
                        });
            }
            // Only the first image is shown, as a 35 dip thumbnail; tapping it opens all of the
            // message's images.
            if (bean.getImgs() != null && bean.getImgs().size() > 0) {
                holder.item_right_img.setVisibility(View.VISIBLE);
                ConfigureUtils.loadingImgWithOutAnim(Util
                                .getImageUrlByWidthHeight(bean.getImgs().get(0),
                                        Util.toDip(35), Util.toDip(35)),
                        holder.item_right_img);

                holder.item_right_img
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showImage(bean);
                            }
                        });
            } else {
                holder.item_right_img.setVisibility(View.GONE);
            }
        } else {
            // Messages from other senders use the left layout with name and avatar and are
            // otherwise bound the same way as the right side.
            holder.item_left_layout.setVisibility(View.VISIBLE);
            holder.item_right_layout.setVisibility(View.GONE);

            holder.item_left_audio_layout.setTag(bean);
            holder.item_left_name.setText(bean.getSend_uname());
            holder.item_left_message.setText(bean.getMessage());
            try {
                long time = Long.parseLong(bean.getSend_time()) * 1000;
                holder.item_left_date.setText(Util.convertTime(time));
            } catch (Exception e) {
            }


            if (Util.isEmpty(bean.getAudio_url())) {
                holder.item_left_audio_layout.setVisibility(View.GONE);
            } else {
                holder.item_left_audio_layout.setVisibility(View.VISIBLE);
                try {
                    holder.item_left_audio_time.setText((int) Math.ceil((Double.parseDouble(bean.getAudio_duration()) / 1000)) + "\"");
                } catch (Exception e) {
                }

                LiveInteractiveAudioBean bean1 = states.size() > position ? states.get(position) : null;
                setAudioLayout(holder.item_left_audio_layout, holder.item_left_audio_icon, bean1);

                holder.item_left_audio_layout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playAudio(v, position);
                            }
                        });
            }
            if (bean.getImgs() != null && bean.getImgs().size() > 0) {
                holder.item_left_img.setVisibility(View.VISIBLE);
                ConfigureUtils.loadingImgWithOutAnim(Util
                                .getImageUrlByWidthHeight(bean.getImgs().get(0),
                                        Util.toDip(35), Util.toDip(35)),
                        holder.item_left_img);

                holder.item_left_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showImage(bean);
                    }
                });
            } else {
                holder.item_left_img.setVisibility(View.GONE);
            }

            // The avatar is requested at 100x100 with options_circle, so the default avatar covers
            // loading, empty and failed URLs.
            ConfigureUtils.loadingImgWithOutAnim(
                    Util.getImageUrlByWidthHeight(bean.getSend_uavatar(), 100, 100),
                    holder.item_left_header, options_circle);
        }

        return view;
    }

    /**
     * Caches the views of both sides of one row; only the left side has a header and a name.
     */
    static class ViewHolder {
        RelativeLayout item_left_layout;
        CircleImageView item_left_header;
        LinearLayout item_left_content_layout;
        TextView item_left_name;
        TextView item_left_message;
        LinearLayout item_left_audio_layout;
        ImageView item_left_audio_icon;
        TextView item_left_audio_time;
        ImageView item_left_img;
        TextView item_left_date;
        RelativeLayout item_right_layout;
        LinearLayout item_right_content_layout;
        TextView item_right_message;
        LinearLayout item_right_audio_layout;
        ImageView item_right_audio_icon;
        TextView item_right_audio_time;
        ImageView item_right_img;
        TextView item_right_date;
    }

    /**
     * Uses the on drawables for both background and icon only when the flag exists and is true;
     * otherwise it uses the off drawables.
     */
    private void setAudioLayout(LinearLayout audio_layout, ImageView audio_icon, LiveInteractiveAudioBean audiobean) {
        if (audiobean != null && audiobean.isPlay_state()) {
            audio_layout.setBackgroundResource(R.drawable.live_interaction_button_message_recording_on);
            audio_icon.setImageResource(R.drawable.live_interaction_icon_message_recording_on);
        } else {
            audio_layout.setBackgroundResource(R.drawable.live_interaction_button_message_recording_off);
            audio_icon.setImageResource(R.drawable.live_interaction_icon_message_recording_off);
        }
    }

    /**
     * 显示图片
     */
    private void showImage(LiveInteractiveMessageBean bean) {
        // Callers attach this only after checking that imgs is non-null and non-empty; the size
        // check also covers any other call.
        if (bean == null || bean.getImgs().size() == 0) {
            return;
        }
        // All image URLs are passed as a String array under urls to the ImageViewer detail screen.
        String[] strs = bean.getImgs().toArray(
                new String[bean.getImgs().size()]);
        Bundle bundle = new Bundle();
        bundle.putSerializable("urls", strs);
        Go2Util.startDetailActivity(mContext, sign, "ImageViewer", null,
                bundle);
    }

    /**
     * 播放录音
     */
    private void playAudio(View view, int position) {
        // getView put the bean on this view's tag, so the URL comes from the clicked bubble.
        LiveInteractiveMessageBean bean = (LiveInteractiveMessageBean) view.getTag();
        LiveInteractiveAudioBean audiobean = null;
        if (states.size() > position) {
            audiobean = states.get(position);
        }

        if (audiobean != null) {
            // Tapping a playing row clears its flag, sends AudioService the state playing and
            // posts what 2 to the handler.
            if (audiobean.isPlay_state()) {
                audiobean.setPlay_state(false);

                Intent intent = new Intent(mContext, AudioService.class);
                intent.putExtra("state", "playing");
                intent.putExtra("mode", "live");
                mContext.startService(intent);

                record_handler.sendEmptyMessage(2);
            } else {
                // Tapping a row that is not playing sets its flag, sends AudioService the state
                // pause, then posts what 0 or 1 with the URL and the row.
                audiobean.setPlay_state(true);

                Intent intent = new Intent(mContext, AudioService.class);
                intent.putExtra("state", "pause");
                intent.putExtra("mode", "live");
                mContext.startService(intent);
                // another item was playing: reset it before handing over the new url
                if (play_position != position && play_position > -1) {
                    if (play_position < states.size()) {
                        states.get(play_position).setPlay_state(false);
                    }

                    // what 0 marks a switch from another row, whose flag was cleared just above.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bean.getAudio_url();
                    msg.arg1 = position;
                    record_handler.sendMessage(msg);
                } else {
                    // what 1 covers the case with no earlier row, or the same row tapped again.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bean.getAudio_url();
                    msg.arg1 = position;
                    record_handler.sendMessage(msg);
                }
            }
        }

        // Updated even when the row has no state entry, so the next tap compares against this row.
        play_position = position;

        // Redraws so that every bubble reflects the changed flags.
        notifyDataSetChanged();
    }
}
