/*
 * Delegates to Contant.isMobileNO, so both methods accept exactly the same numbers.
 */
package com.bh.cig.utils;

public class StringUtils {

	/**
	 * 是否为手机号（登录时据此选择手机号登录）
	 */
	public static boolean isMobileNO(String mobile) {
		return Contant.isMobileNO(mobile);
	}
}
