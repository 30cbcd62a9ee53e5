/*
 * Shows an activity's web page in a WebView, for either a dealer activity or a joint activity
 * passed in the Intent extras. initViews reads those extras and sets tid and url. Each onResume
 * then asks the server whether the logged-in user has already signed up for tid, and reloads the
 * page. The server reply arrives on handlerUpdateUser, which passes it to parseIsAdd to lock the
 * join button. The join button sends a logged-out user to login and otherwise opens JoinActivity
 * with tid. The check button opens EnrollmentSituationActivity with tid.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.entity.Activities;
import com.bh.cig.entity.JointActivities;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveMessageDetailActivity extends BaseActivity{
	
	private WebView webView;
	private LinearLayout goBack;
	private TextView titleStr;
	private Button joinBt;
	private Button checkBt;
	private LinearLayout layoutBottom;
	/**
	 * Set in initViews from whichever extra is present, then read on every onResume and every
	 * button click. Both stay null when neither extra is present.
	 */
	private String url;
	private String tid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.active_message_detail);
		
		Intent intent = getIntent();
		// Both extras are read independently. If both are present, the dealer block runs second,
		// so its tid and url win.
		Activities dealerActivities = (Activities)intent.getSerializableExtra("dealerActivities");
		JointActivities jointActivities=(JointActivities)intent.getSerializableExtra("jointActivities");
		
		webView = (WebView)findViewById(R.id.active_message_detail_webview);
		joinBt = (Button)findViewById(R.id.active_message_detail_join);
		joinBt.setOnClickListener(this);
		checkBt = (Button)findViewById(R.id.active_message_detail_check);
		checkBt.setOnClickListener(this);
		// Returning true after loading the URL in the same view keeps every followed link inside
		// this WebView instead of passing it to another app.
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	                view.loadUrl(url); 
	                return true; 
	            } 
		});
		
		goBack = (LinearLayout)findViewById(R.id.top_title_back);
		layoutBottom = (LinearLayout)findViewById(R.id.active_message_detail_bottom);
		goBack.setOnClickListener(this);
		titleStr = (TextView)findViewById(R.id.top_title_title);
		titleStr.setText("活动详情");
		LinearLayout goAction = (LinearLayout)findViewById(R.id.top_title_layout);
		goAction.setVisibility(View.GONE);
		// For a joint activity, both buttons and the bottom bar are hidden, so the screen shows
		// only the page.
		if (jointActivities!=null) {
			joinBt.setVisibility(View.INVISIBLE);
			checkBt.setVisibility(View.INVISIBLE);
			layoutBottom.setVisibility(View.GONE);
			// Appending "" turns the tid from the entity into the String that is sent as a request
			// parameter and as an Intent extra.
			tid=jointActivities.getTid()+"";
			Log.i("jointActivities url="+jointActivities.getUrl());
			url= jointActivities.getUrl();
		}
		if (dealerActivities!=null) {
			layoutBottom.setVisibility(View.VISIBLE);
			tid=dealerActivities.getTid()+"";
			Log.i("dealerActivities url="+dealerActivities.getUrl());
			url= dealerActivities.getUrl();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, returning from JoinActivity or LoginActivity
		// re-queries the sign-up state and reloads the page.
		queryEventisadd(tid);
		webView.loadUrl(url);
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
		
		switch (v.getId()) {
			case R.id.active_message_detail_join:
				// A logged-out user is sent to LoginActivity and the static login state is reset;
				// the return stops JoinActivity from opening.
				if(!Contant.isLogin()){
					Intent intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					Contant.isLogin=false;
					Contant.loginUser=null;
					return;
				}
				Intent mIntent = new Intent(this, JoinActivity.class);
				mIntent.putExtra("tid", tid);
				startActivity(mIntent);
				break;
			case R.id.active_message_detail_check:
				Intent intent = new Intent(this,EnrollmentSituationActivity.class);
				intent.putExtra("tid", tid);
				startActivity(intent);
				break;
			case R.id.top_title_back:
				finish();
				break;
		}
	}
	/**
	 * Handler回调，Message.what为对应的请求ID，Message.obj为对应的请求返回
	 */
	private Handler handlerUpdateUser = new Handler() {
		// Only what == DID_SUCCEED carries a response that is parsed here. Every other value is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.DID_SUCCEED:
				parseIsAdd(msg.obj.toString());
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 是否已接报名
	 * @param tid
	 */
	private void queryEventisadd(String tid) {
		// Nothing is requested without a logged-in user, so the join button keeps its layout
		// state.
		if(Contant.isLogin()){
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", Contant.loginUser.getUid());
			map.put("tid", tid);
			map.put("client_id", "5");
			OauthService oauth = new OauthService();
			try {
				// The signature is computed over uid, tid and client_id with the user's token,
				// then added to the same map. If signing throws, the request is still sent without
				// a signature.
				String signStr = oauth.getSignature(map, Contant.token);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<String> updateTask = new NetUpdatesTask<String>(this,
					"https://app.carmaker.example/v2/index.php/event/eventisadd",
					false, true);
			updateTask.setHandler(handlerUpdateUser);
			updateTask.setFlag(0);
			updateTask.isShowExcepDialog(false);
			// With automatic JSON parsing off, the handler receives the raw response text as
			// msg.obj.
			updateTask.setAutoParserJson(false);
			updateTask.setParams(map);
			updateTask.setPostType(Constant.POST);
			updateTask.execute();
		}
	}

	private void parseIsAdd(String json) {
		// code starts at POST_NO_DATA_CODE, so a reply without a "code" key counts as a
		// non-success code.
		int code = Global.POST_NO_DATA_CODE;
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("code")) {
				code=object.getInt("code");
			}
			// Any code other than POST_SUCCESS_CODE changes the button to "已报名", makes it
			// unclickable and unfocusable, and gives it a pressed background. A success code
			// leaves the button unchanged. Malformed JSON is only logged.
			if (Global.POST_SUCCESS_CODE!=code) {
				joinBt.setText("已报名");
				joinBt.setClickable(false);
				joinBt.setFocusable(false);
				joinBt.setBackgroundResource(R.drawable.btn_normal_press);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
