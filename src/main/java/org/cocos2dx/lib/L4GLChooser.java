/*
 * Chooses an EGL framebuffer configuration for an OpenGL ES 2 GLSurfaceView. The public
 * chooseConfig tries three attribute lists, from strictest to loosest. For each list, the private
 * overload fetches every matching configuration from EGL, logs it, and returns the first whose
 * red, green, blue and alpha sizes all reach 8 bits. eatErr runs after the EGL queries so that
 * pending errors do not surface in later EGL calls, and null is returned when no list gives a
 * match.
 */
package org.cocos2dx.lib;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class L4GLChooser implements GLSurfaceView.EGLConfigChooser {
    private final static String TAG = "gl.l4";

    /**
     * Reading the EGL error resets it, so looping until EGL_SUCCESS empties any pending error
     * state.
     */
    private void eatErr(EGL10 egl) {
        while(egl.eglGetError() != EGL10.EGL_SUCCESS) {}
    }

    /**
     * Parallel to __names, with entry i of each naming the same attribute. Both must keep the same
     * order and length, or printConfig mislabels a value or runs past the end of __names.
     */
    private int [] __attrs = {
        EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
        EGL10.EGL_BUFFER_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE
    };
    private static String [] __names = {
        "EGL_RED_SIZE", "EGL_GREEN_SIZE", "EGL_BLUE_SIZE", "EGL_ALPHA_SIZE",
        "EGL_BUFFER_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE"
    };

    // Attribute lists tried in order; LV1 leaves the stencil size open (-1),
    // LV2 leaves both depth and stencil size open.
    private static final int [] attrs_0 = {
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 4,
        EGL10.EGL_BUFFER_SIZE, 16, EGL10.EGL_DEPTH_SIZE, 4, EGL10.EGL_STENCIL_SIZE, 1,
        EGL10.EGL_NONE
    };
    private static final int [] attrs_1 = {
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 4,
        EGL10.EGL_BUFFER_SIZE, 16, EGL10.EGL_DEPTH_SIZE, 4, EGL10.EGL_STENCIL_SIZE, -1,
        EGL10.EGL_NONE
    };
    private static final int [] attrs_2 = {
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 4,
        EGL10.EGL_BUFFER_SIZE, 16, EGL10.EGL_DEPTH_SIZE, -1, EGL10.EGL_STENCIL_SIZE, -1,
        EGL10.EGL_NONE
    };

    private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config, String title)
    {
        int [] v = new int[1];
        Log.i(TAG, title);
        for(int i = 0; i < __attrs.length; ++i)
        {
            int attr = __attrs[i];
            String name = __names[i];
            // A failed query is skipped and its error drained, so the loop goes on to the next
            // attribute.
            if( egl.eglGetConfigAttrib(display, config, attr, v)) {
                Log.i(TAG, String.format("\t%s: %d\n", name, v[0]));
            } else {
                eatErr(egl);
            }
        }
    }

    /**
     * Runs eglChooseConfig twice: first with a null array to learn how many configurations match,
     * then with an array of that size to fetch them. The lists only ask for 4 bits per channel, so
     * this method also filters the results; for example, a 5/6/5 configuration with no alpha
     * matches the list but is rejected below.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, String attrName, int []attr)
    {
        int [] num_cfg = new int[1];

        egl.eglChooseConfig(display, attr, null, 0, num_cfg);
        int n = num_cfg[0];

        // Zero matches falls through to the else branch, which logs and returns null so the caller
        // moves on to the next level.
        if (n > 0) {
            EGLConfig [] configs = new EGLConfig[n];
            egl.eglChooseConfig(display, attr, configs, n, num_cfg);
            eatErr(egl);

            int [] v = new int[1];
            for( EGLConfig config : configs ) {
                printConfig(egl, display, config, String.format("EGL Config: %s\n", attrName));

                // Each size starts at 0, so an attribute whose query fails counts as too small and
                // rejects the configuration.
                int r=0, g=0, b=0, a=0;
                if(egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, v)) {
                    r = v[0];
                }
                // The error is drained after every query, successful or not, so one failure cannot
                // leak into the next check.
                eatErr(egl);

                if(egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, v)) {
                    g = v[0];
                }
                eatErr(egl);

                if(egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, v)) {
                    b = v[0];
                }
                eatErr(egl);

                if(egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, v)) {
                    a = v[0];
                }
                eatErr(egl);

                // The first configuration in EGL's returned order with every channel at 8 bits or
                // more is accepted. For example, r=8, g=8, b=8, a=0 fails on alpha and the loop
                // moves on to the next one.
                if (r >= R && g >= G && b >= B && a>=A) {
                    printConfig(egl, display, config, String.format("Found egl config : %s\n", attrName));
                    return config;
                }
            }
            eatErr(egl);
            Log.e(TAG, String.format("Failed to match egl config at %s\n", attrName));

        } else {
            eatErr(egl);
            Log.e(TAG, String.format("Can't find egl config at %s\n", attrName));
        }
        return null;
    }
    
    /**
     * Minimum channel sizes checked after EGL matching; these are stricter than the 4-bit minimums
     * in the attribute lists.
     */
    private final static int R = 8, G = 8, B = 8, A = 8;

    /**
     * Tries LV0 first, which asks for depth of at least 4 and stencil of at least 1, then the
     * looser LV1 and LV2. Returns the first accepted configuration, or null if all three levels
     * fail.
     */
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        EGLConfig cfg;
        cfg = chooseConfig(egl, display, "LV0", attrs_0);
        if(null != cfg) {
            eatErr(egl);
            return cfg;
        }

        cfg = chooseConfig(egl, display, "LV1", attrs_1);
        if(null != cfg) {
            eatErr(egl);
            return cfg;
        }

        cfg = chooseConfig(egl, display, "LV2", attrs_2);
        if(null != cfg) {
            eatErr(egl);
            return cfg;
        }

        eatErr(egl);
        Log.e(TAG, "Can't find suitable egl config");
        return null;
    }

}
