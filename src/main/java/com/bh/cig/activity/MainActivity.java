/*
 * Splash screen that first restores a saved login from the private file LoginActivity writes,
 * setting Contant's login state on the UI thread. Only then does a worker thread broadcast the
 * service-start action to RemindReceiver, wait two seconds, open IndexActivity and finish.
 * Analytics sessions are started and stopped in onResume and onPause.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bh.cig.IndexActivity;
import com.bh.cig.R;
import com.bh.cig.common.RemindReceiver;
import com.bh.cig.entity.User;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class MainActivity extends Activity {

	// 初始化闪屏页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initDatas();
	}

	public void initViews() {
		setContentView(R.layout.main);
	}

	/**
	 * 页面初始化处理
	 */
	public void initDatas() {
		getUerMessage();
		// startActivity and finish run on this worker thread after the two-second sleep.
		new Thread() {
			public void run() {

				// 启动服务设置
				Intent intent = new Intent(MainActivity.this,
						RemindReceiver.class);
				intent.setAction("com.bh.start.service");
				sendBroadcast(intent);

				try {
					// 停留2秒后进入首页
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				intent = new Intent(MainActivity.this, IndexActivity.class);
				startActivity(intent);
				finish();
			};

		}.start();
	}

	/**
	 * 功能：获取登陆信息
	 */
	public void getUerMessage() {
		// A missing file means no saved login, and the shared login state is left unchanged.
		File file = getFilesDir();
		File saveFile = new File(file, "userMessage.xml");
		boolean isExists = saveFile.exists();
		try {
			if (isExists) {
				FileInputStream inputStream = openFileInput("userMessage.xml");
				// Reads in 1 KB chunks into a growing buffer, so a reply of any length is read
				// whole.
				byte[] datas = new byte[1024];
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				int len;
				while ((len = inputStream.read(datas)) != -1) {
					data.write(datas, 0, len);
				}
				inputStream.close();
				data.close();

				String xml = new String(data.toByteArray());
				UserParserImpl userImpl = new UserParserImpl();
				User user = userImpl.parseData(xml);
				// Only a stored reply with the success code restores the login; any other code
				// leaves isLogin and loginUser unchanged.
				if (user.getCode() == Global.POST_SUCCESS_CODE) {
					Contant.isLogin = true;
					Contant.loginUser = user;
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
