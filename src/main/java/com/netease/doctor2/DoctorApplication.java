package com.netease.doctor2;

import android.app.Application;

public class DoctorApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
