/*
 * Shows the forum page in a WebView with JavaScript on, with a progress bar that follows the
 * loading.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bh.cig.R;
import com.bh.cig.utils.Global;

/**
 * 论坛：the forum web page, shown as the forum tab of IndexActivity.
 */
public class ForumActivity extends Activity {

	private static final String FORUM_URL = Global.BASE_URL + "forum";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_activity);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.forum_progressBar);
		WebView webView = (WebView) findViewById(R.id.forum_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the tab, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar hides at 100 and shows again for the next page, since any lower value
				// makes it visible.
				bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.loadUrl(FORUM_URL);
	}
}
