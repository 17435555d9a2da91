/*
 * Contract for a pull-to-refresh header: the list sets and reads its visible height, reports State
 * and height changes, and asks for its refresh height.
 */
package com.solmeno.frame.ui.pulllistview;

import android.view.View;

public interface PullListHeader {
	public enum State{
		STATE_NORMAL,
		STATE_READY_TO_REFRESH,
		STATE_REFRESH_ING,
		STATE_REFRESH_COMPLETE
	}
	
	public void setVisiableHeight(int height);
	public int getVisiableHeight();
	public void onStateChange(State state);
	public View getView();
	public void enableRefresh(boolean enable);//是否允许刷新
	public int getRefreshHeight();
	public void onHeaderHeightChange(int height);
}
