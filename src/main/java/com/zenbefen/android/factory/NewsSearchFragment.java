/*
 * Runs a news search screen with two panels: a start panel showing hot words and saved recent
 * searches, and a data panel with a filter bar and a paged result list. Typing in the edit box
 * requests keyword suggestions. Every way of starting a search (button, suggestion, hot word,
 * history row) ends in startSearching, which saves the keyword, highlights it in the box, swaps to
 * the data panel and reloads page one through onLoadMore. The filter bar is rebuilt from a server
 * response, and each popup choice sets column_id, bundle_id or days and reloads. The int flags
 * isInput, isShowDataView, isGoToDetail and isToDataView coordinate the text watcher, the panel
 * swaps and the swipe callbacks.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.adapter.NewsSearchAdapter;
import com.zenbefen.android.factory.adapter.NewsSearchResultAdapter;
import com.zenbefen.android.factory.adapter.PopwindowAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.base.BaseSlidingActivity;
import com.zenbefen.android.factory.bean.NewsResultBean;
import com.zenbefen.android.factory.bean.NewsSearchBean;
import com.zenbefen.android.factory.bean.SearchType;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.search.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SearchUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.NewlineLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Implements DataLoadListener so the ListViewLayout can call onLoadMore back for its refresh and
 * paging.
 */
public class NewsSearchFragment extends BaseSimpleFragment implements
		DataLoadListener {

	/**
	 * Page size sent as the count parameter, also the threshold for enabling pull-to-load.
	 */
	public static final int DETAULT_COUNT = 10;
	
	private LinearLayout columLayout;// 搜索条件栏
	private RelativeLayout dataLayout;// 数据栏，默认是GONE.
	private LinearLayout layoutHotWord;; // 初始界面热词布局
	private ListView recentlyListView;// 初始化界面的历史记录列表
	private NewsSearchAdapter recentlyAdapter;
	/**
	 * History rows read from the local database, plus one trailing entry with an empty title that
	 * the list treats as the "clear history" row.
	 */
	private ArrayList<NewsResultBean> beanlist = new ArrayList<NewsResultBean>();

	/**
	 * Current suggestions; each response replaces the reference, and a suggestion click indexes
	 * into whichever list is current.
	 */
	private ArrayList<NewsResultBean> matchWordList = new ArrayList<NewsResultBean>();
	private TextView btSearch;
	private EditText mEditText;
	private ImageView btClearText;
	private List<NewsResultBean> resultDataList;// 显示数据的ListView数据
	private ListView matchListView;// 搜索时的匹配词界面
	private ListViewLayout listViewLayout;
	private RelativeLayout mContentView;
	private List<ImageView> imgList;// 每个项目的按钮图片

	private int ScreenWidth;
	private int ScreenHeight;
	private PopupWindow popupWindow;// 弹出框
	private List<SearchType> poplist;// 弹出框数据栏
	private ListView poplListView;// 弹出框列表
	private PopwindowAdapter popAdapter;// 弹出框适配器
	private NewsSearchAdapter matchAdapter;// 匹配词适配器
	private NewsSearchResultAdapter newsSearchResultAdapter;// 显示数据的适配器

	private ArrayList<String> hotlist;// 热词数据列表

	private NewsSearchBean newsSearchBean;// 新闻检索类

	/**
	 * Set to 1 just before startSearching writes the highlighted keyword into the box, so the
	 * resulting afterTextChanged skips the suggestion request. It goes back to 0 only when a
	 * result request actually runs, so while offline it stays 1.
	 */
	private int isInput = 0;// 是否正在输入 0未输入 1输入完成
	private String search_text = "";// 搜索的关键词
	private String column_id = "";// 检索的栏目
	private String bundle_id = "";// 检索的应用
	private String days = ""; // 检索的时间
	/**
	 * Index of the filter button whose popup is open; it selects the button, its arrow image and
	 * which filter field a popup choice sets.
	 */
	private int checkID = 0;// 当个栏目的ID
	/**
	 * Indices of filter buttons that have had a popup choice, kept free of duplicates by
	 * addColumnColorByCheckID and emptied when the bar is rebuilt.
	 */
	private List<Integer> checkColorList = new ArrayList<Integer>();// 被选中的栏目的颜色
	private List<Button> btList;// 每个栏目的按钮
	private ArrayList<Map<String, Object>> columlist;
	private LinearLayout initbaseLayout;
	private RelativeLayout hotWordView, recentSearchView;
	/**
	 * 1 while the data panel is visible, 0 while the start panel is.
	 */
	private int isShowDataView = 0;
	/**
	 * Set to 1 by the back swipe and reset to 0 by showDataLayout; while it is 1, result item
	 * clicks do nothing.
	 */
	private int isGoToDetail = 0;
	/**
	 * Set to 1 when right2Left reopens the data panel, so a delayed history click that fires
	 * afterwards is dropped.
	 */
	private int isToDataView = 0;

	/**
	 * Black defaults; getContentView replaces all five with configured colours.
	 */
	private int columnCheckColor = Color.BLACK;// 检索条件栏中选中的颜色
	private int columnDefultColor = Color.BLACK;// 检索条件栏中默认的颜色
	private int PopCheckColor = Color.BLACK;// 弹出框中选中的颜色
	private int resultMatchWordColor = Color.BLACK;// 搜索结果中关键的颜色
	private int resultTitleColor = Color.BLACK;// 搜索结果中标题的颜色

	@Override
	protected View getContentView(LayoutInflater inflater) {

		// A local view that shadows the field of the same name; everything below is looked up from
		// this local.
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.activity_search, null);

		mContentView
				.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
						"attrs/listBackground", "#ffffff"));
		// Several fields read the same configuration keys, so with the defaults the check, popup
		// and match-word colours are all the same orange and the default and title colours are
		// both black.
		columnCheckColor = ConfigureUtils.getMultiColor(module_data,
				"attrs/columnFontColor", "#c76114");
		columnDefultColor = ConfigureUtils.getMultiColor(module_data,
				"attrs/columnCheckedBackgroundColor", "#000000");
		PopCheckColor = ConfigureUtils.getMultiColor(module_data,
				"attrs/columnFontColor", "#c76114");
		resultMatchWordColor = ConfigureUtils.getMultiColor(module_data,
				"attrs/columnFontColor", "#c76114");
		resultTitleColor = ConfigureUtils.getMultiColor(module_data,
				"attrs/columnCheckedBackgroundColor", "#000000");

		Display mDisplay = this.getActivity().getWindowManager()
				.getDefaultDisplay();
		// Screen width sizes the popup and the filter buttons; the height is only stored.
		ScreenWidth = mDisplay.getWidth();
		ScreenHeight = mDisplay.getHeight();

		// 检索条件的布局
		columLayout = (LinearLayout) mContentView
				.findViewById(R.id.layout_colum);
		// 初始化的布局
		dataLayout = (RelativeLayout) mContentView.findViewById(R.id.laout_data);
		initbaseLayout = (LinearLayout) mContentView
				.findViewById(R.id.laout_base);
		// 初始化的热词布局
		layoutHotWord = (LinearLayout) mContentView
				.findViewById(R.id.layout_hot_word);
		hotWordView = (RelativeLayout) mContentView
				.findViewById(R.id.hot_word_layout);
		recentSearchView = (RelativeLayout) mContentView
				.findViewById(R.id.recent_layout);

		// 输入的编辑框
		mEditText = (EditText) mContentView.findViewById(R.id.edit_search);

		// 搜索时的关键词匹配列表
		matchListView = (ListView) mContentView
				.findViewById(R.id.match_word_listview);
		matchAdapter = new NewsSearchAdapter(mContext, resultMatchWordColor);
		matchListView.setAdapter(matchAdapter);
		matchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the keyword from the tapped suggestion; startSearching does the saving,
				// highlighting and loading.
				search_text = matchWordList.get(position).getTitle();
				startSearching();
			}
		});

		// 编辑框中的清除按钮
		btClearText = (ImageView) mContentView
				.findViewById(R.id.clear_edittext);
		btClearText.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also runs afterTextChanged's empty branch, which hides the
				// suggestion list.
				mEditText.setText("");
				Util.hideSoftInput(mEditText);
				btClearText.setVisibility(View.GONE);
			}
		});

		// 对编辑框设置监听
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// Runs after every edit, including programmatic setText calls made by this class.
				search_text = mEditText.getText().toString();
				if (search_text != null && search_text.length() > 0) {
					btClearText.setVisibility(View.VISIBLE);
					// When isInput is 0 the user is typing, so old suggestions are cleared right
					// away and a fresh request is sent.
					if (isInput == 0) {
						matchWordList.clear();
						matchAdapter.notifyDataSetChanged();
						getMatchDataFromNet();
					}
				} else {
					// With an empty box the clear icon, the suggestion list and the keyboard are
					// all hidden.
					btClearText.setVisibility(View.GONE);
					matchListView.setVisibility(View.GONE);
					Util.hideSoftInput(mEditText);
				}
			}
		});

		// 搜索后结果列表
		resultDataList = new ArrayList<NewsResultBean>();
		newsSearchResultAdapter = new NewsSearchResultAdapter(mContext,
				resultTitleColor, resultMatchWordColor);
		listViewLayout = (ListViewLayout) mContentView
				.findViewById(R.id.listviewlayout);
		listViewLayout.setListLoadCall(this);
		listViewLayout.setAdapter(newsSearchResultAdapter);
		listViewLayout.setEmptyText("无相关新闻");
		listViewLayout.getListView().setBackgroundColor(Color.WHITE);
		listViewLayout.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 列表前有两个头部视图
						int i = arg2 - 2;
						// The result is opened only when the panel was not just left by a back
						// swipe and the adjusted index is inside the list. For example, list
						// position 2 maps to resultDataList entry 0.
						if (isGoToDetail == 0 && resultDataList != null
								&& i >= 0 && resultDataList.size() > i) {
							String _content_fromid = resultDataList.get(i)
									.getContent_fromid();
							String _id = resultDataList.get(i).getId();
							String _module_id = resultDataList.get(i)
									.getModule_id();
							String _outlink = resultDataList.get(i)
									.getOutlink();
							// The item id and source id become parameters joined onto the module
							// id, while the outlink is passed separately to Go2Util.goTo.
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", _id);
							map.put("content_fromid", _content_fromid);
							Go2Util.goTo(mContext,
									Go2Util.join(_module_id, "", map),
									_outlink, "", null);
						}
					}
				});
		btSearch = (TextView) mContentView.findViewById(R.id.bt_search);
		btSearch.setTextColor(ConfigureUtils.getMultiColor(module_data,
				"attrs/columnFontColor", "#ffffff"));
		btSearch.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
				"attrs/button_backgroundcolor", "#ffffff"));
		// 设置搜索按钮的监听
		btSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				search_text = mEditText.getText().toString();
				if (search_text != null && search_text.length() > 0) {
					// 开始搜索
					startSearching();
				} else {
					Toast.makeText(mContext, "请输入搜索关键字", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// History store shared by setRecentlyWordToDB, getRecentlyWordFromDB and the clear-history
		// dialog.
		db = FinalDb.create(mContext, "recentword.db", true);
		recentlyListView = (ListView) mContentView
				.findViewById(R.id.recently_listview);
		recentlyAdapter = new NewsSearchAdapter(mContext, resultMatchWordColor);
		recentlyListView.setAdapter(recentlyAdapter);
		recentlyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only the trailing row appended by getRecentlyWordFromDB has an empty title, so
				// tapping it asks whether to clear the history.
				if ("".equals(beanlist.get(position).getTitle())) {
					Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("清空历史");
					builder.setMessage("确定清空历史记录？");
					builder.setPositiveButton(R.string.app_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes the saved history through deleteByWhere and hides
									// the whole history section.
									db.deleteByWhere(NewsResultBean.class, "");
									recentSearchView.setVisibility(View.GONE);
								}
							});
					builder.setNegativeButton(R.string.app_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
				} else {
					// The search starts 200 ms after the tap, and the row is read from beanlist
					// only when the runnable runs.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//防止在未执行该操作时被执行了其余操作
							if (isToDataView == 0) {
								search_text = beanlist.get(position).getTitle();
								startSearching();
							}
						}
					}, 200);
				}
			}
		});
		return mContentView;
	}

	/**
	 * Created in getContentView; onStart, startSearching and hideDataLayout all read or write
	 * through it.
	 */
	FinalDb db;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		// Each start reloads history and hot words, then limits the sliding menu to edge swipes;
		// onStop undoes the swipe mode.
		getRecentlyWordFromDB();
		getHotWordFromNet();
		setSlidEnable(true);
		super.onStart();
	}

	/**
	 * 判断搜索关键字是否空，然后开始搜索
	 */
	private void startSearching() {
		// The filter columns are requested again on every search. When they arrive, initColumView
		// rebuilds the column bar, which resets the button labels and colours; the filter values
		// are reset here as well, so this search already runs unfiltered, as the rebuilt bar shows.
		getSearchFactoryDataFromNet();
		column_id = "";
		bundle_id = "";
		days = "";
		Util.hideSoftInput(mEditText);
		// An empty keyword is neither saved nor highlighted, but the panel switch and result
		// request still happen.
		if (search_text != null && search_text.length() > 0) {
			setRecentlyWordToDB(search_text);
			// Must be set before setText, or the watcher would treat the highlighted text as
			// typing and request suggestions.
			isInput = 1;
			// Integer.toHexString of an ARGB colour such as 0xffc76114 gives "ffc76114", and
			// substring(2) drops the alpha to form "#c76114" for the em highlight markup.
			mEditText
					.setText(Html.fromHtml(SearchUtil.setWordColorByLabel(
							search_text, "#"
									+ Integer.toHexString(resultMatchWordColor)
											.substring(2), "em")));
		}
		matchListView.setVisibility(View.GONE);
		// The slide animation runs only when the start panel is currently showing.
		if (isShowDataView == 0) {
			showDataLayout();
		}
		getSearchResultDataFromNet();
	}

	/**
	 * 显示数据窗口,隐藏开始窗口
	 */
	private void showDataLayout() {
		// Slides the data panel in from the right and the start panel out to the left. It also
		// resets isGoToDetail so result clicks work again.
		Animation in = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_right);
		Animation out = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_left);
		dataLayout.setAnimation(in);
		initbaseLayout.setAnimation(out);
		dataLayout.setVisibility(View.VISIBLE);
		initbaseLayout.setVisibility(View.GONE);
		isShowDataView = 1;
		isGoToDetail = 0;
	}

	/**
	 * 隐藏数据窗口,显示开始窗口
	 */
	private void hideDataLayout() {
		// History is reloaded first so keywords saved during the last searches appear on the start
		// panel. isToDataView is reset so delayed history clicks may run again.
		getRecentlyWordFromDB();
		Animation in = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_right);
		dataLayout.setAnimation(out);
		initbaseLayout.setAnimation(in);
		dataLayout.setVisibility(View.GONE);
		initbaseLayout.setVisibility(View.VISIBLE);
		isShowDataView = 0;
		isToDataView = 0;
	}

	/**
	 * 初始化热词
	 */
	private void initHotWord() {
		// Without hot words the whole section is hidden.
		if (hotlist != null && hotlist.size() > 0) {
			hotWordView.setVisibility(View.VISIBLE);
			TextView ttv;
			// Words are placed in a NewlineLayout; the container is emptied first so each onStart
			// response replaces the words instead of stacking them.
			final NewlineLayout layout = new NewlineLayout(this.mContext);
			layoutHotWord.removeAllViews();
			int l = hotlist.size();
			for (int i = 0; i < l; i++) {

				ttv = new TextView(this.mContext);
				ttv.setText(hotlist.get(i));
				setOnClickListener(ttv);
				layout.addView(ttv);
			}
			layoutHotWord.addView(layout);
		} else {
			hotWordView.setVisibility(View.GONE);
		}

	}

	/**
	 * 给每个热词TextView添加监听 和设置样式
	 * 
	 * @param ttv
	 */
	@SuppressLint("NewApi")
	private void setOnClickListener(final TextView ttv) {
		// Each word gets the hot word drawable, 15sp centred text and a 60px minimum width before
		// its click handler is attached.
		ttv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hot_word_bt_style));// 设置样式
		ttv.setTextSize(15);
		ttv.setEnabled(true);
		ttv.setGravity(Gravity.CENTER);
		ttv.setMinimumWidth(60);
		final TextView tv = ttv;
		ttv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Searches for the word shown on the tapped view.
				search_text = tv.getText().toString();
				startSearching();

			}
		});
	}

	/**
	 * 初始化PopupWindow
	 */
	@SuppressLint("NewApi")
	private void initPopupWindow() {
		// 弹出框的适配器
		popAdapter = new PopwindowAdapter(mContext, PopCheckColor);
		// 设置弹出框的布局
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow, null);
		poplListView = (ListView) view.findViewById(R.id.pop_listview);
		poplListView.setAdapter(popAdapter);
		popAdapter.apendData(poplist);
		// Spans the full screen width; the focusable flag lets touches outside close it.
		popupWindow = new PopupWindow(view, ScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// 设置动画播放
        popupWindow.setAnimationStyle(R.style.popAnimationUp2Down);
        Drawable dr=getResources().getDrawable(R.drawable.actionbar_background);
        popupWindow.setBackgroundDrawable(dr);
		// 设置点击某项后的监听
		poplListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取当前的按钮
				Button bt = btList.get(checkID);
				// 设置其内容
				bt.setText(poplist.get(position).getName_title());
				// 设置按钮的颜色
				bt.setTextColor(columnCheckColor);
				// Index 0 sets column_id, 1 sets bundle_id and 2 sets days, each from the entry's
				// id_other. An empty id_other becomes "", which means no filter.
				String bs = poplist.get(position).getId_other();
				switch (checkID) {
				case 0:
					column_id = TextUtils.isEmpty(bs) ? "" : bs;
					break;
				case 1:
					bundle_id = TextUtils.isEmpty(bs) ? "" : bs;
					break;
				case 2:
					days = TextUtils.isEmpty(bs) ? "" : bs;
					break;

				default:
					break;
				}
				// Marks this button as changed, reloads page one with the new filter and then
				// closes the popup.
				addColumnColorByCheckID();
				getSearchResultDataFromNet();
				popupWindow.dismiss();
			}

		});
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 箭头状态改变
				ImageView img = imgList.get(checkID);
				img.setImageBitmap(Util.getBitMapFromResource(mContext,
						R.drawable.column_select_down));
			}

		});
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 给未来得及改变的选项添加颜色列表
	 */
	private void addColumnColorByCheckID() {
		// Adds checkID only if it is absent, so the list stays a set of button indices.
		for (int i = 0; i < checkColorList.size(); i++) {
			if (checkColorList.get(i) == checkID) {
				return;
			}
		}
		checkColorList.add(checkID);
	}

	/**
	 * 获取改变颜色的列表
	 * 
	 * @return
	 */
	private int getColumnColor() {
		// Returns the check colour when the current checkID has had a choice, otherwise the
		// default colour.
		int color = columnDefultColor;
		for (int i = 0; i < checkColorList.size(); i++) {
			if (checkColorList.get(i) == checkID) {
				color = columnCheckColor;
			}
		}
		return color;
	}

	/**
	 * 显示PopupWindow更改箭头
	 */
	@SuppressLint("NewApi")
	private void showPopWindow() {
		// 改变按钮为向上的箭头
		ImageView img = imgList.get(checkID);
		img.setImageBitmap(Util.getBitMapFromResource(mContext,
				R.drawable.column_select_up));
		// 根据按钮设置选中项
		Button bt = btList.get(checkID);
		// Entry 0 is marked by default, and the last entry whose title equals the button label
		// wins. A button still showing its default label matches nothing, so entry 0 stays marked.
		popAdapter.setMarkItem(0);
		int l = poplist.size();
		for (int i = 0; i < l; i++) {
			if (bt.getText().toString()
					.equals(poplist.get(i).getName_title().toString())) {
				popAdapter.setMarkItem(i);
			}
		}
		// 显示筛选框
		popupWindow.showAsDropDown(columLayout, -20, -10);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 初始化栏目
	 */
	@SuppressLint("NewApi")
	private void initColumView() {
		// Rebuilding clears the previous choices, buttons and arrow images.
		checkColorList.clear();
		columLayout.removeAllViews();
		columLayout.setVisibility(View.VISIBLE);
		// Callers only rebuild when the column list is non-empty, so num is at least 1 in the
		// width division below.
		int num = checkcolumn(newsSearchBean);
		btList = new ArrayList<Button>();
		imgList = new ArrayList<ImageView>();
		int l = columlist.size();
		for (int i = 0; i < l; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.search_colum_item, null);
			LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(
					0, Util.toDip(30));
			viewparams.setMargins(0, 0, 0, 0);
			viewparams.weight = 1.0f;
			view.setLayoutParams(viewparams);
			Button bt = (Button) view.findViewById(R.id.bt_colum);

			// Each button is 0.8 of its share of the screen less 10px, using integer division
			// first. With a 1080px screen and 3 filters that is 0.8 × (360 − 10) = 280px.
			LinearLayout.LayoutParams btparams = new LinearLayout.LayoutParams(
					(int) (0.8 * (ScreenWidth / num - 10)),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btparams.setMargins(0, 2, 0, 2);
			bt.setLayoutParams(btparams);

			bt.setTextColor(columnDefultColor);
			// checkcolumn stores each label under its own position as a string, so map i is read
			// with key "i".
			bt.setText(columlist.get(i).get(i + "").toString());
			final int k = i;
			// The button is disabled so taps reach the enclosing item view, whose listener opens
			// the popup.
			bt.setClickable(false);
			bt.setEnabled(false);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loads the list for filter k, records k as checkID for the popup listeners
					// and then shows the popup.
					poplist = getPopList(k);
					checkID = k;
					popAdapter.apendData(poplist);
					showPopWindow();
				}
			});
			ImageView img = (ImageView) view.findViewById(R.id.img_colum);
			img.setImageBitmap(Util.getBitMapFromResource(mContext,
					R.drawable.column_select_down));
			btList.add(bt);
			imgList.add(img);
			columLayout.addView(view);
		}
		// 栏目第一栏的弹出框数据为默认检索栏目
		poplist = new ArrayList<SearchType>();
		if (newsSearchBean != null && newsSearchBean.getSearchColumn() != null) {
			poplist = newsSearchBean.getSearchColumn();
		}
		initPopupWindow();
	}

	/**
	 * 根据检索栏目项目获取各个栏目的弹出框数据
	 * 
	 * @param i
	 * @return
	 */
	private List<SearchType> getPopList(int i) {
		// Maps filter index 0, 1 and 2 to the column, type and time lists; any other index yields
		// an empty list.
		List<SearchType> list = new ArrayList<SearchType>();
		switch (i) {
		case 0:
			list = newsSearchBean.getSearchColumn();
			break;
		case 1:
			list = newsSearchBean.getSearchType();
			break;
		case 2:
			list = newsSearchBean.getSearchTime();
			break;

		default:
			break;
		}
		return list;
	}

	/***
	 * 
	 * 检查数据项中是否还有数据，有几个数据项，就创建几个按钮
	 * 
	 * @param searchBean
	 * @return
	 */
	private int checkcolumn(NewsSearchBean searchBean) {
		// Adds one entry for each non-null list on the bean, in the order column, time, type, and
		// returns how many were added. Each entry has a single key equal to its position.
		columlist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		int num = 0;
		if (searchBean.getSearchColumn() != null) {
			map = new HashMap<String, Object>();
			map.put(num + "", "栏目");
			columlist.add(map);
			num++;
		}
		if (searchBean.getSearchTime() != null) {
			map = new HashMap<String, Object>();
			map.put(num + "", "应用");
			columlist.add(map);
			num++;
		}
		if (searchBean.getSearchType() != null) {
			map = new HashMap<String, Object>();
			map.put(num + "", "时间");
			columlist.add(map);
			num++;
		}
		return num;
	}

	/**
	 * 保存历史记录到本地
	 * 
	 * @param str
	 */
	private void setRecentlyWordToDB(String str) {
		// Reloads beanlist from the database, returns without saving if any stored title equals
		// the keyword, and otherwise saves a new row.
		if (!"".equals(str) && str.length() > 0) {
			NewsResultBean bean = new NewsResultBean();
			bean.setTitle(str);

			if (db.findAll(NewsResultBean.class) != null) {
				beanlist = (ArrayList<NewsResultBean>) db
						.findAll(NewsResultBean.class);
			}

			if (beanlist != null && beanlist.size() > 0) {
				int l = beanlist.size();
				for (int i = 0; i < l; i++) {
					if (str.equals(beanlist.get(i).getTitle().toString()))
						return;
				}
			}
			db.save(bean);
		}
	}

	/**
	 * 从本地读取最近搜索历史记录
	 */
	private void getRecentlyWordFromDB() {
		// If findAll returns null, beanlist keeps its previous contents.
		if (db.findAll(NewsResultBean.class) != null) {
			beanlist = (ArrayList<NewsResultBean>) db
					.findAll(NewsResultBean.class);
		}
		if (beanlist != null && beanlist.size() > 0) {
			// The appended empty-title row exists only in memory and is never saved; the click
			// handler treats it as the "clear history" entry.
			NewsResultBean bean = new NewsResultBean();
			bean.setTitle("");
			beanlist.add(bean);
			recentSearchView.setVisibility(View.VISIBLE);
		} else {
			recentSearchView.setVisibility(View.GONE);
		}
		recentlyAdapter.apendData(beanlist);
		// Sums the measured height of every adapter row and gives the ListView exactly that
		// height. This shows every row without the list scrolling on its own; for example four
		// rows of 48px give a 192px list.
		int totalHeight = 0;
		for (int i = 0; i < recentlyAdapter.getCount(); i++) {
			View listItem = recentlyAdapter.getView(i, null, recentlyListView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			listItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = recentlyListView.getLayoutParams();
		params.height = totalHeight;
		recentlyListView.setLayoutParams(params);
	}

	/**
	 * 开始搜索前预处理
	 */
	private void setSearchFactory() {
		// A filter value of "全部" means all and is sent as an empty parameter.
		if ("全部".equals(column_id)) {
			column_id = "";
		}
		if ("全部".equals(bundle_id)) {
			bundle_id = "";
		}
		if ("全部".equals(days)) {
			days = "";
		}
	}

	/**
	 * 从网络获取 搜索结果数据
	 */
	private void getSearchResultDataFromNet() {
		// When offline only a toast is shown, so isInput keeps its value and no request is made.
		if (!Util.isConnected()) {
			Toast.makeText(mContext, R.string.no_connection, Toast.LENGTH_SHORT)
					.show();
		} else {
			isInput = 0;
			setSearchFactory();
			// Always a refresh, so results restart at offset 0.
			onLoadMore(listViewLayout, true);
		}
	}

	/**
	 * 获取匹配词数据
	 */
	private void getMatchDataFromNet() {
		if (!Util.isConnected()) {
			Toast.makeText(mContext, R.string.no_connection, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Falls back to the raw keyword if UTF-8 encoding throws.
			String text = search_text;
			try {
				text = Util.enCodeUtf8(search_text);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Suggestions come from the textsearch endpoint with the encoded keyword appended.
			String url = ConfigureUtils.getUrl(api_data, "textsearch")
					+ "&search_text=" + text;
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							try {
								matchWordList = SearchUtil
										.getNewsResultBeanList(response);
								if (matchWordList != null
										&& matchWordList.size() > 0) {
									matchListView.setVisibility(View.VISIBLE);
									matchAdapter.apendData(matchWordList);
								} else {
									matchListView.setVisibility(View.GONE);
								}
								// Runs whether or not suggestions arrived, so the list redraws
								// from its adapter data.
								matchAdapter.notifyDataSetInvalidated();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					},
					new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							matchListView.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * 注意 网络获取检索项目
	 */
	private void getSearchFactoryDataFromNet() {
		if (!Util.isConnected()) {
			Toast.makeText(mContext, R.string.no_connection, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The search_type response supplies the column, type and time lists that make up the
			// filter bar.
			String url = ConfigureUtils.getUrl(api_data, "search_type");
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							try {
								newsSearchBean = SearchUtil
										.getNewsSearchFactor(response);
								// The bar is rebuilt only when the column list is non-empty;
								// otherwise the existing bar stays as it is.
								if (newsSearchBean != null
										&& newsSearchBean.getSearchColumn() != null
										&& newsSearchBean.getSearchColumn()
												.size() > 0) {
									initColumView();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {

						}
					});
		}

	}

	/**
	 * 从网络获取热词
	 */
	private void getHotWordFromNet() {
		if (!Util.isConnected()) {
			Toast.makeText(mContext, R.string.no_connection, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Hot words use the same textsearch endpoint as suggestions, but without a search_text
			// parameter.
			String url = ConfigureUtils.getUrl(api_data, "textsearch");
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							try {
								hotlist = SearchUtil.getHotWord(response);
								if (hotlist != null && hotlist.size() > 0) {
									initHotWord();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {

						}
					});
		}
	}

	

	@Override
	public void onLoadMore(final DataListView xListView, final boolean isRefresh) {
		// A refresh asks for offset 0, while paging starts after the rows already in the adapter;
		// with 10 rows loaded the next request is offset=10&count=10.
		int offset = 0;
		if (!isRefresh) {
			offset = newsSearchResultAdapter.getCount();
		}
		String text = search_text;
		try {
			text = Util.enCodeUtf8(search_text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Sends the three filters, the encoded keyword and the paging window as query parameters.
		String url = ConfigureUtils.getUrl(api_data, "search_list")
				+ "&bundle_id=" + bundle_id + "&column_id=" + column_id
				+ "&time=" // 参数1
				+ days + "&search_text=" + text // 参数2
				+ "&offset=" + offset + "&count=" + DETAULT_COUNT; // 参数3

		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {	
							// On refresh the old rows are dropped before the new page is added.
							if (isRefresh) {
								resultDataList.clear();
								newsSearchResultAdapter.notifyDataSetChanged();
							}
							resultDataList.addAll(SearchUtil
									.getNewsResultBeanList(response));
							newsSearchResultAdapter.appendList(resultDataList);
							listViewLayout.showData(true);
							// Pull-to-load stays on only while the accumulated list holds at least
							// DETAULT_COUNT rows.
							listViewLayout.setPullLoadEnable(resultDataList
									.size() < DETAULT_COUNT ? false : true);
							// The refresh time is passed as the current epoch milliseconds in
							// string form.
							xListView.setRefreshTime(System.currentTimeMillis()
									+ "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {

					}
				});
	}

	@Override
	public void onPause() {
		// Hides the keyboard so it does not stay open after the fragment is paused.
		Util.hideSoftInput(mEditText);
		super.onPause();
	}

	@Override
	public void right2Left() {
		// The forward swipe reopens the data panel only when results exist and the start panel is
		// showing.
		if (resultDataList != null && resultDataList.size() > 0
				&& isShowDataView == 0) {
			isToDataView = 1;
			showDataLayout();
		}

	}

	@Override
	public void left2Right() {
		// The back swipe returns to the start panel, blocks result clicks through isGoToDetail and
		// hides any open suggestions.
		if (isShowDataView == 1) {
			isGoToDetail = 1;
			hideDataLayout();
			matchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置侧滑菜单的触摸模式
	 * 
	 * @param bb
	 */
	public void setSlidEnable(Boolean bb) {
		if (bb) {// 仅边缘可滑动
			// Only a BaseSlidingActivity host has a sliding menu; any exception from the call is
			// caught and printed.
			if (this.getActivity() instanceof BaseSlidingActivity) {
				try {
					((BaseSlidingActivity) this.getActivity())
							.getSlidingMenu().setTouchModeAbove(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {// 全屏可滑动
			if (this.getActivity() instanceof BaseSlidingActivity) {
				try {
					((BaseSlidingActivity) this.getActivity())
							.getSlidingMenu().setTouchModeAbove(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onStop() {
		// Restores full-screen swiping when the fragment stops, undoing the edge-only mode set in
		// onStart.
		setSlidEnable(false);
		super.onStop();
	}
	 
}
