/*
 * Binds the four bottom-bar buttons, their clicks and the red-point view for MainActivity.
 * bindViews must run after the activity's content view is set and before any other method, since
 * each one uses the views it finds. A click reports a tracking event and calls
 * MainActivity.showTab, which in turn calls updateTabSelection to set each button's selected
 * state.
 */
package com.obvovik.news.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.obvovik.news.R;
import com.obvovik.news.activity.home.HomeFragment;
import com.obvovik.news.libs.activity.VideoWebFragment;
import com.obvovik.news.libs.activity.home.PersonalFragment;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ViewUtils;

/*
包含底部导航条：4个tab按钮
 */
public class TabBarController implements View.OnClickListener {
	private View homepageBtn;
	private View dayliBtn;
	private View couponBtn;
	private View myViewBtn;
	private ImageView homeImage1;
	private ImageView homeImage2;
	private ImageView homeImage3;
	private ImageView homeImage4;
	private TextView homeTxt1;
	private TextView homeTxt2;
	private TextView homeTxt3;
	private TextView homeTxt4;

	/**
	 * Guards refreshDayliIcon so the video button's visibility is read from the switch only on the
	 * first call.
	 */
	private boolean initialized = false;

	private final MainActivity activity;
	private FrameLayout contentFrame;
	private View esView;


	public TabBarController(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * rootView is unused; every view is found on the activity.
	 */
	public void bindViews(View rootView) {
		contentFrame = (FrameLayout) activity.findViewById(R.id.content_frame);
		homepageBtn = activity.findViewById(R.id.homepage_btn);
		dayliBtn = activity.findViewById(R.id.dayli_btn);
		couponBtn = activity.findViewById(R.id.coupon_btn);
		myViewBtn = activity.findViewById(R.id.myView);
		homeImage1 = (ImageView) activity.findViewById(R.id.home_image1);
		homeImage2 = (ImageView) activity.findViewById(R.id.home_image2);
		homeImage3 = (ImageView) activity.findViewById(R.id.home_image3);
		homeImage4 = (ImageView) activity.findViewById(R.id.home_image4);
		homeTxt1 = (TextView) activity.findViewById(R.id.home_txt1);
		homeTxt2 = (TextView) activity.findViewById(R.id.home_txt2);
		homeTxt3 = (TextView) activity.findViewById(R.id.home_txt3);
		homeTxt4 = (TextView) activity.findViewById(R.id.home_txt4);
		esView = activity.findViewById(R.id.EsView);

		homepageBtn.setOnClickListener(this);
		dayliBtn.setOnClickListener(this);
		couponBtn.setOnClickListener(this);
		myViewBtn.setOnClickListener(this);
		refreshDayliIcon();
	}

	/**
	 * 视频Tab的显示只设置一次
	 */
	public void refreshDayliIcon() {
		if (!initialized) {
			initialized = true;
			ViewUtils.setVisible(dayliBtn, PointHelper.isVideoSwitchOn());
		}
	}

	void setEsViewVisible(boolean visible) {
		// Shows or hides the red-point view.
		ViewUtils.setVisible(esView, visible);
	}

	void updateTabSelection(String tabTag) {
		// Each button is set from the same tag; the home and coupon buttons both match
		// HomeFragment.TAG, so they show as selected together.
		homepageBtn.setSelected(tabTag.equals(HomeFragment.TAG));
		dayliBtn.setSelected(tabTag.equals(VideoWebFragment.CANONICAL_NAME));
		couponBtn.setSelected(tabTag.equals(HomeFragment.TAG));
		myViewBtn.setSelected(tabTag.equals(PersonalFragment.TAG));
	}


	@Override
	public void onClick(View v) {
		// Each button reports its own tracking event before switching; the coupon button opens the
		// home tab like the home button, and other ids do nothing.
		switch (v.getId()) {
			case R.id.homepage_btn:
				EventReporter.trackEvent(activity,"main_tab_1");
				activity.showTab(HomeFragment.TAG);
				break;
			case R.id.dayli_btn:
				EventReporter.trackEvent(activity,"main_tab_2");
				activity.showTab(VideoWebFragment.CANONICAL_NAME);
				break;
			case R.id.coupon_btn:
				EventReporter.trackEvent(activity,"main_tab_3");
				activity.showTab(HomeFragment.TAG);
				break;
			case R.id.myView:
				EventReporter.trackEvent(activity,"main_tab_4");
				activity.showTab(PersonalFragment.TAG);
				break;


		}

	}
}
