/*
 * Extends a network image view with three additions: an optional height-to-width ratio applied
 * after measuring, image loading held back until the view has a width so the URL can be resized to
 * the view's size, and optional rounded corners. setImageUrl stores a pending task, and
 * checkImageTask runs it from setImageUrl or onLayout, whichever first sees a positive width. For
 * rounded corners, draw hands off to RoundedCornersDrawer. That drawer calls back into draw inside
 * a masked layer, and its mDrawing flag stops the nested call from recursing.
 */
package com.netease.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.netease.util.ImgUtil;

public class NImageView extends NetworkImageView {

    /**
     * 宽高比
     */
    private float mRatio;

    /**
     * 圆角半径，-1 表示取内容宽度的一半
     */
    private int mRoundR;

    private ImageTask mImageTask;

    private RoundedCornersDrawer mRoundDrawer;

    public NImageView(Context context) {
        super(context);
    }

    public NImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of zero or below keeps the parent's measured size; otherwise height is width
        // times the ratio, so width 300 with ratio 0.5 gives height 150.
        if (mRatio > 0) {
            int measureWidth = getMeasuredWidth();
            int measureHeight = (int) (measureWidth * mRatio);
            setMeasuredDimension(measureWidth, measureHeight);
        }
        // The -1 sentinel is replaced only once, so later size changes keep the old radius unless
        // setRoundR(-1) is called again. For example, width 200 with 10 px padding on each side
        // gives (200 - 20) / 2 = 90.
        if (mRoundR == -1) {
            mRoundR = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        }
    }


    @Override
    public void draw(Canvas canvas) {
        if (mRoundR > 0) {
            if (mRoundDrawer == null) {
                mRoundDrawer = new RoundedCornersDrawer(this);
            }
            // This is true only during the drawer's own nested call, which must paint normally
            // into the masked layer.
            if (mRoundDrawer.mDrawing) {
                super.draw(canvas);
            } else {
                mRoundDrawer.draw(canvas);
            }
        } else {
            // Releases the drawer once the radius is not positive, so a later positive radius
            // builds a fresh one.
            mRoundDrawer = null;
            super.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is the first point where a width is known, so a URL set before layout is loaded
        // here.
        checkImageTask();
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Each call replaces any pending task, so only the latest URL set before layout is loaded.
        mImageTask = new ImageTask();
        mImageTask.mUrl = url;
        mImageTask.mImageLoader = imageLoader;
        checkImageTask();
    }

    private void checkImageTask() {
        // Stays pending while the width is 0, because the resize needs real dimensions.
        if (mImageTask != null && getWidth() > 0) {
            String url = mImageTask.mUrl;
            if (!TextUtils.isEmpty(url)) {
                url = ImgUtil.getResizeImgUrl(getContext(), url, getWidth(), getHeight());
                super.setImageUrl(url, mImageTask.mImageLoader);
            }
            // Cleared even for an empty URL, so an empty URL never reaches the parent loader.
            mImageTask = null;
        }
    }

    public void setmRatio(float ratio) {
        if (mRatio != ratio) {
            mRatio = ratio;
            this.requestLayout();
        }
    }

    public void setRoundR(int roundR) {
        if (roundR == -1) {
            mRoundR = roundR;
        } else {
            // Converts dp to pixels, e.g. 8 at density 2.0 becomes 16.
            mRoundR = (int) (roundR * getResources().getDisplayMetrics().density);
        }
        invalidate();
    }

    private static class ImageTask {
        private String mUrl;
        private ImageLoader mImageLoader;
    }

    /**
     * Clips the view to a rounded rectangle by drawing a black rounded shape into one offscreen
     * layer, then drawing the view into a second layer composited with SRC_IN.
     */
    private static class RoundedCornersDrawer {

        private final NImageView mImageView;

        private final RectF mRoundRect = new RectF();
        private final Paint mMaskPaint = new Paint();
        private final Paint mZonePaint = new Paint();
        private float mBorderRadius;

        private boolean mDrawing;

        RoundedCornersDrawer(NImageView imageView) {
            mImageView = imageView;
            mMaskPaint.setAntiAlias(true);
            // SRC_IN keeps the view's pixels only where the rounded shape is already opaque.
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mZonePaint.setAntiAlias(true);
            mZonePaint.setColor(Color.BLACK);
        }

        public void draw(Canvas canvas) {
            mDrawing = true;
            mBorderRadius = mImageView.mRoundR;
            mRoundRect.set(0, 0, mImageView.getWidth(), mImageView.getHeight());
            canvas.saveLayer(mRoundRect, mZonePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(mRoundRect, mBorderRadius, mBorderRadius, mZonePaint);
            // The first restore merges the view's layer through the mask, and the second merges
            // the clipped result onto the canvas. The nesting order is required.
            canvas.saveLayer(mRoundRect, mMaskPaint, Canvas.ALL_SAVE_FLAG);
            mImageView.draw(canvas);
            canvas.restore();
            canvas.restore();
            // Reset so the next outer draw pass goes through the mask again.
            mDrawing = false;
        }
    }

}
