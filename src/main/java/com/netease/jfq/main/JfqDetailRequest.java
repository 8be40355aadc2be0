/*
 * POST request for one ad's details whose only form field is an encrypted JSON payload. getParams
 * builds the payload from the stored account and app id, the device id and the ad id, and it
 * replaces a null device id, app id or ad id with an empty string. The cache key adds the ad id so
 * responses for different ads are cached apart.
 */
package com.netease.jfq.main;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.netease.util.Encrypt;
import com.netease.util.GsonUtils;
import com.netease.util.SystemUtils;
import com.netease.util.request.Gson4MapRequest;

import java.util.HashMap;
import java.util.Map;

public class JfqDetailRequest extends Gson4MapRequest {

	private String mAdid = null;

	public JfqDetailRequest(Context context, Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorListener, String adid) {
		super(context, Method.POST, "http://m.jfq.example/ads/android/adinfo", listener, errorListener);
		mAdid = adid;
	}

	@Override
	protected void dealResultMap(Map<String, Object> list) {
		super.dealResultMap(list);
	}

	@Override
	public String getCacheKey() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getCacheKey());
		builder.append("/").append(mAdid);
		return builder.toString();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		
		String account = Jfq.getAccount(getContext());
		String imei = SystemUtils.getDeviceId(getContext());
		String appid = Jfq.getAppId(getContext());
		String adid = mAdid;
		
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("user", account);
		map.put("imei", imei == null ? "" : imei);
		map.put("appid", appid == null ? "" : appid);
		map.put("adid", adid == null ? "" : adid);

		// The JSON string is encrypted, and a null result is sent as an empty data field.
		String mapStr = GsonUtils.toGsonStr(gson, map);
		
		String data = Encrypt.getEncryptedParams(mapStr);
		data = data == null ? "" : data;

		params.put("data", data);
		return params;
	}
}
