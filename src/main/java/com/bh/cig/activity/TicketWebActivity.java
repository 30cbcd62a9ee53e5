/*
 * Shows a web page for a chosen city in an embedded WebView, taking the city name and URL from the
 * launching intent. The city name is stored in the shared static Contant.queryCity and shown on
 * the title-bar action button, and the URL is kept in oldUrl. Tapping the action area hands both
 * to SelectVolatCityActivity and closes this screen, so a city change relaunches the flow instead
 * of reloading this page in place.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.umeng.analytics.MobclickAgent;

/**
 * 违章查询
 * 
 */
public class TicketWebActivity extends BaseActivity {

	private LinearLayout goBack;
	private Button actionBt;
	private TextView titleStr;
	/**
	 * URL from the launching intent, kept so the city picker receives it as the oldUrl extra.
	 */
	private String oldUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.violation_web);

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		
		titleStr=(TextView)findViewById(R.id.top_title_title);
		titleStr.setText(R.string.ticket_title);
		LinearLayout goAction=(LinearLayout)findViewById(R.id.top_title_layout);
		actionBt=(Button)findViewById(R.id.top_title_action);
		goAction.setOnClickListener(this);
		
		ImageView topView=(ImageView)findViewById(R.id.top_stars_view);
		topView.setVisibility(View.GONE);
		final WebView view = (WebView) findViewById(R.id.webView);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
		TextView errorText=(TextView)findViewById(R.id.error_text);
		errorText.setVisibility(View.GONE);
		Intent intent = getIntent();
		String cityName=intent.getStringExtra("cityName");
		String url=intent.getStringExtra("url");
		oldUrl=url;
		// Stored in the shared static field first; the button text and both picker intents read
		// the city from there rather than from the local variable.
		Contant.queryCity=cityName;
		actionBt.setText(Contant.queryCity);
		view.loadUrl(url);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setBuiltInZoomControls(true);
		view.getSettings().setLoadWithOverviewMode(false);
		// Installing a WebViewClient keeps link taps inside this WebView; the progress bar is
		// hidden when the first page finishes and is not shown again for later navigations.
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		// Records one analytics event each time this screen's views are built.
		MobclickAgent.onEvent(TicketWebActivity.this, Global.TRAFFIC_OFFENCE);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
	}

	@Override
	protected void setListener() {
		super.setListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both title-bar targets open the city picker with this city and its URL and finish this
		// screen; the picker's back opens it again.
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_layout:
			Intent intent=new Intent(TicketWebActivity.this,SelectVolatCityActivity.class);
			intent.putExtra("oldCity", Contant.queryCity);
			intent.putExtra("oldUrl", oldUrl);
			startActivity(intent);
			finish();
			break;
		case R.id.top_title_action:
			Intent selIntent=new Intent(TicketWebActivity.this,SelectVolatCityActivity.class);
			selIntent.putExtra("oldCity", Contant.queryCity);
			selIntent.putExtra("oldUrl", oldUrl);
 			startActivity(selIntent);
			finish();
			break;
		default:
			break;
		}
	}

}
