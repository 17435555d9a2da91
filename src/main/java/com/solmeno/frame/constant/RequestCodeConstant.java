/*
 * Fixed integer request codes from 100 through 111, each distinct, named for photo, group,
 * profile, roster and registration actions. Interface fields are implicitly public, static and
 * final, so the repeated modifiers change nothing.
 */
package com.solmeno.frame.constant;

public interface RequestCodeConstant {
	/** 请求获取非自己的员工列表 */
	final static int REQUEST_WORKER_LIST = 100;
	/**请求创建组*/
	final static int REQUEST_CREATE_GROUP = 101;
	/**请求查看组*/
	final static int REQUEST_VIEW_GROUP   = 102;

	/** 请求拍照获取头像 */
	final static int REQUEST_TAKE_PHOTO = 103;
	/** 请求相册获取头像 */
	final static int REQUEST_PICK_PHOTO = 104;
	/** 请求签名修改 */
	final static int REQUEST_SIG_EDIT = 105;
	/** 请求名字修改 */
	final static int REQUEST_NAME_EDIT = 106;

	/** 请求拍照修改公司LOGO */
	final static int REQUEST_CORP_IMAGE = 107;

	final static int PROFILE_EDIT = 108;
	
	final static int REQUEST_REGISTRE =109;
	final static int REQUEST_ADD_ROSTER =110;
	
	final static int REQUEST_REGISTER_CORP =111;
}
