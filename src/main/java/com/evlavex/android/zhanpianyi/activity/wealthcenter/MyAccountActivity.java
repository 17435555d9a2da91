/*
 * Shows the signed-in member's credit account: the balance, the frozen and locked credit, and a
 * paged list of credit log entries that can be filtered by credit type. onCreate starts four
 * independent HTTP requests: credit types to fill the type popup grid, the balance, the first page
 * of logs, and the frozen credit. Paging state is shared through index, noMore, type and logsList.
 * Pull-down, a type choice and a return from withdrawal reset index to 1 and noMore to false
 * before calling initData, while pull-up raises index and a failed load lowers it back. Every
 * response callback checks the static myAccountActivity before touching views, so work is skipped
 * once the activity is destroyed.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ExperienceAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAccountActivity extends BaseBackActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Request code for the withdrawal screen; it only has to match between loadNextForResult in
	 * onClick and the check in onActivityResult.
	 */
	private static final int Withdraw_RequestCode = 3585;
	private PullToRefreshView mPullToRefreshView;
	private TextView mineBalanceView, accountTypeView;
	private Button getMoneyBT;
	private ProgressDialog progress;

	private LinearLayout freezeCreditLin;
	private TextView freezeCreditTv,secondFreezeCreditView;
	private TextView titleText;
	private String token;

	private RadioGroup selectTypeRG;

	/**
	 * Static, so it outlives one instance; -1 means all types and is written straight into the
	 * logs URL path, which is why onCreate resets it before the first load.
	 */
	private static int type;

	/**
	 * Built in findView. Its content is the view v, so v must be inflated before findView runs.
	 */
	private PopupWindow selectTypePopWondow_2;
	private GridView mAccountTypeList;
	private View v;
	private SimpleAdapter mtypeAdapter;
	private LayoutInflater inflater;
	/**
	 * Starts empty and is replaced by the server list in getcreditTypes, then padded; the grid has
	 * no adapter and no cells until that response arrives.
	 */
	private List<Map<String, Object>> creditTypes = new ArrayList<Map<String, Object>>();
	private ExperienceAdapter adapter;
	private ImageView nothingImg;

	private ListView expenceLV;
	private List<Map<String, Object>> logsList = new ArrayList<Map<String, Object>>(); // 存储服务器返回的数据
	/**
	 * Reassigned to each page's list from the response rather than filled, so it only ever holds
	 * the most recent page.
	 */
	private List<Map<String, Object>> logsListTemp = new ArrayList<Map<String, Object>>(); // 存储每次请求返回的数据的中间集合
	/**
	 * Pages start at 1; a failed or offline load decrements it again so the next pull-up asks for
	 * the same page.
	 */
	private int index = 1; // 当前页数
	private int pageSize = 20; // 每页的条数
	private boolean noMore; // 当返回的集合小于请求的条数时,会显示没有更多的数据了

	private View bgView;
	private RadioButton selectTypeRB;
	private RelativeLayout bottomRel;
	private TextView logsSumView;

	private int totalCount; // 总数
	/**
	 * Loaded from stored settings in findView; getIntegral compares the server balance with it to
	 * decide whether to redraw and re-store.
	 */
	private Double balance; // 储存第一次的余额

	/**
	 * Set in onCreate and cleared in onDestroy; request callbacks use null to mean the screen is
	 * gone and skip UI work.
	 */
	public static MyAccountActivity myAccountActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		// Must be set before the token read and the requests below, since both use this static
		// reference.
		myAccountActivity = MyAccountActivity.this;
		inflater = (LayoutInflater) myAccountActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.mine_account_select_type, null);
		mAccountTypeList = (GridView) v
				.findViewById(R.id.main_account_type_grid);

		bgView = v.findViewById(R.id.bg_lucency);

		// Read once for getcreditTypes; the other requests read the token again when they run.
		token = CommonSettingProvider.MainSet
				.getToken(MyAccountActivity.myAccountActivity);

		getcreditTypes();
		// findView must run before initData, which uses bottomRel and nothingImg, and it also
		// builds the popup from v inflated above.
		findView();
		getIntegral();
		// Reset after getIntegral but before initData, so the first log page is always for all
		// types even if an earlier instance left another value.
		type = -1; // 第一次进来初始化全部

		// 初始化数据
		initData(type);
        freezeCreditData();
		// gridView点击事件
		mAccountTypeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Padding cells have an empty name; tapping one does nothing and leaves
						// the popup open.
						if (creditTypes.get(position).get("name") == null
								|| ("" + creditTypes.get(position).get("name"))
										.equals("")) {
						} else {
							// The all-types cell is the entry added on the client without a value
							// field, so it maps to -1 instead of being parsed.
							if (creditTypes.get(position).get("name").equals("全部")) {
								type = -1;
								selectTypeRB.setText("全部");
							} else {
								// Numbers from the parsed JSON arrive as doubles, so the value is
								// parsed via its string and truncated; for example 3.0 becomes
								// "3.0" and then 3.
								type = (int) Double.parseDouble(""
										+ creditTypes.get(position).get("value"));
								selectTypeRB.setText(""
										+ creditTypes.get(position).get("name"));
							}
							// Restarts paging so the new type loads from page 1, which makes the
							// success handler clear the old rows instead of appending.
							index = 1;
							noMore = false;
							initData(type);
							accountTypeView.setText(creditTypes.get(position).get(
									"name")
									+ ":");
							if (selectTypePopWondow_2 != null) {
								selectTypePopWondow_2.dismiss();
							}
						}
					}
				});
		// The transparent background inside the popup content closes the popup when tapped.
		bgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectTypePopWondow_2 != null) {
					selectTypePopWondow_2.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so callbacks that arrive after this point see null and skip their
		// work.
		myAccountActivity = null;
		super.onDestroy();
	}

	/**
	 * 获取账户类型数据
	 */
	private void getcreditTypes() {
		// When offline, only a toast is shown and the grid stays empty.
		if (!XutilsHttpClient
				.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));

		} else {

			RequestParams params = new RequestParams();
			params.addHeader("token", token);

			String url = "http://203.0.113.10:80/mobile/api/v1/credit/types";

			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v("Zmy------>", responseInfo.result);
							// Response may arrive after the activity is destroyed; then it is
							// ignored.
							if (myAccountActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);

								if (resultMap != null) {
									String error = "";

									// A string error field wins; otherwise the numeric status is
									// turned into a string, e.g. 1.0 gives "1", so both response
									// forms compare the same way.
									if (resultMap.get("error") instanceof String) {
										error = (String) (resultMap
												.get("error"));
									} else {
										error = String.valueOf((int) ((Double) resultMap
												.get("status")).doubleValue());
									}

									MyLog.v("Zmy---->", "error = " + error);
									// "1" means success, "-1" leads to the dialog that clears
									// local data, and any other code shows the server message.
									if (error.equals("1")) {
										// 成功
										Map<String, Object> map = new HashMap<String, Object>();
										// The server list replaces the field, and the all-types
										// entry is appended at its end.
										creditTypes = (List<Map<String, Object>>) resultMap
												.get("creditTypes");
                                        map.put("name" , "全部");
										creditTypes.add(map);

										// 凑齐三个
										if ((creditTypes.size() % 3) != 0) {
											for (int j = 0; j < (creditTypes
													.size() % 3); j++) {
												Map<String, Object> blankMap = new HashMap<String, Object>();
												blankMap.put("name", "");
												creditTypes.add(blankMap);
											}
										}
										// The adapter is built only after padding so the grid sees
										// the final list.
										initUIType();
									} else if (error.equals("-1")) {
										//清除个人的所有本地数据
										final AlertDialogUI builder = new AlertDialogUI(myAccountActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														builder.dismiss();
														ClearPersonalData.clearPersonalData(myAccountActivity);
														myAccountActivity.finish();
														if (WealthCenterActivity.wealthCenterActivity!=null){
															WealthCenterActivity.wealthCenterActivity.finish();
														}
													}
												});
									} else {
										// 错误
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(myAccountActivity,
												R.drawable.toast_right,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							if (myAccountActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							if (myAccountActivity == null) {
							}
						}
					});
		}
	}

	/**
	 * Binds each map's name to the item text. The left divider image is hidden for positions 2, 5,
	 * 8 and so on, the last cell of each group of three.
	 */
	private void initUIType() {
		mtypeAdapter = new SimpleAdapter(this, creditTypes,
				R.layout.mine_type_item, new String[] { "name" },
				new int[] { R.id.mine_type_item_text }) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.img_line_left);

				if (position % 3 == 2) {
					imageView.setVisibility(View.GONE);
				}
				return view;
			}
		};
		mAccountTypeList.setAdapter(mtypeAdapter);
	}

	/**
	 * 初始化数据
	 * 
	 * @param type
	 *            查询的类型
	 */
	private void initData(int type) {
		// The bottom row with the log sum is only shown when a single type is selected.
		if (type == -1) {
			bottomRel.setVisibility(View.GONE);
		} else {
			bottomRel.setVisibility(View.VISIBLE);
		}
		MyLog.v(TAG, "GETCREDIT()");
		if (!XutilsHttpClient
				.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			// When offline, the no-network image replaces the list and the page number is rolled
			// back, e.g. a pull-up that raised index to 3 leaves it at 2.
			nothingImg.setVisibility(View.VISIBLE);
			nothingImg.setBackgroundResource(R.drawable.no_wifi_img);
			if (index > 1) {
				index--;
			}

		} else {
			String token = CommonSettingProvider.MainSet
					.getToken(MyAccountActivity.this);
			// Cancelable, so the user can dismiss the dialog while the request is still running.
			progress = ProgressDialog.show(MyAccountActivity.this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);

			RequestParams params = new RequestParams();
			params.addHeader("token", token);

			String url = "http://203.0.113.10:80/mobile/api/v1/credits/type/%s/logs?page=%s&pageSize=%s";
			// The three placeholders take type, page and page size in that order; type -1, page 1
			// and size 20 give type/-1/logs?page=1&pageSize=20.
			url = String.format(url, type, index, pageSize); // 参数替换

			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							if (myAccountActivity != null) {
								// Dismissed before parsing so the dialog closes even if the body
								// turns out unusable.
								progress.dismiss();
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);

								if (resultMap != null) {
									String error = "";

									if (resultMap.get("error") instanceof String) {
										error = (String) (resultMap
												.get("error"));
									} else {
										error = String.valueOf((int) ((Double) resultMap
												.get("status")).doubleValue());
									}

									MyLog.v(TAG, "error = " + error);

									if (error.equals("1")) {
										// 成功
										if (1 == index) {
											logsList.clear();
											logsListTemp.clear();
										}

										logsListTemp = (List<Map<String, Object>>) resultMap
												.get("logs");
										logsList.addAll(logsListTemp);
										
										// The empty image depends on all loaded rows, not just
										// this page, so an empty later page keeps earlier rows
										// visible.
										if (logsList.size()==0) {
											nothingImg.setBackgroundResource(R.drawable.my_rebate_nothing);
											nothingImg.setVisibility(View.VISIBLE);
										}else {
											nothingImg.setVisibility(View.GONE);											
										}
										// The sum from the response is shown with a yen sign and
										// is only visible when a single type is selected.
										logsSumView.setText("￥"+resultMap.get("logsSum"));
										// The adapter is created once on the first success and
										// later gets the same list through refreshData.
										if (adapter == null) {
											adapter = new ExperienceAdapter(myAccountActivity,
													logsList);
											expenceLV.setAdapter(adapter);
										} else {
											adapter.refreshData(logsList);
										}

										// 当返回的集合小于请求的条数时,会显示没有更多的数据了
										if (logsListTemp.size() < pageSize) {
											noMore = true;
										}
									} else if (error.equals("-1")) {
										//清除个人的所有本地数据
										final AlertDialogUI builder = new AlertDialogUI(myAccountActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														builder.dismiss();
														ClearPersonalData.clearPersonalData(myAccountActivity);
														myAccountActivity.finish();
														if (WealthCenterActivity.wealthCenterActivity!=null){
															WealthCenterActivity.wealthCenterActivity.finish();
														}
													}
												});
									} else {
										// 错误
										String s = (String) resultMap
												.get("message");
										CustomToast.show(myAccountActivity,
												R.drawable.toast_worning, s);
										// On a server error the list, adapter rows and sum are all
										// cleared to the empty state.
										logsList.clear();
										logsListTemp.clear();
										if (adapter != null) {
											adapter.refreshData(logsList);
										}
										nothingImg.setVisibility(View.VISIBLE);
										nothingImg.setBackgroundResource(R.drawable.my_rebate_nothing);
										logsSumView.setText("￥ 0.0");
									}
								}
							}
						}

						@Override
						public void onStart() {
							// Shows the dialog again at request start unless the activity is
							// finishing.
							if (!isFinishing()) {
								progress.show();
							}
							MyLog.v(TAG, "onStart()");

							if (myAccountActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progress.dismiss();
							// Rolls the page back so the failed page is requested again on the
							// next pull-up.
							if (index > 1) {
								index--;
							}
							MyLog.v(TAG, "onFailure() : msg = " + msg);

							if (myAccountActivity == null) {
							}
						}
					});
		}
	}

	/**
	 * Fetches frozen and locked credit for the stored member id. Unlike the other requests, this
	 * response signals success with the boolean isSuccess and carries its data in a nested
	 * properties map.
	 */
	private void freezeCreditData() {
		MyLog.v(TAG, "GETCREDIT()");
		if (!XutilsHttpClient
				.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));

		} else {
			String token = CommonSettingProvider.MainSet
					.getToken(myAccountActivity);

			RequestParams params = new RequestParams();
			params.addHeader("token", token);

			String url = "http://203.0.113.10:80/mobile/api/v1/member/freezeCredit?memberId=%s";
			url = String.format(url, CommonSettingProvider.MainSet.getMemberId(myAccountActivity));
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							if (myAccountActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);

								if (resultMap != null) {
									// The cast expects a JSON boolean under isSuccess.
									boolean isSuccess = (Boolean)(resultMap
											.get("isSuccess"));

									MyLog.v(TAG, "error = " + isSuccess);

									if (isSuccess) {
										// 成功
                                        Map<String, Object> propertiesMap = (Map<String, Object>) resultMap.get("properties");
                                        // Concatenating with "" turns a missing value into the
                                        // text "null", which is why both empty and "null" are
                                        // checked.
                                        String freezeCredit = ""+propertiesMap.get("freezeCredit");
                                        String secondCredit = ""+propertiesMap.get("lockCredit");
										// Both labels are updated only when both values are
										// present; if either is missing, neither label changes.
										if (!(freezeCredit.equals(""))&&!(freezeCredit.equals("null"))&&!(secondCredit.equals(""))&&!(secondCredit.equals("null"))) {
											freezeCreditTv.setText(freezeCredit);
                                            secondFreezeCreditView.setText(secondCredit);

                                        }
									} else {
										// 错误
										String resultMsg = (String) resultMap
												.get("resultMsg");
										CustomToast.show(MyAccountActivity.this,
												R.drawable.toast_worning, resultMsg);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");

							if (myAccountActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);

							if (myAccountActivity == null) {
							}
						}
					});
		}
	}

	private void findView() {
		// Both the back icon and the withdraw button below are routed to this activity's onClick.
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("我的乐账户");

		// 二级账户冻结积分显示
		secondFreezeCreditView = (TextView) findView(R.id.second_account_credit_freeze);

		nothingImg = (ImageView) findView(R.id.my_rebate_nothing);
		
		bottomRel = (RelativeLayout) findView(R.id.account_bottom_rel);
		
		logsSumView = (TextView) findView(R.id.account_logsSum);
		
		accountTypeView = (TextView) findView(R.id.account_type);
		mineBalanceView = (TextView) findView(R.id.mine_balance);
		getMoneyBT = (Button) findView(R.id.my_account_getmoney_bt);
		freezeCreditLin = (LinearLayout) findView(R.id.freezeCredit_lin);
		freezeCreditTv = (TextView) findView(R.id.freezeCredit_tv);
		getMoneyBT.setOnClickListener(this);

		// 显示选择类型的popwindow
		selectTypePopWondow_2 = new selectTypePopWondow(this);

		selectTypeRB = (RadioButton) findView(R.id.my_account_select_rb);
		selectTypeRG = (RadioGroup) findView(R.id.my_account_select_rg);

		// 选中时显示PopWindow
		selectTypeRG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Checking the radio button opens the popup under the group; the popup
						// clears the check when dismissed so the next tap fires this listener
						// again.
						if (checkedId == selectTypeRB.getId()) {

							selectTypePopWondow_2.showAsDropDown(selectTypeRG);
						}
					}
				});

		// The stored balance string is parsed and shown with three decimals, e.g. 12.5 becomes
		// "12.500".
		balance = Double.valueOf(CommonSettingProvider.PersonalInfo
				.getCreditBalance(this));
		DecimalFormat decimalFormat = new DecimalFormat("0.000");
		mineBalanceView.setText(decimalFormat.format(balance));

		expenceLV = (ListView) findView(R.id.rebat_detail_lv);
		
		// 下拉刷新,上拉加载
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// The header pull reloads page 1 and the footer pull loads the next page, both through
		// initData.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}

	/**
	 * Fetches the current balance and redraws and re-stores it only when it differs from the value
	 * loaded in findView.
	 */
	private void getIntegral() {
		MyLog.v(TAG, "getIntegral()");
		if (!XutilsHttpClient
				.isNetWorkAvaiable(this)) {
			CustomToast.show(myAccountActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));

		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token",
					CommonSettingProvider.MainSet.getToken(this));

			String url = "http://203.0.113.10:80/mobile/api/v1/credits/logs";

			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							if (myAccountActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									// This response has no error field, so the numeric status
									// alone decides the outcome.
									int status = (int) ((Double) resultMap
											.get("status")).doubleValue();

									if (status == 1) {
										// 成功
										String creditBalance = ""
												+ resultMap.get("balance");
										// Compared by Double.equals, so a server "12.5" against a
										// stored 12.5 counts as unchanged and nothing is redrawn.
										Double newCredit = new Double(creditBalance);
										if (!newCredit.equals(balance)) {
											DecimalFormat decimalFormat = new DecimalFormat("0.000");
											mineBalanceView.setText(decimalFormat.format( newCredit));
											
											// Persisting the new value means the next findView
											// starts from it.
											CommonSettingProvider.PersonalInfo
													.setCreditBalance(myAccountActivity,
															creditBalance);
										}
									} else {
										// 错误
										String errorInfo = (String) resultMap
												.get("message");

										MyLog.v(TAG, "errorInfo = " + errorInfo);

										CustomToast.show(myAccountActivity,
												R.drawable.toast_error,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");

							if (myAccountActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);

							if (myAccountActivity == null) {
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// The withdraw button opens GetMoneyActivity for a result handled in onActivityResult; the
		// back icon calls jumpBack.
		switch (v.getId()) {
		case R.id.my_account_getmoney_bt:
			loadNextForResult(GetMoneyActivity.class, Withdraw_RequestCode);
			break;
		case R.id.left_title_img:
			jumpBack();
			break;

		default:
			break;
		}

	}

	/**
	 * A full-width, wrap-height popup holding the type grid, with a transparent background. It is
	 * focusable and outside-touchable so a touch outside closes it.
	 */
	private class selectTypePopWondow extends PopupWindow {
		public selectTypePopWondow(Context context) {

			super.setContentView(v);
			super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.account_popwindow_anim_style);

			ColorDrawable dw = new ColorDrawable(context.getResources()
					.getColor(R.color.transparent));
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			setFocusable(true);
			setOutsideTouchable(true);
			// 消失时取消选中状态
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Clearing the check lets the radio button fire onCheckedChanged again the
					// next time it is tapped.
					selectTypeRG.clearCheck();
					selectTypePopWondow_2.dismiss();

				}
			});
		}

	}

	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Finishes the footer animation first, then either loads the next page or reports that
		// there is no more data.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {

					// Advanced before the request; initData and its failure handler lower it again
					// if the load does not happen.
					index++;
					initData(type);

				} else {

					CustomToast.show(myAccountActivity,
							R.drawable.toast_worning, "没有更多数据了");
				}
			}
		}, 1);
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sets the refresh time label from the current time in seconds, then completes the
				// header.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();

				// Back to page 1 with noMore cleared, so the success handler replaces the list
				// rather than appending to it.
				index = 1; // 重新恢复初始状态
				noMore = false;
				initData(type);
			}
		}, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request code with result code 5 triggers a reload of page 1 of the logs and of
		// the balance.
		if (Withdraw_RequestCode == requestCode && resultCode == 5) {

            index = 1;
			noMore = false;
			initData(type); // 重新获取提现后的数据
			getIntegral();
		}

		// Passes every result on to the base class, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
