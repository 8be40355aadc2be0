/*
 * Shows one credits-wall offer by id. onCreate posts a tagged Volley request, and the response
 * fills four sections (header, task, screenshots, details) and is kept in mDetailData. That map is
 * the shared state: download progress callbacks and package install/remove broadcasts rewrite its
 * appStatus entry, and each change is pushed to the single action button through updateProgress.
 * Clicking the button branches on appStatus to download, install or open the app. The download
 * callback and the broadcast receiver are registered in onViewCreated; onDestroy releases them and
 * cancels pending requests by tag.
 */
package com.netease.jfq.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.jfq.R;
import com.netease.jfq.download.DownloadManager;
import com.netease.util.AnchorUtil;
import com.netease.util.ModelUtils;
import com.netease.util.SystemUtils;
import com.netease.util.VolleyUtils;
import com.netease.util.net.NetUtils;
import com.netease.util.view.NImageView;

import java.util.ArrayList;
import java.util.Map;

public class JfqDetailFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Height-to-width ratio for screenshots, used both for the grid height in showlayout3 and for
	 * each image in the adapter.
	 */
	private static final float IMAGERATIO = 1.75f;
	/**
	 * Every detail request carries this tag so onDestroy can cancel all of them with one call.
	 */
	private static final String DETAIL_REQUEST_TAG = "JFQDETAIL_REQUEST_REFRESH_TAG";

	/**
	 * Result map of the last successful load, null before that or after an empty result; its
	 * appStatus entry is the button state and is changed in place by the callbacks below.
	 */
	private Map<String, Object> mDetailData = null;

	/**
	 * Ad id taken from the appid argument; it stays empty when no arguments are given, and
	 * loadData then sends nothing.
	 */
	private String mAppid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Records a page-view analytics event under the stored host app id.
		AnchorUtil.setEvent(getActivity(), Jfq.getAppId(getActivity()), "详情页展示");

		Bundle bl = this.getArguments();
		if (null != bl) {
			mAppid = bl.getString("appid");
		}

		// The request starts here, before the view is inflated; every show method checks getView()
		// for null before touching views.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params on the XML root are not applied.
		return inflater.inflate(R.layout.ntes_jfq_detail_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.biz_pc_credits_wall_detail_fragment_title);

		View rootview = getView();
		if (null != rootview) {
			// The status text doubles as the action button; its click acts on the current
			// appStatus.
			View progressbutton = rootview.findViewById(R.id.jfq_prompt_progress_text);
			if (null != progressbutton) {
				progressbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						processDownloadClick();
					}
				});
			}
		}

		// Without a network the empty view appears at once, and tapping it retries through
		// onClick.
		if (NetUtils.checkNetwork(this.getActivity())) {
			showLoading();
		} else {
			showEmpty();
		}

		// Registered here and unregistered in onDestroy.
		registerDownloadCallback();
		
		/*****************监听应用安装和删除********************/
		if (mMyInstalledReceiver != null){
			this.getActivity().unregisterReceiver(mMyInstalledReceiver);
		}
		mMyInstalledReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package"); //此句不可少，否则监听不到应用的安装、卸载
		
		this.getActivity().registerReceiver(mMyInstalledReceiver, filter); 
		/*****************监听应用安装和删除********************/
		
	}

	/**
	 * showLoading, showEmpty and showContent switch among three sibling views so that exactly one
	 * of waiting, content and empty is visible.
	 */
	private void showLoading() {
		View rootview = getView();
		if (null != rootview) {
			rootview.findViewById(R.id.waiting).setVisibility(View.VISIBLE);
			rootview.findViewById(R.id.content).setVisibility(View.GONE);
			rootview.findViewById(R.id.empty).setVisibility(View.GONE);
		}
	}

	private void showEmpty() {
		View rootview = getView();
		if (null != rootview) {
			rootview.findViewById(R.id.waiting).setVisibility(View.GONE);
			rootview.findViewById(R.id.content).setVisibility(View.GONE);
			View empty = rootview.findViewById(R.id.empty);
			empty.setVisibility(View.VISIBLE);
			// Only the empty view gets this fragment as click listener; onClick treats a tap on it
			// as a retry.
			empty.setOnClickListener(this);
		}
	}

	private void showContent() {
		View rootview = getView();
		if (null != rootview) {
			rootview.findViewById(R.id.waiting).setVisibility(View.GONE);
			rootview.findViewById(R.id.content).setVisibility(View.VISIBLE);
			rootview.findViewById(R.id.empty).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any detail request still in flight so its listener does not run after destroy.
		VolleyUtils.getRequestQueue(this.getActivity()).cancelAll(DETAIL_REQUEST_TAG);
		unregisterDownloadCallback();
		
		if (mMyInstalledReceiver != null){
			this.getActivity().unregisterReceiver(mMyInstalledReceiver);
		}
	}

	private void loadData() {
		// An empty id sends no request and leaves the current view state as it is.
		if (!TextUtils.isEmpty(mAppid)) {
			JfqDetailRequestListener listener = new JfqDetailRequestListener();
			Request<Map<String, Object>> request = new JfqDetailRequest(getActivity(), listener, listener, mAppid);
			request.setTag(DETAIL_REQUEST_TAG);
			VolleyUtils.getRequestQueue(getActivity()).add(request);
		}
	}

	/**
	 * One object serves as both success and error listener; any Volley error shows the retry view.
	 */
	private class JfqDetailRequestListener implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

		@Override
		public void onResponse(Map<String, Object> map) {
			showDetailInfo(map);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			showEmpty();
		}
	}

	private void showDetailInfo(Map<String, Object> data) {
		// A null or empty response is ignored and the view is left unchanged.
		if (null == data || data.isEmpty()) {
			return;
		}

		// The payload sits under the result key; without it the page shows the retry view and
		// clears mDetailData, so clicks and callbacks find no offer.
		Map<String, Object> map = ModelUtils.getMapValue(data, "result");
		if (null == map || map.isEmpty()) {
			mDetailData = null;
			showEmpty();
			return;
		}

		showContent();

		// Called before appStatus and the other fields are read from the same map below.
		JfqModel.processDetailData(getActivity(), map);

		String adIconUrl = ModelUtils.getStringValue(map, "adIconUrl");
		String adName = ModelUtils.getStringValue(map, "adName");
		int points = ModelUtils.getIntValue(map, "points", 0);
		int status = ModelUtils.getIntValue(map, "appStatus", 0);
		int actionType = ModelUtils.getIntValue(map, "actionType", 0);
		String brief = ModelUtils.getStringValue(map, "step_prompt");
		String steps = ModelUtils.getStringValue(map, "step");
		// ssUrls is cast to a list of strings and copied into an array; a missing key leaves ss
		// null, which hides the screenshot section.
		ArrayList<String> imgs = (ArrayList) ModelUtils.getValue(map, "ssUrls");
		String ss[] = null;
		if (null != imgs) {
			ss = imgs.toArray(new String[0]);
		}
		String size = ModelUtils.getStringValue(map, "size");
		String versionName = ModelUtils.getStringValue(map, "versionName");
		String desc = ModelUtils.getStringValue(map, "desc");

		showlayout1(adIconUrl, adName, points);

		showlayout2(actionType, steps, brief, status, adName, points);

		showlayout3(ss);

		showlayout4(size, versionName, desc);

		// Stored last, after every section has been drawn from the map.
		mDetailData = map;
	}

	private void showlayout1(String icon, String name, int point) {
		View rootview = getView();
		if (null != rootview) {
			NImageView iconView = (NImageView) rootview.findViewById(R.id.jfq_icon);
			iconView.setRoundR(8);
			iconView.setImageUrl(icon, VolleyUtils.getImageLoader(getActivity()));
			TextView nameView = (TextView) rootview.findViewById(R.id.jfq_name);
			nameView.setText(name);
			TextView pointView = (TextView) rootview.findViewById(R.id.jfq_point);

			String pointsstr = String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_coin), point);
			pointView.setText(pointsstr);
		}
	}

	private void showlayout2(int taskType, String task, String taskPrompt, int status, String name, int points) {
		View rootview = getView();
		if (null != rootview) {
			TextView taskView = (TextView) rootview.findViewById(R.id.jfq_prompt_desc);
			// Server-provided step text wins. Otherwise the text is built from the task type, and
			// any type other than try or register leaves it blank.
			if (!TextUtils.isEmpty(task)) {
				taskView.setText(task);
			} else {
				String taskText = "";
				if (taskType == JfqModel.JFQ_TASK_TYPE_TRY) {
					taskText = String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_try_task_progress), name, points);
				} else if (taskType == JfqModel.JFQ_TASK_TYPE_REGISTER) {
					taskText = String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_register_task_progress), name, points);
				}

				if (TextUtils.isEmpty(taskText)) {
					taskView.setText("");
				} else {
					// Colors the "+points" substring of the formatted text red; for example,
					// points 50 looks up "+50" and spans its three characters.
					String redStr = "+" + points;
					int start = taskText.indexOf(redStr);
					int end = start + redStr.length();

					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(taskText);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFC90000), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					taskView.setText(spannableStringBuilder);
				}
			}

			TextView taskPromptView = (TextView) rootview.findViewById(R.id.jfq_prompt_attention);
			// Falls back to a default attention text when step_prompt is absent.
			if (!TextUtils.isEmpty(taskPrompt)) {
				taskPromptView.setText(taskPrompt);
			} else {
				taskPromptView.setText(getActivity().getString(R.string.biz_pc_credits_wall_detail_progress_prompt));
			}

			// The button starts from the server status with zero progress; later download and
			// package events overwrite it.
			updateProgress(status, 0);
		}
	}

	private void showlayout3(String[] urls) {
		View rootview = getView();
		if (null != rootview) {
			HorizontalScrollView container = (HorizontalScrollView) rootview.findViewById(R.id.layout3);
			View divider = rootview.findViewById(R.id.jfq_divider3);
			if (null != urls && urls.length > 0) {
				container.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);

				GridView gridView = (GridView) container.findViewById(R.id.jfq_gridview);
				container.setHorizontalScrollBarEnabled(false);
				JfqAppImgsAdapter adapter = new JfqAppImgsAdapter(getActivity(), urls);
				gridView.setAdapter(adapter);
				
				// Each screenshot is two thirds of the screen wide and 1.75 times that tall, and
				// all of them sit in one grid row inside the horizontal scroll view. For example,
				// a 1080 px screen with 3 images gives 720 px columns, a 1260 px row height and a
				// grid width of (720+20)*3 = 2220 px.
				int imgWidth = SystemUtils.getScreenWidth(getActivity()) * 2 / 3;
				int space = 20;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((imgWidth + space) * adapter.getCount(), (int)(imgWidth * IMAGERATIO));
				gridView.setLayoutParams(params);
				gridView.setHorizontalSpacing(space);
				gridView.setColumnWidth(imgWidth);
				gridView.setNumColumns(adapter.getCount());
				// An empty ColorDrawable takes away the visible press highlight on grid items.
				gridView.setSelector(new ColorDrawable());
			} else {
				container.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		}
	}

	private void showlayout4(String size, String version, String desc) {
		View rootview = getView();
		if (null != rootview) {
			// Each detail line is set only when its value is present; otherwise the layout's own
			// text stays.
			if (!TextUtils.isEmpty(size)) {
				TextView taskView = (TextView) rootview.findViewById(R.id.jfq_digest_size);
				taskView.setText(String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_desc_size), size));
			}

			if (!TextUtils.isEmpty(version)) {
				TextView taskPromptView = (TextView) rootview.findViewById(R.id.jfq_digest_version);
				taskPromptView.setText(String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_desc_version), version));
			}

			if (!TextUtils.isEmpty(desc)) {
				TextView descView = (TextView) rootview.findViewById(R.id.jfq_digest_desc);
				descView.setText(desc);
			}
		}
	}

	/**
	 * Supplies screenshot URLs to the one-row grid; getItem and getItemId both return the
	 * position.
	 */
	private class JfqAppImgsAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private String[] mUrls;

		public JfqAppImgsAdapter(Context c, String[] urls) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mUrls = urls;
		}

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when no recycled view is passed in, and the holder is
			// carried on the view's tag for reuse.
			if (contentview == null) {
				holder = new ViewHolder();
				contentview = mInflater.inflate(R.layout.ntes_jfq_detail_gridview_item, null);
				holder.img = (NImageView) contentview.findViewById(R.id.image);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}

			contentview.setTag(holder);
			String url = mUrls[position];
			// The placeholder background is set before the URL load begins, so a cell shows the
			// default icon until its image arrives.
			holder.img.setmRatio(IMAGERATIO);
			holder.img.setBackgroundResource(R.drawable.ntes_jfq_default_icon_big);
			holder.img.setImageUrl(url, VolleyUtils.getImageLoader(JfqDetailFragment.this.getActivity()));
			return contentview;
		}

		private class ViewHolder {
			NImageView img;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the empty view shows the spinner and reloads the same ad id.
		if (null != v) {
			if (v.getId() == R.id.empty) {
				showLoading();
				loadData();
			}
		}
	}

	private void processDownloadClick() {
		// The button acts on the status held in mDetailData, which download and package callbacks
		// keep current, not on the value first sent by the server.
		int status = ModelUtils.getIntValue(mDetailData, "appStatus", 0);

		// While downloading, a tap does nothing.
		if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOADING) {
			// 下载中
		} else if (status == JfqModel.JFQ_TASK_STATUS_DOWNLOADED) {
			// 下载完成
			String url = ModelUtils.getStringValue(mDetailData, "downloadUrl");
			// Install time for the package is recorded before the install starts; with no download
			// URL the tap does nothing.
			if (!TextUtils.isEmpty(url)) {
				//记录安装时间
				JfqModel.setInstallTimeByPackage(ModelUtils.getStringValue(mDetailData, "pn"), true);
				
				JfqModel.installAppByUrl(getActivity(), url);
				AnchorUtil.setEvent(getActivity(), Jfq.getAppId(getActivity()), "详情页安装");
			}
		} else if (status == JfqModel.JFQ_TASK_STATUS_COMPLETE) {
			// 已安装，打开
			String pn = ModelUtils.getStringValue(mDetailData, "pn");
			// Opens the installed app by package name; an empty pn makes the tap a no-op.
			if (!TextUtils.isEmpty(pn)) {
				JfqModel.openAppByPackagename(getActivity(), pn);
				AnchorUtil.setEvent(getActivity(), Jfq.getAppId(getActivity()), "详情页打开");
			}
		} else {
			// 未安装，下载
			String name = ModelUtils.getStringValue(mDetailData, "adName");
			String url = ModelUtils.getStringValue(mDetailData, "downloadUrl");
			// Every other status starts a download, passing the ad name along with the URL.
			JfqModel.downloadApp(getActivity(), url, name);
			AnchorUtil.setEvent(getActivity(), Jfq.getAppId(getActivity()), "详情页下载");
		}
	}

	/**
	 * Listener on the shared download manager. It reacts only to common-type events whose URL,
	 * with the jfq_ prefix removed, matches this offer's downloadUrl ignoring case.
	 */
	DownloadManager.DownloadCallback mApperDownloadCallback = new DownloadManager.DownloadCallback() {

		@Override
		public void onDownloadCallback(int type, String url, int what, Object object) {
			if (type != JfqModel.DOWNLOAD_TYPE_COMMON) {
				return;
			}

			String realurl = null;
			// URLs without the prefix belong to other downloads and are dropped; for example,
			// "jfq_abc" becomes "abc" before the comparison.
			if (!TextUtils.isEmpty(url) && url.startsWith(JfqDownloadUrlDealer.JFQDOWNLOADURL_PREFEX)) {
				realurl = url.substring(JfqDownloadUrlDealer.JFQDOWNLOADURL_PREFEX.length());
			} else {
				return;
			}

			String downloadurl = ModelUtils.getStringValue(mDetailData, "downloadUrl");

			if (!realurl.equalsIgnoreCase(downloadurl)) {
				return;
			}

			switch (what) {
			case DownloadManager.DOWNLOAD_PROGRESS: {
				// 下载进度
				mDetailData.put("appStatus", JfqModel.JFQ_TASK_STATUS_DOWNLOADING);
				int percent = 0;
				DownloadManager.DownloadProgressData data = (DownloadManager.DownloadProgressData) object;
				// Percent is computed in float; for example, 512 of 2048 bytes gives 25. A missing
				// payload or a zero total keeps it at 0.
				if (null != data && data.totolSize > 0) {
					percent = (int) (data.downloadSize * 100f / data.totolSize);
				}
				updateProgress(JfqModel.JFQ_TASK_STATUS_DOWNLOADING, percent);
			}
				break;

			// Every kind of failure resets the offer to the downloadable state, so the button
			// offers the download again.
			case DownloadManager.DOWNLOAD_FAILED:
			case DownloadManager.DOWNLOAD_NET_FAILED:
			case DownloadManager.DOWNLOAD_NOSDCARD:
				// 下载失败
				mDetailData.put("appStatus", JfqModel.JFQ_TASK_STATUS_DOWNLOAD);
				updateProgress(JfqModel.JFQ_TASK_STATUS_DOWNLOAD, 0);
				break;

			case DownloadManager.DOWNLOAD_SUCCESS:
				// 下载成功
				mDetailData.put("appStatus", JfqModel.JFQ_TASK_STATUS_DOWNLOADED);
				// The button switches to the install state at 100, and the next tap installs the
				// app.
				updateProgress(JfqModel.JFQ_TASK_STATUS_DOWNLOADED, 100);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Register and unregister pass the same callback instance and type, so unregistering removes
	 * exactly what was registered.
	 */
	private void registerDownloadCallback() {
		DownloadManager manager = DownloadManager.getDownloadManager(getActivity());
		if (null != manager) {
			manager.registerCallback(mApperDownloadCallback, JfqModel.DOWNLOAD_TYPE_COMMON);
		}
	}

	private void unregisterDownloadCallback() {
		DownloadManager manager = DownloadManager.getDownloadManager(getActivity());
		if (null != manager) {
			manager.unregisterCallback(mApperDownloadCallback, JfqModel.DOWNLOAD_TYPE_COMMON);
		}
	}

	/**
	 * Maps a status to the button's text, background, text color and progress bar visibility; a
	 * status not listed here leaves the button unchanged.
	 */
	private void updateProgress(int status, int progress) {
		View rootview = getView();
		if (null != rootview) {
			TextView statusView = (TextView) rootview.findViewById(R.id.jfq_prompt_progress_text);
			ProgressBar pb = (ProgressBar) rootview.findViewById(R.id.jfq_prompt_progress);
			switch (status) {
			case JfqModel.JFQ_TASK_STATUS_UNKNOWN:
			case JfqModel.JFQ_TASK_STATUS_DOWNLOAD: {
				statusView.setText(getActivity().getString(R.string.biz_pc_credits_wall_detail_button_download));
				statusView.setBackgroundResource(R.drawable.ntes_jfq_detail_shape_download_selector);
				statusView.setTextColor(Color.WHITE);
				pb.setVisibility(View.INVISIBLE);
				break;
			}
			case JfqModel.JFQ_TASK_STATUS_COMPLETE: {
				statusView.setText(getActivity().getString(R.string.biz_pc_credits_wall_detail_button_installed));
				statusView.setBackgroundResource(R.drawable.ntes_jfq_detail_shape_installed_selector);
				statusView.setTextColor(0xFF1F1F1F);
				pb.setVisibility(View.INVISIBLE);
				break;
			}
			case JfqModel.JFQ_TASK_STATUS_DOWNLOADING:
				statusView.setText(String.format(getActivity().getString(R.string.biz_pc_credits_wall_detail_button_downloading), progress));
				// While downloading, the button background is transparent and the progress bar is
				// made visible with the current percent.
				statusView.setBackgroundColor(0x00FFFFFF);
				statusView.setTextColor(Color.WHITE);
				pb.setProgress(progress);
				pb.setVisibility(View.VISIBLE);
				break;

			case JfqModel.JFQ_TASK_STATUS_DOWNLOADED:
				statusView.setText(getActivity().getString(R.string.biz_pc_credits_wall_detail_button_downloaded));
				statusView.setBackgroundResource(R.drawable.ntes_jfq_detail_shape_downloaded_selector);
				statusView.setTextColor(Color.WHITE);
				pb.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	/*****************监听应用安装和删除********************/
	private MyInstalledReceiver mMyInstalledReceiver;

	/**
	 * Turns package add and remove broadcasts into updateDownloadButton calls, using the package
	 * name from the intent data.
	 */
	public class MyInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For a package: URI the scheme-specific part is the package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") ){  
				updateDownloadButton(packageName, true);
			}  
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") ){ 
				updateDownloadButton(packageName, false);
			}
		}

	}
	
	/**
	 * 更新安装按钮状态
	 * @param packageName 安装或卸载的应用包名
	 */
	private void updateDownloadButton(String packageName, boolean isInstalled){
		// Broadcasts for other packages, or ones that arrive before any offer is loaded, are
		// ignored. A match sets appStatus to complete on install or to downloadable on removal,
		// then redraws the button.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		
		View rootview = getView();
		if (null == rootview) {
			return;
		}
		
		if (null != mDetailData) {
			String packagename = ModelUtils.getStringValue(mDetailData, "pn");
			if(TextUtils.isEmpty(packagename) || !packagename.equalsIgnoreCase(packageName)) {
				return;
			} else {
				if (isInstalled){
					mDetailData.put("appStatus", JfqModel.JFQ_TASK_STATUS_COMPLETE);
					updateProgress(JfqModel.JFQ_TASK_STATUS_COMPLETE, 0);
				} else {
					mDetailData.put("appStatus", JfqModel.JFQ_TASK_STATUS_DOWNLOAD);
					updateProgress(JfqModel.JFQ_TASK_STATUS_DOWNLOAD, 0);
				}
			}
		}
	}
	
	/*****************监听应用安装和删除********************/
}
