/*
 * Shows the detail screen for one red packet the user sent. The packet summary arrives through the
 * launching intent as a list of maps, and the header and bottom panels are set from its first
 * entry. The list of people who claimed the packet is then fetched from the server with the login
 * token. Tapping the bottom button asks the server for a share link for the same packet id and
 * hands it to the one-key share panel. redEnvelopeId is set in onCreate before either request,
 * since both URLs are built from it, and each success callback checks the self-reference that
 * onDestroy clears before touching views.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.RedPacketDetailAdapter;
import com.evlavex.android.zhanpianyi.config.CommonPublicityExpression;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红包详细界面
 */
public class RedPacketDetailActivity extends BaseBackActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Log tag used by every MyLog call in the class.
	 */
	public static final String TAG = RedPacketDetailActivity.class
			.getSimpleName();
	/**
	 * Self-reference used as the Context in callbacks; onDestroy sets it to null so a response
	 * arriving after the screen is gone returns early in onSuccess.
	 */
	private RedPacketDetailActivity redPacketDetailActivity;
	private TextView titleText;
	private ListView mListView;
	private CircleImageView headImg;
	private TextView packageName;
	private TextView packageInfo;
	private LinearLayout bottonLL;
	private RelativeLayout hongbao_rly_no;
	private RelativeLayout hongbao_rly_nothing;
	private Button continueSendBT;
	private PullToRefreshView mPullToRefreshView;
	private View headView;
	private List<Object> mData = new ArrayList<Object>();
	private RedPacketDetailAdapter mAdapter = null;
	/**
	 * Page counter changed only by the pull-to-refresh handlers: a footer pull raises it while
	 * noMore is false, and a header pull resets it to 0.
	 */
	private int index = 0;
	private boolean noMore;
	// 登录令牌
	private String token;
	public BitmapUtils bitmapUtils;
	/**
	 * Packet summary passed by the caller under the "mapList" extra; only element 0 is read, so
	 * the list must be non-empty.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	/**
	 * Claim records from the last successful register-info response, handed to the adapter.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private int redEnvelopeId;
	/**
	 * totalCount minus grapCount from the summary, e.g. 10 sent and 3 claimed gives 7.
	 */
	private int remainPackageNums;
	/**
	 * Server status of the packet; 0 selects the branch that can show the continue-sending bar,
	 * and any other value shows the hongbao_rly_nothing panel.
	 */
	private int hongbaoStatus;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the share SDK up front so the OnekeyShare panel built in showShare can be
		// shown later.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_red_packet_detail);
		// Must run before the summary is applied below, since it finds the header TextViews and
		// the bottom panels that the following lines write to.
		findView();
		this.redPacketDetailActivity = this;
		token = CommonSettingProvider.MainSet
				.getToken(redPacketDetailActivity);
		bitmapUtils = new BitmapUtils(this);
		// Unchecked cast; the extra must be a serializable List of maps or this line throws.
		listMap = (List<Map<String, Object>>) getIntent().getSerializableExtra(
				"mapList");
		// 显示用户头像
		bitmapUtils.display(headImg,
				CommonSettingProvider.PersonalInfo
						.getHeadRef(redPacketDetailActivity));
		// Each numeric field is cast to double, so the parsed values must be boxed Doubles; an
		// Integer or String here would throw ClassCastException. intValue drops fractions, so 10.0
		// - 3.0 gives 7.
		remainPackageNums = new Double((double) listMap.get(0).get(
				"totalCount")).intValue()
				- new Double((double) listMap.get(0).get("grapCount"))
						.intValue();
		// With totalCount 10, allCredit 5 and 7 left, the header reads "10个红包共5元,还剩7个"; allCredit
		// is appended as stored, so a double such as 5.0 prints with its decimal point.
		packageInfo.setText(new Double((double)listMap.get(0).get("totalCount")).intValue()+"个红包共"+listMap.get(0).get("allCredit")
				+"元,"+"还剩"+remainPackageNums+"个");
		packageName.setText(CommonSettingProvider.PersonalInfo
				.getRealName(redPacketDetailActivity) + "的红包");
		redEnvelopeId = new Double((double) listMap.get(0).get("redEnvelopeId"))
				.intValue();
		hongbaoStatus = new Double((double) listMap.get(0).get("status"))
				.intValue();
		// Status 0 with packets left shows the bottom bar and hongbao_rly_no; status 0 with none
		// left hides all three panels, and a negative remainder does the same.
		if (hongbaoStatus == 0) {
			if (remainPackageNums > 0) {
				bottonLL.setVisibility(View.VISIBLE);
				hongbao_rly_no.setVisibility(View.VISIBLE);
			} else if (remainPackageNums == 0) {
				bottonLL.setVisibility(View.GONE);
				hongbao_rly_no.setVisibility(View.GONE);
				hongbao_rly_nothing.setVisibility(View.GONE);
			} else {
				bottonLL.setVisibility(View.GONE);
				hongbao_rly_no.setVisibility(View.GONE);
				hongbao_rly_nothing.setVisibility(View.GONE);
			}

		} else {
			// A non-zero status shows only the hongbao_rly_nothing panel, whatever number of
			// packets remains.
			hongbao_rly_nothing.setVisibility(View.VISIBLE);
			bottonLL.setVisibility(View.GONE);
			hongbao_rly_no.setVisibility(View.GONE);
		}
		mListView.setOnItemClickListener(this);
		// The header is added here, before the adapter is set in the request callback, because
		// older ListView versions reject addHeaderView after setAdapter.
		mListView.addHeaderView(headView);
		// 获取已领取红包信息
		getPackageRegisterList(token);
	}
	@Override
	protected void onDestroy() {
		// Clearing this makes late network callbacks see null and skip UI work.
		redPacketDetailActivity = null;
		super.onDestroy();
	}

	private void findView() {
		// The back arrow routes to onClick, where it finishes the activity.
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("乐分享红包");
		mListView = (ListView) findView(R.id.red_packet_detail_lv);
		// 初始化 PullToRefreshView
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 加载头部布局
		headView = getLayoutInflater().inflate(
				R.layout.activity_red_packet_detail_head_view, null);
		// Header views are looked up inside headView, not the activity layout, because the header
		// is inflated with no parent and joins the list only in onCreate.
		headImg = (CircleImageView) headView
				.findViewById(R.id.share_package_head_img);
		packageName = (TextView) headView.findViewById(R.id.share_package_name);
		packageInfo = (TextView) headView.findViewById(R.id.share_package_info);
		// The bottom bar and status panels live in the activity layout, so they are found on the
		// activity itself.
		bottonLL = (LinearLayout) findView(R.id.redracket_detail_bottom_llL);
		hongbao_rly_nothing = (RelativeLayout) findView(R.id.hongbao_rly_nothing);
		hongbao_rly_no = (RelativeLayout) findView(R.id.hongbao_rly_no);
		continueSendBT = (Button) findView(R.id.redracket_detail_bottom_bt);
		continueSendBT.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first so the base class can handle its own ids; the two cases here
		// cover back and the continue-sending button.
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
		break;
		case R.id.redracket_detail_bottom_bt:
			// Fetches a share URL for this packet and, on success, opens the share panel with it.
			getPackageGetUrl(token);
		break;
		}
	}

	/**
	 * ItemClick事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * 底部刷新方法实现
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The completion is posted with a 1 ms delay so it runs on the UI thread after the current
		// touch handling; it does not reload the list.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					++index;
				}
			}
		}, 1);
	}

	/**
	 * 顶部刷新方法实现
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stamps the header with the current time in seconds, as formatted by
				// Const.convert, then resets paging so the next footer pull counts from index 0.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 0;
				noMore = false;
			}
		}, 1);
	}

	/**
	 * 获取已领取红包信息
	 * 
	 * @param token
	 *            登录令牌
	 */
	private void getPackageRegisterList(String token) {
		MyLog.v(TAG, "getPackageList()");
		// Without a network the user sees only a toast, no request is sent, and the list keeps
		// what it showed.
		if (!XutilsHttpClient.isNetWorkAvaiable(redPacketDetailActivity)) {
			CustomToast
					.show(redPacketDetailActivity,
							R.drawable.toast_worning,
							getResources().getString(
									R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			// The login token travels as a request header, not a query parameter.
			params.addHeader("token", token);
			String url = "http://203.0.113.1:80/mobile/api/v1/red-envelope/%s/register-info";
			// %s is filled with the integer packet id, giving one register-info path per packet.
			url = String.format(url, redEnvelopeId);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (redPacketDetailActivity == null) {
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (redPacketDetailActivity == null) {
								return;
							}
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							// A null map, as from an unparsable body, is ignored without any
							// message.
							if (resultMap != null) {
								String error = "";
								// The status may arrive as a string or as a JSON number; a number
								// such as 1.0 is cast to int first so it compares as "1" rather
								// than "1.0".
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String
											.valueOf((int) ((double) resultMap
													.get("status")));
								}
								MyLog.v(TAG, "error = " + error);
								// "1" means success, "-1" means the login is no longer valid, and
								// any other status shows the server's message field in a toast.
								if (error.equals("1")) {
									dataList = (List<Map<String, Object>>) resultMap
											.get("redEnvelopeRegisterInfos");
									// The first success creates the adapter and attaches it; later
									// successes only swap in the new list.
									if (mAdapter == null) {
										mAdapter = new RedPacketDetailAdapter(
												redPacketDetailActivity,
												dataList);
										mListView.setAdapter(mAdapter);
									} else {
										mAdapter.refreshData(dataList);
									}
								} else if (error.equals("-1")) {
									// The confirm button clears stored personal data and closes
									// this screen and three others through their static instance
									// fields, which must all still be set or finish throws a
									// NullPointerException.
									final AlertDialogUI builder = new AlertDialogUI(
											redPacketDetailActivity);
									builder.setMessage(getResources()
											.getString(R.string.cleanPerson));
									builder.setPositiveButton(
											"确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData
															.clearPersonalData(redPacketDetailActivity);
													redPacketDetailActivity
															.finish();
													RedPacketInfoActivity.redPacketInfoActivity
															.finish();
													RedPacketActivity.redPacketActivity
															.finish();
													WealthCenterActivity.wealthCenterActivity
															.finish();
												}
											});
								} else {
									// The cast assumes the message field holds a string.
									String error1 = (String) resultMap
											.get("message");
									CustomToast
											.show(redPacketDetailActivity,
													R.drawable.toast_right,
													error1);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failures are only logged; the list stays as it was.
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (redPacketDetailActivity == null) {
							}
						}
					});
		}
	}

	/**
	 * 获取分享url
	 * 
	 * @param token
	 *            登录令牌
	 */
	private void getPackageGetUrl(String token) {
		MyLog.v(TAG, "getPackageList()");
		if (!XutilsHttpClient.isNetWorkAvaiable(redPacketDetailActivity)) {
			CustomToast
					.show(redPacketDetailActivity,
							R.drawable.toast_worning,
							getResources().getString(
									R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			// Same token header and id-based path as the register-info request, but this endpoint
			// returns the share link in its url field.
			params.addHeader("token", token);
			String url = "http://203.0.113.1:80/mobile/api/v1/red-envelope/%s/url";
			url = String.format(url, redEnvelopeId);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (redPacketDetailActivity == null) {
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (redPacketDetailActivity == null) {
								return;
							}
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error = "";
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String
											.valueOf((int) ((double) resultMap
													.get("status")));
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// The link is kept in shareUrl and passed straight to the
									// share panel.
									shareUrl = (String) resultMap.get("url");
									showShare(shareUrl);
								} else if (error.equals("-1")) {
									// Same session-expired handling as in getPackageRegisterList.
									final AlertDialogUI builder = new AlertDialogUI(
											redPacketDetailActivity);
									builder.setMessage(getResources()
											.getString(R.string.cleanPerson));
									builder.setPositiveButton(
											"确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData
															.clearPersonalData(redPacketDetailActivity);
													redPacketDetailActivity
															.finish();
													RedPacketInfoActivity.redPacketInfoActivity
															.finish();
													RedPacketActivity.redPacketActivity
															.finish();
													WealthCenterActivity.wealthCenterActivity
															.finish();
												}
											});
								} else {
									String error1 = (String) resultMap
											.get("message");
									CustomToast
											.show(redPacketDetailActivity,
													R.drawable.toast_right,
													error1);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (redPacketDetailActivity == null) {
							}
						}
					});
		}
	}

	 /* 调用分享界面
	 * 
	 * @param url 分享URL  */
	private void showShare(String url) {
		// The same URL serves as title link, content link and site link.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitleUrl(url);
		// A logged-in user's invite code is fed to CommonPublicityExpression.getCheckIn for both
		// text and title; otherwise an empty string is passed.
		if (!CommonSettingProvider.MainSet.getIsLogin(redPacketDetailActivity)) {
			oks.setText(CommonPublicityExpression.getCheckIn(""));
			oks.setTitle(CommonPublicityExpression.getCheckIn(""));
		}else{
			oks.setText(CommonPublicityExpression.getCheckIn(CommonSettingProvider.PersonalInfo
					.getInviteCode(redPacketDetailActivity)));
			oks.setTitle(CommonPublicityExpression.getCheckIn(CommonSettingProvider.PersonalInfo
					.getInviteCode(redPacketDetailActivity)));
		}
		oks.setImageUrl("http://www.app-share.example/shared-logo.png");
		oks.setUrl(url);
		oks.setComment("一起乐分享");
		oks.setSite("乐分享");
		oks.setSiteUrl(url);
		// All three share result callbacks are empty, so success, cancel and error give no
		// feedback on this screen.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}
			@Override
			public void onComplete(Platform arg0, int arg1,
								   HashMap<String, Object> arg2) {
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		// Opens the panel with this activity as its context.
		oks.show(this);
	}

}
