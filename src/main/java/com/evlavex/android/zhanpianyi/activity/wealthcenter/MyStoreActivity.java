/*
 * Shows the signed-in member's own store and its goods, and offers actions to publish, edit, copy
 * the link, share and view reviews. getStoreInfo fills in the store name, logo, link, status and
 * storeNo; the goods requests, the share and copy actions and the publish button all read these
 * fields. On-sale and off-sale goods are two paged lists, each with its own page index and no-more
 * flag, and the radio group switches which one the single adapter shows. Pull-down resets the
 * current tab to page 1, pull-up moves its index forward, and a failed request moves the index
 * back. The static mystoreActivity is set in onCreate and cleared in onDestroy, and every xUtils
 * request callback returns early once it is null.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.evlavex.android.zhanpianyi.activity.personalcenter.CommonProblemActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.CreateStoreAgreementActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreAssementActivity;
import com.evlavex.android.zhanpianyi.adapter.StoreProductAdapter;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.scrollview.FragmentsAdapter;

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
 * <p>
 * 类描述：我的店铺
 * </p>
 */

@SuppressLint({"NewApi","UseValueOf"})
public class MyStoreActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    
	private static final String TAG = MyStoreActivity.class.getSimpleName();
	// Set in onCreate and nulled in onDestroy, so request callbacks that arrive after the screen
	// is destroyed can detect it and do nothing; it also serves as the context for dialogs and
	// stored settings.
	public static MyStoreActivity mystoreActivity;
	RelativeLayout editStoreRel,assementRel;
	TextView browseNumTv,titleText,rightText,myStoreName; 
	RelativeLayout copylinkRL,shareRel;
	/** 顶部的那个店铺的名字和logo图片同级布局 */
	CircleImageView storeLogoIv;
	private View headView;
	private ListView mListView;
	private RadioGroup storeRadioGroup;
	private PullToRefreshView mPullToRefreshView;
	private StoreProductAdapter storeProductAdapter;
	private ProgressDialog progress;
	protected FragmentsAdapter adapter;

	/** 上下滑动时的动画标志 */
	private boolean isMoving = false;
	/**判断用户是否已经登陆*/
	private boolean isLogin;
	/** 记录默认显示页卡卡片 */
	private int defaultTab = 0;
	
	/**当前正在选择的状态，0表示正在上架的商品，1表示已下架的商品*/
	private int stateTag = 0;
	/**正在上架的商品格子页数*/
	private int indexOn = 1;
	/**已下示的商品格子页数*/
	private int indexUn = 1;
	/**正在上架的商品数据*/
	private List<Map<String, Object>> workDataOn;
	/**已下架的商品数据*/
	private List<Map<String, Object>> workDataUn;	
	/**加载本页20条*/
	final int PAGESIZE = 20;
	// Starts empty, is read from saved settings in init, and is overwritten by the store-info
	// response. onResume treats an empty value as "no store known yet" and closes the screen
	// unless the store-info request is still pending.
	String storeNo = "";
	/**店铺详情请求是否正在进行*/
	private boolean storeInfoLoading;
	/**没有商品时显示的布局*/
	private LinearLayout storeNoGoodsLin;
	/**店铺状态*/
	public String mYstoreStatus,storeStatusInfo = "";
	Button btnBack;
	/** 没有更多数据的标志 */
	private boolean noMoreOn,noMoreUn;
	
	/**店铺logo图片地址*/	
	private String storePic ;
	/**店铺详细地址*/
	private	String fullAddress = "";
	/**店铺连接地址*/
	private String storeUrl="";
	/**店铺名称*/
	private String storeName = "";
	/**店铺表述*/
	private String storeDescribe;
	/**分享店铺链接*/
	private String storeLink;
	/** 在售商品数量 */
	private int goodsTotalNum ;
	/** 店铺冻结时显示的区域 */
	private LinearLayout blockedLine;
	/** 管理图片的类 */
	public BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getStoreInfo runs before setContentView, yet its callback writes to header views. This
		// works because the response is delivered later on the main thread, after initView has
		// looked those views up.
		super.onCreate(savedInstanceState);
		// 打印日志
		MyLog.v(TAG, "onCreate()");		
		// ShareSDK is initialised once here so that OnekeyShare in showShare can be used later
		// without further setup.
		ShareSDK.initSDK(this);	
		// 初始化管理图片的类
		bitmapUtils = new BitmapUtils(this);

		// 设置默认加载的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
		// 设置加载失败的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
		// Must be assigned before getStoreInfo, because every request callback returns early while
		// this reference is null.
		mystoreActivity = this;
		mYstoreStatus = CommonSettingProvider.MainSet.getStoreStatus(this);
		isLogin = CommonSettingProvider.MainSet.getIsLogin(this);
		getStoreInfo();
		setContentView(R.layout.activity_my_store);
		initView();
		init();	
		initRadioButtonsListener();
	}
	
	/** 
	 * 
	 * 方法说明：初始化控件
	 */
	private void initView(){
		titleText = (TextView) findViewById(R.id.title_text);
		rightText = (TextView) findViewById(R.id.right_title_text);
		btnBack = (Button) findViewById(R.id.left_title_img);
		rightText.setText("+发布");
		titleText.setText("我的店铺");
		// The store header is inflated separately and attached to the list as a header row, so it
		// scrolls together with the goods; that is why its children are looked up through headView
		// and not through the activity.
		headView = getLayoutInflater().inflate(R.layout.my_store_top, null);
		
		editStoreRel = (RelativeLayout) headView.findViewById(R.id.edit_store_rel);
		editStoreRel.setOnClickListener(this);
		storeRadioGroup = (RadioGroup) headView.findViewById(R.id.store_radio_group);
		// The empty-goods panel lives in the activity layout, outside the list header, so it is
		// found directly and can cover the list when a tab has no goods.
		storeNoGoodsLin = (LinearLayout) findView(R.id.store_no_goods_lin);
		storeNoGoodsLin.setOnClickListener(this);
		blockedLine = (LinearLayout) headView.findViewById(R.id.blocked_line);		
		blockedLine.setOnClickListener(this);
		rightText.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		rightText.setOnClickListener(this);
		copylinkRL = (RelativeLayout) headView.findViewById(R.id.copy_link);
		shareRel = (RelativeLayout) headView.findViewById(R.id.share_rel);
		assementRel = (RelativeLayout) headView.findViewById(R.id.assement_rel);
		copylinkRL.setOnClickListener(this);
		shareRel.setOnClickListener(this);
		assementRel.setOnClickListener(this);
		
		myStoreName = (TextView) headView.findViewById(R.id.my_store_name_tv);
		browseNumTv = (TextView) headView.findViewById(R.id.browse_num_tv);
		storeLogoIv = (CircleImageView) headView.findViewById(R.id.store_logo_iv);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);		
		mListView = (ListView) findView(R.id.list_store_goods);
		// Added before init calls setAdapter, which older ListView versions require for header
		// views to be accepted.
		mListView.addHeaderView(headView);
	}	
	
	private void init(){
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The adapter starts on an empty on-sale list; the first real page replaces this list once
		// a response arrives.
		workDataOn = new ArrayList<Map<String, Object>>();		
		storeProductAdapter = new StoreProductAdapter(this, workDataOn);
		mListView.setAdapter(storeProductAdapter);
		// A storeNo saved on an earlier visit lets onResume load goods at once, without waiting
		// for the store-info response.
		storeNo = CommonSettingProvider.MainSet.getValue(this, "storeNo");
		storeNo.equals("");
	}
	
	/** 
	 * 
	 * 方法说明：监听队列
	 */
	private void initRadioButtonsListener(){
		// Switching tabs reuses a tab's cached rows when it has any. A tab whose list is null or
		// empty fetches page 1 instead, and onResume clears the hidden tab's list, so the first
		// switch after a resume always fetches again.
		storeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.on_sale_radiob:
					// stateTag tells the refresh handlers and onResume which tab's index and list
					// to use.
					stateTag = 0;
					if(workDataOn == null || workDataOn.size() == 0){
						getCheckedOnSale(1, PAGESIZE);
					}else{
						storeProductAdapter.refreshData(workDataOn);
						if(workDataOn.size() > 0){
							storeNoGoodsLin.setVisibility(View.GONE);	
						}else{
							storeNoGoodsLin.setVisibility(View.VISIBLE);	
							((TextView)findViewById(R.id.no_data_tv_1)).setText("主人，还没有商品哦");
							findView(R.id.no_data_tv_2).setVisibility(View.VISIBLE);
						}
					}
					break;
				case R.id.un_sale_radiob:
					stateTag = 1;
					if(workDataUn == null || workDataUn.size() == 0){
						getCheckedUnSale(1,PAGESIZE);
					}else{
						storeProductAdapter.refreshData(workDataUn);
						if(workDataUn.size() > 0){
							storeNoGoodsLin.setVisibility(View.GONE);
						}else{
							storeNoGoodsLin.setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.no_data_tv_1)).setText("主人，还没有下架的商品哦");
							findView(R.id.no_data_tv_2).setVisibility(View.GONE);
						}
					}					
					break;
				default:
					if(workDataOn.size() == 0 && workDataUn.size() == 0){
						storeNoGoodsLin.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The work is posted with a 1 ms delay so that it runs after the pull gesture finishes.
		// The completion call comes first, which means the footer closes before the request
		// starts.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新完成后回调
				mPullToRefreshView.onFooterRefreshComplete();
				if(stateTag == 0){
					if (!noMoreOn) {
						// The index is raised before the request, and the request lowers it again
						// if it fails. For example, index 2 becomes 3 on pull-up; a failed page 3
						// gives from = 3, which is greater than 1, so the index goes back to 2.
						indexOn++;
						// 加载本页20条
						getCheckedOnSale(indexOn,PAGESIZE);
					} else {
						// Once a short page has set the no-more flag, pull-up only shows this
						// toast until a pull-down or onResume clears the flag.
						CustomToast.show(MyStoreActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
					}
				}else{
					if (!noMoreUn) {
						indexUn++;
						// 加载本页20条
						getCheckedUnSale(indexUn,PAGESIZE);
					} else {
						CustomToast.show(MyStoreActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
					}
				}
			}
		}, 1);	
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新完成后回调
				// 设置最后一次更新的时间
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ Const.convert(System.currentTimeMillis() / 1000L));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Only the visible tab is reset and reloaded; the other tab keeps its index, flag
				// and cached rows.
				if(stateTag == 0){
					indexOn = 1;
					noMoreOn = false;
					getCheckedOnSale(1, PAGESIZE);
				}else{
					indexUn = 1;
					noMoreUn = false;
					getCheckedUnSale(1, PAGESIZE);
				}
			}
		}, 1);
	}
	
	/** 
	 * 方法说明：在售的商品请求
	 */
	private void getCheckedOnSale(final int from,final int limit) {
		MyLog.v(TAG, "getCheckingHomework()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			// When offline, no request is sent, and a page index that was raised by pull-up is
			// moved back so the same page is asked for next time.
			if(from > 1) indexOn = from - 1;
			return;
		}
		// ProgressDialog.show displays the dialog at once; onStart shows it again only while the
		// activity is not finishing, and each outcome dismisses it.
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		progress.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		String url = "http://203.0.113.10:80/mobile/api/v1/mgoods/storeGoodsByStatus?storeNo=%s&goodsStatus=%s&pageNo=%s&pageSize=%s";
		url = String.format(url, storeNo, 0, from, PAGESIZE);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {		
				MyLog.v(TAG, responseInfo.result);	
				
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				progress.dismiss();

				// 得到数据的MAP
				Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
				if (resultMap == null)return;
				
				String error ;
				// The result code comes from "error" when that key holds a string, and otherwise
				// from the numeric "status". Numbers arrive as Double, so 1.0 becomes "1" through
				// intValue.
				if(resultMap.get("error") instanceof String){
					error = (String) resultMap.get("error");
				}else{
					error = String.valueOf(((Double)resultMap.get("status")).intValue());
				}
				
				MyLog.v(TAG, "error = " + error);
				// "1" means success; "-1" opens a dialog that clears the local personal data and
				// closes this screen; any other code shows resultMsg and rolls the page index
				// back.
				if(error.equals("1")){
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
					if (dataList == null) return;		
					// A page shorter than limit is treated as the last page. For example, 13 rows
					// against a limit of 20 sets noMoreOn, and later pull-ups only show the
					// no-more toast.
					if (dataList.size() < limit){
						noMoreOn = true;
					}
					// Page 1 replaces the list with a new one instead of clearing the old one, so
					// a pull-down does not duplicate rows; later pages are appended to the current
					// list.
					if(indexOn == 1){
						workDataOn = new ArrayList<Map<String, Object>>();
					}
					JsonUtil.addList(workDataOn, dataList);
					if (storeProductAdapter == null){
						storeProductAdapter = new StoreProductAdapter(MyStoreActivity.this, workDataOn);
					}
					// Later pages only refresh the rows. Page 1 re-attaches the adapter and
					// invalidates it so the list is rebuilt from the top, then shows the empty
					// panel with on-sale texts or hides it.
					if (indexOn > 1){
						storeProductAdapter.refreshData(workDataOn);
					}else{
						mListView.setAdapter(storeProductAdapter);
						storeProductAdapter.refreshData(workDataOn);
						storeProductAdapter.notifyDataSetInvalidated();
						if(workDataOn.size() == 0){
							storeNoGoodsLin.setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.no_data_tv_1)).setText("主人，还没有商品哦");
							findView(R.id.no_data_tv_2).setVisibility(View.VISIBLE);
						}else{
							storeNoGoodsLin.setVisibility(View.GONE);
						}
					}	
				}else if(error.equals("-1")){
					// On confirm, the dialog clears personal data, finishes this screen, and also
					// finishes the wealth-center screen when its static reference is set.
					final AlertDialogUI builder = new AlertDialogUI(mystoreActivity);
					builder.setMessage(getResources().getString(R.string.cleanPerson));
					builder.setPositiveButton("确定",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.dismiss();
									ClearPersonalData.clearPersonalData(MyStoreActivity.this);
									mystoreActivity.finish();
									if(WealthCenterActivity.wealthCenterActivity != null){
										WealthCenterActivity.wealthCenterActivity.finish();
									}
								}
							});
				}else{
					String errorInfo = (String) resultMap.get("resultMsg");
					CustomToast.show(MyStoreActivity.this, R.drawable.toast_worning, errorInfo);
					if(from > 1) indexOn = from - 1;
				}
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				if(!isFinishing()){
					progress.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);

				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;

				// 关闭进度条
				progress.dismiss();
				// A network failure leaves the rows and the no-more flag as they were and only
				// moves a raised page index back.
				if(from > 1) indexOn = from - 1;
			}
		});
	}
	
	/** 
	 * 方法说明：下架的商品请求
	 */
	private void getCheckedUnSale(final int from,final int limit) {
		MyLog.v(TAG, "getCheckingHomework()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			if(from > 1) indexUn = from - 1;
			return;
		}
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		progress.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		String url = "http://203.0.113.10:80/mobile/api/v1/mgoods/storeGoodsByStatus?storeNo=%s&goodsStatus=%s&pageNo=%s&pageSize=%s";
		url = String.format(url, storeNo, 1, from, PAGESIZE);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {		
				MyLog.v(TAG, responseInfo.result);	
				
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				progress.dismiss();

				// 得到数据的MAP
				Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
				if (resultMap == null)return;
				
				String error ;
				if(resultMap.get("error") instanceof String){
					error = (String) resultMap.get("error");
				}else{
					error = String.valueOf(((Double)resultMap.get("status")).intValue());
				}
				
				MyLog.v(TAG, "error = " + error);
				if(error.equals("1")){
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
					if (dataList == null) return;		
					// Fewer than limit rows marks the off-sale list as complete, which stops
					// further pull-up requests for this tab.
					if (dataList.size() < limit){
						noMoreUn = true;
					}
					// Page 1 starts a fresh off-sale list; this also handles the first load, when
					// workDataUn is still null.
					if(indexUn == 1){
						workDataUn = new ArrayList<Map<String, Object>>();
					}
					JsonUtil.addList(workDataUn, dataList);
					if (storeProductAdapter == null){
						storeProductAdapter = new StoreProductAdapter(MyStoreActivity.this, workDataUn);
					}
					if (indexUn > 1){
						storeProductAdapter.refreshData(workDataUn);
					}else{
						mListView.setAdapter(storeProductAdapter);
						storeProductAdapter.refreshData(workDataUn);
						storeProductAdapter.notifyDataSetInvalidated();
						if(workDataUn.size() == 0){
							storeNoGoodsLin.setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.no_data_tv_1)).setText("主人，还没有下架的商品哦");	
							findView(R.id.no_data_tv_2).setVisibility(View.GONE);
						}else{
							storeNoGoodsLin.setVisibility(View.GONE);
						}		
					}	
				}else if(error.equals("-1")){
					final AlertDialogUI builder = new AlertDialogUI(mystoreActivity);
					builder.setMessage(getResources().getString(R.string.cleanPerson));
					builder.setPositiveButton("确定",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.dismiss();
									ClearPersonalData.clearPersonalData(MyStoreActivity.mystoreActivity);
									mystoreActivity.finish();
									if(WealthCenterActivity.wealthCenterActivity != null){
										WealthCenterActivity.wealthCenterActivity.finish();
									}
								}
							});
				}else{
					String errorInfo = (String) resultMap.get("resultMsg");
					CustomToast.show(MyStoreActivity.this, R.drawable.toast_worning, errorInfo);
					if(from > 1) indexUn = from - 1;
				}
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				if(!isFinishing()){
					progress.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				// 关闭进度条
				progress.dismiss();
				if(from > 1) indexUn = from - 1;
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Every resume reloads page 1 of the current tab. It resets that tab's index and no-more
		// flag, sets the radio buttons to match stateTag, and empties the other tab's cache so
		// that tab refetches when selected.
		if(!storeNo.equals("")){
			if(stateTag == 0 ){
				indexOn = 1;
				noMoreOn = false;
				getCheckedOnSale(1,PAGESIZE);
				((RadioButton)findViewById(R.id.on_sale_radiob)).setChecked(true);
				((RadioButton)findViewById(R.id.un_sale_radiob)).setChecked(false);
				if(workDataUn != null){
					workDataUn.clear();
				}
			}else{
				indexUn = 1;
				noMoreUn = false;
				getCheckedUnSale(1,PAGESIZE);
				((RadioButton)findViewById(R.id.on_sale_radiob)).setChecked(false);
				((RadioButton)findViewById(R.id.un_sale_radiob)).setChecked(true);
				if(workDataOn != null){
					workDataOn.clear();
				}
			}
		}else if(!storeInfoLoading){
			finish();
		}	
		
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static reference first makes any response that is still pending return
		// early instead of touching views that are being destroyed.
		mystoreActivity = null;
		if(storeProductAdapter != null){
			// Releases the product images the adapter holds in memory; the header logo uses the
			// separate bitmapUtils field of this activity.
			storeProductAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}
	/** 
	 * 方法说明：请求店铺详情
	 */
	private void getStoreInfo() {
		MyLog.v(TAG, "getCheckingHomework()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		String url = "http://203.0.113.10:80/mobile/api/v1/mstore/myStore?memberId=%s";
		storeInfoLoading = true;
		url = String.format(url, CommonSettingProvider.MainSet.getMemberId(this));
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {		
				MyLog.v(TAG, responseInfo.result);	
				
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;

				// 得到数据的MAP
				storeInfoLoading = false;
				Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
				if (resultMap == null)return;
				String error ;
				// Unlike the goods requests, both branches here read the "status" key, whether it
				// holds a string or a number.
				if(resultMap.get("status") instanceof String){
					error = (String) resultMap.get("status");
				}else{
					error = String.valueOf(((Double)resultMap.get("status")).intValue());
				}
				MyLog.v(TAG, "error = " + error);
				if(error.equals("1")){
					String errorInfo = (String) resultMap.get("resultMsg");
					// A total of 0 means the member has no store yet, so the store agreement
					// screen opens and this screen closes.
					if(String.valueOf(((Double)resultMap.get("total")).intValue()).equals("0")){
						//没有店铺  跳转协议
						loadNext(CreateStoreAgreementActivity.class);
						finish();
					}else{
						// 得到data的List
						List<Map<String, Object>> dataList = (List<Map<String,Object>>) resultMap.get("data");
						// 得到一条记录的MAP
						Map<String, Object> dataMap = dataList.get(0);
						//店铺图片
						Map<String, Object> storeIconInfo = (Map<String, Object>) dataMap.get("storeIconInfo");
						String storeIconUrl = (String) storeIconInfo.get("iconUrl");
						//店铺logo图片
						Map<String, Object> storeLogoInfo = (Map<String, Object>) dataMap.get("storeLogoInfo");
						String storeLogoUrl  = (String) storeLogoInfo.get("iconUrl");
						
						// Numeric fields come back as Double, so the status is turned into text,
						// for example 3.0 becomes "3", before it is compared in storeStatusAction.
						String storeStatus = String.valueOf(((Double)dataMap.get("storeStatus")).intValue());
						//店铺名称
						storeName = (String) dataMap.get("storeName");
						//店铺表述
						String storeNotice = (String) dataMap.get("storeNotice");
						//店铺地址
						fullAddress = (String) dataMap.get("fullAddress");
						//获得店铺连接地址
						storeUrl = (String) dataMap.get("storeUrl");
						//获得店铺编号
						storeNo = (String) dataMap.get("storeNo");
						//在售商品数量
						goodsTotalNum = new Double((Double)dataMap.get("goodsTotalNum")).intValue();
						//店铺描述
						storeDescribe = (String) dataMap.get("storeNotice");
						//店铺图片
						storePic = storeLogoUrl;
						//店铺分享连接
						storeLink = storeUrl;
						String browseNum = String.valueOf(((Double)dataMap.get("browseNum")).intValue());
						String forwardNum = String.valueOf(((Double)dataMap.get("forwardNum")).intValue());
						
						//数据绑定
						myStoreName.setText(storeName);//名字
						bitmapUtils.display(storeLogoIv, storeLogoUrl);
						browseNumTv.setText("店铺浏览："+browseNum);
						mYstoreStatus = storeStatus + "";
						// The status is saved so that the next onCreate starts with the latest
						// value before this request returns.
						CommonSettingProvider.MainSet.setStoreStatus(mystoreActivity,mYstoreStatus + "");
						//根据当前的店铺状态执行相应的处理
						storeStatusAction(storeStatus);
						// The saved storeNo is checked before it is overwritten. On a first visit
						// it is empty, so onResume loaded nothing and page 1 is requested here;
						// saving afterwards lets later resumes load goods directly. Reversing
						// these two steps would skip that first load.
						if(CommonSettingProvider.MainSet.getValue(MyStoreActivity.this, "storeNo").equals("")){
							getCheckedOnSale(1,PAGESIZE);
						}
						CommonSettingProvider.MainSet.setValue(MyStoreActivity.this,"storeNo", storeNo);
					}
				}else if(error.equals("-1")){
					final AlertDialogUI builder = new AlertDialogUI(mystoreActivity);
					builder.setMessage(getResources().getString(R.string.cleanPerson));
					builder.setPositiveButton("确定",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.dismiss();
									ClearPersonalData.clearPersonalData(mystoreActivity);
									mystoreActivity.finish();
									if(WealthCenterActivity.wealthCenterActivity != null){
										WealthCenterActivity.wealthCenterActivity.finish();
									}
								}
							});
				}else{
					String errorInfo = (String) resultMap.get("resultMsg");
					CustomToast.show(MyStoreActivity.this, R.drawable.toast_worning, errorInfo);
				}
				
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");

				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);

				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				storeInfoLoading = false;
			}
		});
	}

	/**
	 * 根据店铺状态码获得建店结果并且提示店铺所处状态
	 * 
	 */
	private void storeStatusAction(String status) {
		if (status.equals("0")){
			storeStatusInfo = "店铺审核中";
			blockedLine.setVisibility(View.GONE);
		}else if (status.equals("1")){
			storeStatusInfo = "店铺审核通过";
			blockedLine.setVisibility(View.GONE);
		}else if (status.equals("2")){
			storeStatusInfo = "店铺审核未通过";
			blockedLine.setVisibility(View.GONE);
		}else if (status.equals("3")){
			storeStatusInfo = "店铺冻结";
			blockedLine.setVisibility(View.VISIBLE);	
			editStoreRel.setEnabled(false);
		}else if(status.equals("4")){
			storeStatusInfo = "店铺被删除";
			blockedLine.setVisibility(View.GONE);
		}else {
			blockedLine.setVisibility(View.GONE);
		}	
		CommonSettingProvider.MainSet.setStoreStatusInfo(mystoreActivity, storeStatusInfo);
	}

	/**
	 * 
	 * 方法说明：设置当前卡片
	 * 
	 * @param index
	 */
	public void setDefaultTab(int index) {
		this.defaultTab = index;
	}

	
	
	
	
	
	// Handles taps on the title bar, the empty panel and the header rows; each of these views
	// registers this activity as its listener in initView.
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			// Publishing needs status "1". The current on-sale count is passed to the publish
			// screen from here but not from the empty-panel tap below.
			if(mYstoreStatus.equals("1")){
				Intent intent = new Intent();
				intent.setClass(MyStoreActivity.this, MyStorePublishProductActivity.class);
				intent.putExtra("action", "1");
				intent.putExtra("goodsTotalNum",goodsTotalNum );
				startActivity(intent);
			}else{
				CustomToast.show(MyStoreActivity.this, R.drawable.toast_right, storeStatusInfo);
			}		
			break;
		case R.id.store_no_goods_lin:
			if(mYstoreStatus.equals("1")){
				Intent intent1 = new Intent();
				intent1.setClass(MyStoreActivity.this, MyStorePublishProductActivity.class);
				intent1.putExtra("action", "1");
				startActivity(intent1);
			}else{
				CustomToast.show(MyStoreActivity.this, R.drawable.toast_right, storeStatusInfo);
			}		
			break;
		case R.id.blocked_line:
			Intent blockedIntent = new Intent(this, CommonProblemActivity.class);
			Bundle blockedB = new Bundle();
			blockedB.putString("title", "冻结原因");
			// Opens a web page that explains why the store is frozen, with storeNo filled into the
			// query and a fixed title.
			String url = "http://203.0.113.10:80/mobile/html/mstore/freeze.html?storeNo=%s";
			url = String.format(url, storeNo);
			blockedB.putString("url", url);
			blockedIntent.putExtras(blockedB);
			startActivity(blockedIntent);
			break;
		case R.id.edit_store_rel:
			Intent intent1 = new Intent(this, MyStoreEditActivity.class);
			Bundle bb1 = new Bundle();
			// false tells the edit screen that it is editing an existing store rather than
			// creating one.
			bb1.putBoolean("is_new_store", false);
			intent1.putExtras(bb1);
			startActivity(intent1);
			break;
		case R.id.copy_link:
			dialogIphone();
			break;
		case R.id.share_rel:
			// The share dialog and the forward request start together, so the forward request goes
			// out even if the user then cancels the share.
			showShare();
			forwardStore();
			break;
		case R.id.assement_rel:
			Intent intent = new Intent();
			intent.setClass(MyStoreActivity.this, MyStoreAssementActivity.class);
			intent.putExtra("storeNo", storeNo);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 方法说明：分享店铺
	 */
	private void showShare() {
			String inviteUrl = storeLink;
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle("【" + storeName + "】想不到的惊喜，就在这里！");
			oks.setTitleUrl(inviteUrl);
			// The share text repeats the title and then adds the link, separated by a space.
			oks.setText("【" + storeName + "】想不到的惊喜，就在这里！ " + inviteUrl);
			oks.setImageUrl(storePic);
			oks.setUrl(inviteUrl);
			oks.setComment("一起乐分享");
			oks.setSite("乐分享");
			oks.setSiteUrl(inviteUrl);
			// 弹出自己的对话框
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
			// 添加最后的自定义分享选项
			Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_icon);
			Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_icon);
			String label = getResources().getString(
					R.string.wealth_center_perfectlight);
			oks.setCustomerLogo(enableLogo, disableLogo, label,
					new View.OnClickListener() {
						public void onClick(View v) {
							Map<String, Object> paramMap = new HashMap<String, Object>();
							paramMap.put("goodsDescribe", "【" + storeName + "】想不到的惊喜,就在这里！");
							paramMap.put("goodsName", storeName); // 商品名字
														// 或者商城的某一个店铺或者其他分享的商品。
							paramMap.put("goodsNo", storeNo);  //商品或者店铺的id。
							paramMap.put("goodsPic", storePic); // 商品或者店铺的图片
							// The goods* keys are reused for a store, and goodsType marks this
							// post as a store share.
							paramMap.put("goodsType", "share_weishang_store");
							paramMap.put("goodsLink", storeLink);
							CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(), null,
									new SendWaveHandler());
						}
					});
			oks.show(this);
	}
	
	/** 
	 * 方法说明：对话框
	 */
	private void dialogIphone() {
		// Shows two copy options. The first joins the store name and URL with no separator, for
		// example name "A" and URL "u" give "Au"; the second copies the URL alone.
		new ActionSheetDialog(mystoreActivity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("复制店铺名称+店铺链接", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(int which) {
						// The android.content ClipboardManager.setText call is deprecated, which
						// is why the warning is suppressed.
						ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(storeName+storeUrl);
						CustomToast.show(mystoreActivity, R.drawable.toast_right, "已复制");
					}
				})
				.addSheetItem("仅复制店铺链接", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(int which) {
						ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(storeUrl);
						CustomToast.show(mystoreActivity, R.drawable.toast_right, "已复制");
					}
				})
				.show();	
	}
	
	/** 
	 * 方法说明：分享店铺
	 */
	private void forwardStore() {
		MyLog.v(TAG, "getCheckingHomework()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("storeNo", storeNo);
		try {
			// If the encoding is rejected, the exception is only printed, and the request is still
			// sent without a body.
			params.setBodyEntity(new StringEntity(jsonObject.toString(),MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.10:80/mobile/api/v1/mstore/forwardStore";
		url = String.format(url, CommonSettingProvider.MainSet.getMemberId(this));
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {		
				MyLog.v(TAG, responseInfo.result);	
				
				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				// 得到数据的MAP
				Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
				if (resultMap == null)return;
				String error ;
				// Like getStoreInfo, the result code is read from "status", either as text or as a
				// Double turned into an integer string.
				if(resultMap.get("status") instanceof String){
					error = (String) resultMap.get("status");
				}else{
					error = String.valueOf(((Double)resultMap.get("status")).intValue());
				}
				MyLog.v(TAG, "error = " + error);
				if(error.equals("1")){
					String errorInfo = (String) resultMap.get("resultMsg");
				}else if(error.equals("-1")){
					final AlertDialogUI builder = new AlertDialogUI(mystoreActivity);
					builder.setMessage(mystoreActivity.getResources().getString(R.string.cleanPerson));
					builder.setPositiveButton("确定",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.dismiss();
									ClearPersonalData.clearPersonalData(mystoreActivity);
									mystoreActivity.finish();
									if(WealthCenterActivity.wealthCenterActivity != null){
										WealthCenterActivity.wealthCenterActivity.finish();
									}
								}
							});
				}else{
					String errorInfo = (String) resultMap.get("resultMsg");
					CustomToast.show(MyStoreActivity.this, R.drawable.toast_worning, errorInfo);
				}
				
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");

				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);

				// 判断当前的Activity是否为null
				if (mystoreActivity == null)
					return;
			}
		});
	}


	/**
	 * <p>
	 * 类描述：分享到人脉圈的响应处理
	 * </p>
	 */
	public class SendWaveHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A null body, a missing payload or a missing extension, or a sub-object that fails to
			// parse all end silently, with no toast.
			if (responseBody != null) {
				Global.Payload payload = ProtobufUtils
						.parseResponseToPayload(responseBody);
				if (payload != null && payload.getExtentionData() != null) {
					LogUtil.v("TW", "SendWaveHandler:success" + "   "
							+ payload.toString());
					// The payload's extension data is parsed into the send-wave reply, whose
					// single wave is stored below.
					Circle.PBRespSendWave res = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(),Circle.PBRespSendWave.class);
					if(res != null){
						List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
						waves.add(res.getWave());
						List<Uri> notifyUris = new ArrayList<Uri>();
						notifyUris.add(CircleUris.URI_WAVE);
						notifyUris.add(CircleUris.URI_WAVE_USERINFO);
						// The new wave is inserted or updated in the local wave table, and both
						// wave URIs are notified so screens observing them reload.
						CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);
						CustomToast.show(MyStoreActivity.this, R.drawable.toast_right, "分享人脉圈成功！");
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (error != null) {
				LogUtil.i("Devon CircleReleaseDynamicFragment", error.getMessage());
			}
			// Any failure shows the error toast, whether or not an exception object was supplied.
			CustomToast.show(MyStoreActivity.this, R.drawable.toast_error, "分享人脉圈失败！");
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
