/*
 * Title-less screen that plays the URI from the video extra in a VideoView with standard media
 * controls, starting playback once the view is ready.
 */
package com.fenvatec.ksbao.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 播放新版页面中的视频（extra video为视频地址）
 */
public class UIVideo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.customTitleSupported = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_video);

		VideoView videoView = (VideoView) findViewById(R.id.video_videoView);
		videoView.setMediaController(new MediaController(this));
		// A missing video extra makes Uri.parse throw, so callers must always supply it.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
		videoView.start();
	}
}
