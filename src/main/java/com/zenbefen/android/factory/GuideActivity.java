/*
 * Shows the guide images listed by ConfigureUtils.getGuidePicPath in a ViewPager and then opens
 * the configured main activity. When there are no images it goes straight to the main screen
 * without building the pager. The inherited mCanR2L flag is true only while the last page is
 * selected, and right2Left goes to the main screen. Tapping the last image also goes there, as
 * does the jump button on a first open through goBack. go2Main saves the version name in shared
 * preferences before it starts the main activity and finishes this one.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private ImageView mJumpIv;
	private List<String> guidesPicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		mInflater = getLayoutInflater();
		guidesPicPath = ConfigureUtils.getGuidePicPath();
		// guidesPicPath must not be null here; an empty list skips the pager entirely.
		if (guidesPicPath.size() == 0) {
			go2Main();
		} else {
			initView();
			setListener();
		}
	}

	private void initView() {
		// Starts false; onPageSelected sets it true only for the last page.
		mCanR2L = false;
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mJumpIv = (ImageView) findViewById(R.id.jump_iv);
		mViewPager.setAdapter(new GuideViewPagerAdapter());
	}

	private void setListener() {
		mJumpIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three images this is true only at position 2.
				if (position == guidesPicPath.size() - 1) {
					mCanR2L = true;
				} else {
					mCanR2L = false;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});

	}

	@Override
	public void left2Right() {

	}

	@Override
	public void right2Left() {
		go2Main();
	}

	@Override
	public void goBack() {
		// On the first open the flag is cleared and the main screen started before the base back
		// handling runs.
		if (Variable.IS_FIRST_OPEN) {
		    	Variable.IS_FIRST_OPEN = false;
			go2Main();
		}
		super.goBack();
	}

	private void go2Main() {
		// Any exception in this block is only printed, and the activity then stays open.
		try {
		    	mSharedPreferenceService.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
			Intent intent = new Intent(this, ConfigureUtils.getMainActivity());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GuideViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return guidesPicPath.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = mInflater.inflate(R.layout.guide_img, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.guide_pager_img);
			try {
				// A failed asset load leaves the page without an image instead of aborting
				// instantiation.
				imageView.setImageDrawable(ThemeUtil.getDrawableFromAssets(mContext, guidesPicPath.get(position)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the last page gets a tap handler that leaves for the main screen.
			if (position == guidesPicPath.size() - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						go2Main();
					}
				});
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View collection, Object view) {

			return collection == view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed, so all pages are
			// recreated on notifyDataSetChanged.
			return POSITION_NONE;
		}
	}

}
