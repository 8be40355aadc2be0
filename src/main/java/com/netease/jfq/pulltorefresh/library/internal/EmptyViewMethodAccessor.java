/*
 * Lets a list view offer two separate ways of attaching an empty view.
 */
package com.netease.jfq.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}
