/*
 * Tests a singleton file cache built on DiskLruCache with a 25-byte size limit. Files are copied
 * in by key, edits become visible only on commit, and the least recently used entry is evicted
 * once the total goes past the limit. A deleted cached file, a non-file value and a failed copy
 * all read as misses.
 */
package com.netease.util.cache;

import static org.junit.Assert.*;

import android.content.Context;

import com.netease.util.cache.base.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDiskLruCacheTest {

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void putGetEditAndLeastRecentlyUsedGoesPastTheSize() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Field f = FileDiskLruCache.class.getDeclaredField("sNeteaseDiskLruCache");
        f.setAccessible(true);
        // Clearing the static field makes getInstance build a fresh cache with the 25-byte size
        // below.
        f.set(null, null); // an instance of an earlier test's directory
        FileDiskLruCache.FileCacheParams params = new FileDiskLruCache.FileCacheParams();
        params.setDiskCacheSize(25);
        FileDiskLruCache cache = FileDiskLruCache.getInstance(ctx, params);

        File src = new File(ctx.getFilesDir(), "src");
        OutputStream out = new FileOutputStream(src);
        out.write("0123456789".getBytes("UTF-8"));
        out.close();
        cache.put("a", src);
        assertEquals("0123456789", text(cache.get("a")));

        DiskLruCache.Editor editor = cache.edit("b");
        out = editor.newOutputStream(0);
        out.write("abcdefghij".getBytes("UTF-8"));
        out.close();
        assertNull(cache.get("b")); // not seen before commit
        cache.commit(editor);
        assertEquals("abcdefghij", text(cache.get("b")));

        cache.get("a"); // "b" is now the least recently used
        // Two 10-byte entries fit in 25 bytes, but a third brings the total to 30, so the least
        // recently used one, "b", is removed.
        cache.put("c", src);
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));

        // Once the returned file is deleted, get reports a miss for its key.
        cache.get("c").delete();
        assertNull(cache.get("c"));
        assertNull(cache.get("missing"));
        // A value that is not a File is not stored.
        cache.put("d", "not a file");
        assertNull(cache.get("d"));

        cache.put("e", new File(ctx.getFilesDir(), "missing")); // a failed copy leaves "e" free
        cache.put("e", src);
        assertEquals("0123456789", text(cache.get("e")));
    }
}
