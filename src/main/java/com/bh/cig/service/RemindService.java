/*
 * Polls for notices every ten seconds while a user is logged in and turns each successful notice
 * into a system notification. A Timer thread only posts a NET_ENABLED_CODE message. The handler
 * then runs postMessge, whose network task reports back to the same handler with DID_SUCCEED.
 * dealResult also updates shared login state. It changes the car-owner status from notice titles
 * and drops the login on a token error.
 */
package com.bh.cig.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bh.cig.R;
import com.bh.cig.entity.RemindMessage;
import com.bh.cig.parserimpl.RemindParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.TokenUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RemindService extends Service {
	private Timer messageTimer;
	/**
	 * Incremented after each notification so later notices do not replace earlier ones.
	 */
	private int notificationId = 0;
	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageTimer = new Timer();
		TimerTask messageTask = new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so work is handed to the handler rather than
				// done here.
				Message msg = new Message();
				msg.what = Global.NET_ENABLED_CODE;
				handler.sendMessage(msg);
			}
		};
		// First tick at once, then every 10 seconds until onDestroy cancels the timer.
		messageTimer.schedule(messageTask, 0, 10 * 1000);
		super.onCreate();
	}

	private void postMessge() {
		// Without a login no request is made; the timer keeps ticking regardless.
		if (Contant.isLogin()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("client_id", "5");
			params.put("uid", Contant.loginUser.getUid());
			// 签名参数
			OauthService os = new OauthService();
			String sign;
			try {
				TokenUtil tu = new TokenUtil();
				// Unlike CityService, the signature includes the current token.
				sign = os.getSignature(params, tu.getToken());
				Log.i("TAG====TAG====getSignature", sign);
				params.put("signature", sign);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<Object> messageTask = new NetUpdatesTask<Object>(this,
					"https://app.vendor.example/index.php/service/getnotice", false, false);
			messageTask.setHandler(handler);
			messageTask.setFlag(0);
			// 设置是否可以取消
			messageTask.setCancel(false);
			// 设置是否显示异常对话框
			messageTask.isShowExcepDialog(false);
			// 是否自动解析Json串
			messageTask.setAutoParserJson(false);
			// 设置参数
			messageTask.setParams(params);
			// Post提交
			messageTask.setPostType(Constant.POST);
			messageTask.execute();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Global.NET_ENABLED_CODE) {
				postMessge();
			} else if (msg.what == Constant.DID_SUCCEED) {
				dealResult(msg.obj.toString());
			}
		}
	};

	private void dealResult(String str) {
		RemindParserImpl parser = new RemindParserImpl();
		List<RemindMessage> remindMessages = parser.parseDataArray(str);
		// One PendingIntent, built from an empty Intent, is shared by every notification in this
		// batch.
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		for (RemindMessage remindMessage : remindMessages) {
			int code = remindMessage.getCode();
			if (code == Global.POST_SUCCESS_CODE) {
				String msg = remindMessage.getTitle();
				// The title phrases mean passing and failing car-owner verification; they set the
				// user's status to "1" or "3" before the notice is shown.
				if (msg.contains("成功通过车主认证")) {
					Contant.loginUser.setIsCarowner("1");
				}
				if (msg.contains("认证失败")) {
					Contant.loginUser.setIsCarowner("3");
				}
				Notification notification = new Notification(R.drawable.icon,
						remindMessage.getContent(), System.currentTimeMillis());
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(RemindService.this, remindMessage.getTitle(), remindMessage.getContent(), contentIntent);
				mNotificationManager.notify(notificationId, notification);
				notificationId++;
			} else if(code == Global.POST_TOKEN_ERROR_CODE){
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				Log.i("TAG====TAG====getSignature", "remind =========" + remindMessage.getErrorMsg());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops further ticks; without this the timer thread would keep posting after the service
		// ends.
		if (messageTimer != null) {
			messageTimer.cancel();
		}
		super.onDestroy();
	}
}
