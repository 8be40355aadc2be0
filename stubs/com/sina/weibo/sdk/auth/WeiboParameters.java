/*
 * Stand-in for the Weibo SDK's request parameters: not the real SDK. Ordered name/value pairs,
 * form-encoded for the query string or a POST body.
 */
package com.sina.weibo.sdk.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	public boolean containsKey(String key) {
		return mParams.containsKey(key);
	}

	/** The pairs as application/x-www-form-urlencoded text; a null value is left out. */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
