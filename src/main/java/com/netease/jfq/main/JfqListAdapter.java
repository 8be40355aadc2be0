/*
 * Binds task list rows. SimpleAdapter fills the fields it is given from each row map, and getView
 * then styles the same row from that map by task type, points and app status. The status button
 * keeps its row map as its tag. A click reads the map back to install a downloaded app or start a
 * download, and the list fragment finds rows by the "downloadUrl" in that tag to update progress.
 */
package com.netease.jfq.main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.netease.jfq.R;
import com.netease.util.AnchorUtil;
import com.netease.util.ModelUtils;
import com.netease.util.VolleyUtils;
import com.netease.util.view.NImageView;

import java.util.List;
import java.util.Map;

public class JfqListAdapter extends SimpleAdapter {

    private ImageLoader mImageLoader;
    private List<Map<String, Object>> mList = null;

    public JfqListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        mImageLoader = VolleyUtils.getImageLoader(context);
        // The same list instance the superclass binds from is kept here, so getView reads the map
        // at the same position SimpleAdapter binds. The unchecked cast relies on the caller
        // passing maps with String keys and Object values.
        mList = (List<Map<String, Object>>) data;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        if (v instanceof NImageView) {
            ((NImageView) v).setRoundR(6);
            ((NImageView) v).setDefaultImageResId(R.drawable.ntes_jfq_default_icon_small);
            ((NImageView) v).setImageUrl(value, mImageLoader);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The map is fetched before binding so it can be processed and then reused as the status
        // button's tag.
        Map<String, Object> map = mList.get(position);
        View view = super.getView(position, convertView, parent);
        TextView conditionView = (TextView) view.findViewById(R.id.jfq_condition);
        TextView statusView = (TextView) view.findViewById(R.id.jfq_status);
        TextView status2View = (TextView) view.findViewById(R.id.jfq_status2);
        TextView pointView = (TextView) view.findViewById(R.id.jfq_point);
        NImageView iconCover = (NImageView) view.findViewById(R.id.jfq_icon_cover);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.jfq_progress);

        // JfqModel works on the row map before any of its fields are read below, so the values
        // used for styling are the ones it leaves.
        JfqModel.processListMapData(view.getContext(), map);
        iconCover.setRoundR(6);
        // A missing actionType reads as 0. Only the try and register types set the condition
        // label, so any other value leaves its text and color untouched.
        int condition = ModelUtils.getIntValue(map, "actionType", 0);
        switch (condition) {
        case JfqModel.JFQ_TASK_TYPE_TRY:
            conditionView.setBackgroundColor(0xFF7AB426);
            conditionView.setText(R.string.biz_pc_credits_wall_list_item_need_try);
            break;
        case JfqModel.JFQ_TASK_TYPE_REGISTER:
            conditionView.setBackgroundColor(0xFF25ABE9);
            conditionView.setText(R.string.biz_pc_credits_wall_list_item_need_register);
            break;
        }
        int points = ModelUtils.getIntValue(map, "points", 0);
        pointView.setText(String.format(view.getContext().getString(R.string.biz_pc_credits_wall_detail_coin), points));
        // Every branch sets the visibility of every view it touches because convertView rows are
        // reused. Completed shows only the second status label. Otherwise the button reads
        // download, downloading (with icon cover and progress bar) or downloaded.
        int status = ModelUtils.getIntValue(map, "appStatus", 0);
        if (status == JfqModel.JFQ_TASK_STATUS_COMPLETE) { // 已完成
            conditionView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            status2View.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            iconCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusView.setText(R.string.biz_button_completed);
        } else {
            conditionView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            status2View.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOADED) {// 已下载
                iconCover.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setText(R.string.biz_button_downloaded);
                statusView.setTextColor(Color.WHITE);
                statusView.setBackgroundResource(R.drawable.ntes_jfq_list_item_button_install_selector);
            } else if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOADING) {// 下载中
                iconCover.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusView.setText(R.string.biz_button_downloading);
                statusView.setTextColor(0xFFFBFCF8);
                statusView.setBackgroundResource(R.drawable.ntes_jfq_list_item_button_downloading_normal);
            } else {
                iconCover.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setText(R.string.biz_button_download);
                statusView.setTextColor(Color.WHITE);
                statusView.setBackgroundResource(R.drawable.ntes_jfq_list_item_button_download_selector);
            }
        }
        // The row map on the button is how onStatusClick and the fragment's row lookup recover the
        // task and its downloadUrl.
        statusView.setTag(map);
        // Only downloaded and not-yet-downloaded rows get a click handler. Downloading and
        // completed rows are marked not clickable.
        if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOADED || status == JfqModel.JFQ_TASK_STATUS_DOWNLOAD) {
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusClick(v);
                }
            });
        } else {
            statusView.setClickable(false);
        }
        return view;
    }

    /**
     * The status is read from the tag map at click time. Downloaded installs from "downloadUrl"
     * and records an install time for the package under "pn". Not-yet-downloaded starts a download
     * named by "adName". Each action also logs an event through AnchorUtil with the app id. A null
     * tag does nothing.
     */
    private void onStatusClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            Map<String, Object> map = (Map<String, Object>) tag;
            int status = ModelUtils.getIntValue(map, "appStatus", 0);
            String url = ModelUtils.getStringValue(map, "downloadUrl");
            String name = ModelUtils.getStringValue(map, "adName");
            if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOADED) { // 已下载
                JfqModel.installAppByUrl(v.getContext(), url);
                JfqModel.setInstallTimeByPackage(ModelUtils.getStringValue(map, "pn"), true);
                AnchorUtil.setEvent(v.getContext(), Jfq.getAppId(v.getContext()), "列表页安装");
            } else if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOAD) {
                JfqModel.downloadApp(v.getContext(), url, name);
                AnchorUtil.setEvent(v.getContext(), Jfq.getAppId(v.getContext()), "列表页下载");
            }
        }
    }
}
