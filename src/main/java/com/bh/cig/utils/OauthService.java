/*
 * Builds a request signature from the sorted parameters and an optional token.
 */
package com.bh.cig.utils;

import java.math.BigInteger;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：参数按名称排序后以key=value用&连接，有token时再接&token=token，
 * 用Global.KEYSTR做HMAC-SHA1，结果为40位小写十六进制
 */
public class OauthService {

	public String getSignature(Map<String, String> params, String token) throws Exception {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys in String order, so {b=2, a=1} with token t signs a=1&b=2&token=t,
		// whatever order the caller's map keeps.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		if (token != null) {
			sb.append("&token=").append(token);
		}
		Mac mac = Mac.getInstance(Global.HMAC_SHA1);
		mac.init(new SecretKeySpec(Global.KEYSTR.getBytes(Global.UTF8), Global.HMAC_SHA1));
		// Signum 1 reads the 20-byte digest as a positive number, and %040x keeps its leading
		// zeros, so the text is always 40 characters long.
		return String.format("%040x", new BigInteger(1, mac.doFinal(sb.toString().getBytes(Global.UTF8))));
	}
}
