/*
 * Callbacks for refresh and load-more requests from a pullable view.
 */
package com.solmeno.frame.ui.pulllistview;

public interface PullableViewListener {
	public void onRefresh();
	public void onLoadMore();
}
