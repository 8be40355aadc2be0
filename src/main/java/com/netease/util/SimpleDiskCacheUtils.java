package com.netease.util;

import android.content.Context;

import com.netease.util.cache.NeteaseCacheParams;
import com.netease.util.cache.NeteaseDiskLruCache;
import com.netease.util.cache.Utils;
import com.netease.util.cache.base.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * Disk cache of texts (such as a request's raw answer) by their URL.
 */
public class SimpleDiskCacheUtils extends NeteaseDiskLruCache {

    private static final long DISK_CACHE_SIZE = 5 * 1024 * 1024;

    private static SimpleDiskCacheUtils sCache;

    public static synchronized SimpleDiskCacheUtils getSimpleDiskCache(Context context) {
        if (sCache == null) {
            sCache = new SimpleDiskCacheUtils(context.getApplicationContext());
        } else if (sCache.isClosed()) {
            sCache.open(context.getApplicationContext());
        }
        return sCache;
    }

    private SimpleDiskCacheUtils(Context context) {
        super(context, new NeteaseCacheParams() {
            private long mSize = DISK_CACHE_SIZE;

            @Override
            public long getDiskCacheSize() {
                return mSize;
            }

            @Override
            public void setDiskCacheSize(long diskCacheSize) {
                mSize = diskCacheSize;
            }
        });
    }

    @Override
    protected File getCacheDirectory(Context context) {
        return getCacheDirectory(context, "simple");
    }

    /**
     * The text cached for the url, or null.
     */
    @Override
    public String get(String url) {
        checkDirectory();
        return (String) getFromDiskCache(Utils.uriToKey(url));
    }

    /**
     * Stores the text for the url; a null text or a failed write stores nothing.
     */
    @Override
    public void put(String url, Object text) {
        if (!(text instanceof String)) {
            return;
        }
        checkDirectory();
        try {
            DiskLruCache.Editor editor = mCache.edit(Utils.uriToKey(url));
            if (editor != null) {
                try {
                    editor.set(0, (String) text);
                    editor.commit();
                } finally {
                    editor.abortUnlessCommitted();
                }
                mCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String convertObject(DiskLruCache.Snapshot snapshot) {
        try {
            return snapshot.getString(0);
        } catch (IOException e) {
            return null;
        }
    }
}
