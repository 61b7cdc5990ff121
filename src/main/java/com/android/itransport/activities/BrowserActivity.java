/*
 * Makes a bare WebView the whole content view and loads it once in onCreate. ButtonsTest checks
 * that the Schedule action starts this activity with the action's address.
 */
package com.android.itransport.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "url" extra, for the URL app actions.
 */
public class BrowserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
