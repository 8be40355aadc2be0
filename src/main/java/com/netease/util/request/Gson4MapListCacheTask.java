/*
 * Parses a cached JSON string into a list of maps with the inherited Gson and passes it through
 * the dealResultMapList hook; any failure yields null.
 */
package com.netease.util.request;

import android.content.Context;

import com.netease.util.GsonUtils;

import java.util.List;
import java.util.Map;

public class Gson4MapListCacheTask extends CacheTask<List<Map<String, Object>>> {

    public Gson4MapListCacheTask(Context context,String url, CacheTaskResponse cacheTaskResponse) {
        super(context,url, cacheTaskResponse);
    }

    @Override
    protected List<Map<String, Object>> parse(String cache) {
        try {
            List<Map<String, Object>> json = GsonUtils.getMapList(getGson(), cache);
            dealResultMapList(json);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty hook that subclasses override to read or adjust the list before it is returned.
     */
    protected void dealResultMapList(List<Map<String, Object>> json) {

    }

}
