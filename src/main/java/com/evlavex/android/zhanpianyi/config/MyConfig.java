/*
 * Holds the client's fixed settings: the network text encoding, the server base address, a folder
 * on external storage, and the server endpoint URLs. Each URL is SERVER_CHEN followed by a path,
 * usually through the HOST prefix, and is joined from literals, so its value is fixed when this
 * code is compiled. Templates with %s slots must be filled in order before use, and the share
 * pages ending in '=' take an identifier appended to the end. DIR and ENVIROMENT_DIR_CACHE are the
 * only values worked out at run time.
 */
package com.evlavex.android.zhanpianyi.config;

import android.os.Environment;

import java.io.File;

/**
 * All members are static, and nothing here creates an instance. Each String field built only from
 * literals and other such fields is a compile-time constant, so other classes copy its value into
 * their own code when they are compiled. After you edit one, recompile every class that reads it,
 * or those classes keep the old text.
 */
public class MyConfig {
	/**
	 * Unlike the fields below, this field is not final, so its value is not copied into other
	 * classes. Readers fetch it from this class each time, and any assignment made elsewhere
	 * changes the charset for every later reader. Reading it also starts class initialization,
	 * which runs the external-storage lookup for DIR.
	 */
	public static String CHARSET_UTF8 = "utf-8";// 网络请求编码
	/**
	 * SERVER and PORT do not feed SERVER_CHEN, which repeats their text as its own literal. Every
	 * URL in this class is built from SERVER_CHEN, so changing only these two fields moves no
	 * endpoint.
	 */
	public static final String SERVER = "http://203.0.113.10";
	public static final String PORT = ":80";
	/**
	 * This is the base of every URL here and has no trailing slash, so each path joined to it has
	 * to begin with '/'. Port 80 is the HTTP default, so the address behaves the same with or
	 * without the explicit port.
	 */
	public static final String SERVER_CHEN = "http://203.0.113.10:80";// 服务器
	
	/**
	 * This version prefix sits between SERVER_CHEN and most paths, so USER_INFO_URL works out to
	 * SERVER_CHEN + "/mobile/api/v1/me". USER_LOGOUT_URL, GET_PRODUCT_URL, FORGET_PSD_URL, the
	 * share pages and STORE_BLOCKED_URL leave it out, so a change here does not reach them.
	 */
	public static final String HOST = "/mobile/api/v1";
	/**
	 * This is the prefix for .html pages rather than API paths, and in this class only
	 * STORE_BLOCKED_URL uses it.
	 */
	public static final String HOST_HTML = "/mobile/html";
	public static final String USER_INFO_URL = SERVER_CHEN + HOST + "/me";// 个人信息
	public static final String RECHARING_URL = SERVER_CHEN + HOST
			+ "/member/recharging/recharging";// 充值
	public static final String SENDREDENVELOPE_URL = SERVER_CHEN + HOST
			+ "/member/send-red-envelope";// 发钱吧红包
	/**
	 * This template has one %s slot, the member id in the query string. With String.format, an id
	 * of 12 gives SERVER_CHEN + "/mobile/api/v1/member/freezeCredit?memberId=12". Calling format
	 * with no argument throws MissingFormatArgumentException, while extra arguments are ignored
	 * without error.
	 */
	public static final String FREEZECREDIT_URL = SERVER_CHEN + HOST
			+ "/member/freezeCredit?memberId=%s";// 查询会员是否满足提现条件都款项是否被冻结
	public static final String NEED_FREEZECREDIT_URL = SERVER_CHEN + HOST
			+ "/mstore/needFreezeCredit?memberId=%s";// 查询商家实际到账款项是否被冻結
	/**
	 * The invite code lands after '#', in the URL fragment, so it is never sent to the server in
	 * the HTTP request. Only the loaded page itself can read it.
	 */
	public static final String INVITE_SHARE_ANGLE = SERVER_CHEN
			+ "/admin/html/menroll.htm#/mstoreapp?invitecode=%s";
	/**
	 * Unlike the %s templates, this URL and the Goods and Store share URLs end with '=', so the
	 * number is appended by plain concatenation. Values holding '&', '#' or spaces must be
	 * URL-encoded first, or the query is cut short.
	 */
	public static final String Merchant_Share_Url = SERVER_CHEN
			+ "/mobile/wap/shop.html?storeNo=";// 跳转商家页面
	public static final String Goods_Share_Url = SERVER_CHEN
			+ "/mobile/wap/goods-art.html?goodsNo=";// 跳转宝贝页面
	public static final String Store_Share_Url = SERVER_CHEN
			+ "/mobile/wap/index.html?storeNo=";//店铺分享
	/**
	 * This addresses a fixed image at the server root, outside HOST, and takes no parameter.
	 */
	public static final String Wealth_Share_Url = SERVER_CHEN
			+ "/wealth_list.png"; // 账户中心分享地址
	public static final String GET_WISHDETIALINFO_URL = SERVER_CHEN + HOST
			+ "/pyq/birth-receive-detail/%s";// 收钱吧群发生日祝福查看祝福详情
	public static final String GET_WISH_URL = SERVER_CHEN + HOST
			+ "/pyq/birth-receive-count/%s";// 生日祝福（收到的）
	public static final String GET_TO_SOMEONE_SEND_URL = SERVER_CHEN + HOST
			+ "/pyq/birth-receive-this-count/%s";// 收钱吧群发某人生日祝福
	public static final String SEND_WISH_URL = SERVER_CHEN + HOST
			+ "/pyq/birth-send-count/%s";// 生日祝福（发送的）
	public static final String MEMBER_ACCOUNT_URL = SERVER_CHEN + HOST
			+ "/microstore/member/account";// 个人账户
	public static final String MEMBER_ACCOUNT_NEW_URL = SERVER_CHEN + HOST
			+ "/credits/logs";// 账户信息
	/**
	 * The value is worked out once, during class initialization, from the external storage root
	 * Android reports, and later storage changes do not update it. APP_NAME is read through the
	 * class name because reading, by simple name, a field declared further down is a compile error
	 * in a static initializer. Since APP_NAME is a compile-time constant, it already holds "lfx"
	 * here, so the result is the storage root followed by /lfx.
	 */
	public final static String DIR = Environment.getExternalStorageDirectory()
			+ File.separator + MyConfig.APP_NAME;
	/**
	 * The path ends with a separator, so a file name can be appended directly:
	 * ENVIROMENT_DIR_CACHE + "a.jpg" gives <root>/lfx/cache/a.jpg. Only the path string is built
	 * here, and this class does not create the folder.
	 */
	public final static String ENVIROMENT_DIR_CACHE = DIR + File.separator
			+ "cache" + File.separator;// 缓存图片文件夹
	/**
	 * Both DIR and the cache folder derive from this name, so changing it moves both.
	 */
	public static final String APP_NAME = "lfx";// 本应用的安装文件夹名称
	public static final String DEVICE_TYPE = "android";// 设备类型
	// --------------------分项目地址----------------------------------------
	public static final String PROFILE_CITY_URL = SERVER_CHEN + HOST
			+ "/profile/city";// 修改城市
	public static final String USER_LOGOUT_URL = SERVER_CHEN + "/user/logout";// 注销
	public static final String LOGIN_URL = SERVER_CHEN + HOST + "/login";// 登录
	/**
	 * The %s here is a path segment, not a query value. Once filled it must hold no '/', '?' or
	 * '#', or the request goes to a different path.
	 */
	public static final String REGISTER_VOICE_URL = SERVER_CHEN + HOST
			+ "/verification/%s/register-voice-code/get";// 注册语音验证码
	public static final String REGISTRATIONS_URL = SERVER_CHEN + HOST
			+ "/registration";// 注册
	public static final String REGISTER_URL = SERVER_CHEN + HOST
			+ "/registrations/%s/register-code/get/new";// 注册验证码
	public static final String FAST_REGISTER_URL = SERVER_CHEN + HOST
			+ "/fastRegistrations/%s/register-code/get";// 快速注册
	public static final String GET_PRODUCT_URL = SERVER_CHEN + "/user/product";// 获取产品key
	
	public static final String FORGET_PSD_URL = SERVER_CHEN + "/user/forget-pwd";// 获取找回密码验证码
	/**
	 * Two entries fetch a password-reset code: FORGET_PSD_URL above is fixed and sits outside
	 * HOST, while this one sits under HOST and takes one path slot.
	 */
	public static final String RESET_PASSWORDCODE_URL = SERVER_CHEN + HOST
			+ "/member/%s/reset-password-code/get/new";// 获取找回密码验证码
	public static final String FINDPASS_VOICE_URL = SERVER_CHEN + HOST
			+ "/verification/%s/reset-voice-code/get";// 找回密码语音验证码
	public static final String CHANGEPASSWORD_URL = SERVER_CHEN + HOST
			+ "/profile/password";// 修改密码
	public static final String RESET_PHONE_URL = SERVER_CHEN + HOST
			+ "/profile/%s/reset-phone-code/get";// 修改手机号
	public static final String RESET_PHONE_VOICE_URL = SERVER_CHEN + HOST
			+ "/profile/%s/reset-phone-voice-code/get";// 修改手机号录音验证码
	public static final String RESET_PHONE_CELL_URL = SERVER_CHEN + HOST
			+ "/profile/cell-phone";// 重置手机号码
	public static final String CHANGEGENDER_URL = SERVER_CHEN + HOST
			+ "/profile/gender";// 修改性别
	public static final String BIRTHDAY_URL = SERVER_CHEN + HOST
			+ "/profile/birthday";// 修改生日
	public static final String CHANGEEMAIL_URL = SERVER_CHEN + HOST
			+ "/profile/email";// 修改邮箱
	public static final String CHANGEUSERNAME_URL = SERVER_CHEN + HOST
			+ "/profile/real-name";// 修改姓名
	public static final String CHANGEHEADER_URL = SERVER_CHEN + HOST
			+ "/profile/avatar";// 修改头像
	public static final String CLEAR_CACHE_URL = SERVER_CHEN + HOST
			+ "/members/cleanCache";// 清除缓存
	/**
	 * The two slots are page, then pageSize. String.format fills %s by position, so swapping the
	 * arguments swaps the values without any error.
	 */
	public static final String PACKAGE_RAD_LIST_URL = SERVER_CHEN + HOST
			+ "/red-envelope/stat-list?page=%s&pageSize=%s";// 我的发钱吧红包统计列表
	public static final String PACKAGE_RAD_INFO_URL = SERVER_CHEN + HOST
			+ "/red-envelope/all-my-Info";// 我的发钱吧红包详情
	public static final String PACKAGE_RAD_REGISTER_LIST_URL = SERVER_CHEN
			+ HOST + "/red-envelope/%s/register-info";// 领取发钱吧红包人员列表
	public static final String PACKAGE_RAD_GET_URL = SERVER_CHEN + HOST
			+ "/red-envelope/%s/url";// 领取发钱吧红包
	/**
	 * GETBANKCARD_URL and UPDATEBANKCARD_URL resolve to the same string, so the two can only be
	 * told apart by the request made with them. Editing one path leaves the other as it was.
	 */
	public static final String GETBANKCARD_URL = SERVER_CHEN + HOST
			+ "/bank-card";// 获取银行卡
	public static final String CHECKUP_GRADE_URL = SERVER_CHEN + HOST
			+ "/check-upgrade";// 检查更新
	public static final String UPDATEBANKCARD_URL = SERVER_CHEN + HOST
			+ "/bank-card";// 更新银行卡
	public static final String VERIFY_USER_URL = SERVER_CHEN + HOST
			+ "/bank-card/verify-user";// 更新银行卡用户信息验证
	/**
	 * There are three slots: the credit type goes into the path, then page and pageSize into the
	 * query. Arguments (1, 2, 20) give ".../credits/type/1/logs?page=2&pageSize=20".
	 */
	public static final String GETCREDIT_URL = SERVER_CHEN + HOST
			+ "/credits/type/%s/logs?page=%s&pageSize=%s";// 获取积分
	public static final String RICH_ALL_URL = SERVER_CHEN + HOST
			+ "/credit/total/rank";// 财富总排行榜
	public static final String RICH_DAY_URL = SERVER_CHEN + HOST
			+ "/credit/day/rank";// 财富日排行榜
	public static final String RICH_DAY_LINK_URL = SERVER_CHEN + HOST
			+ "/credit/ranking/day/share/url";// 财富日排行榜链接
	/**
	 * This string is identical to RICH_DAY_LINK_URL above, and RICH_ALL_SHARE_URL likewise equals
	 * RICH_ALL_LINK_URL. Each field of a pair has to be edited on its own.
	 */
	public static final String RICH_DAY_SHARE_URL = SERVER_CHEN + HOST
			+ "/credit/ranking/day/share/url";// 财富日排行榜分享
	public static final String RICH_ALL_LINK_URL = SERVER_CHEN + HOST
			+ "/credit/ranking/total/share/url";// 财富总排行榜链接
	public static final String RICH_ALL_SHARE_URL = SERVER_CHEN + HOST
			+ "/credit/ranking/total/share/url";// 财富总排行榜分享
	public static final String UPDATEPASSWORD_URL = SERVER_CHEN + HOST
			+ "/member/%s/password/update";// 更新密码
	public static final String GETMONERY_URL = SERVER_CHEN + HOST
			+ "/credits/withdraw";// 提现
	public static final String GET_CREDITS_URL = SERVER_CHEN + HOST
			+ "/credits/%s";// 获取各项积分
	public static final String UNREADMSG_URL = SERVER_CHEN + HOST
			+ "/messages/unread";// 消息未读数
	public static final String GET_SYSTEMMESSAGE_URL = SERVER_CHEN + HOST
			+ "/messages";// 获取站内信
	public static final String DELETE_SYSTEMMESSAGE_URL = SERVER_CHEN + HOST
			+ "/messages/%s";// 删除站内信
	public static final String GET_SHOPINGMESSAGE_URL = SERVER_CHEN + HOST
			+ "/messages/pager?page=%s&pageSize=%s&msgType=%s";// 获取商城消息
	/**
	 * There are thirteen slots, filled in the order of the query keys from page to orderBy.
	 * cityName and searchText take free text, so pass them already URL-encoded, or a space, '&' or
	 * '#' splits the query into the wrong keys. Every key is always sent, so an empty filter still
	 * needs a value: an empty string gives "cityName=&", while a null argument prints the text
	 * "null".
	 */
	public static final String RETRIEVE_STORES_URL = SERVER_CHEN + HOST
			+ "/stores/retrieve/new?page=%s&pageSize=%s&cityID=%s&cityName=%s&"
			+ "districtID=%s&businessCircleID=%s&categoryID=%s&industryID=%s&"
			+ "range=%s&longitude=%s&latitude=%s&searchText=%s&orderBy=%s";// 分页条件检索所有商户
	/**
	 * The store id goes into the path, then longitude and latitude into the query. %s formats a
	 * Double with Double.toString, so 116.4 prints as "116.4" in any device locale, which %f would
	 * not guarantee.
	 */
	public static final String STORES_STORE_URL = SERVER_CHEN + HOST
			+ "/store/%s?longitude=%s&latitude=%s";// 获取商家详情
	public static final String CATEGORIES_URL = SERVER_CHEN + HOST
			+ "/categories";// 获取一级、二级分类及商家数据
	public static final String COLLECT_LIST_URL = SERVER_CHEN + HOST
			+ "/member/favorite/stores?pageIndex=%s&pageSize=%s";// 收藏列表
	public static final String COLLECT_CANCEL_URL = SERVER_CHEN + HOST
			+ "/favorite/store/%s/cancel";// 取消关注
	public static final String DISTRICTS_BUSSINESS_CIRCELS_URL = SERVER_CHEN
			+ HOST + "/city/%s/districts-bussiness-circles";// 城市的区县及商圈
	public static final String GET_CITIES_URL = SERVER_CHEN + HOST
			+ "/cities/retrieve";// 获取城市列表
	public static final String ATTENTION_STORE = SERVER_CHEN + HOST
			+ "/favorite/store/%s/add";// 关注商户
	/**
	 * This is the same string as COLLECT_CANCEL_URL, and ATTENTION_STORE is its counterpart with
	 * /add in place of /cancel.
	 */
	public static final String CANCLE_ATTENTION_STORE = SERVER_CHEN + HOST
			+ "/favorite/store/%s/cancel";// 取消关注

	public static final String HOTEL_SEARCHLIST_URL = SERVER_CHEN + HOST
			+ "/hotel/list";// 搜索附近酒店
	public static final String HOTEL_DETIALINFO_URL = SERVER_CHEN + HOST
			+ "/hotel/info/%s";// 获取酒店详细信息
	public static final String HOTEL_PICTURE_URL = SERVER_CHEN + HOST
			+ "/hotel/picture/%s";// 获取酒店图片
	/**
	 * All three slots are bare path segments with no keys to label them, so only the caller's
	 * argument order decides their meaning. The same holds for the order-list, comment and nearby
	 * templates that follow, which take three, three and four slots.
	 */
	public static final String HOTEL_ROOMTYPE_URL = SERVER_CHEN + HOST
			+ "/hotel/room/type/%s/%s/%s";// 获取酒店房间类型
	public static final String HOTEL_ORDER_LIST_URL = SERVER_CHEN + HOST
			+ "/hotel/getHotelOrders/%s/%s/%s";// 获取酒店订单
	public static final String HOTEL_COMMENT_URL = SERVER_CHEN + HOST
			+ "/hotel/comment/%s/%s/%s";// 获取酒店评论
	public static final String HOTEL_NEARBY_URL = SERVER_CHEN + HOST
			+ "/hotel/nearby/%s/%s/%s/%s";// 周边酒店
	public static final String HOTEL_ORDER_CONFIRM = SERVER_CHEN + HOST
			+ "/hotel/order";// 酒店确定订单
	public static final String HOTEL_ORDER_URL = SERVER_CHEN + HOST
			+ "/hotel/rooms/reservate";// 酒店房间预订
	public static final String HOTEL_ORDER_CLEAN_URL = SERVER_CHEN + HOST
			+ "/hotel/cancelOrder/%s/%s";// 酒店取消订单
	/**
	 * Paging keys differ by endpoint in this class (page, pageNo or pageIndex), so one template
	 * cannot stand in for another without checking its key names.
	 */
	public static final String SHOPING_ORDER_LIST_URL = SERVER_CHEN + HOST
			+ "/morder/buyerOrder?memberId=%s&pageNo=%s&pageSize=%s";// 购物车订单列表
	public static final String SHOPING_ORDER_Detail_URL = SERVER_CHEN + HOST
			+ "/morder/buyerOrderDetail?memberId=%s&orderNo=%s";// 购物车订单详情
	public static final String STORE_ORDERLIST_URL = SERVER_CHEN + HOST
			+ "/morder/sellerOrder?memberId=%s&orderStatus=%s&pageNo=%s&pageSize=%s";// 商家订单列表
	public static final String STORE_ORDERDETIAL_URL = SERVER_CHEN + HOST
			+ "/morder/sellerOrderDetail?memberId=%s&orderNo=%s";// 商家订单详情
	public static final String STORE_ORDERSUMMARY_URL = SERVER_CHEN + HOST
			+ "/morder/sellerOrderSummary?memberId=%s";// 商家订单汇总统计

	public static final String STORE_GOODS_BY_STATUS_URL = SERVER_CHEN + HOST
			+ "/mgoods/storeGoodsByStatus?storeNo=%s&goodsStatus=%s&pageNo=%s&pageSize=%s";// 商家已上架宝贝

	public static final String STORE_GOODS_GET_DETAIL_URL = SERVER_CHEN + HOST
			+ "/mgoods/goodsDetail?goodsNo=%s";// 商家宝贝详情

	public static final String STORE_GOODS_GET_TYPE_URL = SERVER_CHEN + HOST
			+ "/common/gtype/all";// 商家宝贝获取分组

	public static final String STORE_GOODS_RE_UP_URL = SERVER_CHEN + HOST
			+ "/mgoods/soldGoods";// 商家宝贝重新上架

	public static final String STORE_GOODS_UP_URL = SERVER_CHEN + HOST
			+ "/mgoods/addGoods";// 商家宝貝上架

	public static final String STORE_GOODS_EDIT_URL = SERVER_CHEN + HOST
			+ "/mgoods/updateMyGoods";// 商家宝贝编辑
	public static final String STORE_GOODS_CANCEL_URL = SERVER_CHEN + HOST
			+ "/mgoods/shelvesGoods";// 商家宝贝下架

	public static final String STORE_GOODS_DELETE_URL = SERVER_CHEN + HOST
			+ "/mgoods/deleteGoods";// 商家宝貝删除

	public static final String STORE_DELETE_UPLOAD_FILE_URL = SERVER_CHEN
			+ HOST + "/common/file/delete";// 商家删除上传图片

	public static final String STORE_CREATE_UPLOAD_FILE_URL = SERVER_CHEN
			+ HOST + "/common/file/upload";// 商家创建上传图片

	public static final String STORE_CREATE_URL = SERVER_CHEN + HOST
			+ "/mstore/createStore";// 商家创建

	public static final String STORE_UPDATE_URL = SERVER_CHEN + HOST
			+ "/mstore/updateMyStore";// 商家更新

	public static final String STORE_DETAILS_URL = SERVER_CHEN + HOST
			+ "/mstore/storeDetail?storeNo=%s";// 商家详情

	public static final String STORE_EXIT_URL = SERVER_CHEN + HOST
			+ "/mstore/myStore?memberId=%s";// 商家退出

	public static final String STORE_DELIVERY_URL = SERVER_CHEN + HOST
			+ "/morder/delivery";// 商家发货

	public static final String STORE_CHANGEPRICE_URL = SERVER_CHEN + HOST
			+ "/morder/orderPrice";// 商家修改价格

	public static final String STORE_REFUND_URL = SERVER_CHEN + HOST
			+ "/morder/refund";// 商家确认退货

	/**
	 * This URL is built on HOST_HTML instead of HOST, so it addresses an .html page under
	 * /mobile/html, and the store number fills its query.
	 */
	public static final String STORE_BLOCKED_URL = SERVER_CHEN + HOST_HTML
			+ "/mstore/freeze.html?storeNo=%s";// 商家冻结页面

	public static final String STORE_REPORT_URL = SERVER_CHEN + HOST
			+ "/mstore/reportStore";// 商家报告
	public static final String MGOODSOVERALLCOMMENT_URL = SERVER_CHEN + HOST
			+ "/mcomment/mgoodsOverallComment?goodsNo=%s";// 宝贝评论统计分析
	public static final String MGOODSOVERALLCOMMENT_LIST_URL = SERVER_CHEN
			+ HOST + "/mcomment/mgoodsComment?goodsNo=%s&pageNo=%s&pageSize=%s";// 宝贝分类评论
	public static final String MSTOREOVERALLCOMMENT_URL = SERVER_CHEN + HOST
			+ "/mcomment/mstoreOverallComment?storeNo=%s";// 店铺整体评价状况统计分析
	public static final String MSTOREOVERALLCOMMENT_LIST_URL = SERVER_CHEN
			+ HOST + "/mcomment/mstoreGoodsComment?storeNo=%s&pageNo=%s&pageSize=%s";// 店铺宝贝评论列表

	public static final String ASSESSMENT_SHOPING_URL = SERVER_CHEN + HOST
			+ "/mcomment/commentGoods";// 购物车评论
	public static final String MICRO_STORE_DETAILS_URL = SERVER_CHEN + HOST
			+ "/microstore/microStoreDetails";// 微店信息
	public static final String MICRO_GOODS_DETAILS_URL = SERVER_CHEN + HOST
			+ "/microstore/microGoodsDetails";// 购物车宝贝详情
	public static final String MICRO_STORE_GOODS_LIST_URL = SERVER_CHEN + HOST
			+ "/microstore/microStoreGoodsList";// 店铺宝贝分页查询
	public static final String MICRO_STORE_SEARCH_GOODSLIST_URL = SERVER_CHEN
			+ HOST + "/microstore/microStoreSearchGoodsList";// 店铺宝贝搜索列表
	public static final String FORWARD_STORE_UP_URL = SERVER_CHEN + HOST
			+ "/mstore/forwardStore";// 转发店铺上架
	public static final String FORWARD_GOODS_UP_URL = SERVER_CHEN + HOST
			+ "/mgoods/forwardGoods";// 转发宝貝上架
	public static final String ORDER_FORM_URL = SERVER_CHEN + HOST
			+ "/reserve/add?personCount=%s";// 預定
	public static final String RESERVATION_LIST_URL = SERVER_CHEN + HOST
			+ "/reserves/status/%s?pageIndex=%s&pageSize=%s";// 預定列表

	public static final String RESERVATION_INFO_URL = SERVER_CHEN + HOST
			+ "/reserve/%s";// 預定详情

	public static final String RESERVATION_CANCEL_URL = SERVER_CHEN + HOST
			+ "/reserve/%s/cancel";// 預定取消

	public static final String GROUP_CONSUMPTIONS_URL = SERVER_CHEN + HOST
			+ "/coupon/order/groupbuy/generate";// 团购预约
	public static final String ASSESSMENT_URL_NEW = SERVER_CHEN + HOST
			+ "/order/comment";// 评论
	public static final String STORE_GROUPBUYS_URL = SERVER_CHEN + HOST
			+ "/store/%s/groupbuys";// 商家团购宝贝
	public static final String STORE_VOUCHERS_URL = SERVER_CHEN + HOST
			+ "/store/%s/vouchers";// 商家全民惠宝贝
	public static final String GENERATE_VOUCHER_ORDER_URL = SERVER_CHEN + HOST
			+ "/coupon/order/voucher/generate";// 全民惠预约
	public static final String GET_CASHCOUPON_LIST_URL = SERVER_CHEN + HOST
			+ "/coupon/order/voucher/list?pageIndex=%s&pageSize=%s";// 我的抵价券
	public static final String GET_CASHCOUPON_CODES_LIST_URL = SERVER_CHEN
			+ HOST + "/coupon/order/%s/codes";// 我的抵价券验证码
	public static final String GROUPBUY_ORDER_LIST_URL = SERVER_CHEN + HOST
			+ "/coupon/order/groupbuy/list?pageIndex=%s&pageSize=%s";// 我的团购券
	public static final String GROUPBUY_ORDER_DETAILS_URL = SERVER_CHEN + HOST
			+ "/coupon/order/%s";// 我的团购券详情
	/**
	 * This is the same string as GET_CASHCOUPON_CODES_LIST_URL, so both coupon kinds read their
	 * codes from one path shape.
	 */
	public static final String GROUPBUY_ORDER_CODES_LIST_URL = SERVER_CHEN
			+ HOST + "/coupon/order/%s/codes";// 我的团购券验证码列表
	/**
	 * This is identical to GROUPBUY_ORDER_DETAILS_URL, so reading and deleting an order can only
	 * differ in the request made with the URL, not in its text.
	 */
	public static final String GROUPBUY_ORDER_DELETE_URL = SERVER_CHEN + HOST
			+ "/coupon/order/%s";// 我的团购券删除
	public static final String ADD_ASSESSMENT_URL = SERVER_CHEN + HOST
			+ "/stores/%s/comments";// 提交评论
	public static final String SHOPING_ORDER_DELETE_URL = SERVER_CHEN + HOST
			+ "/morder/deleteBuyerOrder";// 购物车订单删除
	public static final String SHOPING_ORDER_CLEAN_URL = SERVER_CHEN + HOST
			+ "/morder/cancelOrder";// 购物车订单取消
	public static final String SHOPING_ORDER_CONFIRM_URL = SERVER_CHEN + HOST
			+ "/morder/confirmReceive";// 购物车订单确定
	public static final String SHOPING_ORDER_DELAY_URL = SERVER_CHEN + HOST
			+ "/morder/delayReceive";// 购物车订单延期
	public static final String SHOPING_SELLER_DELETE_URL = SERVER_CHEN + HOST
			+ "/morder/deleteSellerOrder";// 商家订单删除
	public static final String STORE_REFUND_VOUCHERS_URL = SERVER_CHEN + HOST
			+ "/coupon/refund";// 全民惠退货

	/**
	 * This is the same string as HOTEL_DETIALINFO_URL, and unlike most entries it carries no
	 * trailing remark.
	 */
	public static final String GET_HOTEL_DETAILINFO = SERVER_CHEN + HOST
			+ "/hotel/info/%s";
	public static final String ACCOUNT_TYPE_URL = SERVER_CHEN + HOST
			+ "/credit/types";// 获取账户类型
	public static final String GET_ACCOUNT_URL = SERVER_CHEN + HOST
			+ "/credits/balance";// 获取账户余额
	public static final String ADD_RECEIVE_ADDRESS_URL = SERVER_CHEN + HOST
			+ "/maddress/addReceiveAddress";// 增加收货地址
	public static final String RECEIVE_ADDRESS_URL = SERVER_CHEN + HOST
			+ "/maddress/receiveAddress?pageNo=%s&pageSize=%s&memberId=%s";// 查询收货地址
	public static final String EDIT_RECEIVE_ADDRESS_URL = SERVER_CHEN + HOST
			+ "/maddress/updateReceiveAddress";// 编辑收货地址
	public static final String DELETE_RECEIVE_ADDRESS_URL = SERVER_CHEN + HOST
			+ "/maddress/deleteRecevieAddress";// 删除收货地址
	public static final String GET_DEFRECEIVE_ADDRESS_URL = SERVER_CHEN + HOST
			+ "/maddress/defReceiveAddress?memberId=%s";// 查询默认地址

	public static final String COMMON_ADDRESS_ALL_URL = SERVER_CHEN + HOST
			+ "/common/address/mstoreAddress";// 查询区县\商圈\城市

	public static final String COMMON_ADDRESS_ALL_CHINA_URL = SERVER_CHEN
			+ HOST + "/common/address/all";// 查询国家省市区县城镇

	/**
	 * This resolves to the same string as STORE_GOODS_GET_TYPE_URL.
	 */
	public static final String COMMON_GTYPE_URL = SERVER_CHEN + HOST
			+ "/common/gtype/all";// 查询行业

	public static final String ALL_ORDERS_RAISE_URL = SERVER_CHEN + HOST
			+ "/me/consumptions/%s/complains";// 维权
	public static final String ALL_ORDERS_RAISE_REASON_URL = SERVER_CHEN
			+ HOST + "/order/complain/reasons";// 维权理由

	public static final String GET_REFUND_REASON_URL = SERVER_CHEN + HOST
			+ "/order/refund/reasons";// 退货理由

	public static final String GENERATE_CONSUMPTIONS_URL = SERVER_CHEN + HOST
			+ "/me/generateConsumptions";// 生成订单
	public static final String CONSUMPTIONS_PAY_URL = SERVER_CHEN + HOST
			+ "/consumption/generate-pay-record";// 普通支付接口
	public static final String ACTIVITY_CONSUMPTIONS_URL = SERVER_CHEN + HOST
			+ "/me/activityConsumptions/pager?page=%s&pageSize=%s";// 根据条件分页查询商家活动消费记录

	public static final String ACTIVITY_CONSUMPTION_URL = SERVER_CHEN + HOST
			+ "/me/activityConsumptions/%s";// 根据推荐码查询商家活动消费记录
	public static final String COMMON_CONSUMPTIONS_URL = SERVER_CHEN + HOST
			+ "/me/commonConsumptions";// 购物车正在进行订单查询
	public static final String DELETE_STORE_COMMENTORDER_URL = SERVER_CHEN
			+ HOST + "/me/commonConsumptions/%s/delete";// 删除订单

	public static final String GET_STORE_COMMON_DETAIL = SERVER_CHEN + HOST
			+ "/me/commonConsumptions/%s";// 购物车订单详情

	public static final String DELETE_STORE_CONSUMPTION_URL = SERVER_CHEN
			+ HOST + "/me/consumptions/%s/delete";// 删除普通订单

	public static final String GET_COMMENT_CONSUMPTIONS_URL = SERVER_CHEN
			+ HOST + "/me/commonConsumptions/pager?page=%s&pageSize=%s";// 购物车订单分页查询
	public static final String STORE_COMMENTS_URL = SERVER_CHEN + HOST
			+ "/store/%s/comments";// 评论
	/**
	 * There are five slots: three path segments, then page and pageSize. Arguments ("S1", 2, 7, 1,
	 * 10) give ".../store/S1/type/2/item/7/comments?page=1&pageSize=10".
	 */
	public static final String STORE_COMMENTS_ALLTYPE_URL = SERVER_CHEN + HOST
			+ "/store/%s/type/%s/item/%s/comments?page=%s&pageSize=%s";// 评论
	public static final String STORE_PICTURES_URL = SERVER_CHEN + HOST
			+ "/store/%s/pictures?pageIndex=%s&pageSize=%s";// 图片
	/**
	 * This shares its path with STORE_COMMENTS_URL and only adds the pageIndex and pageSize query.
	 */
	public static final String STORE_APPRAISE_LIST_URL = SERVER_CHEN + HOST
			+ "/store/%s/comments?pageIndex=%s&pageSize=%s";
	public static final String STORE_ACTIVITIES_URL = SERVER_CHEN + HOST
			+ "/store/%s/activities/available?pageIndex=%s&pageSize=%s";// 商家可用活动
	public static final String GTORE_INFO_URL = SERVER_CHEN + HOST
			+ "/store/%s";// 商家信息
	public static final String SHAREANGLE_STORETOTAL_URL = SERVER_CHEN + HOST
			+ "/angel/invited/stores/summary";
	public static final String SHAREANGLE_STORELIST_URL = SERVER_CHEN + HOST
			+ "/angel/invited/stores?pageIndex=%s&pageSize=%s";
	/**
	 * There are four slots: store id and type in the path, then pageIndex and pageSize in the
	 * query.
	 */
	public static final String SHAREANGLE_STOREDETIAL_URL = SERVER_CHEN + HOST
			+ "/angel/invited/store/%s/type/%s/rebates?pageIndex=%s&pageSize=%s";

	// 邀请
	public static final String CREATE_INVITECODE_URL = SERVER_CHEN + HOST
			+ "/member/inviteCode/add/%s";// 生成邀请码
	public static final String INVITER_SUMMARY_INFO_URL = SERVER_CHEN + HOST
			+ "/member/inviter/summary/info";// 邀请汇总信息
	public static final String INVITER_UPPER_LIST_URL = SERVER_CHEN + HOST
			+ "/member/inviter/list";// 邀请人列表
	public static final String INVITER_LIST_URL = SERVER_CHEN + HOST
			+ "/member/invitee/list?inviterId=%s&type=%s&pageIndex=%s&pageSize=%s";// 被邀请人列表
	/**
	 * This is identical to INVITER_LIST_URL, including the inviterId and type slots.
	 */
	public static final String INVITER_DOWN_LIST_URL = SERVER_CHEN + HOST
			+ "/member/invitee/list?inviterId=%s&type=%s&pageIndex=%s&pageSize=%s";// 被邀请人列表

	// 朋友圈
	public final static String LOGIN_OUT_CIRCLE_URL = SERVER_CHEN + HOST
			+ "/pyq/logout/%s"; // 退出朋友圈
	public final static String LOGIN_CIRCLE_URL = SERVER_CHEN + HOST
			+ "/pyq/login"; // 进入朋友圈
	/**
	 * Unlike the entries around it, this path is not under /pyq, and its slot comes before
	 * /friends/info. CIRCLE_NICK_INFO_URL uses the same /friends/%s/info shape without the /after
	 * prefix.
	 */
	public final static String CIRCLE_UPDATE_IDS_URL = SERVER_CHEN + HOST
			+ "/after/%s/friends/info"; // 朋友圈获取最新更新列表
	public final static String CIRCLE_CANDLE_URL = SERVER_CHEN + HOST
			+ "/pyq/candle/%s";// 收钱吧火苗接口

	public final static String CIRCLE_NICK_INFO_URL = SERVER_CHEN + HOST
			+ "/friends/%s/info";

	/**
	 * This path differs from CONSUMPTIONS_PAY_URL above (/generate/pay-record versus
	 * /consumption/generate-pay-record), so the two cannot be swapped for each other.
	 */
	public final static String GENERATE_PAY_RECORD_URL = SERVER_CHEN + HOST
			+ "/generate/pay-record";// 生成支付记录
	public final static String COMFIRM_ORDER_PAYMENT_URL = SERVER_CHEN + HOST
			+ "/microstore/comfirmOrderPayment";// 确认支付成功
	/**
	 * This and COMFIRM_ORDER_PAYMENT_URL take no slots. Any order identifiers travel in the
	 * request itself, not in the address.
	 */
	public final static String COMFIRM_ORDER_FAILED_PAYMENT_URL = SERVER_CHEN + HOST
			+ "/microstore/failedToPayComfirmOrderPayment";// 刚创建订单后支付失败
}
