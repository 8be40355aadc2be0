/*
 * Supplies a plain PullToRefreshListView, built from the host activity, as the list view for the
 * generic pull-to-refresh list fragment.
 */
package com.netease.jfq.pulltorefresh.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.netease.jfq.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        return new PullToRefreshListView(getActivity());
    }

}
