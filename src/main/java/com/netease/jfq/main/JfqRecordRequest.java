/*
 * Builds one page request for earning records. The user, page size and optional "before" time are
 * turned into JSON with Gson, encrypted with Encrypt and sent as the single form field "data". The
 * fragment passes -1 for the first page and the last row's createTime for later pages.
 */
package com.netease.jfq.main;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.netease.util.Encrypt;
import com.netease.util.GsonUtils;
import com.netease.util.request.Gson4MapRequest;

import java.util.HashMap;
import java.util.Map;

public class JfqRecordRequest extends Gson4MapRequest {

    /**
     * Upper time bound for the records, where a negative value means no bound.
     */
    private long mTimeBefore = 0;
    private int mPageSize = 0;

    public JfqRecordRequest(Context context, Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorListener, long time, int size) {
        super(context, Method.POST, "http://jfq.example/ads/android/adrecord", listener, errorListener);
        mTimeBefore = time;
        mPageSize = size;
    }

    @Override
    protected void dealResultMap(Map<String, Object> result) {
        super.dealResultMap(result);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        String account = Jfq.getAccount(getContext());
        String appId = Jfq.getAppId(getContext());
        Gson gson = new Gson();
        Map<String, Object> origParams = new HashMap<String, Object>();
        // The user is sent as the app id and the account joined by a comma.
        origParams.put("user", appId + "," + account);
        origParams.put("size", mPageSize);
        // a negative time means no lower bound: fetch the newest records
        if (mTimeBefore >= 0) {
            origParams.put("before", mTimeBefore);
        }
        String encode = Encrypt.getEncryptedParams(GsonUtils.toGsonStr(gson, origParams));
        // If encryption returns null, an empty "data" field is sent rather than leaving the field
        // out.
        if (encode == null) {
            encode = "";
        }
        params.put("data", encode);
        return params;
    }

}
