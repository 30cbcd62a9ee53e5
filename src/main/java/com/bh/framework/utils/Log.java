package com.bh.framework.utils;

import android.content.Context;
import android.widget.Toast;

import com.bh.framework.common.Constant;

/**
 * 日志工具类，包装android.util.Log，仅在Constant.ISDEBUG为true时输出
 */
public class Log {

	private static final String TAG = "cig";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (Constant.ISDEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (Constant.ISDEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (Constant.ISDEBUG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void w(String msg) {
		if (Constant.ISDEBUG) {
			android.util.Log.w(TAG, msg);
		}
	}

	/**
	 * 提示信息（表单校验提示也用它），不受调试开关影响
	 */
	public static void debugShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
