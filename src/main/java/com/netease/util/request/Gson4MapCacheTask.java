/*
 * Parses a cached JSON string into a Map with the inherited Gson and passes it to the
 * dealResultMap hook; any failure yields null.
 */
package com.netease.util.request;

import android.content.Context;

import com.netease.util.GsonUtils;

import java.util.Map;

public class Gson4MapCacheTask extends CacheTask<Map<String, Object>> {


    public Gson4MapCacheTask(Context context,String url, CacheTaskResponse cacheTaskResponse) {
        super(context,url, cacheTaskResponse);
    }

    @Override
    protected Map<String, Object> parse(String cache) {
        try {
            Map<String, Object> json = GsonUtils.getMap(getGson(), cache);
            dealResultMap(json);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty hook that subclasses override to read or adjust the map before it is returned.
     */
    protected void dealResultMap(Map<String, Object> json) {

    }

}
