/*
 * Signing helpers: a random nonce drawn from the 62 letters and digits in CHARS, and an HMAC-SHA1
 * of a base string under a key, returned as Base64 without line breaks. Content is a public
 * static, mutable slot for the text being sent.
 */
package com.lanvevan.weibo;

import android.util.Base64;

import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
	// 正在发送的微博内容
	public static String Content;

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/**
	 * OAuth 随机数（nonce）
	 */
	public static String getRandomString(int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// nextInt(62) gives 0 to 61, so each character is uniform over CHARS; a length of 0
			// gives an empty string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * HMAC-SHA1 签名，Base64 编码
	 */
	public static String getSignature(String baseString, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// HmacSHA1 和 UTF-8 在每个平台上都有
			throw new RuntimeException(e);
		}
	}
}
