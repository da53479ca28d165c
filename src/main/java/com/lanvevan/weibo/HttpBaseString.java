/*
 * Collects an HTTP method, a URL and parameters and joins them into an OAuth 1.0 signature base
 * string. Names and values are percent-encoded when added, sorted in getBaseString, joined as
 * name=value pairs with &, and that whole string is encoded once more.
 */
package com.lanvevan.weibo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * OAuth 1.0 签名基串（RFC 5849, 3.4.1）
 */
public class HttpBaseString {
	private String httpMethod;
	private String url;
	private List<String[]> params = new ArrayList<String[]>();

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParams(String name, String value) {
		params.add(new String[] {encode(name), encode(value)});
	}

	/**
	 * 方法&编码后的地址&编码后的参数串（参数按编码后的名字和值排序）
	 */
	public String getBaseString() {
		// Sorts the stored list in place, by encoded name and then by value for repeated names.
		Collections.sort(params, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int byName = a[0].compareTo(b[0]);
				return byName != 0 ? byName : a[1].compareTo(b[1]);
			}
		});
		StringBuffer normalized = new StringBuffer();
		for (String[] param : params) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(param[0]).append('=').append(param[1]);
		}
		return httpMethod.toUpperCase() + "&" + encode(url) + "&" + encode(normalized.toString());
	}

	/**
	 * RFC 3986 百分号编码：只保留字母、数字和 -._~
	 */
	private static String encode(String s) {
		try {
			// URLEncoder uses form encoding, so these replacements bring it to RFC 3986: "a b*~"
			// becomes "a+b*%7E", then "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
