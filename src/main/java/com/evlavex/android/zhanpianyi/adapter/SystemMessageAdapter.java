/*
 * Reuses MyShopingMessageAdapter unchanged for system messages, passing the activity, rows and
 * handler straight to its constructor without adding any members.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.List;
import java.util.Map;

/**
 * 系统消息列表: 与发货通知同一行布局、同样左滑删除
 */
public class SystemMessageAdapter extends MyShopingMessageAdapter {

	public SystemMessageAdapter(Activity activity, List<Map<String, Object>> datas, Handler handler) {
		super(activity, datas, handler);
	}
}
