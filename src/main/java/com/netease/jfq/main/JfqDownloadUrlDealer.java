/*
 * Turns stored download keys into fetchable URLs. http URLs pass through unchanged, keys with the
 * jfq_ prefix lose it, and anything else, or an empty input, maps to null. composeUrlKey adds the
 * prefix and returns an empty string for an empty URL.
 */
package com.netease.jfq.main;

import android.content.Context;
import android.text.TextUtils;

import com.netease.jfq.download.DownloadManager;

public class JfqDownloadUrlDealer extends DownloadManager.DownloadUrlDealer {

	public static final String JFQDOWNLOADURL_PREFEX = "jfq_";

	@Override
	public String deal(Context context, String url) {
		String newUrl = null;
		if (TextUtils.isEmpty(url)) {
			newUrl = null;
		} else if (url.startsWith("http")) {
			newUrl = url;
		} else if (url.startsWith(JFQDOWNLOADURL_PREFEX)) {
			newUrl = url.substring(JFQDOWNLOADURL_PREFEX.length());
		} else {
			newUrl = null;
		}
		return newUrl;
	}

	/**
	 * 给url加上积分墙前缀，作为本地下载项的key
	 */
	public static String composeUrlKey(String url) {
		return TextUtils.isEmpty(url) ? "" : JFQDOWNLOADURL_PREFEX + url;
	}

}
