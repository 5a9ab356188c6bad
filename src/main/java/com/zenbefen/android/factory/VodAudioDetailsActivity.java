/*
 * Shows one audio on-demand column: it fetches the column's name, description and preview image,
 * lists its programs (cached copy first, then the network, then more pages on demand), and drives
 * AudioService to play, pause, resume and seek them. Tapping a row builds nothing itself; it posts
 * STATE_PLAY with the program URL to the handler, which starts the service with a "state" extra
 * and records the new state in the string field play. The play button reads play to choose pause
 * or resume, and three broadcast receivers keep the seek bar, the button and play in step with
 * progress, media state and phone events. The shared preference service holds the playing column
 * id, name, program text and row position so onResume and setData can restore the button and the
 * highlight.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodAudioDetailsActivity extends BaseSimpleActivity{
	

	private LinearLayout mLayout;
	private ImageView mPlayBtn;
	private SeekBar mSeekBar;
	/**
	 * Playback state string: "play", "playing", "pause", or whatever a media state broadcast
	 * carries; null or any other value means nothing is chosen, so the button only shows a prompt.
	 */
	private String play;
	private MyProgressBroadCastReceiver receiver;
	private TelephoneBroadcastReceiver telReceiver;//收到电话后暂停播放
	private MediaStateBroadcastReceiver stateReceiver;
	private TextView mProgramText;
	/**
	 * id_2 is the column id; name stays null until the title request succeeds, yet STATE_PLAY
	 * stores it as is.
	 */
	private String id_2,name;
	
	private XListView mListView;
	
	/**
	 * Parsed VodBean programs; null until the first successful parse, and its size is the offset
	 * of the next page.
	 */
	private ArrayList<Serializable> items;
	
	/**
	 * Message codes for handler; the play button click picks between the last two.
	 */
	private static final int STATE_PLAY=0;
	private static final int STATE_PLAYING=1;
	private static final int STATE_PAUSE=2;
	
	private MyAdapter adapter;
	//正在播放的节目位置
	private int nowPosition=-1;
	private ImageView mPreview;
	private TextView mDescription;
	
	/**
	 * mRequestLayout shows while the first load runs; mFailedLayout appears only when a load fails
	 * with no items, and tapping it retries.
	 */
	private LinearLayout mRequestLayout,mFailedLayout;
	
	private String imgUrl;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.vod_bc_detail, null);
		setContentView(mLayout);
		
		// id_2 feeds every request URL below and is compared with the saved play id in setData.
		id_2=bundle.getString("id");
		
		getViews();
		setListeners();
		getTitle(id_2);
		// getDataFromDB shows any cached list at once and then calls getData, so two requests run
		// alongside getTitle.
		getDataFromDB();
		
		// Registered once here and removed only in onDestroy, unlike the progress and state
		// receivers, so phone events are seen while the screen is stopped.
		telReceiver=new TelephoneBroadcastReceiver();
		IntentFilter filter=new IntentFilter(getPackageName()+".telephone");
		registerReceiver(telReceiver, filter);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Only id -2 is handled, as a back press built from a synthetic KEYCODE_BACK down event.
		switch (mid) {
		case -2:
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				mSharedPreferenceService.put("vod_play_id", id_2);
				mSharedPreferenceService.put("vod_play_name", name);
				AudioService.MODE="vod";
				Intent play=new Intent(VodAudioDetailsActivity.this,AudioService.class);
				play.putExtra("state", "play");
				play.putExtra("url", msg.obj+"");
				startService(play);
				
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
				
				VodAudioDetailsActivity.this.play="play";
				break;
				
			case STATE_PLAYING:
				Intent playing=new Intent(VodAudioDetailsActivity.this,AudioService.class);
				playing.putExtra("state", "playing");
				startService(playing);
				
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
				
				VodAudioDetailsActivity.this.play="playing";
				break;
				
			case STATE_PAUSE:
				Intent pause=new Intent(VodAudioDetailsActivity.this,AudioService.class);
				pause.putExtra("state", "pause");
				startService(pause);
				
				mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
				
				VodAudioDetailsActivity.this.play="pause";
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// State comes back from preferences because playback goes on in the service while this
		// screen is gone.
		play=mSharedPreferenceService.get("audio_play_state", "");
		nowPosition=mSharedPreferenceService.get("vod_play_position", -1);
		if("play".equals(play)||"playing".equals(play)){
			mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
		}else if("pause".equals(play)){
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
		}else {
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The progress and state receivers are registered on every onStart, replacing any
		// earlier instance, and onDestroy unregisters the current one of each.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		if(stateReceiver!=null){
			unregisterReceiver(stateReceiver);
		}
		receiver=new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName()+".progress");
		registerReceiver(receiver, filter);
		
		stateReceiver=new MediaStateBroadcastReceiver();
		IntentFilter f=new IntentFilter(getPackageName()+".media.state");
		registerReceiver(stateReceiver, f);
	}

	
	@Override
	public void left2Right() {

	}

	@Override
	protected void onDestroy() {
		// Each receiver is removed only if created; unregistering one that is not registered
		// throws IllegalArgumentException.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		if(telReceiver!=null){
			unregisterReceiver(telReceiver);
		}
		if(stateReceiver!=null){
			unregisterReceiver(stateReceiver);
		}
		// The static flag is still set when the screen closes during playback, so the user is
		// warned about background data use.
		if(AudioService.playing){
			showToast("后台播放中，请注意流量!");
		}
		
		super.onDestroy();
	}

	public void getViews() {
		mPlayBtn=(ImageView)findViewById(R.id.footer_left_btn);
		mSeekBar=(SeekBar)findViewById(R.id.footer_seekbar);
		mProgramText=(TextView)findViewById(R.id.vod_bc_program_name);
		mListView=(XListView)findViewById(R.id.list_view);
		mListView.init(0,0);
		mPreview=(ImageView)findViewById(R.id.vod_bc_detail_preview);
		mDescription=(TextView)findViewById(R.id.vod_bc_detail_description);
		mRequestLayout=(LinearLayout)findViewById(R.id.request_layout);
		mFailedLayout=(LinearLayout)findViewById(R.id.loading_failure_layout);
	}

	public void setListeners() {
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "play" or "playing" sends pause; "pause" sends STATE_PLAYING, which resumes
				// without a URL; any other state means no program was picked yet.
				if("play".equals(play)||"playing".equals(play)){
					handler.sendEmptyMessage(STATE_PAUSE);
				}else if("pause".equals(play)){
					handler.sendEmptyMessage(STATE_PLAYING);
				}else {
					showToast("请选择要播放的节目");
				}
			}
		});
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value sent is in the same units the progress receiver writes
				// (position*100/total), so the bar acts as a percentage.
				mSeekBar.setProgress(seekBar.getProgress());
				Intent intent=new Intent(getPackageName()+".seekBar");
				intent.putExtra("seekBarPosition", seekBar.getProgress());
				sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Two list rows come before the data, so a tap on position 2 maps to items index
				// 0.
				position = position - 2;
				VodBean bean = (VodBean) items.get(position);

				// If offline or the program has no URL, nothing plays, but the text, highlight and
				// saved position below are still updated.
				loadVideoHandler(bean.getVideo());

				mProgramText.setText("正在播放：" + bean.getTitle() + " "
						+ bean.getPublish_time());
				mSharedPreferenceService.put("vod_play_program", mProgramText
						.getText().toString());
				adapter.setSelectedItem(position);
				adapter.notifyDataSetInvalidated();
				nowPosition = position;
				mSharedPreferenceService.put("vod_play_position", nowPosition);
			}
		});
		
		mFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}
	
	private void loadVideoHandler(String url){
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}else {
			if (!TextUtils.isEmpty(url)) {
				Message msg=new Message();
				msg.what=STATE_PLAY;
				msg.obj=url;
				handler.sendMessage(msg);
			}
		}
	}
	
	private void getTitle(String id){//顶部的标题和上部的图片
		// The response is a JSON array whose first object holds name, content and the nested icon.
		String url=ConfigureUtils.getUrl(api_data, "column")+"&id="+id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				try {
					JSONObject obj=new JSONArray(t).getJSONObject(0);
					name=JsonUtil.parseJsonBykey(obj, "name");
					// The literal text "null" is treated like an empty value.
					if(!TextUtils.isEmpty(name)&&!TextUtils.equals(name, "null")){
						actionBar.setTitle(name);
						mSharedPreferenceService.put("vod_play_name", name);
					}
					
					content=JsonUtil.parseJsonBykey(obj, "content");
					if(!TextUtils.isEmpty(content)&&!TextUtils.equals(content, "null")){
						mDescription.setText(content);
					}
					
					JSONObject imgObj=obj.getJSONObject("icon").getJSONObject("icon_1").getJSONObject("default");
					// Host, dir, filepath and filename are joined with no separator, unlike the
					// video URL in parseJsonData.
					imgUrl=JsonUtil.parseJsonBykey(imgObj, "host")+JsonUtil.parseJsonBykey(imgObj, "dir")+JsonUtil.parseJsonBykey(imgObj, "filepath")+JsonUtil.parseJsonBykey(imgObj, "filename");
					
					ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgUrl, 90, 60),mPreview,ImageOption.def_50);
				} catch (Exception e) {
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				
				
			}
		});
	}
	
	private void getDataFromDB(){
		String url=ConfigureUtils.getUrl(api_data, "vod")+"&column_id="+id_2;
		// The cache is keyed by the same URL getData saves under, so a cached page shows with its
		// save time before the refresh.
		DBListBean bean=(DBListBean)Util.find(fdb, DBListBean.class, url);
		if(bean!=null){
			mRequestLayout.setVisibility(View.GONE);
			setData(bean.getData(), bean.getSave_time());
		}
		
		getData();
		
	}
	
	private void getData(){
		final String url=ConfigureUtils.getUrl(api_data, "vod")+"&column_id="+id_2;
		// Offline only raises a toast; the request is still sent and its error listener handles
		// the failure.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// The raw response is cached under its URL, then replaces the whole list, as a
				// refresh loads the first page again.
				Util.save(fdb, DBListBean.class, t, url);
				setData(t, System.currentTimeMillis()+"");
				
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The failure layout appears only when nothing is on screen, so a cached list
				// stays visible after a failed refresh.
				if(items==null||items.size()<=0){
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void getMoreData(){
		if(!Util.isConnected()){
			mListView.stopLoadMore();
			showToast(R.string.no_connection);
		}else {
			
			// The offset is the count already loaded: with 20 items the next request asks from
			// offset 20.
			String url=ConfigureUtils.getUrl(api_data, "vod")+"&column_id="+id_2+"&offset="+items.size();
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String t) {
					mListView.stopLoadMore();
					ArrayList<Serializable> more=null;
					try {
						more=parseJsonData(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An empty or unparsable page turns off load-more for good.
					if(more!=null&&more.size()>0){
						items.addAll(more);
						adapter.notifyDataSetChanged();
					}else {
						mListView.setPullLoadEnable(false);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					mListView.stopLoadMore();
					if(Util.isConnected()){
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}
	
	
	/**
	 * time is the cache save time or, for fresh data, the current time in milliseconds as a
	 * string.
	 */
	private void setData(String data,String time){
		if(!TextUtils.isEmpty(time)){
			
			mListView.setRefreshTime(time);
		}
		if(data!=null){
			
			try {
				// If parsing throws, items keeps its previous list, and the check below reuses it.
				items=parseJsonData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(items!=null&&items.size()>0){
				mFailedLayout.setVisibility(View.GONE);
				// A new adapter starts with no selection, so the playing row is marked again
				// below.
				adapter=new MyAdapter(items);
				mListView.setAdapter(adapter);
				
				// The row is marked only when the saved playing column is this one, using the
				// position kept in nowPosition.
				if(id_2.equals(mSharedPreferenceService.get("vod_play_id", ""))){
					adapter.setSelectedItem(nowPosition);
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}
	
	/**
	 * Each array element becomes one VodBean; publish_time keeps its first ten characters, and a
	 * shorter value throws and aborts the whole parse.
	 */
	private ArrayList<Serializable> parseJsonData(String data) throws Exception{
		ArrayList<Serializable> list=new ArrayList<Serializable>();
		JSONArray array=new JSONArray(data);
		int l=array.length();
		for (int i = 0; i <l; i++) {
			JSONObject obj=array.getJSONObject(i);
			VodBean bean=new VodBean();
			bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
			bean.setPublish_time(JsonUtil.parseJsonBykey(obj, "publish_time").substring(0, 10));
			
			try {
				// A program without a video object is still listed, with no URL and no duration,
				// so tapping it plays nothing.
				JSONObject videoObj=obj.getJSONObject("video");
				if(videoObj!=null){
					// A "/" is put between dir and filepath for the stream URL.
					bean.setVideo(JsonUtil.parseJsonBykey(videoObj, "host")+JsonUtil.parseJsonBykey(videoObj, "dir")+"/"+JsonUtil.parseJsonBykey(videoObj, "filepath")+JsonUtil.parseJsonBykey(videoObj, "filename"));
					bean.setDuration(JsonUtil.parseJsonBykey(videoObj, "duration"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			list.add(bean);
		}
		return list;
	}
	
	private class MyAdapter extends BaseAdapter{
		private ArrayList<Serializable> list;
		/**
		 * -1 means no row is highlighted; it is compared with the raw adapter position.
		 */
		private int selectedId=-1;

		public MyAdapter(ArrayList<Serializable> list) {
			this.list=list;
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
		
		public void setSelectedItem(int selectedId){
			this.selectedId=selectedId;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, so every colour and icon is set on both branches.
			ViewHolder holder=new ViewHolder();
			View view=getLayoutInflater().inflate(R.layout.vod_bc_detail_list_item, null);
			
			holder.mDate=(TextView)view.findViewById(R.id.item_date);
			holder.mName=(TextView) view.findViewById(R.id.item_name);
			holder.mTime=(TextView)view.findViewById(R.id.item_time);
			holder.mMark=(ImageView)view.findViewById(R.id.item_mark);
			holder.mLayout=(LinearLayout)view.findViewById(R.id.item_layout);
			
			
			VodBean bean=(VodBean)list.get(position);
			// Drops the first five of the ten characters parseJsonData kept.
			holder.mDate.setText(bean.getPublish_time().substring(5));
			holder.mName.setText(bean.getTitle());
			
			// The selected row turns blue with white text and shows the playing label instead of
			// the duration.
			if(position==selectedId){
				holder.mLayout.setBackgroundResource(0);
				holder.mLayout.setBackgroundColor(0xFF4DA2CA);
				holder.mMark.setBackgroundColor(0xFF3B9AC6);//按钮蓝色
				holder.mMark.setImageResource(R.drawable.vod_icon_play_s_white_2x);
				holder.mDate.setTextColor(Color.WHITE);
				holder.mName.setTextColor(Color.WHITE);
				holder.mTime.setTextColor(Color.WHITE);
				holder.mTime.setText("播放中");
			}else {
				holder.mLayout.setBackgroundResource(R.drawable.live_list_item_selected_bg);
				holder.mMark.setBackgroundColor(0xFFFAFAFA);
				holder.mMark.setImageResource(R.drawable.vod_icon_play_s_2x);
				holder.mDate.setTextColor(0xFF999999);
				holder.mName.setTextColor(0xFF999999);
				holder.mTime.setTextColor(0xFFDDDDDD);
				
				if (!TextUtils.isEmpty(bean.getDuration())) {
					// Duration is parsed as whole milliseconds; a non-numeric value throws here.
					holder.mTime.setText(toTime(Integer.parseInt(bean.getDuration())));
				}
			}
			
			return view;
		}
		
	}
	
	
	@SuppressLint("DefaultLocale")
	public String toTime(int time) {
	 
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	
	static class ViewHolder{
		TextView mDate;
		TextView mName;
		TextView mTime;
		ImageView mMark;
		LinearLayout mLayout;
	}
	
	private class MyProgressBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			if (total > 0) {
				// The product is done in long, so large positions don't overflow: position 30000
				// of total 120000 gives 25; a total of 0 is skipped to avoid dividing by zero.
				int progress = (int) (position * 100 / total);
				mSeekBar.setProgress(progress);
				mSeekBar.invalidate();
			}
		}
	}

	private class TelephoneBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only the icon and play change here; no intent is sent to the service.
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
			
			play="pause";
		}
		
	}
	
	private class MediaStateBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other value, such as "play", updates play but leaves the icon unchanged.
			play=intent.getStringExtra("state");
			if(play.equals("pause")){
				mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
				
			}
			if(play.equals("playing")){
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
			}
			if(play.equals("stop")){
				mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
			}
			
		}
		
	}

}
