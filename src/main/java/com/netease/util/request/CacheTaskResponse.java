package com.netease.util.request;

/**
 * Receives, on the UI thread, what a {@link CacheTask} parsed from the cache (null on a miss).
 */
public interface CacheTaskResponse<T> {

    void onCacheResponse(T response);
}
