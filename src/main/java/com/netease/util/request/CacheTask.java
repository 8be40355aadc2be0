package com.netease.util.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.netease.util.SimpleDiskCacheUtils;

/**
 * Reads the text cached for a URL (as the Gson requests store it) off the UI thread, parses it
 * and hands the result to the response callback.
 */
public abstract class CacheTask<T> extends AsyncTask<Void, Void, T> {

    private final Gson mGson = new Gson();
    private final Context mContext;
    private final String mUrl;
    private final CacheTaskResponse<T> mResponse;

    public CacheTask(Context context, String url, CacheTaskResponse<T> response) {
        mContext = context.getApplicationContext();
        mUrl = url;
        mResponse = response;
    }

    @Override
    protected T doInBackground(Void... params) {
        String cache = SimpleDiskCacheUtils.getSimpleDiskCache(mContext).get(mUrl);
        return cache == null ? null : parse(cache);
    }

    @Override
    protected void onPostExecute(T result) {
        if (mResponse != null) {
            mResponse.onCacheResponse(result);
        }
    }

    protected abstract T parse(String cache);

    protected Gson getGson() {
        return mGson;
    }
}
