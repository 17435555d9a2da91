/*
 * Shows two ranking lists in a swipeable pager, one FragmentRich_Item built with "0" and one with
 * "1", and lets the user share the list that is selected. onCreate wires the views, fragments,
 * pager and radio group in that order, and the pager and radio group keep each other in step. The
 * radio listener is the only place richType changes. The share button copies
 * FragmentRich_Item.Share_text, fetches a share link for the list picked by richType, then opens a
 * ShareSDK OnekeyShare panel. That panel's custom logo posts the list to the circle feed through
 * SendWaveHandler, and richActivity is cleared in onDestroy so late network callbacks can tell the
 * screen is gone.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.google.gson.Gson;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.utils.ProtobufUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.fragment.myrich.FragmentRich_Item;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.CustomViewPager;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

/**
 * 
 * 文件描述：财富 - 富豪榜主Activity
 */

public class RichActivity extends BaseActivity{
	private RadioGroup richRadioGroup;
	private RadioButton richAllBtn;
	private RadioButton richDayBtn;
	
	/**
	 * Both are built in initFragment; showShare casts them back to FragmentRich_Item to read their
	 * description view.
	 */
	Fragment richAllFragment;
	Fragment richDayFragment;
	
	/**
	 * Backing list for mAdapter; index 0 holds the "0" list and index 1 the "1" list, matching
	 * pager positions and richType values.
	 */
	List<Fragment> allFragments;
	
	private String url;
	private String token;
	private String shareString;
	private String shareErrorInfo;
	private String shareUrl;
	CustomViewPager mPager;
	/**
	 * 0 for the first list, 1 for the second; it picks both the share-link endpoint in shareData
	 * and the post fields in showShare.
	 */
	private int richType = 0;
	private MyButton shareImg;
	/**
	 * Self reference set in onCreate and nulled in onDestroy; the shareData success callback
	 * checks it for null before touching the UI.
	 */
	private RichActivity richActivity;
	
	/**
	 * Created during construction but reads allFragments only when asked, so initFragment must
	 * fill the list before the pager gets this adapter, or getCount would dereference null.
	 */
	private FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return allFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return allFragments.get(position);
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.rich_list);
		richActivity = this;
		// Read once here and sent as the token header on every share-link request.
		token = CommonSettingProvider.MainSet.getToken(this);
		initUI();
		// Must run before initViewPager, because setting the adapter queries allFragments.
		initFragment();
		// 设置 Viewpager
		initViewPager();
		initRadioButtonsListener();
		shareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copied at click time, so the share title uses whatever text the fragment last
				// stored in the static field.
				shareString = FragmentRich_Item.Share_text;
				shareData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Lets network callbacks that arrive after destruction see null and skip their UI work.
		richActivity = null;
		super.onDestroy();
	}

	private void initViewPager() {
		// Replaces the pager looked up in initUI; this rich_viewpager is the one that receives the
		// listener and adapter.
		mPager = (CustomViewPager) this.findViewById(R.id.rich_viewpager);
		mPager.setOnPageChangeListener(mPagerListener);
		// 不要让它自己销毁掉它自己的实例！！
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setIsCanScroll(true);
	}

	private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checking the matching button fires the radio group listener, which sets richType, so
			// a swipe also changes what gets shared; that listener's setCurrentItem targets the
			// page already shown.
			switch (position) {
			case 0:
				richAllBtn.setChecked(true);
				break;
			case 1:
				richDayBtn.setChecked(true);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
		}
	};
	
	
	private void initRadioButtonsListener() {
		richRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Example: tapping the second button moves the pager to page 1 and sets richType
				// to 1, so the next share requests the day ranking link.
				switch (checkedId) {
				case R.id.recent_wealth:
					mPager.setCurrentItem(0);
					richType = 0;
					break;
				case R.id.day_earn:
					mPager.setCurrentItem(1);
					richType = 1;
					break;

				default:
					// Reached only for an id other than the two buttons; the page and richType
					// stay as they were.
					shareString = FragmentRich_Item.Share_text;
					break;
				}
			}
		});
	}

	/*
	 * 
	 * 初始化view
	 */
	private void initUI() {
		// Overwritten by initViewPager before the pager is used.
		this.mPager = (CustomViewPager)findView(R.id.comment_viewpager);
		richRadioGroup = (RadioGroup) findView(R.id.rich_radio_group);
		richAllBtn = (RadioButton) findView(R.id.recent_wealth);
		richDayBtn = (RadioButton) findView(R.id.day_earn);
		shareImg = (MyButton)findView(R.id.rich_right_title_img);
		findView(R.id.rich_left_title_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpBack();
			}
		});
	}
	/*
	 * 
	 * 初始化Fragment
	 */
	private void initFragment() {
		// The string argument selects which list each fragment shows; the order of adding below
		// sets its page index.
		richAllFragment = new FragmentRich_Item("0");
		richDayFragment = new FragmentRich_Item("1");
		// Clearing instead of reallocating keeps the same list object the adapter reads from.
		if (allFragments == null) {
			allFragments = new ArrayList<Fragment>();
		} else {
			allFragments.clear();
		}
		allFragments.add(richAllFragment);
		allFragments.add(richDayFragment);
	}

	/**
	 * 分享
	 */
	private void showShare(String shareUrl) {
		// Called only after the share-link request returns status "1"; that link serves as title
		// link, text suffix, url and site url.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shareString);

		oks.setTitleUrl(shareUrl);
		oks.setText(shareString + " " + shareUrl);

		oks.setImageUrl("http://203.0.113.10:80/wealth_list.png");
		oks.setUrl(shareUrl);

		oks.setComment("一起乐分享");

		oks.setSite("乐分享");

		oks.setSiteUrl(shareUrl);

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			}

			@Override
			public void onComplete(Platform platform, int i,
					HashMap<String, Object> stringObjectHashMap) {
			}

			@Override
			public void onCancel(Platform platform, int i) {
			}
		});
		// Both bitmaps come from the same drawable and are passed with copyUrl as one custom logo
		// entry, whose listener posts to the circle feed instead of a share platform.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);
		Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);
		String copyUrl = this.getResources().getString(R.string.wealth_center_perfectlight);
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				// The branches differ only in the fragment read, the name and goodsType; for any
				// other richType the map stays empty and "{}" is sent.
				if (richType  == 0) {
					paramMap.put("goodsDescribe", ((FragmentRich_Item) richAllFragment).getRichDescView());
					paramMap.put("goodsName", "财富榜");
					paramMap.put("goodsPic", "http://203.0.113.10:80/wealth_list.png");
					paramMap.put("goodsType", "share_credit_countryrank");
					paramMap.put("goodsLink", shareUrl);
				} else if (richType == 1) {
					paramMap.put("goodsDescribe", ((FragmentRich_Item) richDayFragment).getRichDescView());
					paramMap.put("goodsName", "日赚榜");
					paramMap.put("goodsPic", "http://203.0.113.10:80/wealth_list.png");
					paramMap.put("goodsType", "share_credit_dayrank");
					paramMap.put("goodsLink", shareUrl);
				}
				// SendWaveHandler stores the returned wave and shows the success or failure toast.
				CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(), null , new SendWaveHandler());
			}
		};

		oks.setCustomerLogo(bitmap, bitmap2, copyUrl, listener);
		// 启动分享GUI
		oks.show(this);

	}

	private void shareData() {
		// Without a network only a toast is shown and no request is made.
		if (!XutilsHttpClient.isNetWorkAvaiable(RichActivity.this)) {
			CustomToast.show(RichActivity.this, R.drawable.toast_worning, this
					.getResources().getString(R.string.please_check_network));
			
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			// richType 0 selects the total ranking endpoint and 1 the day ranking endpoint; any
			// other value leaves url as it was.
			if (richType == 0) {
				url = "http://203.0.113.10:80/mobile/api/v1/credit/ranking/total/share/url";
				MyLog.i("财富榜------>url----", url);
			} else if (richType == 1) {
				url = "http://203.0.113.10:80/mobile/api/v1/credit/ranking/day/share/url";
				MyLog.i("日赚榜------>url----", url);
			}
			XutilsHttpClient.getInstance(richActivity).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							MyLog.v("Qvr------>", responseInfo.result);
							// Skips all handling if the activity was destroyed while the request
							// was in flight.
							if (richActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);

								if (resultMap != null) {
									String error;
									// The status may come as text or as a number; a Double is
									// truncated to an int, so 1.0 becomes "1" and -1.0 becomes
									// "-1", while any other type or a missing status gives "",
									// which falls to the message branch.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else if (resultMap.get("status") instanceof Double) {
										error = String
												.valueOf((int) ((double) ((Double) resultMap
														.get("status"))));

									} else {
										error = "";
									}

									MyLog.v("Qvr---->", "error = " + error);

									if (error.equals("1")) {
										// 获取分享链接后弹出分享界面
										shareUrl = resultMap.get("url") + "";
										showShare(shareUrl);

									} else if (error.equals("-1")) {
										/** 二次登录 */
										final AlertDialogUI builder = new AlertDialogUI(
												richActivity);
										builder.setMessage(RichActivity.this
												.getResources().getString(
														R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Confirming clears stored personal data, closes
														// this screen and, if it is still alive,
														// WealthCenterActivity.
														builder.dismiss();
														ClearPersonalData.clearPersonalData(richActivity);
														richActivity.finish();
														if (WealthCenterActivity.wealthCenterActivity != null) {
															WealthCenterActivity.wealthCenterActivity.finish();
														}
													}
												});

									} else {
										// Any status other than "1" or "-1" shows the server's
										// message field as an error toast.
										shareErrorInfo = (String) resultMap
												.get("message");

										CustomToast.show(richActivity,
												R.drawable.toast_error,
												shareErrorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v("QVR---->", "onStart()");
							if (richActivity == null) {

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v("QVR---->", "onFailure() : msg = " + msg);
							if (richActivity == null) {

							}
						}
					});
		}
	}
	/**
	 * Handles the reply to the circle post sent from the share panel's custom logo listener.
	 */
	public class SendWaveHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
			
			if (responseBody != null) {
				// The body is parsed as a protobuf payload, then its extension data as
				// PBRespSendWave; if any step yields null, nothing is stored and no toast appears.
				Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
				if (payload != null && (null != payload.getExtentionData())) {
					LogUtil.v("TW", "SendWaveHandler:success   " + payload.toString());
					Circle.PBRespSendWave res = (Circle.PBRespSendWave) ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespSendWave.class);
					if (res != null) {
						List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
						waves.add(res.getWave());
						
						List<Uri> notifyUris = new ArrayList<Uri>();
						// Both URIs are notified so observers of the wave list and of wave user
						// info reload after the insert.
						notifyUris.add(CircleUris.URI_WAVE);
						notifyUris.add(CircleUris.URI_WAVE_USERINFO);
						CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);
					  CustomToast.show(richActivity, R.drawable.toast_right, "分享人脉圈成功！");

					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A failure that carries an exception is also logged. The toast appears in every case.
			if (error != null) {
				LogUtil.i("Ravel CircleReleaseDynamicFragment", error.getMessage());
			}
			CustomToast.show(richActivity, R.drawable.toast_error, "分享人脉圈失败");
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}
}
