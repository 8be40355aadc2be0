/*
 * Application class that adds nothing of its own and passes onCreate through to MyApplication.
 */
package com.netease.doctor2;

import com.netease.util.app.MyApplication;

public class DoctorApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
