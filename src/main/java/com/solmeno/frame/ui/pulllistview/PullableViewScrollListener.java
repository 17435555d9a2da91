/*
 * Callback notified with the view when a pullable view scrolls.
 */
package com.solmeno.frame.ui.pulllistview;

import android.view.View;

public interface PullableViewScrollListener {
	public void onPullableViewScroll(View view);
}
