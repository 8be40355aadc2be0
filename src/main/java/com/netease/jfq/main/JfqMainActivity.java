/*
 * Hosts every screen in the single container R.id.main_root. The list fragment is added when the
 * activity is first created. The open methods replace whatever is in the container and push that
 * change onto the back stack. Back, or the action-bar home button, then returns to the previous
 * screen.
 */
package com.netease.jfq.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.netease.jfq.R;

public class JfqMainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ntes_jfq_main_activity);
        ActionBar actionbar = getSupportActionBar();
        // The support action bar can be null under some themes, so styling is skipped in that
        // case.
        if (actionbar != null) {
            actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ntes_jfq_actionbar_bg_color)));
            actionbar.setHomeButtonEnabled(true);
            actionbar.setIcon(R.drawable.ntes_jfq_actionbar_icon);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.show();
        }

		// After recreation the fragment manager restores the existing fragments itself, and adding
		// the list again would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.main_root, new JfqListFragment(), "JfqListFragment").commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home/up acts like Back: it pops the fragment back stack, or closes the activity
				// when the stack is empty.
				onBackPressed();
				result = true;
				break;
		}
		return result;
	}

	/**
	 * 打开介绍
	 */
	public void openIntroduce() {
		String url = JfqModel.getTaskIntroduceUrl();
		// Nothing opens when the introduce URL is null or empty.
		if (!TextUtils.isEmpty(url)) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.main_root, new JfqIntroduceFragment(), JfqIntroduceFragment.class.getName());
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	/**
	 * 打开详情
	 */
	public void openDetail(String appid) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bl = new Bundle();
		bl.putString("appid", appid);
		// The app id travels as a fragment argument under the key "appid", so it is kept when the
		// fragment is recreated.
		Fragment fragment = Fragment.instantiate(this, JfqDetailFragment.class.getName(), bl);
		ft.replace(R.id.main_root, fragment, JfqDetailFragment.class.getName());
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * 查看攒劲记录
	 */
	public void openRecord() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_root, new JfqRecordListFragment(), JfqRecordListFragment.class.getName());
		ft.addToBackStack(null);
		ft.commit();
	}
}
