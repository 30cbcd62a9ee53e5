/*
 * Thin wrappers over the app's private files directory and PackageUtils.
 */
package com.bh.cig.utils;

import android.content.Context;

import com.bh.cig.App;
import com.bh.framework.utils.PackageUtils;

import java.io.File;

public class Utils {

	/**
	 * 应用私有目录中是否有该文件（如car_type.json）
	 */
	public static boolean isFileData(String fileName) {
		// Uses App.instance instead of a Context argument, so it works only once App.instance has
		// been set.
		return new File(App.instance.getFilesDir(), fileName).exists();
	}

	/**
	 * 读取应用私有文件的内容，失败返回null
	 */
	public static String readFileData(Context context, String fileName) {
		return PackageUtils.getStringFromData(context, fileName);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean hasSdcard() {
		return PackageUtils.ExistSDCard();
	}
}
