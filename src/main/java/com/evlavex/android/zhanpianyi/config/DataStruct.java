/*
 * Keys and marker values for reading the server's JSON replies and the user's stored settings,
 * kept in one place so parsing code and storage code use the same spelling.
 */
package com.evlavex.android.zhanpianyi.config;

/**
 * 返回的数据结构
 */

public class DataStruct {
	
	/**返回的Json数据中的标识 error*/
	public static final String JSON_ERROR = "error";
	/**返回的Json数据中的标识 status*/
	public static final String JSON_STATUS = "status";
	/**返回的Json数据中的标识 total*/
	public static final String JSON_TOTAL = "total";
	/**返回的Json数据中的标识 data*/
	public static final String JSON_DATA = "data";
	/**返回的Json数据中的标识 message*/
	public static final String JSON_MESSAGE = "message";
	/**返回的Json数据中的标识 PHPSESSID*/
	public static final String PHPSESSID = "PHPSESSID";
	
	//错误码	
	public static final String ERROR_NO = "errno";
	/**
	 * Unlike the key names around it, this is a value: the status that marks a successful reply.
	 */
	public static final String JSON_OK = "1";//成功Json数据中的标识 
	
	/**
	 * These result keys name the error fields of web replies, separate from the errno and status
	 * keys above.
	 */
	public static final String RESULT_CODE = "resultCode"; //web的错误码	
	public static final String RESULT_MESSAGE = "resultMsg";//web的错误信息
	public static final String RESULT_PROPERTIES="properties";
	/**
	 * Key names for the upgrade flag and version in a version-check reply.
	 */
	public static final String isUpgrade="isUpgrade";
	public static final String VERSION="version";
	
	/** 用户信息 */
	public static final class USER{
		/** 用户配置信息名称*/
		public static final String SP_NAME = "user";
		/**  用户UID*/
		public static final String UID = "uid";
		/** 用户的密码*/
		public static final String PASSWORD = "password";
		/** 自定义的错误*/
		public static final String DEFINE_ERROR = "define_error";
		/** 用户信息*/
		public static final String USER_JSON = "user_JSON";
	}
	
}
