/*
 * Holds the app's package name as one shared string constant for other code to read.
 */
package com.evlavex.android.zhanpianyi.shareddatasets;

public class CommonConfig {
	
	// 包名
	public static final String Pack_Name = "com.evlavex.android.zhanpianyi";
}
