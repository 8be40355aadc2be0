/*
 * Builds the encrypted Volley POST requests for the list screen. Each request reads the current
 * account and app id from Jfq, and the refresh request also reads the device id. It puts these in
 * a map, turns the map into JSON with Gson, and passes that string through Encrypt. The result
 * goes out as the single form field "data". Gson4MapRequest hands responses to the supplied
 * listeners as maps.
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

/**
 * 攒劲券列表请求定义
 */
public class JfqListRequest {

    /**
     * 刷新列表
     */
    public static class JfqListRefreshRequest extends Gson4MapRequest {
        public JfqListRefreshRequest(Context context, Response.Listener<Map<String, Object>> listener,
                                     Response.ErrorListener errorListener) {
            super(context, Method.POST, "http://m.163.com/ads/android/adlist", listener, errorListener);
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            String user = Jfq.getAccount(getContext());
            String imei = SystemUtils.getDeviceId(getContext());
            String appid = Jfq.getAppId(getContext());
            Gson gson = new Gson();

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("user", user);
            // A null device id or app id is sent as an empty string, so the key is still present
            // in the JSON.
            data.put("imei", imei == null ? "" : imei);
            data.put("appid", appid == null ? "" : appid);

            String encrypt = Encrypt.getEncryptedParams(GsonUtils.toGsonStr(gson, data));
            // If encryption returns null, an empty "data" field is sent, which keeps a null value
            // out of the form parameters.
            if (encrypt == null)
                encrypt = "";
            params.put("data", encrypt);
            return params;
        }

        @Override
        protected void dealResultMap(Map<String, Object> map) {
            // Delegates unchanged, so results are handled the same way as in the base request.
            super.dealResultMap(map);
        }
    }

    /**
     * 加载更多
     */
    public static class JfqListMoreRequest extends Gson4MapRequest {

        public JfqListMoreRequest(Context context, Response.Listener<Map<String, Object>> listener,
                                  Response.ErrorListener errorListener) {
            // TODO 加载更多的接口
            super(context, "", listener, errorListener);
        }

    }

    /**
     * 获取头部最新记录的请求
     *
     */
    public static class JfqListHeaderRecordRequest extends Gson4MapRequest {

        public JfqListHeaderRecordRequest(Context context, Response.Listener<Map<String, Object>> listener,
                                          Response.ErrorListener errorListener) {
            super(context, Method.POST, "http://m.163.com/ads/android/adrecord", listener, errorListener);
        }

        @Override
        public String getCacheKey() {
            // Adds a fixed suffix to the base cache key, so this response is stored apart from any
            // other entry under the plain key.
            return super.getCacheKey() + "/firstone";
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();

            String user = Jfq.getAccount(getContext());
            String appid = Jfq.getAppId(getContext());
            Gson gson = new Gson();
            Map<String, Object> data = new HashMap<String, Object>();
            // Sends app id and account joined by a comma. For example, app id "a1" and account
            // "u9" give "a1,u9". A null app id becomes the text "null" through string
            // concatenation.
            data.put("user", appid + "," + user);
            // Sends a size of 1, which matches the "/firstone" cache key suffix above.
            data.put("size", 1);
            String encrypt = Encrypt.getEncryptedParams(GsonUtils.toGsonStr(gson, data));
            if (encrypt == null) {
                encrypt = "";
            }
            params.put("data", encrypt);

            return params;
        }

    }
}
