/*
 * Keeps copies of files in a disk LRU cache under a "file" subdirectory, with a default limit of
 * 500 MiB. getInstance creates one shared instance on the first call, or reopens it if it was
 * closed. The no-argument getInstance returns that instance, or null if it was never created. put
 * copies a source file's bytes into value slot 0 of an entry and commits it. get turns the entry
 * back into a File through convertObject. edit and commit let callers write an entry themselves.
 */
package com.netease.util.cache;

import android.content.Context;

import com.netease.util.cache.base.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk LRU cache holding files.
 */
public class FileDiskLruCache extends NeteaseDiskLruCache {
    
    private static final String CACHE_NAME = "file";
    
    private static final int BUFFER_SIZE = 8 * 1024;
    
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes, which still fits in an int.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 500 * 1024 * 1024;
    
    private static FileDiskLruCache sNeteaseDiskLruCache;
    
    /**
     * Returns the shared instance, creating it if needed or reopening it if it was closed.
     */
    public static synchronized FileDiskLruCache getInstance(Context context, 
                                              NeteaseCacheParams params) {
        // params count only on first creation; later calls ignore them, even when they reopen a
        // closed cache.
        if(sNeteaseDiskLruCache == null) {
            if(null == params) {
                params = new FileCacheParams();
            }
            sNeteaseDiskLruCache = new FileDiskLruCache(context, params);
        }else {
            if(sNeteaseDiskLruCache.isClosed()) {
                sNeteaseDiskLruCache.open(context);
            }
        }
        return sNeteaseDiskLruCache;
    }
    
    public static synchronized FileDiskLruCache getInstance() {
        return sNeteaseDiskLruCache;
    }
    
    private FileDiskLruCache(Context context, NeteaseCacheParams params) {
        super(context, params);
    }

    @Override
    protected File getCacheDirectory(Context context) {
        return getCacheDirectory(context, CACHE_NAME);
    }
    
    @Override
    public File get(String key) {
        checkDirectory();
        return (File) getFromDiskCache(key);
    }

    /**
     * Returns the cached file of the snapshot, or null if it does not exist.
     */
    @Override
    protected File convertObject(DiskLruCache.Snapshot snapshot) {
        if(null == snapshot) return null;
        File file = null;
        try {
            // Slot 0 is the only slot put writes, so the cached File is here.
            file = snapshot.getFile(0);
            if(file == null || !file.exists()) {
                return null;
            }

        }catch(Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
    
    /**
     * 编辑文件key
     */
    public DiskLruCache.Editor edit(final String key) {
        DiskLruCache.Editor editor = null;
        try {
            // An IOException gives null, the same as having no editor, so callers must check for
            // null.
            editor = mCache.edit(key);
        } catch (IOException e) {
            editor = null;
        }
        return editor;
    }

    /**
     * 提交写入事件
     */
    public void commit(final DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.commit();
                // Flushing after commit writes the change to disk at once instead of leaving it
                // buffered.
                mCache.flush();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void put(String key, Object object) {
        // Values that are not Files, and null, are dropped without any signal to the caller.
        if(object==null || !(object instanceof File)) {
            return;
        }
        File file = (File)object;
        checkDirectory();

        InputStream in = null;
        BufferedOutputStream fileout = null;
        DiskLruCache.Editor editor = null;
        try {
            editor = mCache.edit(key);
            if(editor != null) {

                // Writes to slot 0 to match what convertObject reads.
                fileout = new BufferedOutputStream(editor.newOutputStream(0));
                in = new FileInputStream(file);

                byte[] buf = new byte[BUFFER_SIZE];
                while (true) {
                    int readLen = in.read(buf);
                    if (readLen == -1) {
                        break;
                    }
                    fileout.write(buf, 0, readLen);
                }
                // The commit happens only after the whole file is copied. Any earlier exception
                // aborts the edit and is swallowed.
                fileout.flush();
                editor.commit();
                mCache.flush();
            }
        } catch (Exception e) {
        }finally {
            if(null != fileout) {
                try {
                    fileout.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // in is still null when no editor was obtained; the exception this causes is caught
            // and ignored.
            try {
                in.close();
            } catch (Exception e) {
            }
            if(null != editor) {
                // If the copy failed before commit, this drops the half-written entry so readers
                // never see a partial file.
                editor.abortUnlessCommitted();
            }
        }
    }

    public static class FileCacheParams extends NeteaseCacheParams {

        /**
         * A size in bytes, taken from the 500 MiB default unless setDiskCacheSize changes it.
         */
        private long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        @Override
        public long getDiskCacheSize() {
            return diskCacheSize;
        }

        @Override
        public void setDiskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
        }
    }
    
}
