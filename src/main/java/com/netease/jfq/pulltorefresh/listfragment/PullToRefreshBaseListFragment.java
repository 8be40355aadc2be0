package com.netease.jfq.pulltorefresh.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.netease.jfq.pulltorefresh.library.PullToRefreshBase;

/**
 * A ListFragment whose list (android.R.id.list) sits inside the pull-to-refresh view that
 * onCreatePullToRefreshListView makes; it takes the plain list's place in the standard layout.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

    private T mPullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        View list = layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) list.getParent();
        int index = parent.indexOfChild(list);
        parent.removeViewAt(index);
        mPullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
        parent.addView(mPullToRefreshListView, index, list.getLayoutParams());
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPullToRefreshListView = null;
    }

    /**
     * Null while the fragment has no view.
     */
    public final T getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
