/*
 * Shows a screen whose whole content is the activity_video layout, with no logic of its own.
 */
package com.obvovik.news.activity.player;

import android.app.Activity;
import android.os.Bundle;

import com.obvovik.news.R;

public class VideoPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
	}
}
