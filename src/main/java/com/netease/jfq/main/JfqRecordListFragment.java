/*
 * Shows the user's points-earning records in a pull-to-refresh list that is filled by paged POST
 * requests. onCreate asks for the first page. Pulling from the header reloads that page, and
 * pulling from the footer asks for records older than the last row's createTime. Each reply goes
 * to a listener whose tag decides whether rows replace or extend mListData, which the adapter
 * reads. Request tags let onDestroy cancel pending loads and let onViewCreated decide between the
 * loading state and the list.
 */
package com.netease.jfq.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.jfq.R;
import com.netease.jfq.pulltorefresh.library.PullToRefreshBase;
import com.netease.jfq.pulltorefresh.listfragment.PullToRefreshListFragment;
import com.netease.util.AnchorUtil;
import com.netease.util.ModelUtils;
import com.netease.util.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JfqRecordListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    /**
     * These tags let onDestroy cancel requests and let the shared listener class tell a first-page
     * reply from a next-page reply.
     */
    private static final String REQUEST_RECORD_LIST_TAG = "JFQ_REQUEST_RECORD_LIST_TAG";
    private static final String REQUEST_RECORD_LIST_MORE_TAG = "JFQ_REQUEST_RECORD_LIST_MORE_TAG";

    /**
     * Number of records asked for per request, both for the first page and for each later page.
     */
    private static final int PAGESIZE = 20;

    /**
     * Rows read by the adapter; before a row is added, its "points" is replaced with a formatted
     * string and "displayTime" is added, while "createTime" keeps the raw number that loadMore
     * pages from.
     */
    private List<Map<String, Object>> mListData;
    private JfqRecordListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnchorUtil.setEvent(getActivity(), Jfq.getAppId(getActivity()), "赚取记录展示");
        // The first page is requested before any view exists, so the reply can arrive either
        // before or after onViewCreated.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyUtils.getRequestQueue(getActivity()).cancelAll(REQUEST_RECORD_LIST_TAG);
        VolleyUtils.getRequestQueue(getActivity()).cancelAll(REQUEST_RECORD_LIST_MORE_TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.biz_pc_credits_wall_record_title);
        // Only created when absent, so rows loaded earlier are still shown after the view is
        // rebuilt.
        if (mListData == null) {
            mListData = new ArrayList<Map<String, Object>>();
        }
        getView().setBackgroundColor(Color.WHITE);
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter and its list are built once, so both survive view recreation.
        if (mAdapter == null) {
            // The three keys fill, in order, the time, points and name views of each row layout.
            mAdapter = new JfqRecordListAdapter(getActivity(),
                    mListData,
                    R.layout.ntes_jfq_record_list_item,
                    new String[] { "displayTime", "points", "ad" },
                    new int[] { R.id.jfq_record_time, R.id.jfq_record_point, R.id.jfq_record_name });
        }
        setListAdapter(mAdapter);

        setEmptyView();

        // BOTH enables header and footer pulls; onRefresh tells them apart to choose between
        // reload and paging.
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
        getPullToRefreshListView().setOnRefreshListener(this);

        getListView().setDividerHeight(0);

        // Chooses between the loading state and the list by asking VolleyUtils about the
        // first-page tag.
        if (VolleyUtils.queryRequest(getActivity(), REQUEST_RECORD_LIST_TAG)){
            setListShown(false);
        } else {
            setListShown(true);
        }
    }

    /**
     * Only installed while no rows are held; it starts GONE, and a click on it retries through
     * onClick, which expects the inflated root to carry the id R.id.empty_view.
     */
    private void setEmptyView() {
        if (mListData == null || mListData.size() == 0){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View empty = inflater.inflate(R.layout.ntes_jfq_list_fragment_empty_view, null);
            empty.setVisibility(View.GONE);
            getListView().setEmptyView(empty);
            empty.setOnClickListener(this);
        }

    }

    private void loadData() {
        JfqRecordRequestListener listener = new JfqRecordRequestListener(REQUEST_RECORD_LIST_TAG);
        // A time of -1 leaves out the "before" bound, so the server is asked for the newest
        // PAGESIZE records.
        Request<Map<String, Object>> request_record = new JfqRecordRequest(getActivity(), listener, listener, -1, PAGESIZE);
        request_record.setTag(REQUEST_RECORD_LIST_TAG);
        request_record.setShouldCache(true);
        VolleyUtils.getRequestQueue(getActivity()).add(request_record);

        // getView() is null when this runs from onCreate; on a later pull the loading state only
        // replaces the list if there are no rows to keep showing.
        if (getView() != null) {
            if (mListData == null || mListData.isEmpty()) {
                setListShown(false);
            }
        }
    }

    /**
     * On an empty list there is no cursor to page from, so it only ends the pull.
     */
    private void loadMore() {
        // Built before the size check, but only used when there is a row to page from.
        JfqRecordRequestListener listener = new JfqRecordRequestListener(REQUEST_RECORD_LIST_MORE_TAG);
        if (mListData != null && mListData.size() > 0) {
            // The last row is the oldest one shown, and its createTime becomes the "before"
            // cursor; a row without createTime gives 0, which is still sent because only negative
            // values are dropped.
            long time = (long) ModelUtils.getDoubleValue(mListData.get(mListData.size() - 1), "createTime", 0);
            Request<Map<String, Object>> request_record = new JfqRecordRequest(getActivity(), listener, listener, time, PAGESIZE);
            request_record.setTag(REQUEST_RECORD_LIST_MORE_TAG);
            VolleyUtils.getRequestQueue(getActivity()).add(request_record);
        } else {
            getPullToRefreshListView().onRefreshComplete();
        }
    }

    /**
     * One instance serves as both success and error callback for a single request, and mTag picks
     * replace or append handling.
     */
    private class JfqRecordRequestListener implements Response.Listener<Map<String, Object>>,
            Response.ErrorListener {
        private String mTag;

        public JfqRecordRequestListener(String tag) {
            mTag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The reply can arrive after the view is gone, so the pull view is checked before it
            // is touched.
            if (getPullToRefreshListView() != null) {
                getPullToRefreshListView().onRefreshComplete();
                setListShown(true);
            }
        }

        @Override
        public void onResponse(Map<String, Object> response) {
            if (REQUEST_RECORD_LIST_TAG.equalsIgnoreCase(mTag)) {
                List<Map<String, Object>> records = ModelUtils.getListMapValue(response, "content");
                // A missing or empty "content" keeps the rows already shown instead of clearing
                // them.
                if (records != null && records.size() > 0) {
                    mListData.clear();
                    for (int i = 0 ; i < records.size(); ++i){
                        Map<String, Object> item = records.get(i);
                        // Points are cast to int before formatting, so 12.7 shows as 12; the map
                        // is changed in place before it joins mListData.
                        String point = String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_coin),((int)ModelUtils.getDoubleValue(item, "points", 0)));
                        String time = JfqModel.getDate(getActivity(),(long)ModelUtils.getDoubleValue(item, "createTime", 0));
                        item.put("points", point);
                        item.put("displayTime", time);
                    }
                    mListData.addAll(records);
                    mAdapter.notifyDataSetChanged();
                }
                // Ends the pull and leaves the loading state whether or not the page had rows.
                if (getView() != null || getPullToRefreshListView() != null) {
                    setListShown(true);
                    getPullToRefreshListView().onRefreshComplete();
                }
            } else if (REQUEST_RECORD_LIST_MORE_TAG.equalsIgnoreCase(mTag)) {
                List<Map<String, Object>> records = ModelUtils.getListMapValue(response, "content");
                if (records != null && records.size() > 0) {
                    for (int i = 0 ; i < records.size(); ++i){
                        Map<String, Object> item = records.get(i);
                        String point = String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_coin),((int)ModelUtils.getDoubleValue(item, "points", 0)));
                        String time = JfqModel.getDate(getActivity(),(long)ModelUtils.getDoubleValue(item, "createTime", 0));
                        item.put("points", point);
                        item.put("displayTime", time);
                    }
                    // Next-page rows are appended after the existing ones, so the last row stays
                    // the oldest for the next cursor.
                    mListData.addAll(records);
                    mAdapter.notifyDataSetChanged();
                }
                if (getPullToRefreshListView() != null) {
                    getPullToRefreshListView().onRefreshComplete();
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header pull reloads from the newest record; the footer pull asks for older records.
        if (getPullToRefreshListView().isHeaderShown()) {
            loadData();
        } else if (getPullToRefreshListView().isFooterShown()) {
            loadMore();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.empty_view) {
            loadData();
        }
    }
}
