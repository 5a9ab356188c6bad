/*
 * Shows one city's weather page: the layout stacks a full-screen background image, a
 * half-transparent dark overlay and a pull-to-refresh WeatherScrollerView whose data area holds
 * the inflated weather layout. show() starts one initial fetch through
 * WeatherProcessor.getWeatherInfo, and a pull refresh calls onRefresh, which fetches again through
 * getWeather after 600 ms. Both fetches report to the shared handler, which ends any pull refresh
 * and then either shows a toast or binds the WeatherBean list with setDataToView. The first bean
 * fills the header, air quality, life indices and background, and each bean adds one forecast
 * column. The background is cached as weather.png under Variable.AD_PATH: loadBgPic writes it and
 * getWeatherBg reads it back.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WeatherFragment;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.bean.WeatherIndexBean;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.listeners.WeatherScrollListener;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WeatherCityView extends RelativeLayout implements
		IXListViewListener {
	public WeatherScrollerView mWeatherScrollerView;
	private Context mContext;
	/**
	 * Ordered Sunday first, so index 0 lines up with Calendar.DAY_OF_WEEK minus one.
	 */
	private String[] mDayNames = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };
	/**
	 * Today as 0 to 6, where 0 is Sunday.
	 */
	private int mCurrentDay;
	/**
	 * Seven weekday names starting from today; forecast column i is labelled with entry i.
	 */
	private List<String> mDayList = new ArrayList<String>();
	private List<WeatherIndexBean> mIndexList;
	private WeatherProcessor weatherProcessor = new WeatherProcessor();
	/**
	 * Holds only this view's own background, keyed by the constructor's cityName; setDataToView
	 * looks it up by the bean's city name, so the background changes only when those two names
	 * match.
	 */
	protected Map<String, ImageView> mWeatherBgMap = new HashMap<String, ImageView>();
	/**
	 * Starts invisible with 0x80 alpha black; callers reach it through getWeatherBgImg.
	 */
	private ImageView weatherBg1;
	private View mContentView;
	private String cityName;
	/**
	 * Makes show() fetch only the first time it is called.
	 */
	private boolean isLoad = false;
	private FinalDb fdb;
	private FinalHttp fh;
	AnimateFirstDisplayListener animateFirstDisplayListener;
	DisplayImageOptions option;

	/**
	 * Message code 2 carries text for a toast, and codes 1 and 3 carry a List<WeatherBean>; any
	 * other code only ends the refresh.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Runs before the switch, so the header resets on every outcome, including errors.
			mWeatherScrollerView.stopRefresh();
			switch (msg.what) {
			case 2:
				CustomToast.showToast(mContext, msg.obj + "");
				break;
			case 1:
			case 3:
				List<WeatherBean> list = (List<WeatherBean>) msg.obj;
				// An empty result leaves the views as they were and asks the user to retry.
				if (!list.toString().equals("[]") && !list.isEmpty()) {
					setDataToView(list, mContentView);
					CustomToast.showToast(mContext, "已获取到最新天气");
				} else {
					CustomToast.showToast(mContext, "未获取到天气信息，请稍后重试");
				}
				break;
			}
		}
	};

	public WeatherCityView(Context context, AttributeSet attrs, String cityName) {
		super(context, attrs);
		this.cityName = cityName;
		this.mContext = context;
		mWeatherScrollerView = new WeatherScrollerView(mContext);
		fh = Util.getFinalHttp();
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
		option = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// setXListViewListener makes this view receive the scroller's onRefresh.
		initView();
		calculateWeekday();
		mWeatherScrollerView.setXListViewListener(this);
	}

	private void initView() {

		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.weather_layout, null);
		// The content goes into the scroller's dataView, so it scrolls under the pull header.
		mWeatherScrollerView.dataView.addView(mContentView);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				Variable.WIDTH, Variable.HEIGHT);
		ImageView weatherBg = new ImageView(mContext);
		weatherBg.setLayoutParams(params);
		weatherBg.setScaleType(ImageView.ScaleType.FIT_XY);
		// A background downloaded earlier wins; the bundled drawable is only the fallback.
		Bitmap mBitmap = getWeatherBg();
		if (mBitmap != null) {
			weatherBg.setImageBitmap(mBitmap);
		} else {
			weatherBg.setImageResource(R.drawable.weather_bg);
		}
		weatherBg1 = new ImageView(mContext);
		weatherBg1.setLayoutParams(params);
		weatherBg1.setVisibility(View.INVISIBLE);
		weatherBg1.setBackgroundColor(0x80000000);
		// Adding order sets the stacking: background at the bottom, overlay above it, scroller on
		// top.
		addView(weatherBg);
		addView(weatherBg1);
		addView(mWeatherScrollerView);
		mWeatherBgMap.put(cityName, weatherBg);
	}

	public ImageView getWeatherBgImg() {
		return weatherBg1;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	private void calculateWeekday() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an index into
		// mDayNames.
		mCurrentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		getDayList();
	}

	private void getDayList() {
		mDayList.clear();
		for (int i = 0; i < 7; i++) {
			// Wraps with modulo 7: on a Thursday mCurrentDay is 4, so the list is 星期四, 星期五, 星期六,
			// 星期日 (since (4+3)%7=0), and so on.
			mDayList.add(mDayNames[(mCurrentDay + i) % 7]);
		}
	}

	/**
	 * fdb is kept for onRefresh, so show() has to run before any pull refresh.
	 */
	public void show(FinalDb fdb) {
		this.fdb = fdb;
		if (!isLoad) {
			weatherProcessor.getWeatherInfo(fdb, cityName, handler);
			isLoad = true;
		}
	}

	private void setDataToView(List<WeatherBean> list, View view) {
		LinearLayout mHeaderNewsLayout = (LinearLayout) view
				.findViewById(R.id.weather_news_layout);
		// The news banner appears only when WeatherFragment.show_information has text, and a click
		// opens it through Go2Util.
		if (!TextUtils.isEmpty(WeatherFragment.show_information)) {
			mHeaderNewsLayout.setVisibility(View.VISIBLE);
			mHeaderNewsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Go2Util.goTo(mContext, "", WeatherFragment.show_information, "", null);
				}
			});
		}

		LinearLayout layout1 = (LinearLayout) view
				.findViewById(R.id.header_air_quality_index_layout);
		TextView mHeaderAirIndex = (TextView) view
				.findViewById(R.id.header_air_quality_index);
		TextView mCurrentDayTv = (TextView) view.findViewById(R.id.week_day);

		ImageView mWeatherImg = (ImageView) view.findViewById(R.id.weather_img);

		TextView mTempRange = (TextView) view
				.findViewById(R.id.temperature_range);
		// Scales the text on screens narrower than 800: a width of 480 gives 480/800*42 = 25.2.
		if (Variable.WIDTH < 800) {
			mTempRange.setTextSize(Variable.WIDTH / 800f * 42);
		}

		TextView mWeatherBrief = (TextView) view
				.findViewById(R.id.weather_brief);
		TextView mWindLevel = (TextView) view.findViewById(R.id.weather_wind);
		TextView mHumidity = (TextView) view.findViewById(R.id.weather_humidity);
		LinearLayout mHumidityLayout = (LinearLayout) view
				.findViewById(R.id.weather_humidity_layout);
		TextView mRay = (TextView) view.findViewById(R.id.weather_ray);
		LinearLayout mRayLayout = (LinearLayout) view
				.findViewById(R.id.weather_ray_layout);
		TextView mUpdateTime = (TextView) view.findViewById(R.id.release_time);

		LinearLayout mHorLayout = (LinearLayout) view
				.findViewById(R.id.weather_horizontal_item_layout);
		// Clears the old columns so a refresh replaces the strip instead of appending to it.
		if (mHorLayout.getChildCount() > 0) {
			mHorLayout.removeAllViews();
		}
		int index = 0;
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				Variable.WIDTH / 3, LayoutParams.WRAP_CONTENT);
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			// index is the 1-based position of the current bean, so index-1 selects its weekday
			// name.
			index++;
			WeatherBean bean = (WeatherBean) iterator.next();
			LinearLayout horItemLayout = (LinearLayout) LayoutInflater.from(
					mContext).inflate(R.layout.weather_item_layout, null);
			horItemLayout.setLayoutParams(params);
			TextView mDayTv1 = (TextView) horItemLayout.findViewById(R.id.date1);
			ImageView weather_icon1 = (ImageView) horItemLayout
					.findViewById(R.id.weather_icon1);
			TextView mTemp1 = (TextView) horItemLayout.findViewById(R.id.temp1);
			TextView weather_brief1 = (TextView) horItemLayout
					.findViewById(R.id.weather_brief1);
			TextView weather_wind1 = (TextView) horItemLayout
					.findViewById(R.id.weather_wind1);
			mDayTv1.setText(mDayList.get(index - 1));
			mTemp1.setText(bean.getTemp_range());
			weather_brief1.setText(bean.getWeather_brief());
			weather_wind1.setText(bean.getWind_level());
			// The icon is loaded only when the bean has at least one image URL.
			if (bean.getImage_url_list() != null
					&& bean.getImage_url_list().size() > 0) {
				ConfigureUtils.loadingImg(bean.getImage_url_list()
						.get(0), weather_icon1, animateFirstDisplayListener);
			}
			mHorLayout.addView(horItemLayout);
			// Only the first bean, today's, fills the header, indices, air block and background.
			if ((index - 1) == 0) {
				mHeaderAirIndex.setText(bean.getPm2_5());
				// Unlike the column icon above, the image list is not checked here, so the try
				// catches a null or empty list.
				try {
					ConfigureUtils.loadingImg(bean
							.getImage_url_list().get(0), mWeatherImg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTempRange.setText(bean.getTemp_range());
				mWeatherBrief.setText(bean.getWeather_brief());
				mWindLevel.setText(bean.getWind_level());
				// Rows with no value are hidden instead of showing blank text.
				if (!TextUtils.isEmpty(bean.getHumidity())) {
					mHumidity.setText(bean.getHumidity());
				} else {
					mHumidityLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(bean.getRay())) {
					mRay.setText(bean.getRay());
				} else {
					mRayLayout.setVisibility(View.GONE);
				}
				mUpdateTime.setText("更新于" + bean.getUpdate_time());
				// 生活指数
				TextView weather_index_name1 = (TextView) view
						.findViewById(R.id.weather_index_1_name);
				TextView weather_index_name2 = (TextView) view
						.findViewById(R.id.weather_index_2_name);
				TextView weather_index_name3 = (TextView) view
						.findViewById(R.id.weather_index_3_name);
				TextView weather_index_name4 = (TextView) view
						.findViewById(R.id.weather_index_4_name);
				TextView weather_index_name5 = (TextView) view
						.findViewById(R.id.weather_index_5_name);
				TextView weather_index_name6 = (TextView) view
						.findViewById(R.id.weather_index_6_name);
				TextView weather_index1 = (TextView) view
						.findViewById(R.id.weather_index_1);
				TextView weather_index2 = (TextView) view
						.findViewById(R.id.weather_index_2);
				TextView weather_index3 = (TextView) view
						.findViewById(R.id.weather_index_3);
				TextView weather_index4 = (TextView) view
						.findViewById(R.id.weather_index_4);
				TextView weather_index5 = (TextView) view
						.findViewById(R.id.weather_index_5);
				TextView weather_index6 = (TextView) view
						.findViewById(R.id.weather_index_6);
				// Index entries map by position onto six fixed slots: entries after the sixth are
				// ignored, and a shorter list leaves the remaining slots as they were.
				try {
					mIndexList = bean.getWeather_index_list();
					if (mIndexList != null && mIndexList.size() > 0) {
						int l = mIndexList.size();
						for (int i = 0; i < l; i++) {
							WeatherIndexBean index_bean = mIndexList.get(i);
							switch (i) {
							case 0:
								weather_index_name1.setText(index_bean
										.getName());
								weather_index1.setText(index_bean.getHint());
								break;
							case 1:
								weather_index_name2.setText(index_bean
										.getName());
								weather_index2.setText(index_bean.getHint());
								break;
							case 2:
								weather_index_name3.setText(index_bean
										.getName());
								weather_index3.setText(index_bean.getHint());
								break;
							case 3:
								weather_index_name4.setText(index_bean
										.getName());
								weather_index4.setText(index_bean.getHint());
								break;
							case 4:
								weather_index_name5.setText(index_bean
										.getName());
								weather_index5.setText(index_bean.getHint());
								break;
							case 5:
								weather_index_name6.setText(index_bean
										.getName());
								weather_index6.setText(index_bean.getHint());
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				TextView mAirIndex = (TextView) view
						.findViewById(R.id.air_quality_index);
				mAirIndex.setText(bean.getAir_index());
				TextView mAirLevel = (TextView) view
						.findViewById(R.id.air_quality_level);
				mAirLevel.setText(bean.getAir_quality());
				TextView mAirFrom = (TextView) view
						.findViewById(R.id.air_quality_from);
				// The same width scaling: at 480 the sizes become 36, 21.6 and 6.
				if (Variable.WIDTH < 800) {
					mAirIndex.setTextSize(Variable.WIDTH / 800f * 60);
					mAirLevel.setTextSize(Variable.WIDTH / 800f * 36);
					mAirFrom.setTextSize(Variable.WIDTH / 800f * 10);
				}

				TextView mPm25 = (TextView) view.findViewById(R.id.pm2_5_txt);
				TextView mPm10 = (TextView) view.findViewById(R.id.pm10_txt);
				TextView mNO2 = (TextView) view.findViewById(R.id.no2_txt);
				TextView mSO2 = (TextView) view.findViewById(R.id.so2_txt);
				TextView mCO = (TextView) view.findViewById(R.id.co_txt);
				TextView mO3 = (TextView) view.findViewById(R.id.o3_txt);
				mPm25.setText(bean.getPm2_5());
				mPm10.setText(bean.getPm10());
				mNO2.setText(bean.getNo2());
				mSO2.setText(bean.getSo2());
				mCO.setText(bean.getCo());
				mO3.setText(bean.getO3());
				// Downloads to the cached file for later use; the view below loads the URL
				// directly.
				loadBgPic(bean.getBg_img_url());
				mCurrentDayTv.setText(mDayList.get(0));
				if(mWeatherBgMap!=null&&mWeatherBgMap.size()>0){
					ImageView weathreBg = mWeatherBgMap.get(bean.getCity_name());
					if (weathreBg != null) {
						if (!Util.isEmpty(bean.getBg_img_url())) {
							// The URL is passed through Util.getImageUrlByWidthHeight with the
							// screen size.
							ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
									bean.getBg_img_url(), Variable.WIDTH,
									Variable.HEIGHT), weathreBg);
						} else {
							// With no URL it falls back to the cached file, then to the bundled
							// drawable.
							Bitmap bitmap = getWeatherBg();
							if (bitmap != null) {
								weathreBg.setImageBitmap(bitmap);
							} else {
								weathreBg.setImageResource(R.drawable.weather_bg);
							}
						}
					}
				}
				
			}
		}
	}

	/**
	 * 从网上加载背景图
	 * 
	 * @param imgUrl
	 */
	@SuppressWarnings("unchecked")
	private void loadBgPic(String imgUrl) {
		// Every city view uses the same file name, so the most recent download is the one
		// getWeatherBg reads back.
		if (!TextUtils.isEmpty(imgUrl)) {
			// The callback is empty; the file only matters later, when getWeatherBg reads it.
			fh.download(
					Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH,
							Variable.HEIGHT), Variable.AD_PATH + "weather.png",
					new AjaxCallBack<File>() {
					});
		}
	}

	/**
	 * Returns null when the file is absent, cannot be opened or decoding runs out of memory; both
	 * callers then use the bundled drawable.
	 */
	private Bitmap getWeatherBg() {
		Bitmap bitmap = null;
		File file = new File(Variable.AD_PATH, "weather.png");
		if (file.exists()) {
			FileInputStream is;
			try {
				is = new FileInputStream(file);
				bitmap = Util.getBitMapFromInputStream(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	@Override
	public void onRefresh() {
		// Waits 600 ms, then fetches again; the result comes back through the same handler, which
		// ends the refresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				weatherProcessor.getWeather(fdb, cityName, handler);
			}
		}, 600);
	}

	/**
	 * There is no load-more for this page.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Forwards to the scroller, which reports each scroll change to it.
	 */
	public void setWeatherScrollListener(
			WeatherScrollListener scrollViewListener) {
		mWeatherScrollerView.setWeatherScrollListener(scrollViewListener);
	}
}
