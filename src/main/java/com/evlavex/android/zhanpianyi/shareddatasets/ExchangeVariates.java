/*
 * Keeps a process-wide unread message count, which starts at zero when the class loads.
 */
package com.evlavex.android.zhanpianyi.shareddatasets;

public class ExchangeVariates {
	public static int g_unread_msg_count = 0;
}
