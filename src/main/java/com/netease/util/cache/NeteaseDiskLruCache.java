package com.netease.util.cache;

import android.content.Context;

import com.netease.util.cache.base.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * Base of the disk caches: one {@link DiskLruCache} with one value per key in a directory the
 * subclass names; the subclass turns a snapshot into its object.
 */
public abstract class NeteaseDiskLruCache {

    private static final int VERSION = 1;

    protected DiskLruCache mCache;

    private final NeteaseCacheParams mParams;

    private File mCacheDir;

    protected NeteaseDiskLruCache(Context context, NeteaseCacheParams params) {
        mParams = params;
        open(context);
    }

    public synchronized void open(Context context) {
        mCacheDir = getCacheDirectory(context);
        try {
            mCache = DiskLruCache.open(mCacheDir, VERSION, 1, mParams.getDiskCacheSize());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract File getCacheDirectory(Context context);

    protected File getCacheDirectory(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public File getCacheDirectory() {
        return mCacheDir;
    }

    public synchronized boolean isClosed() {
        return mCache == null || mCache.isClosed();
    }

    /**
     * Reopens the cache when its directory was deleted under it.
     */
    protected synchronized void checkDirectory() {
        if (mCacheDir != null && !mCacheDir.isDirectory() && mCache != null) {
            try {
                mCache = DiskLruCache.open(mCacheDir, VERSION, 1, mParams.getDiskCacheSize());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract Object get(String key);

    public abstract void put(String key, Object object);

    /**
     * The object of the entry, or null on a miss or a read failure.
     */
    protected Object getFromDiskCache(String key) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mCache.get(key);
            return snapshot == null ? null : convertObject(snapshot);
        } catch (Exception e) {
            // An I/O error or a cache that failed to open: a miss.
            return null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    protected abstract Object convertObject(DiskLruCache.Snapshot snapshot);
}
