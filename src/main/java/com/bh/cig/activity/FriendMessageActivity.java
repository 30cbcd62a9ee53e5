/*
 * Shows a web page inside a WebView, with a title bar whose back button closes the screen.
 * initViews configures the WebView and looks up the views. initDatas then picks what to show from
 * the launching intent's extras and relies on the fields set by initViews. setListener wires the
 * back button, and the loading overlay is hidden whenever a page finishes loading.
 */
package com.bh.cig.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;

public class FriendMessageActivity extends BaseActivity {
	private RelativeLayout loading;
	private TextView titleStr;
	private LinearLayout goBack;
	private WebView webView;

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.friend_message);
		loading = (RelativeLayout) findViewById(R.id.loading);
		webView = (WebView) findViewById(R.id.webView);
		// Scale 1, together with the wide viewport and overview mode, makes the page zoom out to
		// fit the screen width.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.requestFocusFromTouch();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
		titleStr = (TextView) findViewById(R.id.top_title_title);
		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		LinearLayout end = (LinearLayout) findViewById(R.id.top_title_layout);
		end.setVisibility(View.GONE);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			titleStr.setText(title);
		String urlStr = getIntent().getStringExtra("url");
		String data = getIntent().getStringExtra("data");
		int id = getIntent().getIntExtra("id", -1);
		// Extras are tried in order: inline HTML, then a positive event id, then a plain URL, and
		// with none of them the screen closes. For example, id 12 with no data loads the event
		// view path ending in /12. The default id of -1 therefore never selects the event branch.
		if (!TextUtils.isEmpty(data)) {
			loading.setVisibility(View.VISIBLE);
			webView.loadData(data, "text/html; charset=UTF-8", null);
		} else if (id > 0) {
			loading.setVisibility(View.VISIBLE);
			webView.loadUrl("http://portal.example/index.php/event/view/"
					+ id);
		} else if (!TextUtils.isEmpty(urlStr)) {
			webView.loadUrl(urlStr);
		} else {
			FriendMessageActivity.this.finish();
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendMessageActivity.this.finish();
			}
		});
	}

}
