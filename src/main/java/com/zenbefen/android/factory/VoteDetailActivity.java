/*
 * Shows one vote: it loads the vote's detail from a local cache and then from the network, renders
 * a header with optional linked content, pictures, video and audio, and lists the options either
 * as selectable rows for casting a vote or as animated result bars. onCreate picks the starting
 * mode, and loadDataFromNet feeds parseData, which fills the header once and then sends each page
 * of options to showOptionData or showResultData. getMoreOptions appends later pages through the
 * same path. The shared options list must stay in the same order as the rows on screen, because
 * postVote and the result bars index into it by row position. Audio for the header and for an
 * expanded option panel goes through one AudioService, driven by audioHandler and reported back
 * through two broadcast receivers.
 */
package com.zenbefen.android.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.bean.VoteBean;
import com.zenbefen.android.bean.VoteOptionsBean;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.imageview.RoundAngleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.VerifyUtil;
import com.zenbefen.android.util.VoteJsonUtil;
import com.zenbefen.android.view.MyProgressDialog;
import com.zenbefen.android.view.MyRadioGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state lives in fields shared between the network callbacks, the click listeners and the two
 * handlers. They all run on the main thread, except the TimerTask, which only posts messages.
 */
public class VoteDetailActivity extends BaseSimpleActivity {
	/**
	 * Parsed vote from the first page of a load. The header, type, totals, verification flag and
	 * media listeners all read it, so clicks before the first successful parse find it unset.
	 */
	VoteBean bean;
	/**
	 * Written by initOptionView for every row it builds, so it holds the last option rendered.
	 */
	VoteOptionsBean optionsBean;
	@InjectByName
	private TextView voteTitle, voteBrief, voteState, voteTime, voteType, p_voteTitle, p_voteBrief, vote_audio_start, vote_audio_end, vote_img_index;

	@InjectByName
	private RelativeLayout p_voteBriefLayout, p_voteImageLayout, vote_video_layout;

	@InjectByName
	private ImageView p_voteIndexPic, vote_video_img, p_voteImageBtn, vote_video_play, vote_audio_left_img;
	@InjectByName
    private ImageView option_p_more;

	@InjectByName
	private SeekBar vote_audio_seekbar;

	@InjectByName
	private LinearLayout vote_detail_option_layout, other_info_layout, vote_detail_result_layout, vote_more_layout, vote_other_layout;

	@InjectByName
	private Button voteSubmit, voteResult;

	@InjectByName
	private RelativeLayout vote_img_layout, vote_audio_layout, p_layout;

	@InjectByName
	private ImageView vote_img;

	private MyRadioGroup mMyRadioGroup;

	@InjectByName
	private ProgressBar voteMoreProgress;

	private Timer timer;
	private TimerTask task;
	private LinearLayout.LayoutParams lp;
	/**
	 * Comes from api_data "show_percent_count". A value of 1 makes the result text show each
	 * option's vote count; any other value shows its percentage.
	 */
	private int show_person_count;

	private boolean isActivitive = true;// "ing  投票中"/"over  投票已经结束"
										// 判断是否还处在投票活动时间内
	private boolean isShowOption = true;// 说明是否是参加投票活动 true
										// 说明需要展示的是参加活动的界面 ，反之 ，则展示结果界面
	private String dbData;
	/**
	 * Options in on-screen row order: replaced on a first page and appended on later pages. Its
	 * size is the offset sent for the next page.
	 */
	private List<VoteOptionsBean> options = new ArrayList<VoteOptionsBean>();

	/**
	 * Shared row layout params. showOptionData and showResultData set an 8dp bottom margin on it
	 * before adding rows.
	 */
	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	@InjectByName
	private RoundAngleImageView vote_round;

	/**
	 * Full screen width by 36/60 of it, the size used for every large image and for the image
	 * requests in disPlay360View.
	 */
	private RelativeLayout.LayoutParams params;
	DisplayImageOptions option;
	/**
	 * pb_list, text_list, op_percents and op_totals are parallel lists. Each result row adds one
	 * entry to each, in row order, and the animation handler walks them together.
	 */
	private ArrayList<ProgressBar> pb_list = new ArrayList<ProgressBar>();
	private ArrayList<TextView> text_list = new ArrayList<TextView>();
	private ArrayList<Float> op_percents = new ArrayList<Float>();
	private ArrayList<Integer> op_totals = new ArrayList<Integer>();
	/**
	 * drawable_list and color_list are filled four at a time by loadDrawable, and result rows
	 * cycle through them by index.
	 */
	private ArrayList<Drawable> drawable_list = new ArrayList<Drawable>();
	private ArrayList<Integer> color_list = new ArrayList<Integer>();

	/**
	 * Animation tick from 0 to 100, advanced by the TimerTask in handlerVoteResult.
	 */
	private int index = 0;
	ProgressBar progressBar;

	TextView progressText;

	/**
	 * Runs on the main thread, so the timer thread can drive view updates only by sending messages
	 * here. Each message carries the tick in arg1 and moves every result bar to that tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			int l = options.size();
			for (int i = 0; i < l; i++) {
				progressBar = pb_list.get(i);
				progressText = text_list.get(i);
				progressBar.setProgress(progress);
				// The label is written only while the tick is at or below the option's own
				// percentage. The value written is always the final one, so it appears as soon as
				// the animation starts.
				if (progress <= op_percents.get(i)) {
					if (show_person_count == 1) {
						progressText.setText(op_totals.get(i) + "票");
					} else {
						// Rounds to two decimals. For example, 33.3333 becomes round(3333.333) =
						// 3333, and 3333 / 100f gives 33.33.
						progressText.setText(Math.round(op_percents.get(i) * 100) / 100f + "%");
					}
				}
			}
			// The TimerTask stops sending after tick 100, and this cancel ends the timer thread as
			// well.
			if (100 <= progress) {
				timer.cancel();
			}
		}
	};
	private String type;
	private boolean isChecked = false;
	/**
	 * Chosen option ids sent to the server. For multi-choice they are joined with commas, and
	 * postVote strips the trailing comma.
	 */
	private String option_id = "";
	/**
	 * playing/play track the header audio and option_playing/option_play track the option panel
	 * audio. The play strings cycle through "", "play", "playing" and "pause", and playAudio reads
	 * them to decide the next command.
	 */
	private boolean playing = false;
	private int total; // 总票数
	private int minOption;
	private int maxOption;
	private boolean option_playing = false;
	private String play;// 播放状态
	private String option_play;
	/**
	 * The option media panel that was expanded last, remembered so that opening another one
	 * collapses it first.
	 */
	LinearLayout mMediaLayout;

	TextView mAudioStart;

	SeekBar option_seekBar;

	ImageView option_audioLeftImage;
	private MyProgressDialog myProgressDialog;
	private CompleteBroadCastReceiver mReceiver;
	/**
	 * True while the header audio is the active track and false while an option panel's audio is.
	 * The receivers and audioHandler update only the player this flag selects.
	 */
	private boolean isOutAudio = true;
	private MyProgressBroadCastReceiver receiver;
	private List<ImageView> mAudioImgList = new ArrayList<ImageView>();
	/**
	 * Message codes for audioHandler: start a new URL, resume, or pause.
	 */
	private static final int STATE_PLAY = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	private String headTitle;
	private String id_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_detail_2);
		// api_data can be absent; show_person_count then stays 0 and results show percentages.
		if (api_data != null) {
		    show_person_count = ConvertUtils.toInt(api_data.get("show_percent_count"));
		}
		Injection.init(this);
		// An empty or "ing" isActive extra counts as active. Any other non-empty value marks the
		// vote as over, which forces the result view.
		if (!TextUtils.isEmpty(bundle.getString("isActive")) && !TextUtils.equals("ing", bundle.getString("isActive"))) {
			isActivitive = false;
		} else {
			isActivitive = true;
		}
		isShowOption = bundle.getBoolean("isShow", true);
		id_2 = bundle.getString("id");
		headTitle = bundle.getString("title");
		// Stops audio left over from another screen, so the play state fields, which start empty,
		// match the service.
		stopService(new Intent(VoteDetailActivity.this, AudioService.class));
		mReceiver = new CompleteBroadCastReceiver();
		// AudioService announces the end of a track with this package-scoped action, and
		// CompleteBroadCastReceiver resets the matching player.
		IntentFilter filter = new IntentFilter(getPackageName() + ".complete");
		registerReceiver(mReceiver, filter);
		// Views must be injected (Injection.init above) before initView touches them. Listeners
		// are set before the load so that the retry layout works on failure.
		initView();
		initBaseViews();
		setListener();
		// A finished vote always passes false, so the results are shown. An active one follows the
		// isShow extra.
		loadDataFromDB(isActivitive ? isShowOption : isActivitive);

	}

	private void loadDataFromDB(boolean isShowOption) {

        // Uses the same URL as loadDataFromNet, because that URL is the cache key under which
        // successful responses are saved.
        String url = ConfigureUtils.getUrl(api_data, "vote_detail", null) + "&id=" + id_2;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			// Kept only as a fallback for a failed network request. The network request below
			// always runs.
			dbData = bean.getData();
		}
		loadDataFromNet(isShowOption);
	}

	private void initView() {
		vote_round.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ff0000"));
		// A 3:5 box. For example, a width of 1080 gives a height of 648.
		params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 36 / 60);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (50 * Variable.DESITY), (int) (50 * Variable.DESITY));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Puts the 50dp toggle button half over the bottom edge of the image. For example, a width
		// of 1080 at density 3 gives 648 - 75 = 573px of top margin.
		lp.setMargins(0, (int) (Variable.WIDTH * 36 / 60 - 25 * Variable.DESITY), 0, 0);
		p_voteImageLayout.setLayoutParams(lp);

		myProgressDialog = new MyProgressDialog(VoteDetailActivity.this, R.style.MyDialogStyle);
		myProgressDialog.setMessage("正在投票中...");
		option = ImageOption.def_50;
	}

	private void loadDataFromNet(final boolean isShowOption) {
		// A fresh load starts the option list over, so the row indices and paging offsets count
		// from zero again.
		options = new ArrayList<VoteOptionsBean>();
		final String url = ConfigureUtils.getUrl(api_data, "vote_detail", null) + "&id=" + id_2;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);

				// Only a response that passes validation replaces the cached copy and is shown. An
				// invalid body leaves the screen unchanged.
				if (ValidateHelper.isHogeValidData(mContext, t)) {
					Util.save(fdb, DBDetailBean.class, t, url);
					parseData(t, false, isShowOption);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				// A request that fails still shows the cached copy when one is valid. Otherwise
				// the failure layout appears, and tapping it retries.
				if (ValidateHelper.isHogeValidData(mContext, dbData)) {
					parseData(dbData, false, isShowOption);
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	private void parseData(String t, boolean isMore, boolean isShowOption) {

		VoteBean voteBean = VoteJsonUtil.parse(t);
		if (voteBean != null) {
			if (!isMore) {
				// Header state is taken from the first page only. Later pages reuse type, total
				// and the min/max limits from it.
				bean = VoteJsonUtil.parse(t);

				type = bean.getOptionType();
				total = bean.getTotal();
				minOption = bean.getMin_option();
				maxOption = bean.getMax_option();

				// The server status overrides the intent's isActive value. Any other status keeps
				// the earlier value.
				if (TextUtils.equals("ing", bean.getStatus_flag())) {
					isActivitive = true;
				} else if (TextUtils.equals("over", bean.getStatus_flag())) {
					isActivitive = false;
				}
				showData2View();
			}
			// 是否显示加载更多的按钮
			if (TextUtils.equals(voteBean.getIs_next_page(), "1") && vote_more_layout.getVisibility() == View.GONE) {
				vote_more_layout.setVisibility(View.VISIBLE);
			} else if (!TextUtils.equals(voteBean.getIs_next_page(), "1") && vote_more_layout.getVisibility() == View.VISIBLE) {
				vote_more_layout.setVisibility(View.GONE);
			}
			// 将展示内容和投票内容分开考虑。。。
			if (isActivitive && isShowOption) {// 展示投票内容
				showOptionData(voteBean, isMore);
			} else {// 展示结果
				showResultData(voteBean, isMore);
			}
		}
	}

	private void showData2View() {
		voteTitle.setText(bean.getTitle());
		actionBar.setTitle(TextUtils.isEmpty(headTitle) ? bean.getTitle() : headTitle);
		if (!TextUtils.isEmpty(bean.getDescribes())) {
			voteBrief.setText(bean.getDescribes());
		} else {
			voteBrief.setVisibility(View.GONE);
		}

		// "1" marks a single-choice vote, and every other value is treated as multi-choice.
		// showOptionData and postVote follow the same test.
		if (TextUtils.equals(type, "1")) {
			voteType.setText("单选");
		} else {
			voteType.setText("多选");
		}

		voteType.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));

		if (isActivitive) {
			voteState.setText("投票进行中");
		} else {
			voteState.setText("投票已结束");
		}

		p_voteIndexPic.setLayoutParams(params);

		// When the vote links to other content, the header shows that content's title, picture and
		// indented brief. Otherwise it shows the vote's own index picture.
		if (!Util.isEmpty(bean.getP_title())) {
			p_voteTitle.setText(bean.getP_title());
			disPlay360View(bean.getP_imgInfo(), p_voteIndexPic);
			if (Util.isEmpty(bean.getP_brief())) {
				p_voteBriefLayout.setVisibility(View.GONE);
			} else {
				p_voteBrief.setText("        " + bean.getP_brief());
			}
		} else {
			p_voteBriefLayout.setVisibility(View.GONE);
			p_voteTitle.setVisibility(View.GONE);
			disPlay360View(bean.getIndexPic(), p_voteIndexPic);
		}

		// A non-null picture array reveals the media toggle even when it is empty. The picture
		// block below also needs at least one entry.
		if (!TextUtils.isEmpty(bean.getAudioUrl()) || !TextUtils.isEmpty(bean.getVideoUrl()) || bean.getPicArr() != null) {
			vote_audio_end.setText(bean.getDuration());
			if (p_voteImageLayout.getVisibility() == View.GONE) {
				p_voteImageLayout.setVisibility(View.VISIBLE);
			}
		}
		if (!TextUtils.isEmpty(bean.getVideoUrl())) {
			vote_video_layout.setVisibility(View.VISIBLE);
			vote_video_img.setLayoutParams(params);
			disPlay360View(bean.getVideoImg(), vote_video_img);
		}
		if (!TextUtils.isEmpty(bean.getAudioUrl())) {
			vote_audio_layout.setVisibility(View.VISIBLE);

		}

		if (bean.getPicArr() != null && bean.getPicArr().size() > 0) {
			vote_img_layout.setVisibility(View.VISIBLE);
			vote_img.setLayoutParams(params);
			disPlay360View(bean.getPicArr().get(0), vote_img);
			// The counter always starts at the first picture, for example "1/5". Tapping opens the
			// full viewer.
			vote_img_index.setText("1/" + bean.getPicArr().size());
		}

	}

	private void showOptionData(VoteBean voteBean, boolean isMore) {
		final List<VoteOptionsBean> newoptions = voteBean.getOptionsBean();
		param.setMargins(0, 0, 0, Util.dip2px(8));
		if (newoptions != null) {
			// Single choice keeps one MyRadioGroup for every page so that only one radio can be
			// checked. The group is added to the layout on the first page, and later pages are
			// appended inside it.
			if ("1".equals(type)) {
				if (mMyRadioGroup == null) {
					mMyRadioGroup = new MyRadioGroup(VoteDetailActivity.this);
				}
				int j = newoptions.size();
				for (int i = 0; i < j; i++) {
					VoteOptionsBean bean = newoptions.get(i);
					View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
					// The number passed continues from the rows already listed. For example, a
					// second page after 10 options passes 11, 12 and so on. For radios it becomes
					// the button id.
					initOptionView(bean, view, "1", options.size() + i + 1, false);
					mMyRadioGroup.addView(view, param);
				}
				if (!isMore) {
					vote_detail_option_layout.addView(mMyRadioGroup, param);
				}
			} else {
				int j = newoptions.size();
				for (int i = 0; i < j; i++) {
					VoteOptionsBean bean = newoptions.get(i);
					View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);

					// Multi-choice rows go straight into vote_detail_option_layout, which postVote
					// later scans for checked boxes by position.
					initOptionView(bean, view, "0", options.size() + i + 1, false);
					vote_detail_option_layout.addView(view, param);
				}
			}

			// The option list is updated after the rows are built, so options.size() above still
			// counted only the earlier pages.
			if (isMore) {
				options.addAll(newoptions);
			} else {
				options = newoptions;
			}
		}

	}

	private void showResultData(VoteBean bean, boolean isMore) {
		final List<VoteOptionsBean> newoptions = bean.getOptionsBean();
		// Here the list is updated first, so the later-page index below is computed from the new
		// size.
		if (isMore) {
			options.addAll(newoptions);
		} else {
			options = newoptions;
		}
		// Needs the enlarged options list so that enough bar drawables exist.
		loadDrawable();
		param.setMargins(0, 0, 0, Util.dip2px(8));
		vote_detail_result_layout.setVisibility(View.VISIBLE);
		vote_detail_option_layout.setVisibility(View.GONE);

		if ("1".equals(type)) {
			int j = newoptions.size();
			for (int i = 0; i < j; i++) {
				VoteOptionsBean obean = newoptions.get(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
				if (!isMore) {
					initOptionView(obean, view, "1", i, true);
				} else {
					// Gives the row's zero-based position in the whole list. For example, with 15
					// options after adding a page of 5, the first new row gets 15 - 5 + 0 = 10.
					initOptionView(obean, view, "1", options.size() - j + i, true);
				}
				vote_detail_result_layout.addView(view);
			}

		} else {
			int j = newoptions.size();
			for (int i = 0; i < j; i++) {
				VoteOptionsBean obean = newoptions.get(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
				if (!isMore) {
					initOptionView(obean, view, "0", i, true);
				} else {
					initOptionView(obean, view, "0", options.size() - j + i, true);
				}
				vote_detail_result_layout.addView(view, param);
			}
		}

		// Results mode has nothing to submit. The progress dialog from postVote closes here, after
		// the reload that follows a vote.
		if (voteSubmit.getVisibility() == View.VISIBLE) {
			voteSubmit.setVisibility(View.GONE);
		}
		if (voteResult.getVisibility() == View.VISIBLE) {
			voteResult.setVisibility(View.GONE);
		}
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}

	/**
	 * Fills one option row. Flag "1" shows a radio and anything else a check box. i is the radio
	 * id, or in results mode (t true) the colour slot, and every row gets a media toggle.
	 */
	private void initOptionView(final VoteOptionsBean bean, View view, String flag, int i, boolean t) {
		int ii = i;
		optionsBean = bean;
		CheckBox checkBox = null;
		RadioButton radioBtn = null;
		if (TextUtils.equals("1", flag)) {
			radioBtn = (RadioButton) view.findViewById(R.id.option_radio);
			// The radio's id is replaced with the row number, so MyRadioGroup tells rows apart by
			// these ids.
			radioBtn.setId(ii);
			radioBtn.setVisibility(View.VISIBLE);
		} else {
			checkBox = ((CheckBox) view.findViewById(R.id.option_check_box));
			checkBox.setVisibility(View.VISIBLE);
		}

		TextView optionTitle = (TextView) view.findViewById(R.id.option_title);// 标题
		TextView optionBrief = (TextView) view.findViewById(R.id.option_brief);// 简介

		optionTitle.setText(bean.getTitle());

		if (!Util.isEmpty(bean.getDescribes())) {
			optionBrief.setText(bean.getDescribes());
		} else {
			optionBrief.setVisibility(View.GONE);
		}
		TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
		if (t) {
			if (radioBtn != null && radioBtn.getVisibility() == View.VISIBLE) {
				radioBtn.setVisibility(View.GONE);
			}
			if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
				checkBox.setVisibility(View.GONE);
			}

			progressBar = (ProgressBar) view.findViewById(R.id.option_progressBar);
			progressText = (TextView) view.findViewById(R.id.option_progressTxt);
			// Share of all votes as a percentage. For example, 30 of 120 votes gives 25.
			float percent = bean.getTotal() / (total * 1.0f) * 100;
			// The bar is 2dp per percentage point, so 25% gives 50dp and a unanimous option 200dp,
			// with a height of 5dp.
			lp = new LinearLayout.LayoutParams((int) (2.0f * percent * Variable.DESITY), (int) (5 * Variable.DESITY));
			lp.gravity = Gravity.CENTER_VERTICAL;
			progressBar.setLayoutParams(lp);
			// Wraps the index onto the four loaded colours. For example, index 5 with four
			// drawables uses slot 1. The row number shown below uses the wrapped index as well.
			if (ii >= drawable_list.size()) {
				ii = ii % drawable_list.size();
			}
			progressBar.setProgressDrawable(drawable_list.get(ii));
			progressText.setTextColor(color_list.get(ii));
			op_percents.add(percent);
			op_totals.add(bean.getTotal());
			pb_list.add(progressBar);
			text_list.add(progressText);
			optionIndex.setVisibility(View.VISIBLE);
			optionIndex.setText((ii + 1) + ".");
			optionIndex.setTextColor(color_list.get(ii));
			view.findViewById(R.id.option_progress_layout).setVisibility(View.VISIBLE);
			// Every result row restarts the animation from zero, so the bars animate together once
			// the last row of the batch is added.
			handlerVoteResult();
		}
		final LinearLayout mediaLayout = (LinearLayout) view.findViewById(R.id.option_media_layout);
		ImageView pMore = (ImageView) view.findViewById(R.id.option_p_more);
		
		// The toggle is hidden when the option has no linked content, audio, video or picture
		// array.
		if(TextUtils.isEmpty(bean.getP_title()) && TextUtils.isEmpty(bean.getAudioUrl())
		        && TextUtils.isEmpty(bean.getVideoUrl()) && bean.getPicArr() == null) {
		    pMore.setVisibility(View.GONE);
		}
		
		pMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one option panel stays expanded. Opening a different one first empties the
				// one opened last.
				if (mMediaLayout != null && mMediaLayout != mediaLayout && mMediaLayout.getChildCount() > 0) {
					mMediaLayout.removeAllViews();
				}
				// A second tap on the same toggle collapses its panel.
				if (mediaLayout.getChildCount() <= 0) {
					View v1 = addOptionView(bean);
					if (v1 != null) {
						mediaLayout.addView(v1);
					}
				} else {
					mediaLayout.removeAllViews();
				}
				mMediaLayout = mediaLayout;
			}

		});
	}

	/**
	 * Builds an option's media panel: linked content, pictures, video and audio sections, each
	 * shown only when the option has that item.
	 */
	private View addOptionView(final VoteOptionsBean bean) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_media, null);

		RelativeLayout publishLayout = (RelativeLayout) view.findViewById(R.id.option_publish_layout);
		ImageView publishImg = (ImageView) view.findViewById(R.id.option_p_index_pic);
		TextView publishTitle = (TextView) view.findViewById(R.id.option_p_title);

		RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.option_video_layout);
		RelativeLayout audioLayout = (RelativeLayout) view.findViewById(R.id.option_audio_layout);

		ImageView videoImg = (ImageView) view.findViewById(R.id.option_video_img);
		ImageView videoPlay = (ImageView) view.findViewById(R.id.option_video_play);

		// The seek bar, play icon and start-time label are fields, so the panel built last
		// receives the progress and completion updates of option audio.
		option_seekBar = (SeekBar) view.findViewById(R.id.option_audio_seekbar);
		ImageView pics = (ImageView) view.findViewById(R.id.option_pics);
		RelativeLayout picsLayout = (RelativeLayout) view.findViewById(R.id.option_pics_layout);
		TextView picsIndex = (TextView) view.findViewById(R.id.option_pics_index);

		option_audioLeftImage = (ImageView) view.findViewById(R.id.option_audio_left_img);

		TextView mAudioEnd = (TextView) view.findViewById(R.id.option_audio_end);

		mAudioStart = (TextView) view.findViewById(R.id.option_audio_start);

		mAudioImgList.add(option_audioLeftImage);

		pics.setLayoutParams(params);
		publishImg.setLayoutParams(params);
		videoImg.setLayoutParams(params);

		if (!TextUtils.isEmpty(bean.getP_title())) {
			publishLayout.setVisibility(View.VISIBLE);
			// The linked block shows the option's brief, indented by eight spaces, even though the
			// title is checked above.
			publishTitle.setText("        " + bean.getP_brief());
			disPlay360View(bean.getP_imgInfo(), publishImg);
		}
		if (bean.getPicArr() != null && bean.getPicArr().size() > 0) {
			picsLayout.setVisibility(View.VISIBLE);
			disPlay360View(bean.getPicArr().get(0), pics);
			picsIndex.setText("1/" + bean.getPicArr().size());
		}
		if (!TextUtils.isEmpty(bean.getVideoUrl())) {
			videoLayout.setVisibility(View.VISIBLE);
			disPlay360View(bean.getVideoImg(), videoImg);
		}
		if (!TextUtils.isEmpty(bean.getAudioUrl())) {
			audioLayout.setVisibility(View.VISIBLE);
			mAudioEnd.setText(bean.getDuration());
		}
		videoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo(bean.getVideoUrl());
			}
		});
		option_audioLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the option player as active before playAudio, which resets the header
				// player and then drives this one.
				isOutAudio = false;
				playAudio(bean.getAudioUrl());
			}
		});
		picsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playPics(bean.getPicArr());
			}
		});
		publishLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches open the linked module with the option's p_id and title.
				if ("news".equals(bean.getP_module()) || "tuji".equals(bean.getP_module()) || "vod".equals(bean.getP_module())) {
				    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", bean.getP_id());
                    map.put("title", bean.getP_title());
                    Go2Util.goTo(
                            mContext,
                            Go2Util.join(bean.getP_module(), "", map),
                            "", "", null);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", bean.getP_id());
					map.put("title", bean.getP_title());
					Go2Util.goTo(
							mContext,
							Go2Util.join(bean.getP_module(), "", map),
							"", "", null);
				}
			}

		});
		return view;
	}

	/**
	 * Runs on a background timer every 10ms. Each tick sends its value to handler and then
	 * increments, so ticks 0 to 100 are sent, about one second in total, and then nothing more is
	 * sent.
	 */
	private void handlerVoteResult() {
		index = 0;
		// Cancels any earlier timer so that two tasks never advance the shared index.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = index;
				if (index <= 100) {
					index++;
					handler.sendMessage(msg);
				}
			}
		};
		timer.schedule(task, 0, 10);
	}

	/**
	 * Adds the four bar drawables and their four matching colours in one batch and repeats until
	 * there is at least one drawable per option. For example, 9 options need three batches, giving
	 * 12 entries.
	 */
	private void loadDrawable() {
		if (drawable_list.size() < options.size()) {
			drawable_list.add(getResources().getDrawable(R.drawable.progress_load5));
			drawable_list.add(getResources().getDrawable(R.drawable.progress_load6));
			drawable_list.add(getResources().getDrawable(R.drawable.progress_load7));
			drawable_list.add(getResources().getDrawable(R.drawable.progress_load8));

			color_list.add(0xff4297d7);
			color_list.add(0xffea7c5f);
			color_list.add(0xff23c78b);
			color_list.add(0xffefa30f);
			loadDrawable();

		}
	}

	private void postVote() {
		option_id = "";
		int option_count = 0;
		if ("1".equals(type)) {
			// Radio rows sit in the group in the same order as options, so the position of the
			// checked row selects the option id.
			int l = mMyRadioGroup.getChildCount();
			for (int i = 0; i < l; i++) {
				RadioButton childView = mMyRadioGroup.findRadioButton((ViewGroup) mMyRadioGroup.getChildAt(i));
				if (childView != null) {
					if (childView.isChecked()) {
						option_id = options.get(i).getId();
						isChecked = true;
						break;
					}
				} else {
					showToast("radio 为空");
				}
			}
			if (!isChecked) {
				showToast("没有选中任何一项");
				return;
			}
		} else {
			StringBuilder builder = new StringBuilder();
			int l = vote_detail_option_layout.getChildCount();
			for (int i = 0; i < l; i++) {
				LinearLayout v = (LinearLayout) vote_detail_option_layout.getChildAt(i);
				// Relies on the row layout nesting the check box as the second child of the row's
				// second child. Rows with any other structure are skipped.
				if (((LinearLayout) v.getChildAt(1)).getChildAt(1) instanceof CheckBox) {
					CheckBox box = (CheckBox) ((LinearLayout) v.getChildAt(1)).getChildAt(1);
					if (box.isChecked()) {
						builder.append(options.get(i).getId()).append(",");
						option_count++;
					}
				}
			}
			option_id = builder.toString();
			// Limits from the first page. For example, with maxOption 3, four checked boxes stop
			// here with a toast.
			if (option_count > maxOption) {
				showToast("至多选择" + maxOption + "项");
				return;
			}
			if (option_count < minOption) {
				showToast("至少选择" + minOption + "项");
				return;
			}
		}
		if (!TextUtils.isEmpty(option_id)) {
			if (option_id.endsWith(",")) {
				option_id = option_id.substring(0, option_id.length() - 1);
			}
			// Votes that need a code disable submit until the verification flow answers, so a
			// second tap cannot start another flow.
			if (TextUtils.equals(bean.getIsVerifyCode(), "1")) {
				voteSubmit.setEnabled(false);
				// The verify-code request is keyed by the vote id through the type parameter.
				String url1 = ConfigureUtils.getUrl(api_data, "verifycode", null) + "&type=" + id_2;
				VerifyUtil.getVerifyCode(mContext, url1, bean.getVerify_type(), new VerifyUtil.VerifyListener() {
					@Override
					public void onVerifyListener(String ver, String sessionId) {
						vote(option_id, ver, sessionId);
						myProgressDialog.show();
					}

					@Override
					public void onVerifyFail() {
						if (myProgressDialog != null) {
							myProgressDialog.dismiss();
						}
						showToast("验证码获取失败");
						voteSubmit.setEnabled(true);
					}

					@Override
					public void onVerifyDlgCallBack() {
						voteSubmit.setEnabled(true);
					}
				}, null);

			} else {
				vote(option_id, null, null);
				myProgressDialog.show();
			}
		} else {
			showToast("没有选中任何一项");
		}
	}

	private void vote(String option_id, String ver, String sessionId) {
		// option_id is a single id or a comma-joined list, for example "12,15".
		String url = ConfigureUtils.getUrl(api_data, "vote") + "&id=" + id_2 + "&option_id=" + option_id;

		// Session and code are sent only as a pair, as returned by VerifyUtil.
		if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(sessionId)) {
			url += "&session_id=" + sessionId + "&verify_code=" + ver;
		}
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
			url += "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				if (ValidateHelper.isHogeValidData(mContext, t)) {
					try {
						// A body starting with "[{" is parsed for a credit message, and any
						// failure there is only logged, so the switch to results still happens.
						if (t.startsWith("[{")) {
							VoteBean bean_score = VoteJsonUtil.parse(t);
							handlerJifen(bean_score);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// After a successful vote, the screen reloads in results mode. The dialog
					// stays open until showResultData closes it.
					isShowOption = false;
					loadDataFromNet(false);
				} else {
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void handlerJifen(VoteBean bean) {
		// Shows the credit animation only when the server sent credit text, closing the vote
		// dialog first so the two do not overlap.
		if (bean != null && !TextUtils.isEmpty(bean.getCopywriting_credit())) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
		}
	}

	private void getMoreOptions() {
		// The offset is the number of options already listed, and pages are ten options each.
		int offset = options.size();
		final String url = ConfigureUtils.getUrl(api_data, "vote_detail") + "&id=" + id_2 + "&offset=" + offset + "&count=" + 10;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				voteMoreProgress.setVisibility(View.GONE);
				if (ValidateHelper.isHogeValidData(mContext, t)) {
					// Later pages follow the current mode, so they join the voting rows or the
					// result bars shown now.
					parseData(t, true, isShowOption);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				voteMoreProgress.setVisibility(View.GONE);

			}
		});
	}

	private void disPlay360View(String imgUrl, ImageView imageView) {
		// Requests the image sized to the same full-width 3:5 box used for the views.
		ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH, Variable.WIDTH * 36 / 60), imageView, option);
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromNet(isShowOption);
			}
		});
		p_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty module or the literal "null" means there is no link to open.
				if (!TextUtils.isEmpty(bean.getP_module()) && !"null".equalsIgnoreCase(bean.getP_module())) {
					if ("news".equals(bean.getP_module()) || "tuji".equals(bean.getP_module()) || "vod".equals(bean.getP_module())) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", bean.getP_id());
						map.put("title", bean.getP_title());
						Go2Util.goTo(
								mContext,
								Go2Util.join(bean.getP_module(), "", map),
								"", "", null);
					} else {
						Map<String, String> map = new HashMap<String, String>();
						// Other modules are opened by p_content_fromid instead of p_id.
						map.put("id", bean.getP_content_fromid());
						map.put("title", bean.getP_title());
						Go2Util.goTo(
								mContext,
								Go2Util.join(bean.getP_module(), "", map),
								"", "", null);
					}
				}

			}
		});
		p_voteImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the extra media block and flips the arrow icon to match.
				if (other_info_layout.getVisibility() == View.GONE) {
					other_info_layout.setVisibility(View.VISIBLE);
					p_voteImageBtn.setImageResource(R.drawable.vote_sanjiao_up_2x);
				} else if (other_info_layout.getVisibility() == View.VISIBLE) {
					other_info_layout.setVisibility(View.GONE);
					p_voteImageBtn.setImageResource(R.drawable.vote_sanjiao_2x);
				}
			}
		});
		vote_img_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPics(bean.getPicArr());

			}
		});
		vote_video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo(bean.getVideoUrl());
			}
		});
		vote_audio_left_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the header player as active before playAudio, which resets the option
				// player.
				isOutAudio = true;
				playAudio(bean.getAudioUrl());

			}
		});
		voteSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postVote();
			}
		});
		vote_more_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voteMoreProgress.setVisibility(View.VISIBLE);
				getMoreOptions();
			}
		});
		voteResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the results without voting, by reloading from the first page in results
				// mode.
				isShowOption = false;
				loadDataFromNet(false);
			}
		});
	}

	private void playVideo(String videoUrl) {
	    if (!TextUtils.isEmpty(videoUrl)) {
            // Stops any audio before leaving for the video player. The title falls back to the
            // intent title when the vote has none.
            stopService(new Intent(mContext, AudioService.class));
            Bundle bundle = new Bundle();
            bundle.putString("url", videoUrl);
            bundle.putString("title", TextUtils.isEmpty(bean.getTitle())? headTitle : bean.getTitle());
            Go2Util.goTo(mContext, Go2Util.join(sign, "VideoPlayer", null), "", "",
                    bundle);
        }
	}

	private void playAudio(String audioUrl) {
		// Only one track plays through AudioService, so the player not being used is reset to its
		// idle look and state before the command.
		if (isOutAudio) {
			if (option_audioLeftImage != null && option_seekBar != null) {
				option_audioLeftImage.setImageResource(R.drawable.player_icon_play_2x);
				option_seekBar.setProgress(0);
				option_play = "";
				option_playing = false;
				mAudioStart.setText("0:00");
			}
		} else {
			if (vote_audio_left_img != null && vote_audio_seekbar != null) {
				play = "";
				playing = false;
				vote_audio_left_img.setImageResource(R.drawable.player_icon_play_2x);
				vote_audio_seekbar.setProgress(0);
				vote_audio_start.setText("0:00");
			}
		}

		// Nothing is sent without a URL or a connection. The active player's string then picks the
		// command: empty starts the URL, "play" or "playing" pauses, and "pause" resumes.
		if (!TextUtils.isEmpty(audioUrl) && Util.isConnected()) {
			Message msg = new Message();
			msg.obj = audioUrl;
			if (isOutAudio) {
				if (TextUtils.isEmpty(play)) {
					msg.what = STATE_PLAY;
					audioHandler.sendMessage(msg);
				} else if (play.equals("playing") || play.equals("play")) {
					msg.what = STATE_PAUSE;
					audioHandler.sendMessage(msg);
				} else {
					msg.what = STATE_PLAYING;
					audioHandler.sendMessage(msg);
				}
			} else {
				if (TextUtils.isEmpty(option_play)) {
					msg.what = STATE_PLAY;
					audioHandler.sendMessage(msg);
				} else if (option_play.equals("playing") || option_play.equals("play")) {
					msg.what = STATE_PAUSE;
					audioHandler.sendMessage(msg);
				} else {
					msg.what = STATE_PLAYING;
					audioHandler.sendMessage(msg);
				}
			}
		}
	}

	// 将毫秒转换成时分秒
	private String transPosition(long position) {
		// Converts milliseconds to m:s, or h:m:s from one hour on, without zero padding. For
		// example, 5000 gives "0:5", 65000 gives "1:5" and 3725000 gives "1:2:5".
		String s = "";
		long sec = position / 1000;
		long min = sec / 60;
		if (sec < 60) {
			s = "0:" + sec;
		} else if (min >= 1 && min < 60) {
			s = min + ":" + sec % 60;
		} else {
			long h = min / 60;
			s = h + ":" + min % 60 + ":" + sec % 60;
		}
		return s;
	}

	/**
	 * Turns a playAudio command into an AudioService start with a "state" extra, and only "play"
	 * carries the URL. It then sets the active player's icon and state string.
	 */
	private Handler audioHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String audioUrl = (String) msg.obj;
			Intent intent;
			switch (msg.what) {
			case STATE_PLAY:
				intent = new Intent(mContext, AudioService.class);
				intent.putExtra("state", "play");
				intent.putExtra("url", audioUrl);
				startService(intent);
				if (isOutAudio) {
					vote_audio_left_img.setImageResource(R.drawable.player_icon_pause_2x);
					playing = true;
					play = "play";
				} else {
					option_audioLeftImage.setImageResource(R.drawable.player_icon_pause_2x);
					option_playing = true;
					option_play = "play";
				}
				break;
			case STATE_PLAYING:
				intent = new Intent(mContext, AudioService.class);
				intent.putExtra("state", "playing");
				startService(intent);
				if (isOutAudio) {

					playing = true;
					vote_audio_left_img.setImageResource(R.drawable.player_icon_pause_2x);
					play = "playing";
				} else {
					option_audioLeftImage.setImageResource(R.drawable.player_icon_pause_2x);
					option_playing = true;
					option_play = "playing";
				}
				break;
			case STATE_PAUSE:
				intent = new Intent(mContext, AudioService.class);
				intent.putExtra("state", "pause");
				startService(intent);
				if (isOutAudio) {
					playing = false;
					vote_audio_left_img.setImageResource(R.drawable.player_icon_play_2x);
					play = "pause";
				} else {
					option_audioLeftImage.setImageResource(R.drawable.player_icon_play_2x);
					option_playing = false;
					option_play = "pause";
				}

				break;

			default:
				break;
			}
			// Each case has already updated the player selected by isOutAudio, so the base call
			// only completes the dispatch.
			super.handleMessage(msg);
		}

	};

	private void playPics(List<String> picts) {
		// The viewer is opened only for a non-empty list and receives the URLs as a String array.
		if (picts != null && picts.size() > 0) {
			String[] pics = new String[picts.size()];
			picts.toArray(pics);
			Bundle bundle = new Bundle();
			bundle.putSerializable("urls", pics);
			Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), null, null, bundle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the progress receiver only once, even though onStart runs again after every
		// return to the screen.
		if (receiver == null) {
			receiver = new MyProgressBroadCastReceiver();
			IntentFilter filter = new IntentFilter(getPackageName() + ".progress");
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the result animation timer so it cannot send to handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Stops playback started here and clears the stored "broadcast_play" value so the service
		// is not left running.
		if (playing || option_playing) {
			mSharedPreferenceService.put("broadcast_play", "");
			stopService(new Intent(VoteDetailActivity.this, AudioService.class));
		}
		super.onDestroy();
	}

	private class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			// A total of 0 is skipped to avoid dividing by zero. Otherwise the percentage is
			// computed on longs, for example 30000 of 120000 ms gives 25.
			if (total != 0) {
				int progress = (int) ((100 * position) / total);
				if (isOutAudio) {

					vote_audio_seekbar.setProgress(progress);
					vote_audio_seekbar.invalidate();
					vote_audio_start.setText(transPosition(position));
				} else {
					// The option seek bar updated here belongs to the panel built last by
					// addOptionView.
					option_seekBar.setProgress(progress);
					option_seekBar.invalidate();
					mAudioStart.setText(transPosition(position));
				}
			}
		}
	}

	private class CompleteBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The end of a track resets only the active player, so its next tap starts the URL
			// again rather than resuming.
			if (isOutAudio) {
				play = "";
				playing = false;
				vote_audio_left_img.setImageResource(R.drawable.player_icon_play_2x);
				vote_audio_seekbar.setProgress(0);
			} else {
				option_audioLeftImage.setImageResource(R.drawable.player_icon_play_2x);
				option_seekBar.setProgress(0);
				option_play = "";
				option_playing = false;
			}
		}
	}

}
