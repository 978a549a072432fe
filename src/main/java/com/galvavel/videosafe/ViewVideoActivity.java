/*
 * Plays the starting Intent's data Uri in the layout's VideoView, with a MediaController for pause
 * and seek, and starts playback straight away.
 */
package com.galvavel.videosafe;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose Uri it is started with.
 */
public class ViewVideoActivity extends VideoSafeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_one);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}
}
