/*
 * Shows the signed-in user's red packet summary and a paged list of red packet records. onCreate
 * reads the stored token and fires two independent GET requests. One fills the header view (share
 * count, usable credit, avatar) and toggles the empty-state layout; the other appends a page of
 * records to dataList and hands it to the adapter. Pull-down resets to page 1, and pull-up asks
 * for the next page unless noMore is set. Both response handlers work only while the static
 * redPacketInfoActivity is non-null, which onCreate sets and onDestroy clears.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.RedPacketInfoAdapter;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 红包信息页面
 */
public class RedPacketInfoActivity extends BaseBackActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	public final static String TAG = RedPacketInfoActivity.class
			.getSimpleName();

	private TextView titleText, rightText; // 标题内容，按钮

	private ListView mListView; // 列表视图
	private PullToRefreshView mPullToRefreshView; // 下拉刷新视图

	private RedPacketInfoAdapter adapter = null; // 红包信息列表适配器
	/**
	 * Holds every loaded page in list order; list position p (after the header) maps to
	 * dataList.get(p - 1).
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(); // 数据列表
	/**
	 * Reassigned to the server's list object on each successful page, so it only ever holds the
	 * latest page.
	 */
	private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String, Object>>(); // 临时数据列表
	private RelativeLayout hongbao_rly_nothing1;
	/**
	 * Page number, starting at 1; it is incremented before a load-more request and rolled back on
	 * no network, failure or a non-1 status, so the next pull retries the same page.
	 */
	private int index = 1; // 页面号码
	private int size = 10; // 分页大小
	/**
	 * Set once totalCount is no larger than dataList.size(); only a pull-down refresh clears it
	 * again.
	 */
	private boolean noMore; // 是否无更多数据
	private int totalCount; // 总数

	private View headView; // 头部视图
	private TextView totalJifen; // 总计积分
	private TextView shareCounts; // 分享次数
	private TextView name; // 昵称
	private CircleImageView headImg; // 头像

	private String token; // 操作口令

	/**
	 * Set in onCreate and nulled in onDestroy; the response callbacks check it to skip UI work
	 * once the page is gone, and the expired-token button uses it to finish this page.
	 */
	public static RedPacketInfoActivity redPacketInfoActivity = null; // 当前活动类实例引用

	public BitmapUtils bitmapUtils; // 图片引用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet_info);

		// 初始化
		findView();

		// Assigned before the token lookup and both requests, which pass or check this reference.
		redPacketInfoActivity = this;

		token = CommonSettingProvider.MainSet.getToken(redPacketInfoActivity);

		bitmapUtils = new BitmapUtils(this);

		// 添加监听
		mListView.setOnItemClickListener(this);
		// The nickname line is the stored real name plus a fixed suffix, set here rather than by
		// the info request.
		name.setText(CommonSettingProvider.PersonalInfo
				.getRealName(redPacketInfoActivity) + "共分享");

		// 获取红包信息（顶部数据区域）
		getPackageInfo(token);

		// 获取红包列表
		getPackageList(token);
	}

	@Override
	protected void onDestroy() {
		// 当前活动类实例引用置空
		redPacketInfoActivity = null;
		// Clearing the static reference first makes any response that arrives later skip its UI
		// updates.
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void findView() {
		// 返回箭头
		this.findView(R.id.left_title_img).setOnClickListener(this);

		titleText = (TextView) this.findView(R.id.title_text);
		titleText.setText("红包信息");
		rightText = (TextView) this.findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("规则");
		rightText.setOnClickListener(this);

		// 列表视图
		mListView = (ListView) this.findView(R.id.red_packet_info_lv);
		hongbao_rly_nothing1 = (RelativeLayout) this
				.findView(R.id.hongbao_rly_nothing1);
		// The header is inflated without a parent and added before any adapter is set, so it takes
		// list position 0; onItemClick offsets by one for this.
		headView = this.getLayoutInflater().inflate(
				R.layout.activity_red_packet_info_head_view, null);
		mListView.addHeaderView(headView);

		// 头
		shareCounts = (TextView) headView.findViewById(R.id.red_packet_detail_total); // 分享条数
		totalJifen = (TextView) headView.findViewById(R.id.red_packet_detail_jifen); // 可兑换积分
		name = (TextView) headView.findViewById(R.id.red_packet_detail_name); // 名称
		headImg = (CircleImageView) headView.findViewById(R.id.red_packet_detail_head_img); // 头像

		// 下拉刷新视图
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.pull_refresh_view);
		// Both pull directions are handled by this activity through onHeaderRefresh and
		// onFooterRefresh.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; then the back arrow finishes the page and the right text
		// opens the rules page in SimpleWebViewActivity through the "url" extra.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.left_title_img:
			this.finish();
			break;
		case R.id.right_title_text:
			// 打开规则页面
			String url = "http://www.redpacket.example/hongbao/hongbao.html";

			Intent i = new Intent();
			i.putExtra("url", url);
			i.setClass(this, SimpleWebViewActivity.class);
			this.startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pisition, long id) {
		// 位置0为头部视图
		if (pisition > 0) {
			// 启动下一个页面
			Intent intent = new Intent(redPacketInfoActivity,
					RedPacketDetailActivity.class);

			// The detail page receives a one-element ArrayList wrapping the tapped row's map;
			// tapping position 3, for example, sends dataList.get(2).
			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			listData.add(dataList.get(pisition - 1));
			intent.putExtra("mapList", (Serializable) listData);
			this.startActivity(intent);
		}
	}
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Posted with a 1 ms delay so the work runs after the gesture callback returns; the footer
		// animation ends at once, then, for example, index 2 becomes 3 and page 3 is requested.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();

				if (!noMore) {
					index++;
					getPackageList(token);
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The time label passed first is the current time in seconds formatted by
				// Const.convert; the no-argument call follows.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();

				// Returning to page 1 makes the success handler clear dataList before appending,
				// so the list is replaced rather than duplicated.
				index = 1;
				noMore = false;
				getPackageList(token);
			}
		}, 1);

	}

	/**
	 * 获取红包信息
	 * 
	 * @param token
	 *            操作口令
	 */
	private void getPackageInfo(String token) {
		// Without a network only a toast is shown and the header keeps its layout defaults.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast
					.show(this, R.drawable.toast_worning, getResources()
							.getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			// The token travels as a request header named "token", not as a query parameter.
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/red-envelope/all-my-Info";
			MyLog.v(TAG, "url = " + url);

			// 启动调用
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 页面仍存在时才刷新界面
							MyLog.v(TAG, responseInfo.result);
							if (redPacketInfoActivity != null) {
								// 解析
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = null;
									// Status may arrive as a String or as a number parsed to
									// Double; the number is cast to int and turned into text, so
									// 1.0 becomes "1" and -1.0 becomes "-1" for the comparisons
									// below.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) ((Double) resultMap
														.get("status"))));
									}
									MyLog.v(TAG, "error = " + error);

									if (error.equals("1")) {
										// 赋值展示
										// 总数(分享次数)

										shareCounts
												.setText(new Double(
														(Double) resultMap
																.get("totalCount"))
														.intValue()
														+ "");
										// 可提取积分
										totalJifen.setText(resultMap.get(
												"useCredit").toString());
										// The avatar comes from the locally stored head reference,
										// not from this response.
										bitmapUtils
												.display(
														headImg,
														CommonSettingProvider.PersonalInfo
																.getHeadRef(redPacketInfoActivity));
										// The share count is read back from the TextView it was
										// just written to: "0" shows the empty layout, and any
										// other value, such as totalCount 5.0 shown as "5", hides
										// it.
										String sscounts = shareCounts.getText()
												.toString();
										int sscount = Integer
												.parseInt(sscounts);
										if (sscount == 0) {
											hongbao_rly_nothing1
													.setVisibility(View.VISIBLE);
										} else {
											hongbao_rly_nothing1
													.setVisibility(View.GONE);
										}

									} else if (error.equals("-1")) {
										// 如token过期,清空用户缓存数据,重新登录
										final AlertDialogUI builder = new AlertDialogUI(
												redPacketInfoActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										// Confirming dismisses the dialog, clears personal data,
										// finishes this page, and then finishes RedPacketActivity
										// and WealthCenterActivity if their static references are
										// non-null.
										builder.setPositiveButton(
												"确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(redPacketInfoActivity);
														// 首先关掉红包信息
														redPacketInfoActivity
																.finish();
														// 再关掉我的红包
														if (RedPacketActivity.redPacketActivity != null) {
															RedPacketActivity.redPacketActivity
																	.finish();
														}
														// 最后关掉财富中心
														if (WealthCenterActivity.wealthCenterActivity != null) {
															WealthCenterActivity.wealthCenterActivity
																	.finish();
														}

													}
												});
									} else {// 错误提示(提示服务器返回的错误)
										// Any status other than 1 or -1 shows the server's
										// "message" text in a toast.
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(
												RedPacketInfoActivity.this,
												R.drawable.toast_right,
												errorInfo);
									}

								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (redPacketInfoActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (redPacketInfoActivity == null) {
							}
						}
					});
		}
	}

	/**
	 * 获取红包列表
	 * 
	 * @param token
	 *            操作口令
	 */
	private void getPackageList(String token) {
		MyLog.v(TAG, "getPackageList()");

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			// Undoes the increment made by a pull-up; page 1 is never decremented, so index stays
			// at least 1.
			if (index > 1) {
				index--;
			}
			CustomToast
					.show(this, R.drawable.toast_worning, getResources()
							.getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/red-envelope/stat-list?page=%s&pageSize=%s";
			// Page number and size fill the two placeholders in order; index 2 with size 10 asks
			// for page=2&pageSize=10.
			url = String.format(url, index, size);
			MyLog.v(TAG, "url = " + url);

			// 启动调用
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 页面仍存在时才刷新界面
							MyLog.v(TAG, responseInfo.result);
							if (redPacketInfoActivity != null) {
								// 解析
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = null;
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) ((Double) resultMap
														.get("status"))));
									}
									MyLog.v(TAG, "error = " + error);

									// A failed page rolls index back so the next pull-up asks for
									// the same page again.
									if (!error.equals("1") && index > 1) {
										index--;
									}

									if (error.equals("1")) {
										// 赋值展示
										// 清空
										if (1 == index) {
											// On page 1 both lists are emptied so a refresh
											// replaces the old rows.
											dataList.clear();
											dataListTemp.clear();
										}

										// 操作
										dataListTemp = (List<Map<String, Object>>) resultMap
												.get("redEnvelopeStatList");
										// The page is appended, so dataList grows by the page's
										// length; earlier pages stay in place.
										dataList.addAll(dataListTemp);

										// 刷新界面
										totalCount = new Double(
												(Double) resultMap
														.get("totalCount"))
												.intValue();
										// The adapter is built once around dataList; later pages
										// reuse it through refreshData with the same list.
										if (adapter == null) {
											adapter = new RedPacketInfoAdapter(
													redPacketInfoActivity,
													dataList);
											mListView.setAdapter(adapter);
										} else {
											adapter.refreshData(dataList);
										}

										// 总数
										if (totalCount <= dataList.size()) {
											// With totalCount 23 and pages of 10, the third page
											// brings dataList to 23 rows, so noMore becomes true
											// and further pull-ups only end the animation.
											noMore = true;
										}

									} else if (error.equals("-1")) {
										// 如token过期,清空用户缓存数据,重新登录
										final AlertDialogUI builder = new AlertDialogUI(
												redPacketInfoActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton(
												"确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(redPacketInfoActivity);
														// 首先关掉红包信息
														redPacketInfoActivity
																.finish();
														// 再关掉我的红包
														if (RedPacketActivity.redPacketActivity != null) {
															RedPacketActivity.redPacketActivity
																	.finish();
														}
														// 最后关掉财富中心
														if (WealthCenterActivity.wealthCenterActivity != null) {
															WealthCenterActivity.wealthCenterActivity
																	.finish();
														}
													}
												});
									} else {// 错误提示(提示服务器返回的错误)
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(
												RedPacketInfoActivity.this,
												R.drawable.toast_right,
												errorInfo);
									}

								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (redPacketInfoActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// A transport failure rolls the page back the same way as a
							// non-success status.
							if (index > 1) {
								index--;
							}
							if (redPacketInfoActivity == null) {
							}
						}
					});
		}
	}
}
