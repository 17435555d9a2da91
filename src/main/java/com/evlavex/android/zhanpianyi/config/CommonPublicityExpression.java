/*
 * Holds fixed share and invite texts plus image URLs used when content is shared. Each getter
 * appends a caller-supplied invite code to a message that ends in a download link's "code="
 * parameter. getSharedInviteURL instead looks up the stored invite code through
 * CommonSettingProvider, so it needs a Context.
 */
package com.evlavex.android.zhanpianyi.config;

import android.content.Context;

import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

public class CommonPublicityExpression {
	/**
	 * 短信直接邀请
	 */
	private static final String InviteBySMS = "优品汇，手机必备消费神器，消费省钱，分享还能赚钱，立即下载：http://www.promo-app.example/d.html?code=";
	public static final String Store_Shoping_Share = "想不到的惊喜，就在这里！";
	public static final String Goods_Shoping_Share = "大家都在抢，还不快来看看！";
	public static final String MyContacts_Share = "分享了全球最好的商品，只要分享就有收益，加入优品汇，创业很简单！";
	public static final String BrandLogoUrl="http://www.promo-app.example/shared-logo.png";
	public static final String HongBaoUrl="http://www.promo-app.example/hongbao_share.png";
	public static final String Merchant_Share = "这家店很有特色，去体验下吧！";
	/**
	 * Plain concatenation: the code is appended unencoded, and a null code becomes the literal
	 * text "null".
	 */
	public static final String getInviteBySMS(String mCode){
		return InviteBySMS+mCode;
	}
	
	private static final String CheckIn = "傻傻的坚持，只是想有一天能让你看到，优品汇，手机必备消费神器，消费省钱，还能赚钱，再送365积分（元），立即下载：http://promo-app.example/d.html?code=";
	public static final String getCheckIn(String mCode){
		return CheckIn+mCode;
	}
	
	/**
	 * 推广商品
	 */
	private static final String SharedProduct = "优品汇，特惠商品多多，{Item标题} 免费拿，赶快点击下载：http://promo-app.example/d.html?code=";
	/**
	 * The "{Item标题}" placeholder in the template is not replaced here, so the result contains it
	 * as written.
	 */
	public static final String getSharedProduct(String mCode){
		return SharedProduct+mCode;
	}
	
	/**
	 * 推广活动
	 */
	private static final String SharedActivity = "点击下载优品汇，惊喜不断，优惠多多，凭优品汇消费，享受极低价格;{Item标题}，赶快点击下载: http://promo-app.example/d.html?code=";
	public static final String getSharedActivity(String mCode){
		return SharedActivity+mCode;
	}
	
	
	private static final String SHAREURL = "http://promo-app.example/d.html?code=";
	/**
	 * Builds the bare invite link, with no message, from the code stored for the current user.
	 */
	public static final String getSharedInviteURL(Context context){
		String mCode="";
		mCode=CommonSettingProvider.PersonalInfo.getInviteCode(context);
		return SHAREURL+mCode;
	}
}
