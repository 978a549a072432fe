/*
 * Builds the main TabHost with two tabs, tagged "private" and "public", each running its list
 * activity as embedded tab content.
 */
package com.galvavel.videosafe;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The main screen: the private and the public videos as two tabs.
 */
public class VideoSafeTabActivity extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// Each tab's indicator text comes from a string resource, and its content is an Intent, so
		// the named activity runs inside the tab.
		tabHost.addTab(tabHost.newTabSpec("private").setIndicator(getString(R.string.private_videos))
				.setContent(new Intent(this, ListPrivateVideoActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("public").setIndicator(getString(R.string.public_videos))
				.setContent(new Intent(this, ListPublicVideoActivity.class)));
	}
}
