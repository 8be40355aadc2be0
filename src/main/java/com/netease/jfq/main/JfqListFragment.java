/*
 * Shows the task list with pull-to-refresh. On creation a background switch check runs first. If
 * it reports on, a header-record request and a refresh request go out through Volley; if off, a
 * closed view replaces the list and later refreshes are ignored. Responses are routed by the tag
 * their listener carries into mListData, the header view and JfqModel's channel and introduce URL,
 * and then the HeaderFooterAdapter is told to redraw. Download callbacks update the matching
 * visible row directly, found by the download URL stored in each status button's tag.
 */
package com.netease.jfq.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.jfq.R;
import com.netease.jfq.adapter.HeaderFooterAdapter;
import com.netease.jfq.download.DownloadManager;
import com.netease.jfq.pulltorefresh.library.PullToRefreshBase;
import com.netease.jfq.pulltorefresh.listfragment.PullToRefreshListFragment;
import com.netease.util.AnchorUtil;
import com.netease.util.AsyncTaskUtils;
import com.netease.util.ModelUtils;
import com.netease.util.VersionCompat;
import com.netease.util.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JfqListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener {
    /**
     * These tags identify requests for cancellation, for the queryRequest loading check and for
     * routing responses in JfqListRequestListener.
     */
    private static final String REQUEST_REFRESH_TAG = "JFQLIST_REQUEST_REFRESH_TAG";
    private static final String REQUEST_HEADER_RECORD_TAG = "JFQLIST_REQUEST_HEADER_RECORD_TAG";
    private static final String REQUEST_LOADMORE_TAG = "JFQLIST_REQUEST_LOADMORE_TAG";
    /**
     * Shared by reference with JfqListAdapter. It is only cleared or appended to and never
     * reassigned, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    private JfqSwitcherTask mJfqSwitcherTask;
    /**
     * Set once the switch check reports off. While it is true, pull-to-refresh completes at once
     * without loading.
     */
    private boolean mShowCloseUi = false;
    private View mHeaderView;
    private HeaderFooterAdapter mHeaderFooterAdapter;
    /**
     * Holds the last non-empty header-record response, so a recreated view can redraw the header
     * in onViewCreated.
     */
    private Map<String, Object> mHeaderData;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so row updates arrive only
     * while a view exists. A null manager skips both.
     */
    private void registerDownloadCallback() {
        DownloadManager manager = DownloadManager.getDownloadManager(getActivity());
        if (manager != null) {
            manager.registerCallback(mApperDownloadCallback, JfqModel.DOWNLOAD_TYPE_COMMON);
        }
    }

    private void unregisterDownloadCallback() {
        DownloadManager manager = DownloadManager.getDownloadManager(getActivity());
        if (manager != null) {
            manager.unregisterCallback(mApperDownloadCallback, JfqModel.DOWNLOAD_TYPE_COMMON);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnchorUtil.setEvent(getActivity(), Jfq.getAppId(getActivity()), "积分墙展示");
        setHasOptionsMenu(true);
        // Loading starts before any view exists, so it runs once per fragment instance rather than
        // once per view, beginning with the switch check.
        startLoadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binding on return makes each visible row run JfqModel.processListMapData again and
        // restyle from its current status.
        if (mHeaderFooterAdapter != null) {
            mHeaderFooterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all three request types. The filter compares tags by identity, which matches
        // because each request's tag was set from these same constants. Cancelling the switch task
        // keeps its onPostExecute from running.
        VolleyUtils.getRequestQueue(getActivity()).cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return REQUEST_REFRESH_TAG == request.getTag() || REQUEST_HEADER_RECORD_TAG == request.getTag()
                        || REQUEST_LOADMORE_TAG == request.getTag();
            }
        });
        cancelSwitchTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the old header so the surviving adapter does not hold a destroyed view;
        // onViewCreated installs a fresh one.
        mHeaderView = null;
        if (mHeaderFooterAdapter != null) {
            mHeaderFooterAdapter.updateHeader(null);
        }
        unregisterDownloadCallback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.ntes_jfq_name);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mHeaderView = inflater.inflate(R.layout.ntes_jfq_list_fragment_header, null);
        // The adapter outlives view recreation along with mListData. Only the first view builds
        // it; later views just swap in their new header.
        if (mHeaderFooterAdapter == null) {
            JfqListAdapter adapter = new JfqListAdapter(getActivity(), mListData, R.layout.ntes_jfq_list_item,
                    new String[] { "adIconUrl", "adName" }, new int[] { R.id.jfq_icon, R.id.jfq_name });
            mHeaderFooterAdapter = new HeaderFooterAdapter(adapter, mHeaderView, null);
        } else {
            mHeaderFooterAdapter.updateHeader(mHeaderView);
        }
        // The header starts hidden. processHeader below shows it whenever a header view exists,
        // and fills the record row only if data has content.
        mHeaderFooterAdapter.showHeader(false);
        setListAdapter(mHeaderFooterAdapter);

        mHeaderView.findViewById(R.id.jfq_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JfqMainActivity) getActivity()).openRecord();
            }
        });

        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getPullToRefreshListView().setOnRefreshListener(this);
        getListView().setDividerHeight(0);
        // Keeps the loading state across view recreation: the list stays hidden while a refresh
        // request is queued or the switch check is still running.
        if (VolleyUtils.queryRequest(getActivity(), REQUEST_REFRESH_TAG) || AsyncTaskUtils.isAsyncTaskRunning(mJfqSwitcherTask)) {
            setListShown(false);
        } else {
            setListShown(true);
        }
        processHeader(mHeaderData);
        registerDownloadCallback();
    }

    /**
     * Queues the header-record and refresh requests together, each with its own listener whose tag
     * decides how the response is handled. The list is hidden for loading only when a view exists
     * and no rows are loaded, so pulling over existing rows keeps them visible.
     */
    private void loadData() {
        JfqListRequestListener listener = new JfqListRequestListener(REQUEST_HEADER_RECORD_TAG);
        Request<Map<String, Object>> request = new JfqListRequest.JfqListHeaderRecordRequest(getActivity(), listener,
                listener);
        request.setTag(REQUEST_HEADER_RECORD_TAG);
        VolleyUtils.getRequestQueue(getActivity()).add(request);

        listener = new JfqListRequestListener(REQUEST_REFRESH_TAG);
        request = new JfqListRequest.JfqListRefreshRequest(getActivity(), listener, listener);
        request.setTag(REQUEST_REFRESH_TAG);
        VolleyUtils.getRequestQueue(getActivity()).add(request);
        if (getView() != null && (mListData == null || mListData.isEmpty())) {
            setListShown(false);
        }
    }

    /**
     * Requests the next page. Its response appends rows instead of replacing them.
     */
    private void loadMore() {
        JfqListRequestListener listener = new JfqListRequestListener(REQUEST_LOADMORE_TAG);
        Request<Map<String, Object>> request = new JfqListRequest.JfqListMoreRequest(getActivity(), listener, listener);
        request.setTag(REQUEST_LOADMORE_TAG);
        VolleyUtils.getRequestQueue(getActivity()).add(request);
    }

    /**
     * Scans only the row views currently attached, comparing url with "downloadUrl" in each status
     * button's tag map. It returns null for an empty URL, a fragment that is not visible, or a row
     * that is not on screen, so progress for scrolled-away rows is skipped.
     */
    private View getItemViewByUrl(String url) {
        View view = null;
        if (TextUtils.isEmpty(url) || !isVisible()) {
            return view;
        }
        int count = getListView().getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getListView().getChildAt(i);
            View subChild = child.findViewById(R.id.jfq_status);
            if (subChild != null) {
                Object tag = subChild.getTag();
                if (tag != null && tag instanceof Map) {
                    String durl = ModelUtils.getStringValue((Map<String, Object>) tag, "downloadUrl");
                    if (!TextUtils.isEmpty(durl) && url.equals(durl)) {
                        return child;
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // While the closed view is showing, the pull is ended at once and nothing is requested.
        if (mShowCloseUi) {
            getPullToRefreshListView().onRefreshComplete();
            return;
        }
        // A pull from the header reloads everything; a pull from the footer, if shown, loads more.
        if (getPullToRefreshListView().isHeaderShown()) {
            loadData();
        } else if (getPullToRefreshListView().isFooterShown()) {
            loadMore();
        }
    }

    /**
     * Any pending switch check is cancelled first, so at most one is outstanding. With checkSwitch
     * true, the check's onPostExecute decides whether loadData runs.
     */
    private void startLoadData(boolean checkSwitch) {
        cancelSwitchTask();
        if (checkSwitch) {
            mJfqSwitcherTask = new JfqSwitcherTask(getActivity());
            VersionCompat.getAsyncTaskCompat().executeOnExecutor1(mJfqSwitcherTask);
        } else {
            loadData();
        }
    }

    private void cancelSwitchTask() {
        if (mJfqSwitcherTask != null) {
            mJfqSwitcherTask.cancel(true);
            mJfqSwitcherTask = null;
        }
    }

    /**
     * Fills the header from the first entry of "content": ad name, points and creation time.
     * Points and time are read as doubles and truncated, so 25.0 points shows as 25. The record
     * row is made visible only when that list has an entry, while the header itself is shown
     * whenever a header view exists.
     */
    private void processHeader(Map<String, Object> data) {
        if (mHeaderView != null) {
            List<Map<String, Object>> list = ModelUtils.getListMapValue(data, "content");
            if (list != null && list.size() > 0) {
                Map<String, Object> map = list.get(0);
                TextView recordName = (TextView) mHeaderView.findViewById(R.id.jfq_record_name);
                TextView recordPoint = (TextView) mHeaderView.findViewById(R.id.jfq_record_point);
                TextView recordTime = (TextView) mHeaderView.findViewById(R.id.jfq_record_time);
                String name = ModelUtils.getStringValue(map, "ad");
                int point = (int) ModelUtils.getDoubleValue(map, "points", 0);
                long time = (long) ModelUtils.getDoubleValue(map, "createTime", 0);
                recordName.setText(name);
                recordPoint.setText(String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_coin), point));
                recordTime.setText(JfqModel.getDate(getActivity(), time));
                mHeaderView.findViewById(R.id.jfq_record).setVisibility(View.VISIBLE);
            }
            if (mHeaderFooterAdapter != null) {
                mHeaderFooterAdapter.showHeader(true);
            }
        }
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item is read from the ListView's own adapter at the clicked position. A null item or
        // an empty "appid" does nothing.
        Map<String, Object> item = (Map<String, Object>) l.getAdapter().getItem(position);
        if (item != null) {
            String jfqid = ModelUtils.getStringValue(item, "appid");
            if (!TextUtils.isEmpty(jfqid)) {
                ((JfqMainActivity) getActivity()).openDetail(jfqid);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the single introduce action, which onOptionsItemSelected matches by the same id.
        menu.add(0, R.id.jfq_introduce, 0, R.string.biz_pc_credits_wall_list_task_desc_action);
        MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.jfq_introduce) {
            ((JfqMainActivity) getActivity()).openIntroduce();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the empty view installed after a positive switch check gets this listener, and
        // tapping it retries loading.
        if (view != null && view.getId() == R.id.empty_view) {
            loadData();
        }
    }

    /**
     * Runs JfqModel.checkSwitcher off the main thread; any exception counts as switched off.
     */
    private class JfqSwitcherTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;

        public JfqSwitcherTask(Context context) {
            // Keeps the application context rather than the activity for the background call.
            mContext = context.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return JfqModel.checkSwitcher(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // On: install a tappable empty view for retry, clear the closed flag and load. Off:
            // install the closed view as the empty view, show the list so that view appears, end
            // any pull, and set the flag that blocks later refreshes. View work is skipped when
            // there is no view, but the flag is still set either way.
            if (result) { // 开关打开
                if (getView() != null && getPullToRefreshListView() != null) {
                    View empty = inflater.inflate(R.layout.ntes_jfq_list_fragment_empty_view, null);
                    getListView().setEmptyView(empty);
                    empty.setOnClickListener(JfqListFragment.this);
                }
                mShowCloseUi = false;
                loadData();
            } else {
                if (getView() != null && getPullToRefreshListView() != null) {
                    View close = inflater.inflate(R.layout.ntes_jfq_list_fragment_close_view, null);
                    getListView().setEmptyView(close);
                    setListShown(true);
                    getPullToRefreshListView().onRefreshComplete();
                }
                mShowCloseUi = true;
            }
        }
    }

    /**
     * One instance is created per request and holds that request's tag, since all three requests
     * share this class for success and error.
     */
    private class JfqListRequestListener implements Response.Listener<Map<String, Object>>, Response.ErrorListener {
        private String mTag;

        JfqListRequestListener(String tag) {
            mTag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure of any of the three requests ends the pull and shows the list or its empty
            // view.
            if (getPullToRefreshListView() != null) {
                getPullToRefreshListView().onRefreshComplete();
                setListShown(true);
            }
        }

        @Override
        public void onResponse(Map<String, Object> map) {
            if (REQUEST_REFRESH_TAG.equalsIgnoreCase(mTag)) {
                String channelId = ModelUtils.getStringValue(map, "chnid");
                // The channel id and introduce URL are stored only while JfqModel has none, so the
                // first value received wins.
                if (!TextUtils.isEmpty(channelId) && TextUtils.isEmpty(JfqModel.getChannelId())) {
                    JfqModel.setChannelId(channelId);
                }
                String taskIntroduce = ModelUtils.getStringValue(map, "chntask");
                if (!TextUtils.isEmpty(taskIntroduce) && TextUtils.isEmpty(JfqModel.getTaskIntroduceUrl())) {
                    JfqModel.setTaskIntroduceUrl(taskIntroduce);
                }
                List<Map<String, Object>> list = ModelUtils.getListMapValue(map, "applist");
                // A missing or empty applist leaves the current rows as they are. Otherwise each
                // task is checked by JfqModel, and then the rows are replaced wholesale.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        JfqModel.checkAppTaskValid(getActivity(), list.get(i));
                    }
                    mListData.clear();
                    mListData.addAll(list);
                    if (mHeaderFooterAdapter != null) {
                        mHeaderFooterAdapter.notifyDataSetChanged();
                    }
                }
                // Loading is cleared even when applist brought no rows.
                if (getView() != null && getPullToRefreshListView() != null) {
                    setListShown(true);
                    getPullToRefreshListView().onRefreshComplete();
                }
            } else if (REQUEST_HEADER_RECORD_TAG.equalsIgnoreCase(mTag)) {
                // Empty header responses are ignored, so the previous header stays on screen.
                if (map != null && !map.isEmpty()) {
                    mHeaderData = map;
                    processHeader(map);
                    if (mHeaderFooterAdapter != null) {
                        mHeaderFooterAdapter.notifyDataSetChanged();
                    }
                }
            } else if (REQUEST_LOADMORE_TAG.equalsIgnoreCase(mTag)) {
                // The more response keeps its items under "result", unlike the refresh response's
                // "applist", and they are appended to the end.
                List<Map<String, Object>> list = ModelUtils.getListMapValue(map, "result");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        JfqModel.checkAppTaskValid(getActivity(), list.get(i));
                    }
                    mListData.addAll(list);
                    if (mHeaderFooterAdapter != null) {
                        mHeaderFooterAdapter.notifyDataSetChanged();
                    }
                }
                if (getPullToRefreshListView() != null) {
                    getPullToRefreshListView().onRefreshComplete();
                }
            }
        }
    }

    DownloadManager.DownloadCallback mApperDownloadCallback = new DownloadManager.DownloadCallback() {

        @Override
        public void onDownloadCallback(int taskType, String url, int type, Object data) {
            // Callbacks for other task types are ignored.
            if (taskType == JfqModel.DOWNLOAD_TYPE_COMMON) {
                // download urls of this list are registered with a "jfq_" prefix
                if (!TextUtils.isEmpty(url) && url.startsWith("jfq_")) {
                    // Stripping the prefix gives back the row's downloadUrl: "jfq_" followed by u
                    // yields u, which getItemViewByUrl matches against the status button tags.
                    String realurl = url.substring("jfq_".length());
                    View view = getItemViewByUrl(realurl);
                    if (view != null) {
                        View cover = view.findViewById(R.id.jfq_icon_cover);
                        ProgressBar pb = (ProgressBar) view.findViewById(R.id.jfq_progress);
                        TextView status = (TextView) view.findViewById(R.id.jfq_status);
                        switch (type) {
                        case DownloadManager.DOWNLOAD_PROGRESS:
                            int percent = 0;
                            DownloadManager.DownloadProgressData progressData = (DownloadManager.DownloadProgressData) data;
                            if (progressData != null && progressData.totolSize > 0) {
                                // The percentage stays 0 with no progress data or a zero total.
                                // For example, 3 of 12 gives (int)(100.0 * 3 / 12) = 25.
                                percent = (int) (100.0F * progressData.downloadSize / progressData.totolSize);
                            }
                            // The visible row is switched into the downloading look directly,
                            // without going through getView.
                            cover.setVisibility(View.VISIBLE);
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(percent);
                            status.setText(R.string.biz_button_downloading);
                            status.setTextColor(0xFFFBFCF8);
                            status.setBackgroundResource(R.drawable.ntes_jfq_list_item_button_downloading_normal);
                            break;
                        // Any other event re-binds every row through the adapter, so getView
                        // restyles each row from its map.
                        default:
                            if (mHeaderFooterAdapter != null) {
                                mHeaderFooterAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

}
