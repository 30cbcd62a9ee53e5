/*
 * Holds app-wide mutable state in static fields, plus stateless checks that test the whole input
 * string with String.matches.
 */
package com.bh.cig.utils;

import android.content.Context;
import android.content.Intent;

import com.bh.cig.databasevo.City;
import com.bh.cig.databasevo.LicencePlate;
import com.bh.cig.entity.User;

/**
 * 运行时的登录状态、当前城市等全局变量和输入校验
 */
public class Contant {

	/** 是否已登录 */
	public static boolean isLogin = false;

	/** 当前登录用户 */
	public static User loginUser;

	/** 登录后服务器返回的token，用于签名 */
	public static String token;

	/** 经销商、活动等使用的当前城市 */
	public static City currentCity;

	/** 限行查询城市 */
	public static LicencePlate limitCity;

	/** 违章查询城市 */
	public static String queryCity = Global.CITY;

	/** 默认城市（北京）的id */
	public static int cityId;

	/** 签到心情图片代码，顺序与签到框中的8个心情一致 */
	private static final String[] MOODS = { "kaixin", "nanguo", "wuliao", "yumen", "yonglan",
			"shuai", "fendou", "cahan" };

	public static boolean isLogin() {
		// Both the flag and loginUser are needed: a true flag with a null user still reads as
		// logged out.
		return isLogin && loginUser != null;
	}

	public static String getMoodAbb(int index) {
		// index must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
		return MOODS[index];
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// The whole string must be 1, then a digit from 3 to 9, then nine digits, so 13812345678
		// passes and 12345678901 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 电话：手机号或固定电话（可带区号，如010-12345678）
	 */
	public static boolean isPhoneNO(String phone) {
		return isMobileNO(phone) || (phone != null && phone.matches("(0\\d{2,3}-?)?\\d{7,8}"));
	}

	/**
	 * 车牌号：省份简称+字母+5位字母或数字，如京A12345
	 */
	public static boolean isCarNO(String carNum) {
		return carNum != null && carNum.matches("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5}");
	}

	/**
	 * 打开已安装的应用
	 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher entry; in that case nothing happens.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
