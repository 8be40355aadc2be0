package com.netease.jfq.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout around a scrollable view. Dragging the view down while it shows its start, or
 * up while it shows its end (if the mode allows that end), and letting go shows a loading bar at
 * that edge and calls the OnRefreshListener; onRefreshComplete hides the bar again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, BOTH;
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final View mHeaderLoading;
	private final View mFooterLoading;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mDownY;
	private boolean mReadyForStart;
	private boolean mReadyForEnd;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mHeaderLoading = addLoading(context);
		mRefreshableView = createRefreshableView(context);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooterLoading = addLoading(context);
		mPullDistance = 3 * ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View addLoading(Context context) {
		View loading = new ProgressBar(context);
		loading.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(loading, lp);
		return loading;
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected final T getRefreshableView() {
		return mRefreshableView;
	}

	protected final FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isHeaderShown() {
		return mHeaderLoading.getVisibility() == VISIBLE;
	}

	public final boolean isFooterShown() {
		return mFooterLoading.getVisibility() == VISIBLE;
	}

	public final void onRefreshComplete() {
		mHeaderLoading.setVisibility(GONE);
		mFooterLoading.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Where the view stands before the drag decides which edge a drag may pull.
			mDownY = ev.getY();
			mReadyForStart = isReadyForPullStart();
			mReadyForEnd = mMode == Mode.BOTH && isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (!isHeaderShown() && !isFooterShown()) {
				if (mReadyForStart && dy >= mPullDistance) {
					refresh(mHeaderLoading);
				} else if (mReadyForEnd && -dy >= mPullDistance) {
					refresh(mFooterLoading);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(View loading) {
		loading.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
