// Stand-in for the CC screen recorder's floating-window listener: not the real recorder.
package com.netease.cc.record.listener;

public interface FloatWindowStateListener {
	void onStateChange(boolean isShowing);
}
