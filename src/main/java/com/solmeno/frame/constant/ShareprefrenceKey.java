/*
 * Holds one preferences file name and one key name for park data.
 */
package com.solmeno.frame.constant;

public class ShareprefrenceKey {
	public  static final String BOJI_PARK_SP_NAME = "boji_park_shared_preference";
	public static final String PARK_LOCAL_CIRCLEST_ID = "park_local_circlest_id";
}
