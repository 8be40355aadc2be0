/*
 * Volley request that decodes the body, optionally stores the raw JSON text on disk under the
 * request URL, and parses it into a list of maps. The result passes through the dealResultMapList
 * hook before it is returned with cache headers taken from the response.
 */
package com.netease.util.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.netease.util.GsonUtils;
import com.netease.util.SimpleDiskCacheUtils;

import java.util.List;
import java.util.Map;

public class Gson4MapListRequest extends GsonRequest<List<Map<String, Object>>> {

    public Gson4MapListRequest(Context context,String url, Response.Listener<List<Map<String, Object>>> listener, Response.ErrorListener errorListener) {
        this(context,Method.GET, url, listener, errorListener);
    }

    public Gson4MapListRequest(Context context,int method, String url, Response.Listener<List<Map<String, Object>>> listener,
                             Response.ErrorListener errorListener) {
        // Passes null as the target class, because this parse ignores it and goes through
        // GsonUtils instead.
        super(context,method, url, null, listener, errorListener);
    }

    @Override
    protected Response<List<Map<String, Object>>> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String json = getResponseStr(response);
            if (shouldCache()) {// 缓存数据，支持自定义控制
                // The text is stored before parsing, so a body that then fails to parse is still
                // cached.
                SimpleDiskCacheUtils.getSimpleDiskCache(getContext()).put(getUrl(), json);// 本地子线程缓存
            }
            List<Map<String, Object>> result=GsonUtils.getMapList(getGson(), json);
            dealResultMapList(result);
            return Response.success(
            		result,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Failures in decoding, caching or parsing all become a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Empty hook that subclasses override to read or adjust the list before it is delivered.
     */
    protected void dealResultMapList(List<Map<String, Object>> result) {

    }

}
