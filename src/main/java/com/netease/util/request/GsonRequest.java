/*
 * Volley request that decodes a response body to text and turns it into a T with Gson, then hands
 * the parsed value to the listener. Subclasses reuse getResponseStr and getGson and may override
 * parseNetworkResponse to parse differently.
 */
package com.netease.util.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

public class GsonRequest<T> extends Request<T> {

	/**
	 * One Gson instance per request, shared with subclasses through getGson.
	 */
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	/**
	 * The header charset is consulted only after setCharset sets this to empty or null; otherwise
	 * bodies are decoded as UTF-8 whatever the server declares.
	 */
	private String mCharset = "utf-8";// 编码
	private final Context mContext;

	public GsonRequest(Context context, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(context, Method.GET, url, clazz, listener, errorListener);
	}

	public GsonRequest(Context context, int method, String url,
			Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mContext = context;
		this.clazz = clazz;
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		// Called by Volley with the value that parseNetworkResponse produced.
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = getResponseStr(response);
			// Any parse failure, including a body that can't be decoded, becomes a ParseError.
			return Response.success(
					gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
	/**
	 * Final so that every subclass decodes the same way. An unsupported charset name is rethrown
	 * as IllegalStateException, which the parse methods here turn into a ParseError.
	 */
	final protected String getResponseStr(NetworkResponse response) {
		String json = null;
		try {
			String charset = TextUtils.isEmpty(mCharset) ? HttpHeaderParser.parseCharset(response.headers)
					: mCharset;// 优先从设置中读取utf-8，其次再从header中
			json = new String(response.data, charset);
		} catch (Exception e2) {
			throw new IllegalStateException(e2);
		}
		return json;
	}
	protected void setCharset(String charset) {
		mCharset = charset;
	}
	protected Gson getGson() {
		return gson;
	}

	public Context getContext() {
		return mContext;
	}

}
