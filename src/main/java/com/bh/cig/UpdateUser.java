/*
 * Refreshes the logged-in user's profile from the server. Constructing an instance starts a signed
 * POST when a user is logged in and no refresh is pending. The handler parses the reply, replaces
 * the global login user, caches the raw reply in a private file and notifies the optional
 * callback. The static isLoading flag is shared by all instances, so only one request runs at a
 * time.
 */
package com.bh.cig;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bh.cig.entity.User;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息处理类
 *
 */
public class UpdateUser {
	private Context context;
	public static boolean isLoading = false;
	public UpdateUser(Context context) {
		this.context = context;
		// The callback is read only when the reply is handled, so setting it right after
		// construction is in time.
		if (Contant.isLogin() && !isLoading) {
			getUserMessage();
		}
	}

	/**
	 * 提供外部监听器
	 */
	private OnUerCallBack callBack;

	public void setOnUerCallBack(OnUerCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 网络请求返回时，处理方式
	 *
	 */
	public interface OnUerCallBack {
		void userResult(User user);
	}
	

	/**
	 * 请求用户信息
	 */
	private void getUserMessage() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Contant.loginUser.getUid());
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			// If signing throws, the error is printed and the request still goes out without a
			// signature.
			String sign = oauth.getSignature(map, Contant.token);
			map.put("signature", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(context,
				"https://app.example/v2/index.php/member/getUserinfo", false, false);
		task.setHandler(handler1);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		// Auto parsing is off, so the handler receives the raw reply text in msg.obj.
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
		isLoading = true;

	}

	/**
	 * 网络请求后，进行数据处理，及提供监听器接口。
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared for every reply, success or not, so a later construction can
			// retry.
			isLoading = false;
			if (msg.what == Constant.DID_SUCCEED) {
				UserParserImpl userImpl = new UserParserImpl();
				User user = userImpl.parseData(msg.obj.toString());
				if (user.getCode() == Global.POST_SUCCESS_CODE) {
					Contant.loginUser = user;
					saveUerMessage(msg.obj.toString());
					if (callBack != null) {
						callBack.userResult(user);
					}
					
				}
			}
		}
	};
	
	// 缓存用户数据
	public void saveUerMessage(String message) {
		OutputStream outStream;
		try {
			outStream = context.openFileOutput("userMessage.xml", Context.MODE_PRIVATE);
			outStream.write(message.getBytes());
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
