/*
 * Holds the endpoint URLs for the ad list, ad detail, exchange records, the switch request and the
 * points callback.
 */
package com.netease.jfq.constant;

/**
 * JFQ_LIST_DATA_URL joins BIZ_JFQ_BASE_URL with adlist. Both are compile-time constants, so the
 * forward reference still yields the full string.
 */
public class Constants {
	
	
	/**
	 * 获取一个广告平台的广告列表
	 */
	public static final String JFQ_LIST_DATA_URL = Constants.BIZ_JFQ_BASE_URL+ "adlist" ; 
	
	/**
	 * 获取广告详情
	 */
	public static final String JFQ_DETAIL_DATA_URL= "http://m.ads.example/ads/android/adinfo";
	
	/**
	 * 获取用户兑换记录
	 */
	public static final String JFQ_RECORD_DATA_URL = "http://m.ads.example/ads/android/adrecord";
	
	/**
	 * 开关接口
	 */
	public static final String JFQ_SWITCHER_URL= "http://m.ads.example/ads/android/switch";
		
	/**
	 * 回调地址
	 * 更新用户积分
	 */
	public static final String BIZ_JFQ_ADD_POINTS = "http://m.ads.example/ads/android/callback/ntescpa";
	
	/**
	 * 接口的Base URL
	 */
	public static final String BIZ_JFQ_BASE_URL = "http://m.ads.example/ads/android/";
}
