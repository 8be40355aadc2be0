package com.netease.util.cache;

/**
 * Settings of a {@link NeteaseDiskLruCache}.
 */
public abstract class NeteaseCacheParams {

    public abstract long getDiskCacheSize();

    public abstract void setDiskCacheSize(long diskCacheSize);
}
