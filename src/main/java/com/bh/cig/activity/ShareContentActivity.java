/*
 * Shows a fixed share text and, when the send button is tapped, posts it to the microblog named by
 * the "weibo" intent extra, either tencent or sina. The platform helper reports back through the
 * shareResult Handler. A what of 200 logs an analytics event, shows a success toast and closes the
 * screen; any other value shows a failure toast and keeps the screen open so the user can retry.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.R;
import com.bh.cig.common.SinaWeiBo;
import com.bh.cig.common.TencentWeiboUtil;
import com.bh.cig.utils.Global;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

public class ShareContentActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response  {


	private Button btnSend;
	private LinearLayout btnBack;
	private TextView txtTitle;
	private TextView txtContent;
	private LinearLayout shareHomebg;
	private LinearLayout shareBg03;

	/**
	 * The same text is shown in the content box and sent to both platforms, so editing it changes
	 * both.
	 */
	public static String SHARE_CONTENT = "示例汽车车管家APP全新改版上线，示例汽车车管家APP新增论坛模块、活动模块、兑换中心模块，丰富了车主掌上用车生活！示例汽车车管家，您用车的贴心小管家。下载地址：http://club.carbutler.example/events/2012cheguanjia/index.html";

	public static String WEIXIN_SHARE_CONTENT = "示例汽车车管家APP全新改版上线，下载示例汽车车管家APP应用，可以随时随地体验车主尊享服务！同时新增论坛模块、活动模块、兑换中心模块，丰富了车主掌上用车生活！示例汽车车管家，您用车的贴心小管家。下载地址：http://club.carbutler.example/events/2012cheguanjia/index.html";

	private String weiboType;

	/**
	 * Any weiboType other than "tencent" is logged as the Sina share event, a null type included.
	 * A null message is ignored.
	 */
	private Handler shareResult = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null) {
				return false;
			}
			if (msg.what == 200) {
				if("tencent".equals(weiboType)){
					MobclickAgent.onEvent(ShareContentActivity.this, Global.SHARE_TXWEIBO);
				}else{
					MobclickAgent.onEvent(ShareContentActivity.this, Global.SHARE_SINA);
				}
				Toast.makeText(ShareContentActivity.this, "分享成功!",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ShareContentActivity.this, "分享失败!",Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initDatas();
		setLinstener();
	}

	public void initViews() {
		setContentView(R.layout.share);

		btnSend = (Button) findViewById(R.id.share_send);
		btnBack = (LinearLayout) findViewById(R.id.top_title_back);
		txtTitle = (TextView) findViewById(R.id.top_title_title);
		txtTitle.setText("分享");
		txtContent = (TextView) findViewById(R.id.share_text);
		txtContent.setText(SHARE_CONTENT);
		shareHomebg= (LinearLayout) findViewById(R.id.share_homebg);
		shareBg03 = (LinearLayout) findViewById(R.id.linear_content);
		LinearLayout top_title = (LinearLayout) this
				.findViewById(R.id.top_title_layout);
		top_title.setVisibility(View.GONE);
	}

	public void initDatas() {
		Intent intent = getIntent();
		// Null when the extra is absent, and doShare then matches neither platform and sends
		// nothing.
		weiboType = intent.getStringExtra("weibo");
	}

	public void setLinstener() {
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnSend)) {
			doShare();
		} else if (v.equals(btnBack)) {
			finish();
		}
	}

	/**
	 * Only the exact strings "tencent" and "sina" lead to a send. Both helpers get shareResult, so
	 * their result arrives in the Handler above.
	 */
	private void doShare() {
		if ("tencent".equals(weiboType)) {
			TencentWeiboUtil.getInstance(this, shareResult).addWeibo(SHARE_CONTENT,
					0, 0, 0, 0);
		} else if ("sina".equals(weiboType)){
			SinaWeiBo.getInstance(this, shareResult).update(
					SHARE_CONTENT, null, null);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
	}

	@Override
	protected void onDestroy() {
		// Detaches the background drawables and drops the two view references before the activity
		// is destroyed.
		if(shareHomebg != null){
			shareHomebg.setBackgroundDrawable(null);
			shareHomebg=null;
		}
		if (shareBg03 != null) {
			shareBg03.setBackgroundDrawable(null);
			shareBg03=null;
		}

		super.onDestroy();
	}
}
