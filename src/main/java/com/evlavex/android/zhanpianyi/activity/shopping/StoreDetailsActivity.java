/*
 * Shows one store's page: a list header with the store's profile, rating scores and deposit note,
 * and below it a paged list of the store's goods. onCreate reads storeNo from the launching intent
 * and starts three independent requests: store details, overall comment scores and the first goods
 * page. A successful details response starts a fourth request for the seller's frozen credit. The
 * callbacks first check the static storeDetailsActivity, which onCreate sets and onDestroy clears,
 * before they touch views. The paging state in index and noMore is shared by the pull-to-refresh
 * handlers, refreshData and the goods-list callbacks, and sharing uses the store fields filled by
 * the details response.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.utils.ProtobufUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ShoppingAdapter;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pb.circle.Circle;

import pb_global.Global;

/**
 * Pulling the list down calls onHeaderRefresh and pulling it up calls onFooterRefresh, because
 * this activity registers itself with the PullToRefreshView in init.
 */
public class StoreDetailsActivity extends BaseBackActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = ShoppingListActivity.class.getSimpleName();

	/**
	 * Holds the live instance while the page exists. The request callbacks read it as a liveness
	 * test, and because it is public and static, code outside this class can also reach the page
	 * through it.
	 */
	public static StoreDetailsActivity storeDetailsActivity;
	/**
	 * The 1-based number of the most recently requested goods page. When a request for a later
	 * page fails, it is moved back by one so that the next pull-up asks for the same page again.
	 */
	private int index = 1;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private ProgressDialog progress;
	private TextView storeRatTv, deliverySpeedTv, ServiceTv, productTv,
			goToAssementText;
	/**
	 * These stay empty strings until the details response arrives, so a share started earlier
	 * sends empty name, image and link.
	 */
	private String storeName = "", storePic = "", storeLink = "";

	public BitmapUtils bitmapUtils;
	private View topView;
	private RatingBar storeRat;
	private ShoppingAdapter shoppingAdapter;
	/**
	 * Holds the goods rows gathered across pages. A first-page response replaces it with a new
	 * list instead of clearing the old one.
	 */
	private List<Map<String, Object>> workData;
	private String storeNo;
	/**
	 * Set when a page returns fewer rows than were asked for. After that, a pull-up shows a "no
	 * more" toast and sends no request.
	 */
	private boolean noMore;
	/**
	 * Read from the details response and sent as the memberId of the frozen-credit request.
	 */
	private int sellerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		// The share SDK is initialised here, before showShare can open its panel.
		ShareSDK.initSDK(this);
		this.setContentView(R.layout.activity_store_detail);
		// Set before the requests start so their callbacks pass the non-null check.
		storeDetailsActivity = this;
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.store_top_bg);
		// init has to run before the requests, because their callbacks write into the views and
		// adapter that init looks up and creates.
		init();
		Intent intent = getIntent();
		// With no intent the page closes at once and starts no request.
		if (intent == null) {
			finish();
		} else {
			storeNo = intent.getStringExtra("storeNo");
			getMicroStoreDetails();
			getmstoreOverallComment();
			// Loads page 1 with 10 rows; later pages keep the size of 10.
			getStoreGoodsList(index, 10);
		}
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		mListView = (ListView) this.findViewById(R.id.list);
		// The header is inflated without a parent and added to the list, so it scrolls together
		// with the goods. It is added before setAdapter, which older Android versions require.
		topView = LayoutInflater.from(this).inflate(
				R.layout.store_detail_header, null);
		mListView.addHeaderView(topView);

		workData = new ArrayList<Map<String, Object>>();
		// The adapter starts with the same list object as workData. Later loads pass the current
		// list to it through refreshData.
		shoppingAdapter = new ShoppingAdapter(this, workData);
		mListView.setAdapter(shoppingAdapter);

		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.share).setOnClickListener(this);

		storeRat = (RatingBar) topView.findViewById(R.id.store_rat);
		storeRatTv = (TextView) topView.findViewById(R.id.rat_tv);
		deliverySpeedTv = (TextView) topView.findViewById(R.id.deliverySpeed_tv);
		ServiceTv = (TextView) topView.findViewById(R.id.Service_tv);
		productTv = (TextView) topView.findViewById(R.id.product_tv);
		topView.findViewById(R.id.all_customer_ass_lin).setOnClickListener(this);
		goToAssementText = (TextView) topView
				.findViewById(R.id.go_to_assement_text);

		this.findViewById(R.id.lead_store_lin).setOnClickListener(this);
		// The guide overlay stays visible until the user taps it once. That tap stores the
		// main_lead_6 flag, and the overlay is then hidden on every later visit.
		if (CommonSettingProvider.PersonalInfo.getBooleanKey(this, "main_lead_6", false)) {
			this.findViewById(R.id.lead_store_lin).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.lead_store_lin).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			showShare();
			break;
		// Opens the full comment list for this store. The comment-score callback disables this
		// entry when the store has no comments.
		case R.id.all_customer_ass_lin:
			Intent intent = new Intent();
			intent.setClass(this, StoreAssementActivity.class);
			intent.putExtra("storeNo", storeNo);
			startActivity(intent);
			break;

		case R.id.lead_store_lin: {
			CommonSettingProvider.PersonalInfo.putBooleanKey(this, "main_lead_6", true);
			this.findViewById(R.id.lead_store_lin).setVisibility(View.GONE);
			break;
		}
		}
		// Every click, whether or not a case above handled it, is also passed on to
		// BaseBackActivity.onClick.
		super.onClick(v);
	}

	private void showShare() {
		// The store link serves as the title URL, the page URL and the site URL, and it is also
		// appended to the share text.
		String inviteUrl = storeLink;
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("【" + storeName + "】想不到的惊喜，就在这里！");
		oks.setTitleUrl(inviteUrl);
		oks.setText("【" + storeName + "】想不到的惊喜，就在这里！ " + inviteUrl);
		oks.setImageUrl(storePic);
		oks.setUrl(inviteUrl);
		oks.setComment("一起乐分享");
		oks.setSite("乐分享");
		oks.setSiteUrl(inviteUrl);
		// All three callbacks are empty, so the result of a platform share is not acted on.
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

		// 自定义添加到人脉圈
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_icon);
		// The same drawable is decoded twice, once for the enabled state and once for the disabled
		// state of the custom entry.
		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_icon);
		String label = getResources().getString(R.string.wealth_center_perfectlight);
		// The custom entry posts the store to the circle feed. It serialises the map below to
		// JSON, sends it with sendWaveCommodity, and SendWaveHandler handles the reply.
		oks.setCustomerLogo(enableLogo, disableLogo, label,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("goodsDescribe", "【" + storeName
								+ "】想不到的惊喜,就在这里！");
						paramMap.put("goodsName", storeName);
						paramMap.put("goodsNo", storeNo);
						paramMap.put("goodsPic", storePic);
						paramMap.put("goodsType", "share_weishang_store");
						paramMap.put("goodsLink", storeLink);
						CircleHttpClinet.sendWaveCommodity(
								new Gson().toJson(paramMap).toString(), null,
								new SendWaveHandler());
					}
				});
		// 启动分享GUI
		oks.show(this);
	}

	// 微店发动态
	public class SendWaveHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		/**
		 * The body is parsed as a protobuf payload, and its extension data as a PBRespSendWave. A
		 * success toast appears only when the body, the payload and the response all parse. If any
		 * of them is missing, nothing is shown.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			if (responseBody != null) {
				Global.Payload payload = ProtobufUtils
						.parseResponseToPayload(responseBody);
				if (payload != null && payload.getExtentionData() != null) {
					LogUtil.v("TW", "SendWaveHandler:success   "
							+ payload.toString());
					Circle.PBRespSendWave res = ProtobufUtils
							.parseResponseToSubObj(payload.getExtentionData(),
									Circle.PBRespSendWave.class);
					if (res != null) {

						// 存库通知UI刷新
						List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
						waves.add(res.getWave());
						List<Uri> notifyUris = new ArrayList<Uri>();
						notifyUris.add(CircleUris.URI_WAVE);
						notifyUris.add(CircleUris.URI_WAVE_USERINFO);
						// Saves the returned wave and notifies both URIs, so that anything
						// observing the wave or wave-user data reloads.
						CircleWaveTable.insertOrUpdateWavesAndNotify(waves,
								notifyUris);
						CustomToast.show(StoreDetailsActivity.this,
								R.drawable.toast_right, "分享人脉圈成功！");
					}
				}
			}
		}

		/**
		 * The failure toast appears whether or not an error object is given; the error message is
		 * logged only when one is.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

			if (error != null) {
				LogUtil.i("Alan CircleReleaseDynamicFragment",
						error.getMessage());
			}
			CustomToast.show(StoreDetailsActivity.this,
					R.drawable.toast_error, "分享人脉圈失败");
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference makes callbacks that arrive later skip their work.
		storeDetailsActivity = null;
		if (shoppingAdapter != null) {
			// The adapter's and the activity's BitmapUtils each have a memory cache, and both are
			// cleared.
			shoppingAdapter.bitmapUtils.clearMemoryCache();
		}
		if (bitmapUtils != null) {
			bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Posting with a 1 ms delay runs the body on the UI thread after the current touch event.
		// The footer indicator is closed first, then the next page is requested. With 25 goods,
		// pages 1 and 2 return 10 rows each and page 3 returns 5, which is fewer than 10, so the
		// next pull-up only shows the toast.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index++;
					getStoreGoodsList(index, 10);
				} else {
					CustomToast.show(StoreDetailsActivity.this,
							R.drawable.toast_worning,
							getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header is completed twice, first with an "updated at" label built from the
				// current epoch seconds and then with no label.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Paging is reset, and because index is 1 when the response arrives, page 1
				// replaces workData.
				index = 1;
				noMore = false;
				getStoreGoodsList(index, 10);
			}
		}, 1);
	}

	/**
	 * 刷新页面数据
	 * 
	 */
	public void refreshData() {
		MyLog.v(TAG, "refreshData()");
		if (workData == null || workData.size() == 0) {
			index = 1;
			noMore = false;
			getStoreGoodsList(index, 10);
		} else {
			index = 1;
			noMore = false;
			getStoreGoodsList(index, workData.size() + 1);
		}
	}

	/**
	 * POSTs a JSON body holding storeNo while a cancelable progress dialog is shown. When status
	 * is 1, it fills the header views, saves the share fields and builds the description, then
	 * starts freezeCreditData. Any other status shows a toast and leaves the page.
	 */
	private void getMicroStoreDetails() {
		MyLog.v(TAG, "getMicroStoreDetails()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("storeNo", storeNo);
			try {
				// If the encoding is not supported, the exception is only printed and the request
				// is sent with no body.
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/microstore/microStoreDetails";
			MyLog.v(TAG, "params = " + jsonObject.toString());
			MyLog.v(TAG, "url = " + url);
			// ProgressDialog.show displays the dialog immediately, and onStart calls show on the
			// same dialog again.
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (storeDetailsActivity != null) {
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									// The code expects JSON numbers in the map as Double values,
									// so it unboxes them and truncates to int. For example, 1.0
									// becomes 1.
									int status = (int) (double) ((Double) resultMap
											.get("status"));
									if (status == 1) {
										Map<String, Object> dataMap = (Map<String, Object>) resultMap
												.get("microStore");
										if (dataMap != null) {
											bitmapUtils.display(
													StoreDetailsActivity.this
															.findViewById(R.id.image),
													(String) dataMap
															.get("icon"));
											bitmapUtils.display(
													StoreDetailsActivity.this
															.findViewById(R.id.head),
													(String) dataMap
															.get("logo"));
											((TextView) StoreDetailsActivity.this
													.findViewById(R.id.goodsNum))
													.setText(""
															+ (int) (double) ((Double) dataMap
																	.get("goodsNum")));
											((TextView) StoreDetailsActivity.this
													.findViewById(R.id.soldNum))
													.setText(""
															+ (int) (double) ((Double) dataMap
																	.get("soldedNum")));
											((TextView) StoreDetailsActivity.this
													.findViewById(R.id.title))
													.setText((String) dataMap
															.get("storeName"));
											((TextView) StoreDetailsActivity.this
													.findViewById(R.id.store_name))
													.setText((String) dataMap
															.get("storeName"));
											storeName = (String) dataMap
													.get("storeName");
											storePic = (String) dataMap
													.get("logo");
											storeLink = (String) dataMap
													.get("storeUrl");
											String storeNotice = (String) dataMap
													.get("storeNotice");
											String memberPhone = (String) dataMap
													.get("memberPhone");
											String memberWeichat = (String) dataMap
													.get("memberWeichat");
											// The description starts with the notice, or empty
											// text when the notice is null. The phone and the
											// WeChat id are each appended with a leading space and
											// a label, but only when they are non-empty.
											String sescrString = storeNotice == null ? ""
													: storeNotice;
											if (!TextUtils.isEmpty(memberPhone)) {
												sescrString += " 店主联系方式："
														+ memberPhone;
											}
											if (!TextUtils.isEmpty(memberWeichat)) {
												sescrString += " 微信号："
														+ memberWeichat;
											}
											((TextView) StoreDetailsActivity.this
													.findViewById(R.id.store_descr))
													.setText(sescrString);
											sellerId = (int) (double) ((Double) dataMap
													.get("sellerId"));

											// This request needs sellerId from the details
											// response, so it can only start after the details
											// succeed.
											freezeCreditData(sellerId + "");
										}
									} else {
										String errorInfo = (String) resultMap
												.get("message");
										MyLog.v(TAG,
												"errorInfo = " + errorInfo);
										CustomToast.show(
												StoreDetailsActivity.this,
												R.drawable.toast_error,
												"店铺已经不存在啦~~");
										jumpBack1Second();// 延迟1秒退出
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (storeDetailsActivity != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (storeDetailsActivity != null) {
								progress.dismiss();
							}
						}
					});
		}
	}

	/**
	 * GETs the seller's frozen credit, with the login token from settings in a header and memberId
	 * in the query. When isSuccess is true, the deposit label is set only if the integer amount is
	 * not "0". For example, 500.0 becomes "500" and shows, while 0.4 truncates to "0" and leaves
	 * the label unchanged. When isSuccess is false, resultMsg is shown as a toast.
	 */
	private void freezeCreditData(String memberid) {
		MyLog.v(TAG, "GETCREDIT()");
		if (!XutilsHttpClient.isNetWorkAvaiable(storeDetailsActivity)) {
			CustomToast.show(storeDetailsActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			String token = CommonSettingProvider.MainSet
					.getToken(storeDetailsActivity);
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/member/freezeCredit?memberId=%s";
			url = String.format(url, memberid);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (storeDetailsActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									boolean isSuccess = (Boolean) resultMap
											.get("isSuccess");
									MyLog.v(TAG, "error = " + isSuccess);
									if (isSuccess) {
										Map<String, Object> data = (Map<String, Object>) resultMap
												.get("properties");
										String freezeCredit = String.valueOf((int) (double) ((Double) data
												.get("freezeCredit")));
										// The amount is compared as text after truncation, so any
										// value below 1 counts as zero.
										if (!freezeCredit.equals("0")) {
											((TextView) StoreDetailsActivity.this.findViewById(R.id.store_freezecredit_tv))
													.setText("本店已缴纳"
															+ freezeCredit
															+ "元保证金");
										}
									} else {
										String resultMsg = (String) resultMap
												.get("resultMsg");
										CustomToast.show(
												StoreDetailsActivity.storeDetailsActivity,
												R.drawable.toast_worning,
												resultMsg);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (storeDetailsActivity == null) {
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (storeDetailsActivity == null) {
							}
						}
					});
		}
	}

	/**
	 * GETs the overall comment scores with storeNo in the query. When status is 1 and obj is
	 * present, it shows the average, delivery, service and product scores. Any other status shows
	 * resultMsg as a toast.
	 */
	private void getmstoreOverallComment() {
		MyLog.v(TAG, "getMicroStoreDetails()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			String url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mstoreOverallComment?storeNo=%s";
			url = String.format(url, storeNo);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (storeDetailsActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									int status = (int) (double) ((Double) resultMap
											.get("status"));
									if (status == 1) {
										Map<String, Object> dataMap = (Map<String, Object>) resultMap
												.get("obj");
										if (dataMap != null) {
											int commentNum = (int) (double) ((Double) dataMap
													.get("commentNum"));
											double averageScope = (Double) dataMap
													.get("averageScope");
											double deliveryService = (Double) dataMap
													.get("deliveryService");
											double productService = (Double) dataMap
													.get("productService");
											double wellService = (Double) dataMap
													.get("wellService");
											// A store with no comments shows a grey placeholder,
											// shows 5 for all four scores and disables the entry
											// that opens the comment list.
											if (commentNum == 0) {
												goToAssementText.setText("暂无用户评价");
												goToAssementText
														.setTextColor(getResources()
																.getColor(
																		R.color.text_gray1));
												averageScope = 5;
												deliveryService = 5;
												productService = 5;
												wellService = 5;
												topView.findViewById(
														R.id.all_customer_ass_lin)
														.setEnabled(false);
											}
											// The stars are rounded up to the next half step,
											// while the text shows the raw value. For example, 4.2
											// gives 4.5 stars and the text "4.2".
											storeRat.setRating(starnumber((float) averageScope));
											storeRatTv.setText(averageScope
													+ "");
											deliverySpeedTv
													.setText(deliveryService
															+ "");
											ServiceTv.setText(wellService + "");
											productTv.setText(productService
													+ "");
										}
									} else {
										String errorInfo = (String) resultMap
												.get("resultMsg");
										MyLog.v(TAG,
												"errorInfo = " + errorInfo);
										CustomToast.show(
												StoreDetailsActivity.this, R.drawable.toast_error,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (storeDetailsActivity == null) {
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (storeDetailsActivity == null) {
							}
						}
					});
		}
	}

	/**
	 * Requests one page of the store's goods. The callback decides between replacing and appending
	 * by reading the index field when the response arrives, not from page. Failures for later
	 * pages move index back through the page > 1 && index == page check, so the next pull-up
	 * retries the same page. For example, if page 3 fails, index drops from 3 to 2, and the next
	 * pull-up asks for page 3 again.
	 */
	private void getStoreGoodsList(int page, final int pageSize) {
		MyLog.v(TAG, "getStoreGoodsList()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			// With no network, the rollback happens at once, because no callback will run.
			if (page > 1 && index == page) {
				index--;
			}
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("page", page);
			jsonObject.addProperty("pageSize", pageSize);
			jsonObject.addProperty("storeNo", storeNo);
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyLog.v(TAG, "params = " + params.toString());
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:80/mobile/api/v1/microstore/microStoreGoodsList", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (storeDetailsActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									int status = (int) (double) ((Double) resultMap
											.get("status"));
									if (status == 1) {
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("goodsList");
										if (dataList != null) {
											// For example, with a pageSize of 10, a reply of 7
											// rows marks the list complete.
											if (dataList.size() < pageSize)
												noMore = true;
											// A new list is created here, so the rows from page 1
											// replace everything shown before.
											if (index == 1) {
												workData = new ArrayList<Map<String, Object>>();
											}
											JsonUtil.addList(workData, dataList);

											// init always creates the adapter, so this branch only
											// matters if the adapter has been set to null.
											if (shoppingAdapter == null) {
												shoppingAdapter = new ShoppingAdapter(
														StoreDetailsActivity.this,
														workData);
											}

											if (index > 1) {
												shoppingAdapter
														.refreshData(workData);
											} else {
												// Setting the adapter again for the first page makes
												// the list rebuild from the top. Later pages only
												// pass the grown list to the adapter.
												mListView
														.setAdapter(shoppingAdapter);
												shoppingAdapter
														.refreshData(workData);
												shoppingAdapter
														.notifyDataSetInvalidated();
											}
										}
									} else {
										// A non-success status for a later page rolls index back,
										// just as a network failure does.
										if (page > 1 && index == page) {
											index--;
										}
										String errorInfo = (String) resultMap
												.get("message");
										MyLog.v(TAG,
												"errorInfo = " + errorInfo);
										CustomToast.show(
												StoreDetailsActivity.this, R.drawable.toast_error,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (storeDetailsActivity == null) {
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (storeDetailsActivity == null) {
							}
							// The rollback applies only if no newer request has changed index
							// since this one was sent.
							if (page > 1 && index == page) {
								index--;
							}
						}
					});
		}
	}

	public void getRightDatas(String id) {
		MyLog.v(TAG, "getRightDatas()");
	}

	public void setSelectedRight() {

	}

	/**
	 * Maps a score to the next half step at or above it within (0, 5]. For example, 3.0 gives 3,
	 * 3.01 gives 3.5 and 4.6 gives 5. Zero, negative values, values above 5 and NaN all fail every
	 * range test and give 0.
	 */
	public float starnumber(float m) {
		return m > 0 && m <= 0.5 ? 0.5f : m > 0.5 && m <= 1 ? 1f : m > 1
				&& m <= 1.5 ? 1.5f : m > 1.5 && m <= 2 ? 2f : m > 2 && m <= 2.5 ? 2.5f
				: m > 2.5 && m <= 3 ? 3f : m > 3 && m <= 3.5 ? 3.5f
						: m > 3.5 && m <= 4 ? 4f : m > 4 && m <= 4.5 ? 4.5f
								: m > 4.5 && m <= 5 ? 5f : 0;
	}
}
