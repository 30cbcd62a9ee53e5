package com.bh.framework.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Uitl {

	/**
	 * MD5加密，返回32位小写十六进制字符串
	 */
	public static String encrypByMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md.digest(str.getBytes("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
