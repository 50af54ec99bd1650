package com.briberia.briberia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Help screen opened from the list's menu. It shows the help page shipped in the assets.
 */
public class webview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView helpview = new WebView(this);
		setContentView(helpview);
		helpview.loadUrl("file:///android_asset/help.html");
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
