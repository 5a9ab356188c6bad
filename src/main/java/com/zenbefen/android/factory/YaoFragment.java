/*
 * Runs a shake-to-win slot-machine screen. A phone shake, or a tap on the logo while
 * Variable.IS_DEBUG is set, spins three wheels and requests a result for the selected channel; the
 * code then lands the wheels and shows a result dialog. getContentView wires everything in order:
 * injected views, layout sizes, wheels, listeners and sounds, then the channel request whose reply
 * fills two channel lists. The running flag blocks new shakes until an error, a link redirect or
 * closing the dialog sets it back to true. isActive, flipped by onStop and onResume, also gates
 * shakes and the dialog, and result handling is spread over Handler delays of 2000, 400 and 2500
 * ms.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.ShakeBean;
import com.zenbefen.android.bean.ShakeChannelBean;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.YaoJsonUtil;
import com.zenbefen.android.wheel.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class YaoFragment extends BaseSimpleFragment {

	/**
	 * Menu id of the rules entry; initActionBar adds it and onMenuClick matches it.
	 */
	protected final int MENU_Rule = 2;
	
	@InjectByName
	private ImageView channel_img;
	@InjectByName
	private TextView current_channel_text;
	@InjectByName
	private TextView shake_tip;
	@InjectByName
	private WheelView wheel_1;
	@InjectByName
	private WheelView wheel_2;
	@InjectByName
	private WheelView wheel_3;
	@InjectByName
	private ImageView shake_light;
	@InjectByName
	private RelativeLayout shake_layout_top;
	@InjectByName
	private ImageView shake_logo;
	@InjectByName
	private RelativeLayout main_layout;
	@InjectByName
	private ImageView shake_hand;
	@InjectByName
	private LinearLayout current_channel_layout;
	
	/**
	 * Name of the selected channel, shown in current_channel_text; it is set from the first
	 * channel on load and again from list taps.
	 */
	private String currentChannel;
	private DisplayImageOptions options;
	
	/**
	 * The channel picker panel; its visibility decides whether viewAnimIn or viewAnimOut runs, and
	 * any shake hides it.
	 */
	private View view;
	private ListView mTvList;
	private ListView mBCList;
	private TextView mTvName;
	private TextView mBCName;
	private View line;
	private Animation topInAnimation;
	private Animation bottomOutAnimation;
	
	private ShakeListener mShakeListener = null;
	
	private SoundPool soundPool;
	
	private int soundId_1;
	private int soundId_2;
	private int soundId_3;
	
	/**
	 * Two frames that initMainBody alternates every 500 ms in a looping AnimationDrawable.
	 */
	private int[] res = {R.drawable.shake_light_deep,R.drawable.shake_light_higher};
	private AnimationDrawable animation;
	
	/**
	 * True while a new spin may start; onShake clears it, and it is set back by the request error,
	 * a link redirect, a skipped dialog while inactive, and the dialog's OK or cancel.
	 */
	private boolean running = true;
	/**
	 * Id of the selected channel, sent as sort_id with the result request; it is set by
	 * setListData and by list taps.
	 */
	private String currentId;
	
	//结果Dialog
	private Dialog mResultDialog;
	private TextView mBrief1;
	private TextView mShakeTip;
	private TextView mScores;
	private TextView mScoresType;
	private TextView mOkBtn;
	private ImageView mIcon;
	
	/**
	 * Highlighted row of the second list, with -1 meaning none; selecting in either list sets the
	 * other list's position to -1, so at most one row across both lists is coloured.
	 */
	private int bccurrentPosition = 0;
	private int tvcurrentPosition = 0;	

	public YaoFragment() {
		super();
	}

	public YaoFragment(String tabTitle) {
		super();
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Animations are loaded here so that viewAnimIn and viewAnimOut, called later from taps,
		// shakes and delayed handlers, find them ready.
		options = ImageOption.def_50;
		topInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// Adds a white text item as the custom menu MENU_Rule and removes menu 1 from the base
		// action bar; getContentView calls this method too.
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setText("游戏规则   ");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
		actionBar.addCustomerMenu(MENU_Rule, textView);
		actionBar.removeMenu(1);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_Rule:
			// Opens the "About" route with ABOUT_TYPE "3" and the URL configured under game_rule.
			Bundle bundle = new Bundle();
			String type = "3";
			bundle.putString("ABOUT_TYPE", type);
			bundle.putString("url", ConfigureUtils.getUrl(api_data, "game_rule"));
			Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "",bundle);
			break;
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.shake_main, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		// Injection.init fills the @InjectByName fields from this layout, so it must run before
		// any of the steps below touch them.
		Injection.init(this, mContentView);
		
		// Created before setListener, which registers onShake on it; onResume starts it.
		mShakeListener = new ShakeListener(getActivity());
		
		// Must be looked up before initMainBody, which sizes this panel and finds the two lists
		// inside it.
		view = mContentView.findViewById(R.id.shake_channel_layout);
		
		initActionBar();
		String tip = ConfigureUtils.getMultiValue(module_data, "attrs/index_content", "");
		if(!TextUtils.isEmpty(tip)){
			shake_tip.setText(tip);
		}
		initMainBody();
		//初始化转轮大小和当前显示项目
		
		initWheel(wheel_1, 10);
		// The wheels start at items 10, 11 and 10, the same positions that startWheel(10, 11, 10)
		// restores after a failed or empty result.
		initWheel(wheel_2, 11);
		initWheel(wheel_3, 10);

		setListener();
		// Sound ids are loaded here, before any shake handler can call play or stop on them.
		initSound();
		
		// Requested last, because its reply fills mTvList and mBCList, which initMainBody has
		// already looked up.
		getChannelData();
		
		return mContentView;
	}
	
	@Override
	protected boolean isBelowActionBar() {
		return true;
	}
	
	private void initMainBody(){
		//初始化晃动后的画面比例初始化
		Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
		shake_hand.startAnimation(anim1);
		// The top block is a square 90% of 240/640 of the screen width; for WIDTH 720 that is
		// (int)(720*240*0.9/640) = 243 px.
		int top_wid = (int)(Variable.WIDTH*240*0.9/640);
		RelativeLayout.LayoutParams top_pm = new RelativeLayout.LayoutParams(top_wid, top_wid);
		top_pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		shake_layout_top.setLayoutParams(top_pm);
		
		int width = (int)(Variable.WIDTH*0.8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The rate depends on screen density: for DESITY 2 it is 0.18*2 + 1*0.17 = 0.53, so with
		// top_wid 243 the top margin is (int)(243*0.53/0.9) = 143.
		float rate = (float)(0.18*Variable.DESITY + (3.0f - Variable.DESITY)*0.17);
		params.topMargin = (int)(top_wid * rate / 0.9);
		main_layout.setLayoutParams(params);
		
		animation = new AnimationDrawable();
		for(int i = 0;i < res.length;i++){
			// Each frame is shown for 500 ms; setOneShot(false) makes the light loop until
			// onDestroy stops it.
			animation.addFrame(getResources().getDrawable(res[i]), 500);
		}
		animation.setOneShot(false);
		shake_light.setImageDrawable(animation);
		animation.start();
		
		
		
		// The picker spans the screen width; for HEIGHT 1280 its height is (1280-180)/2.2+30 =
		// 530, and the divider below uses the same formula so it matches.
		FrameLayout.LayoutParams p = 
				new FrameLayout.LayoutParams(Variable.WIDTH, 
						(int)((Variable.HEIGHT - 180)/2.2 + 30));
		view.setLayoutParams(p);
		
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mTvList = (ListView) view.findViewById(R.id.tv_list);
		mBCList = (ListView) view.findViewById(R.id.bc_list);
		mBCName = (TextView) view.findViewById(R.id.bc_name);
		line = view.findViewById(R.id.vertical_line);
		line.setLayoutParams(
				new LinearLayout.LayoutParams(1, (int)((Variable.HEIGHT - 180)/2.2 + 30)));
	}
	
	private void setListener() {
		shake_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The logo tap acts only when Variable.IS_DEBUG is true; its branch neither checks
				// nor clears running or isActive.
				if(Variable.IS_DEBUG){
					if(view.getVisibility() == View.VISIBLE){
						viewAnimOut();
					}
					
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						showToast("请登录后再进行摇一摇操作");
						// Stored so it runs after login; it applies a slide transition on the
						// returned context, which it casts to BaseActivity, and then calls
						// clearLoginCallBack.
						Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
							
							@Override
							public void loginCallBack(Context context) {
								((BaseActivity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
								clearLoginCallBack();
							}
						};
						// The login screen opens 2000 ms after the toast.
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								Go2Util.goLoginActivity(mContext, sign);
								
							};
						}.sendEmptyMessageDelayed(0, 2000);
					} else {
						mShakeListener.stop();
						// Each wheel gets a random distance, (int)(random*500+100), which is 100
						// to 599, with 30000 as the second argument; the wheels keep moving until
						// showData or the error handler calls stopScrolling.
						wheel_1.scroll((int)(Math.random() * 500 + 100), 30000);
						wheel_2.scroll((int)(Math.random() * 500 + 100), 30000);
						wheel_3.scroll((int)(Math.random() * 500 + 100), 30000);
						soundPool.play(soundId_2, 1, 1, 0, 0, 1);
						getShakeResult();	
					}
				}
			}
		});
		
		current_channel_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the picker; channel_img shows the back icon while the picker is open and
				// the more icon while it is closed.
				if(view.getVisibility() == View.GONE){
					channel_img.setImageResource(R.drawable.shake_more_back);
					viewAnimIn();
				}else{
					channel_img.setImageResource(R.drawable.shake_more);
					viewAnimOut();
				}
			}
		});
		
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShakeOver() {}
			
			@Override
			public void onShake() {

				// A shake closes an open picker even when the spin is then refused below.
				if(view.getVisibility() == View.VISIBLE){
					viewAnimOut();
				}
				
				// Refused while a spin or its result is still pending (running false) or after
				// onStop (isActive false).
				if(!(running && isActive)){
					return;
				}
				
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("请登录后再进行摇一摇操作");
					Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
						
						@Override
						public void loginCallBack(Context context) {
							clearLoginCallBack();
						}
					};
					new Handler() {
						public void handleMessage(android.os.Message msg) {
							Go2Util.goLoginActivity(mContext, sign);
							
						};
					}.sendEmptyMessageDelayed(0, 2000);
				} else {
					// The shake listener is stopped and started again, then running is cleared, so
					// later shakes return at the check above until something sets it back.
					mShakeListener.stop();
					mShakeListener.start();
					running = false;
					wheel_1.scroll((int)(Math.random() * 500 + 100), 30000);
					wheel_2.scroll((int)(Math.random() * 500 + 100), 30000);
					wheel_3.scroll((int)(Math.random() * 500 + 100), 30000);
					soundPool.play(soundId_2, 1, 1, 0, 0, 1);
					getShakeResult();
				}
			}
		});
	}
	
	
	private void getChannelData(){
		String url = ConfigureUtils.getUrl(api_data, "tv_interact_sort");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				
				List<ShakeBean> list = YaoJsonUtil.getShakeList(t);
				// A null or empty parse leaves both lists without adapters and no channel
				// selected.
				if(list != null && list.size() > 0){
					setListData(list);
				}
				
				
				
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String code) {
				// The error message depends only on whether Util.isConnected reports a connection.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}
	
	private void getShakeResult(){
		String url = ConfigureUtils.getUrl(api_data, "tv_interact");
		// The token and the selected channel id are appended to the configured URL as query
		// parameters.
		url += "&access_token="+Variable.SETTING_USER_TOKEN + "&sort_id="+currentId;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(final String t) {
				// showData runs 2000 ms after the reply arrives, so the wheels keep moving at
				// least that long.
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						showData(t);
					};
				}.sendEmptyMessageDelayed(0, 2000);
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String code) {
				// On failure the wheels stop where they are, the spin sound is stopped and running
				// is set true, so the next shake is accepted.
				wheel_1.stopScrolling();
				wheel_2.stopScrolling();
				wheel_3.stopScrolling();
				soundPool.stop(soundId_2);
				running = true;
				if (Util.isConnected()){
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}
	
	private void showData(String arg0){
		wheel_1.stopScrolling();
		wheel_2.stopScrolling();
		wheel_3.stopScrolling();
		ShakeBean bean = null;
		// The reply counts as valid only when this returns "success"; in the else branch any other
		// non-empty value becomes the dialog's description.
		String str = ValidateHelper.getHogeValidData(mContext, arg0);
		if(TextUtils.equals("success", str)){
			List<ShakeBean> list = YaoJsonUtil.getShakeList(arg0);
			// Only the first entry is used; an empty list resets the wheels and passes null, which
			// the dialog replaces with its default text.
			if(list != null && list.size() > 0){
				bean = list.get(0);
			}else{
				startWheel(10, 11, 10); 
				soundPool.stop(soundId_2);
				showShakeResultDialog(null);
				soundPool.play(soundId_3, 1, 1, 0, 0, 1);
				return;
			}
			// When the result carries an enabled link, the app opens that link instead of the
			// dialog and sets running back to true here. Without that, no later shake would be
			// accepted, since otherwise only closing the dialog resets it.
			if(TextUtils.equals("1", bean.getLink_switch()) && !TextUtils.isEmpty(bean.getLink_address())){
				soundPool.stop(soundId_2);
				startWheel(10, 11, 10);
				Go2Util.goTo(mContext, "", bean.getLink_address(), "", null);
				running = true;
				return;
			}else{
				String start_flag = bean.getStart_flag();
				// start_flag "1" or "true" makes the wheels show the score digits; any other value
				// lands them on 12, 13 and 14.
				if(TextUtils.equals(start_flag, "1") || TextUtils.equals(start_flag, "true")){
					// The last three characters of the score fill the wheels right-aligned, and
					// missing leading digits become 0; for "57", s3 is index 1 giving 7, s2 is
					// index 0 giving 5, and s1 stays -1 giving 0, so the wheels show 0, 5, 7; for
					// "1234" only "234" is used.
					char[] c = bean.getScores().toCharArray();
					if(c != null && c.length > 0){
						int s1 = -1;
						int s2 = -1;
						int s3 = -1;
						s3 = c.length - 1;
						if(c.length > 1){
							s2 = c.length - 2;
						}
						if(c.length > 2){
							s1 = c.length - 3;
						}
						s1 = (s1 == -1 ? 0:Integer.parseInt(""+c[s1]));
						s2 = (s2 == -1 ? 0:Integer.parseInt(""+c[s2]));
						s3 = (s3 == -1 ? 0:Integer.parseInt(""+c[s3]));
						startWheel(s1, s2, s3);
					}else{
						// An empty score string resets the wheels to their start positions.
						startWheel(10, 11, 10);
					}
					
				}else{
					startWheel(12, 13, 14);
				}
			}
		}else{
			// sb stays null when str is empty, so the dialog falls back to its default text;
			// otherwise str becomes the un-start description.
			ShakeBean sb = null;
			startWheel(10, 11, 10);
			soundPool.stop(soundId_2);
			if(TextUtils.isEmpty(str) || "success".equals(str)){
				
			}else{
				sb = new ShakeBean();
				sb.setUn_start_desc(str);
			}
			showShakeResultDialog(sb);
			soundPool.play(soundId_3, 1, 1, 0, 0, 1);
			return;
		}
		// This point is reached only for a bean with no active link: the spin sound stops, the
		// dialog is scheduled and the result sound plays.
		soundPool.stop(soundId_2);
		showShakeResultDialog(bean);
		soundPool.play(soundId_3, 1, 1, 0, 0, 1);
		
	}
	
	private void showShakeResultDialog(ShakeBean bean){
		// With the fragment stopped no dialog is built, and running is reset so that shakes work
		// again after onResume.
		if(!isActive){
			running = true;
			return;
		}
		if(getActivity().isFinishing()){
			return;
		}
		// A null bean gets the default not-open description and has no start_flag, so it takes the
		// un-start branch below.
		if(bean == null){
			bean = new ShakeBean();
			bean.setUn_start_desc("活动暂未开放");
		}
		// One Dialog object is reused, but a fresh layout is inflated and set each time, so the
		// view fields below always point into the latest layout.
		if(mResultDialog == null){
			mResultDialog = new Dialog(mContext, R.style.shakeResultDialog);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.shake_result_layout, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(Variable.WIDTH * 0.8), 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mResultDialog.setContentView(view, params);
		Window window = mResultDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.AnimTopIn);
		mShakeTip = (TextView) view.findViewById(R.id.shake_result_tip);
		mBrief1 = (TextView) view.findViewById(R.id.shake_result_brief);
		mScores = (TextView) view.findViewById(R.id.shake_result_score);
		mScoresType = (TextView) view.findViewById(R.id.shake_result_type);
		mOkBtn = (TextView) view.findViewById(R.id.shake_result_button);
		mIcon = (ImageView) view.findViewById(R.id.shake_result_icon);
		
		// The same start_flag test as in showData picks between the score fields and the un-start
		// fields.
		if(TextUtils.equals(bean.getStart_flag(), "1") || TextUtils.equals(bean.getStart_flag(), "true")){
			mScoresType.setText(bean.getScore_type());
			mScores.setText(bean.getScores());
			mBrief1.setText(bean.getSense_desc());
			mShakeTip.setText(bean.getSense_tip());
			if(!TextUtils.isEmpty(bean.getSense_icon())){
				ConfigureUtils.loadingImg(
						Util.getImageUrlByWidthHeight(bean.getSense_icon(), (int)(Variable.WIDTH * 0.8 - 20), (int)(Variable.WIDTH * 0.32)), 
						mIcon, options);	
			}
		}else{
			// A tip with no description hides the brief line; otherwise the brief shows the
			// description, falling back to the default text.
			if(!TextUtils.isEmpty(bean.getUn_start_tip()) && (TextUtils.isEmpty(bean.getUn_start_desc()))){
				mBrief1.setVisibility(View.GONE);
			}else{
				if(TextUtils.isEmpty(bean.getUn_start_desc())){
					bean.setUn_start_desc("活动暂未开放");
				}
				mBrief1.setText(bean.getUn_start_desc());
			}
			
			
			if(!TextUtils.isEmpty(bean.getUn_start_tip())){
				mShakeTip.setText(bean.getUn_start_tip());
			}else{
				mShakeTip.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(bean.getUn_start_icon())){
				ConfigureUtils.loadingImg(
						Util.getImageUrlByWidthHeight(bean.getUn_start_icon(), (int)(Variable.WIDTH * 0.8 - 20), (int)(Variable.WIDTH * 0.32)), 
						mIcon, options);
			}
		}
		
		// Both OK and cancel set running true; closing the dialog is how a normal result unlocks
		// the next shake.
		mOkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mResultDialog.dismiss();
				running = true;
			}
		});
		mResultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				running = true;
			}
		});
		
		// The dialog is shown after 400 ms; the null check covers onDestroy clearing the field
		// within that delay.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				if(mResultDialog != null){
					mResultDialog.show();
				}
			};
		}.sendEmptyMessageDelayed(0, 400);
	}
	
	
	private void setListData(final List<ShakeBean> list){
		// The first channel of the first group becomes the default selection, with row 0 of the
		// first list highlighted and none in the second.
		if(list.get(0).getSubList() != null && list.get(0).getSubList().size() > 0){
			currentChannel = list.get(0).getSubList().get(0).getName();
			if(!TextUtils.isEmpty(currentChannel)){
				current_channel_text.setText("当前频道：  "+currentChannel);
			}
			currentId = list.get(0).getSubList().get(0).getId();
			tvcurrentPosition = 0;
			bccurrentPosition = -1;
		}
		// list.get(1) throws when the reply has only one group; the catch leaves the second
		// heading unset and continues.
		try {
			mTvName.setText(list.get(0).getName());
			mBCName.setText(list.get(1).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final TVListAdapter adapter = new TVListAdapter();
		final BCListAdapter adapter1 = new BCListAdapter();
		
		if(list.get(0) != null && list.get(0).getSubList() != null && list.get(0).getSubList().size() > 0){
			
			adapter.setList(list.get(0).getSubList());
			mTvList.setAdapter(adapter);
			// A tap selects that channel, clears the second list's highlight, refreshes both
			// adapters so the colours update, and closes the picker.
			mTvList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					ShakeChannelBean bean = list.get(0).getSubList().get(arg2);
					currentChannel =bean.getName();
					currentId = bean.getId();
					current_channel_text.setText("当前频道：  "+bean.getName());
					channel_img.setImageResource(R.drawable.shake_more);
					tvcurrentPosition = arg2;
					bccurrentPosition = -1;
					adapter1.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					viewAnimOut();
				}
				
			});
		}
		
		// The try covers a reply with a single group; the second list then gets no adapter or
		// click listener.
		try {
			if(list.get(1) != null && list.get(1).getSubList() != null && list.get(1).getSubList().size() > 0){
				adapter1.setList(list.get(1).getSubList());
				mBCList.setAdapter(adapter1);
				mBCList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						ShakeChannelBean bean = list.get(1).getSubList().get(arg2);
						currentChannel =bean.getName();
						currentId = bean.getId();
						current_channel_text.setText("当前频道：  "+bean.getName());
						channel_img.setImageResource(R.drawable.shake_more);
						bccurrentPosition = arg2;
						tvcurrentPosition = -1;
						adapter1.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
						viewAnimOut();
					}
					
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The picker opens by itself 2500 ms after the lists are filled.
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				viewAnimIn();
			};
		}.sendEmptyMessageDelayed(0, 2500);
	}
	
	/**
	 * Adapter for the first group; a row is coloured with the theme's "colorScheme/main" when its
	 * position equals tvcurrentPosition, and black otherwise.
	 */
	private class TVListAdapter extends BaseAdapter{
		private List<ShakeChannelBean> list;
		private void setList(List<ShakeChannelBean> list){
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Channel ids are parsed with Long.parseLong, so this only works for numeric id
			// strings.
			return Long.parseLong(list.get(arg0).getId());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ShakeChannelBean bean = list.get(position);
			final ViewHolder holder;
			// New rows are inflated and tagged with a ViewHolder, and recycled rows reuse the
			// tagged holder, so the colour must be reset on every call, as it is below.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mName.setText(bean.getName());
			if(tvcurrentPosition == position){
				holder.mName.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
			}else{
				holder.mName.setTextColor(Color.BLACK);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's name TextView; both adapters use it.
	 */
	class ViewHolder{
		TextView mName;
	}
	
	/**
	 * Works the same way as TVListAdapter, but the highlight follows bccurrentPosition.
	 */
	private class BCListAdapter extends BaseAdapter{
		private List<ShakeChannelBean> list;
		private void setList(List<ShakeChannelBean> list){
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return Long.parseLong(list.get(arg0).getId());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ShakeChannelBean bean = list.get(position);
			final ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mName.setText(bean.getName());
			if(bccurrentPosition == position){
				holder.mName.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
			}else{
				holder.mName.setTextColor(Color.BLACK);
			}
			return convertView;
		}
		
	}
	
	private void viewAnimIn(){
		// Visibility changes at once and the animation plays over it, so the visibility checks in
		// the click and shake handlers see the new state immediately.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(topInAnimation);
	}
	
	private void viewAnimOut(){
		view.setVisibility(View.GONE);
		view.startAnimation(bottomOutAnimation);
	}
	
	@SuppressLint("NewApi")
	private void initSound(){
		// The pool holds up to 10 streams on the system stream; the listener plays soundId_1 each
		// time a sample finishes loading.
		soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);  
		soundId_1 = soundPool.load(mContext, R.raw.shake_sound_1, 1);
		soundId_2 = soundPool.load(mContext, R.raw.shake_sound_2, 1);
		soundId_3 = soundPool.load(mContext, R.raw.shake_sound_3, 1);
		
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
				soundPool.play(soundId_1, 1, 1, 0, 0, 1);
			}
		});
	}
	
	private void initWheel(WheelView wheel, int item) {
		// The wheel is disabled so the user cannot turn it by hand; it is cyclic and shows 2
		// items.
		wheel.setViewAdapter(new SlotMachineAdapter(mContext));
		wheel.setCurrentItem(item);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
		wheel.setVisibleItems(2);
	}
	
	private void startWheel(int item1, int item2, int item3){
		// Sets the resting items, wheel 3 first; callers use this after stopScrolling or a link
		// redirect.
		wheel_3.setCurrentItem(item3);
		wheel_2.setCurrentItem(item2);
		wheel_1.setCurrentItem(item1);
	}
	
	/**
	 * False from onStop until onResume; onShake and showShakeResultDialog check it.
	 */
	private boolean isActive = true;
	@Override
	public void onDestroy() {
		// Dismissing and clearing the dialog means a pending 400 ms show handler finds null and
		// does nothing.
		if(mResultDialog != null){
			mResultDialog.dismiss();
			mResultDialog = null;
		}
		super.onDestroy();
		if(mShakeListener != null){
			mShakeListener.stop();
		}
		if(animation != null){
			animation.stop();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		// Shake detection restarts on each resume, and onDestroy stops it.
		mShakeListener.start();
		
	}
}
