/*
 * Activity that shows a single web view and loads the URI it was started with, if there is one.
 */
package com.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ZenleNor.R;

public class WebBrowser extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);

		WebView webView = (WebView) findViewById(R.id.wbView);
		// Without intent data the view stays blank.
		if (getIntent().getData() != null)
			webView.loadUrl(getIntent().getData().toString());
	}
}
