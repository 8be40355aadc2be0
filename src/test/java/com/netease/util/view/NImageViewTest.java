/*
 * Checks that an NImageView given a URL and a loader requests nothing until it has been measured
 * and laid out, then derives its height from the width ratio, requests one resized URL and shows
 * the bitmap it gets back. The ImageLoader subclass records each requested URL and answers at once
 * with a fixed 4×4 bitmap, so the request and the drawable can be checked right after layout.
 * After a corner radius is set, a recording Canvas captures the order of layer, rounded-rect,
 * bitmap and restore calls made by one draw pass.
 */
package com.netease.util.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.netease.util.VolleyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NImageViewTest {

    @Test
    public void waitsForAWidthThenLoadsTheResizedUrlWithRatioAndRoundedCorners() {
        Context ctx = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<String>();
        final Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Answers inside get() by calling onResponse with a container that already holds the
        // bitmap, so the view has its image before layout returns.
        ImageLoader loader = new ImageLoader(VolleyUtils.getRequestQueue(ctx), null) {
            @Override
            public ImageContainer get(String url, ImageListener l, int w, int h, ImageView.ScaleType s) {
                calls.add(url);
                ImageContainer c = new ImageContainer(bmp, url, url, l);
                l.onResponse(c, false);
                return c;
            }
        };
        NImageView v = new NImageView(ctx);
        v.setImageUrl("http://x.example/a.png", loader);
        assertTrue(calls.isEmpty());
        v.setmRatio(0.5f);
        // The width is fixed at 200 and the height left free, so the ratio decides it: 200 × 0.5
        // gives the 100 checked below.
        v.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        assertEquals(100, v.getMeasuredHeight());
        v.layout(0, 0, 200, 100);
        assertEquals(1, calls.size());
        // Only the prefix is pinned: the image's host and path follow the resize host, then the
        // laid-out width of 200.
        assertTrue(calls.get(0), calls.get(0).startsWith("http://s.cimg.163.com/i/x.example/a.png.200x100000."));
        assertSame(bmp, ((BitmapDrawable) v.getDrawable()).getBitmap());

        v.setRoundR(8);
        calls.clear();
        // drawRoundRect and drawBitmap only record, but saveLayer and restore also call through,
        // so the canvas's save stack stays balanced.
        v.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public int saveLayer(RectF b, Paint p, int f) {
                calls.add("layer " + (p.getXfermode() != null));
                return super.saveLayer(b, p, f);
            }

            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
                calls.add(r.width() + "x" + r.height() + " r" + rx);
            }

            @Override
            public void drawBitmap(Bitmap b, float x, float y, Paint p) {
                calls.add(b == bmp ? "image" : "?");
            }

            @Override
            public void restore() {
                calls.add("restore");
                super.restore();
            }
        });
        // The radius is set in dp and scaled by the display density, so at a density of 1.0 the
        // expected entry is "200.0x100.0 r8.0".
        float r = 8 * ctx.getResources().getDisplayMetrics().density;
        // Expected pass: a plain layer, the rounded shape over the full 200×100 bounds, a second
        // layer whose paint carries a transfer mode, the image, then one restore for each layer.
        assertEquals(Arrays.asList("layer false", "200.0x100.0 r" + r, "layer true", "image", "restore", "restore"), calls);
    }
}
