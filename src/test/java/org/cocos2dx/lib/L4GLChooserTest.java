/*
 * Tests L4GLChooser.chooseConfig against a hand-written EGL10 whose eglChooseConfig returns a
 * preset list of configs for each request level and whose eglGetConfigAttrib reports each config's
 * colour sizes. The level is read from fixed positions in the request's attribute array, so this
 * class assumes the chooser's attribute layout. The expected pick is the first 8/8/8/8 config in
 * the first level that offers one, moving on when a level is empty or has none, and null when no
 * level has one. The other EGL methods do nothing and return false or null.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class L4GLChooserTest {
    /**
     * A config that only carries its red, green, blue and alpha sizes, in that order.
     */
    static class Cfg extends EGLConfig {
        final int[] rgba;
        Cfg(int... rgba) { this.rgba = rgba; }
    }

    /**
     * An EGL with the given configs per level (LV0, LV1, LV2 told apart by their depth and stencil
     * requests). A class, not a Proxy: a Proxy initialises EGL10, whose constants need native EGL.
     */
    static class Egl implements EGL10 {
        /**
         * Index 0, 1 and 2 hold the lists for LV0, LV1 and LV2.
         */
        final Cfg[][] levels;
        Egl(Cfg[]... levels) { this.levels = levels; }
        public boolean eglChooseConfig(EGLDisplay d, int[] attr, EGLConfig[] out, int size, int[] num) {
            // A -1 at position 17 selects LV2, otherwise a -1 at position 19 selects LV1,
            // otherwise LV0; if the chooser moved those values, every request would land on the
            // wrong level.
            Cfg[] l = levels[attr[17] == -1 ? 2 : attr[19] == -1 ? 1 : 0];
            // Follows EGL's two-call pattern: with a null array only the count is reported,
            // otherwise at most size configs are copied, e.g. {noA, a, b} with size 3 copies all
            // three.
            if (out != null) System.arraycopy(l, 0, out, 0, Math.min(l.length, size));
            // Reports the whole level's length even when size is smaller.
            num[0] = l.length;
            return true;
        }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attr, int[] v) {
            // Maps the attribute to an index into rgba: red 0, green 1, blue 2, alpha 3; any other
            // attribute returns false and leaves v unchanged.
            int i = Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE).indexOf(attr);
            if (i >= 0) v[0] = ((Cfg) c).rgba[i];
            return i >= 0;
        }
        /**
         * Always reports success, so the chooser's error checks never trigger.
         */
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int w) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    /**
     * Each call uses a new chooser and an empty display object, so no state carries over between
     * cases.
     */
    private static EGLConfig choose(Cfg[]... levels) {
        return new L4GLChooser().chooseConfig(new Egl(levels), new EGLDisplay() {});
    }

    @Test
    public void firstEightBitRgbaConfigOfTheFirstLevelThatHasOne() {
        Cfg c565 = new Cfg(5, 6, 5, 0), a = new Cfg(8, 8, 8, 8), b = new Cfg(8, 8, 8, 8), noA = new Cfg(8, 8, 8, 0);
        // LV0 has only 5/6/5, so LV1 is used; noA is skipped for its zero alpha and a is taken
        // before b.
        assertSame(a, choose(new Cfg[] {c565}, new Cfg[] {noA, a, b}, new Cfg[] {b}));
        // An empty LV0 and a 5/6/5-only LV1 fall through to LV2, whose first entry b wins over a.
        assertSame(b, choose(new Cfg[0], new Cfg[] {c565}, new Cfg[] {b, a}));
        // LV0 already has a match, so the later levels are never consulted.
        assertSame(a, choose(new Cfg[] {a}, new Cfg[] {b}, new Cfg[] {b}));
        // No level has a full 8-bit RGBA config, so the result is null.
        assertNull(choose(new Cfg[0], new Cfg[] {noA}, new Cfg[] {c565}));
    }
}
