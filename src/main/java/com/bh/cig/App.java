/*
 * Application-wide setup and static helpers the screens share. onCreate stores the instance and
 * initialises the Baidu map manager that map screens later start and stop, while static fields
 * carry the slide-out menu's state between activities. The helpers format second-based timestamps,
 * test strings, shift ASCII to full-width and load pictures into image views. updateApp posts a
 * signed request and handles the reply on a Handler, which may show a dialog whose button opens
 * the download link; sendText registers with WeChat again on every call.
 */
package com.bh.cig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.AsyncImageLoader;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application {

	/** 微信开放平台的AppID（占位值） */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/** 版本检查接口 */
	private static final String VERSION_URL = Global.BASE_V2_URL + "openapi/version";

	/**
	 * Set in onCreate, which Android runs before any activity of the process is created; it is
	 * null before that.
	 */
	public static App instance;

	/** 已打开的菜单页面，点击菜单时全部关闭 */
	public static List<Activity> listActivity = new ArrayList<Activity>();

	/** 点击的菜单id，返回首页时切换到该页 */
	public static int resId;

	public static boolean isGoHome = false;

	/** 菜单是否显示 */
	public static boolean isShowMenu = false;

	/** 百度地图 */
	public BMapManager mBMapMan = null;

	/** 百度地图授权Key（占位值） */
	public String mStrKey = "YOUR_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// DealerMapActivity builds a replacement only when this field is null.
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
	}

	/**
	 * 百度地图网络和授权错误
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.e("App", "百度地图网络错误：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.e("App", "百度地图授权Key错误：" + iError);
		}
	}

	/**
	 * 秒数时间戳转成yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate(String dateline) {
		// The seconds string is parsed as a long and multiplied by 1000 because Date takes
		// milliseconds: "60" becomes 60000 ms after the epoch, formatted in the device's default
		// time zone; a non-numeric string throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(dateline) * 1000));
	}

	/**
	 * 日期（yyyy-MM-dd开头）是否为今天
	 */
	public static boolean isDateToday(String date) {
		// Compares by prefix against today's yyyy-MM-dd, so any time part after the date is
		// ignored; null gives false.
		return date != null && date.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	public static boolean isNum(String str) {
		// matches needs the whole string to be digits, so an empty string, a sign or a decimal
		// point gives false.
		return str.matches("\\d+");
	}

	/**
	 * 车牌号校验
	 */
	public static boolean checkCarNum(String carNum, Context context) {
		return Contant.isCarNO(carNum);
	}

	/**
	 * 半角转全角
	 */
	public static String half2Fullchange(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ' ') {
				chars[i] = '\u3000';
			} else if (chars[i] > 32 && chars[i] < 127) {
				// Printable ASCII 33 to 126 sits 65248 (0xFEE0) below its full-width form: 'A'
				// (65) becomes 65313, U+FF21; the space is handled above because U+3000 is not in
				// that block, and all other characters pass through.
				chars[i] = (char) (chars[i] + 65248);
			}
		}
		return new String(chars);
	}

	/**
	 * 异步下载图片并显示
	 */
	public static void dowloadPic(String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// The url tag set above tells whether the view, if reused meanwhile for another
				// url, still wants this picture; a stale bitmap is dropped so it cannot overwrite
				// the newer one.
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 检查新版本：服务器返回{"code":1000,"msg":{"version":"1.1","versionCode":2,"url":"下载地址"}}，
	 * versionCode大于本应用的版本号时提示更新；isShow为true（用户手动检查）时显示加载框、网络错误和"已是最新版本"
	 */
	public static void updateApp(final Context context, final boolean isShow) {
		// The no-argument Handler binds to the calling thread's Looper, so updateApp must be
		// called from a thread that has one, such as the main thread, and the reply is handled
		// there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != Constant.DID_SUCCEED) {
					return;
				}
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getInt("code") != Global.POST_SUCCESS_CODE) {
						if (isShow) {
							Toast.makeText(context, json.optString("msg", "检查更新失败"), Toast.LENGTH_SHORT).show();
						}
						return;
					}
					JSONObject info = json.getJSONObject("msg");
					int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// A server versionCode of 2 against an installed 1 offers the update; an equal
					// or lower one only shows a toast, and only on a manual check.
					if (info.getInt("versionCode") > versionCode) {
						final String url = info.getString("url");
						new AlertDialog.Builder(context).setTitle("发现新版本")
								.setMessage("最新版本：" + info.getString("version") + "，是否现在更新？")
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}).setNegativeButton("以后再说", null).show();
					} else if (isShow) {
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		// The signature is computed over the map while it holds only client_id and is then added
		// to it; if signing throws, the request still goes out without a signature.
		map.put("client_id", "5");
		try {
			map.put("signature", new OauthService().getSignature(map, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(context, VERSION_URL, false, isShow);
		task.setHandler(handler);
		task.isShowExcepDialog(isShow);
		// With auto parsing off, the handler gets the raw reply and parses it itself from
		// msg.obj.toString().
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * 注册到微信
	 */
	public static IWXAPI regWX(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		return api;
	}

	/**
	 * 分享文字给微信好友
	 */
	public static void sendText(Context context, String text) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		regWX(context).sendReq(req);
	}
}
