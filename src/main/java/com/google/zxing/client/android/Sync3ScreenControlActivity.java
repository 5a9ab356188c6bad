/*
 * Shows a start/pause button that sends a play-control request to a remote control endpoint for
 * the item named by the "identifier" intent extra. onCreate binds the button, reads the
 * identifier, labels the button from the static play state and wires the click handler. Each click
 * builds the request URL on a background thread, flips the shared state and fetches the response.
 * It then posts CHANGE_BUTTON_TEXT so the UI-thread handler relabels the button.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.EwmConstants;
import com.zenbefen.android.ewm.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Sync3ScreenControlActivity extends Activity{
	protected Button startpauseBtn=null;
	protected Button confirmBtn=null;
	protected TextView resultTv=null;
	protected TextView oriTv=null;
	
	/**
	 * Empty until initDatas runs. If the launching intent lacks the extra, this is null and
	 * StringBuilder appends the text "null" to the request URL.
	 */
	protected String identifier="";
	
	// 开始播放为1，暂停播放为2
	protected static int PLAY_STATE=2;
	protected static final int START=1,PAUSE=2;
	
	protected String starttime,timestamp,rtimestamp,id_2,type;
	protected Bundle resultBundle=null;
	protected static final int CHANGE_BUTTON_TEXT=1101;
	/**
	 * Bound to the thread that creates the activity. This lets the background click thread relabel
	 * the button by sending a message instead of touching the view directly.
	 */
	protected Handler sHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case CHANGE_BUTTON_TEXT:{
					setButtonText();
					break;
				}
				default:
					break;
			}
		}
	};
	
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.ewm_sync3screen_control);
		
		initEwmControlViews();
		initDatas();
		// Needs initEwmControlViews to have run first, since it writes to startpauseBtn.
		setButtonText();
		setListener();
	}
	
	protected void initDatas(){
		identifier=getIntent().getStringExtra("identifier");
	}
	
	protected void initEwmControlViews(){
		startpauseBtn=(Button)findViewById(R.id.startpause_btn);
	}
	
	protected void setButtonText(){
		String text="暂停";
		if(PLAY_STATE==START){
			text="开始";
		}else{
			text="暂停";
		}
		
		startpauseBtn.setText(text);
	}
	
	protected void setListener(){
		startpauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						
						try {
							// The status parameter carries the state from before this click's
							// toggle. For example, with PLAY_STATE 2 the request sends status=2
							// and the state then becomes 1.
							String url=new StringBuilder(EwmConstants.API_HOST)
												.append("control.php")
												.append("?appkey="+EwmConstants.APP_KEY)
												.append("&appid="+EwmConstants.APP_ID)
												.append("&status=").append(PLAY_STATE)
												.append("&identifier=").append(identifier)
												.toString();
							// The state flips before the request runs. If the request fails, the
							// state is still changed, but the button keeps its old label because
							// the relabel message is only sent after a successful load.
							if(PLAY_STATE==PAUSE){
								PLAY_STATE=START;
							}else{
								PLAY_STATE=PAUSE;
							}
							
							String json=loadUrl(url);
							System.out.println("controll:"+url+"\n -c->"+json);
							sHandler.sendEmptyMessage(CHANGE_BUTTON_TEXT);
							
						} catch (Exception e) {
							System.out.println("controll error:"+e.getMessage());
							Log.e("erweima","control error:"+e.getMessage());
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
	}
	
	
	/**
	 * Reads the whole body line by line and joins the lines without separators. Connect and read
	 * timeouts are 30 seconds each, and any connection or read failure propagates to the caller's
	 * catch.
	 */
	protected String loadUrl(String url) throws Exception{
		StringBuilder sb=new StringBuilder();
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setUseCaches(true);
		connection.setConnectTimeout(1000*30);//设置超时间
		connection.setReadTimeout(1000*30);

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		
		for (String lineString = ""; (lineString = bufferedReader.readLine()) != null;) {
			sb.append(lineString);
		}
		
		Log.d("erweima",url+": "+sb.toString());
		return sb.toString();
	}
	
}
