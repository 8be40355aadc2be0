/*
 * Entry point of the credits wall feature. init registers the download callback and starts an
 * analytics session on a background thread, and destroy undoes both, so the two calls are meant to
 * be paired. setCallback reads the app id and account from the host's callback and saves them in
 * preferences. getAppId and getAccount read them back, falling back to a default account string or
 * an empty app id when nothing was saved.
 */
package com.netease.jfq.main;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.jfq.R;
import com.netease.mobileanalysis.MobileAgent;
import com.netease.util.PrefHelper;

public class Jfq {

	public static interface JfqCallback {
		/**
		 * 获取开启的 appid
		 */
		public String getAppId(Context context);

		/**
		 * 获取开启的 account
		 */
		public String getAccount(Context context);
	}

	public static final String JFQ_SAVE_APPID_KEY = "ntes_jfq_save_appid";
	public static final String JFQ_SAVE_ACCOUNT_KEY = "ntes_jfq_save_account";

	/**
	 * 开启积分墙功能<br>
	 * 注册下载回调，并在后台线程中启动 MobileAgent 会话
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		JfqModel.registerJfqApperCallback(context);
		// MobileAgent setup runs in an AsyncTask so it stays off the calling thread; the task
		// keeps only the application context.
		MobileAgentTask task = new MobileAgentTask(context.getApplicationContext());
		task.execute();
	}

	/**
	 * 关闭积分墙功能，与 init 配对使用<br>
	 * 注销下载回调，并结束 MobileAgent 会话
	 */
	public static void destroy(Context context) {
		JfqModel.unregisterJfqApperCallback(context);
		MobileAgent.sessionEnd(context.getApplicationContext());

	}

	/**
	 * 从回调中获取 appid 和 account 并保存下来
	 */
	public static void setCallback(Context context, JfqCallback callback) {
		if (null != callback) {
			// The callback is read only at this moment, so later changes inside it are not seen
			// until setCallback is called again.
			PrefHelper.putString(context, JFQ_SAVE_APPID_KEY, callback.getAppId(context));
			PrefHelper.putString(context, JFQ_SAVE_ACCOUNT_KEY, callback.getAccount(context));
		}
	}

	public static String getAccount(Context context) {
		return PrefHelper.getString(context, JFQ_SAVE_ACCOUNT_KEY, "default_mobile_jfq_account");
	}

	public static String getAppId(Context context) {
		return PrefHelper.getString(context, JFQ_SAVE_APPID_KEY, "");
	}

	public static class MobileAgentTask extends AsyncTask<Object, Object, Object> {
		private Context mContext;

		public MobileAgentTask(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				MobileAgent.setmCustomKey("YOUR_MOBILE_AGENT_KEY");
				MobileAgent.setmCustomeMid("examplecorp");
				MobileAgent.setCustomeVersion(mContext.getString(R.string.ntes_jfq_version));
				MobileAgent.getErrorOnCreate(mContext);
				MobileAgent.sessionStart(mContext);
			} catch (Exception e) {

			}

			return null;
		}

	}

}
