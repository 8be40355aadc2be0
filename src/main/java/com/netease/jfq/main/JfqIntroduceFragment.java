/*
 * Shows the task introduction page: inflates a layout holding a WebView, loads the introduce URL
 * currently kept by JfqModel, and sets the action bar title.
 */
package com.netease.jfq.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.jfq.R;

public class JfqIntroduceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ntes_jfq_introduce_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView myWebView = (WebView) getView().findViewById(R.id.webview);
        // The URL is read when the view is created; the list fragment stores one only from a
        // refresh response that carries "chntask", so it can still be unset here.
        myWebView.loadUrl(JfqModel.getTaskIntroduceUrl());
        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setTitle(R.string.biz_pc_credits_wall_list_task_desc_action);
    }
}
