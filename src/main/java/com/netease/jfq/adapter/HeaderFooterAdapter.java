package com.netease.jfq.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter with an optional header view before its rows and an optional footer view
 * after them. The header can be hidden or replaced. Positions past the header map to the wrapped
 * adapter's rows; the header and footer have no item. Like a ListView's own header adapter, it
 * counts as empty when the wrapped adapter is, so the list's empty view still shows.
 */
public class HeaderFooterAdapter extends BaseAdapter {

    private final ListAdapter mAdapter;
    private View mHeader;
    private final View mFooter;
    private boolean mShowHeader = true;

    public HeaderFooterAdapter(ListAdapter adapter, View header, View footer) {
        mAdapter = adapter;
        mHeader = header;
        mFooter = footer;
    }

    public void updateHeader(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public void showHeader(boolean show) {
        mShowHeader = show;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return mShowHeader && mHeader != null ? 1 : 0;
    }

    /**
     * The wrapped adapter's position for a list position, or -1 on the header or footer.
     */
    private int toRow(int position) {
        int row = position - getHeaderCount();
        return row >= 0 && row < mAdapter.getCount() ? row : -1;
    }

    @Override
    public int getCount() {
        return getHeaderCount() + mAdapter.getCount() + (mFooter != null ? 1 : 0);
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        int row = toRow(position);
        return row < 0 ? null : mAdapter.getItem(row);
    }

    @Override
    public long getItemId(int position) {
        int row = toRow(position);
        return row < 0 ? -1 : mAdapter.getItemId(row);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The header and footer are never recycled into rows.
        int row = toRow(position);
        return row < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(row);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int row = toRow(position);
        return row >= 0 && mAdapter.isEnabled(row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = toRow(position);
        if (row >= 0) {
            return mAdapter.getView(row, convertView, parent);
        }
        return position < getHeaderCount() ? mHeader : mFooter;
    }
}
