/*
 * Drives the wealth-centre screen. onCreate binds the views and listeners. onResume fills the
 * header from locally stored profile values and then refreshes them from the server, and onClick
 * sends each tile to its next screen. Every tile first requires the logged-in flag, and the two
 * store tiles also require an invite code and a cached store number, which getStoreInfo fetches
 * when it is absent. The three xUtils requests (circle login, store lookup, profile) share one
 * pattern: parse the JSON into a map, turn "status" into a string, then branch on "1", "-1" or
 * anything else. Callbacks check the static wealthCenterActivity handle, set in onCreate and
 * cleared in onDestroy, before touching the screen.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeno.circle.ui.activity.ActCircleMain;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CreateInvitationCodeActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.CreateStoreAgreementActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 *
 * <ul>
 * <li>Description: 财富中心</li>
 * </ul>
 */
public class WealthCenterActivity extends BaseBackActivity {

    /**
     * Log tag for every MyLog call in this class, including the ones inside request callbacks.
     */
    private static final String TAG = WealthCenterActivity.class.getSimpleName();
    private TextView titleText;					// 标题

	/* Views */
	// 头像和基本信息
	private RoundAngleImageView headImg;					// 头像
	private TextView nickNameTv;							// 昵称
	private TextView inviteCodeTv;							// 邀请码
	// 中间内容
	private TextView accountTv;								// 我的账户显示的数字
	private LinearLayout rechargeLL;						// 充值

	private LinearLayout perfectlightLL;					// 尽善光圈
	private LinearLayout myperfectLL;						// 我的尽善
	private LinearLayout myaccountLL;						// 我的账户

	private LinearLayout redpacketLL;						// 系统红包
	private LinearLayout richDetailsLL;						// 尽富明细
	private LinearLayout angelShareLL;						// 天使股东分红

	private LinearLayout personalStoresLL;						// 个人微店
	private LinearLayout storesManageLL;						// 尽玩微店
	private TextView getInvitecodeTv;
	private LinearLayout getInvitecodeLin;				// 领取邀请码，看背景

	// 是否登陆
	private LinearLayout loginNLine;	// 没有登陆
	private LinearLayout loginYLine;	//登陆

    /**图像加载*/
    public BitmapUtils bitmapUtils;
    /**
     * Static handle to the live instance, non-null from onCreate until onDestroy. Network
     * callbacks test it so they skip their work once the screen is gone, and the -1 confirm
     * handlers call finish() through it.
     */
    public static WealthCenterActivity wealthCenterActivity;
    /**对话框*/
   	private ProgressDialog progress;
   	/**
   	 * Kept in a field rather than a local so the button listeners built in checkInviteCode can
   	 * dismiss it. builder.create() assigns it before show(), so it is set before any button can be
   	 * pressed.
   	 */
   	private CustomDialog customDialog;
   	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center);
	
		// Must be assigned before any request starts, because every callback returns early while
		// the handle is null.
		wealthCenterActivity = this;
        // The same default_face drawable covers both the loading and failed states, so an empty or
        // unreachable avatar URL still shows a face.
        bitmapUtils = new BitmapUtils(wealthCenterActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
        
		// findView must run before addUiAction and before onResume, since both dereference the
		// fields it fills.
		findView();
		addUiAction();
		
		// The flag defaults to false, so the guide overlay shows on the first visit. Once it has
		// been tapped, the handler in addUiAction stores true and later onCreate calls keep it
		// hidden.
		if(CommonSettingProvider.PersonalInfo.getBooleanKey(this, "main_lead_2", false)){
			findViewById(R.id.lead_main_lin).setVisibility(View.GONE);
		}else {
			findViewById(R.id.lead_main_lin).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up every view through the one-argument findView overload. It wires the tiles, the
	 * invite-code prompt and the avatar to this activity's onClick. The not-logged-in strip, the
	 * overlay and the back arrow get their own listeners in addUiAction.
	 */
	private void findView()
	{
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("财富中心");

		headImg = (RoundAngleImageView)findView(R.id.wealth_center_head_img);//头像
		nickNameTv = (TextView)findView(R.id.wealth_center_nickname_tv);//昵称
		inviteCodeTv = (TextView)findView(R.id.wealth_center_invitecode_tv);//邀请码
		accountTv = (TextView)findView(R.id.wealth_center_account_tv);//我的账户后面的数字
		rechargeLL = (LinearLayout)findView(R.id.wealth_center_recharge_ll);//充值

		perfectlightLL = (LinearLayout)findView(R.id.wealth_center_perfectlight_ll);//尽善光圈
		myperfectLL = (LinearLayout)findView(R.id.wealth_center_myperfect_ll);//我的尽善
		myaccountLL = (LinearLayout)findView(R.id.wealth_center_myaccount_ll);//我的账户

		redpacketLL = (LinearLayout)findView(R.id.wealth_center_redpacket_ll);//系统红包
		richDetailsLL = (LinearLayout)findView(R.id.wealth_center_rich_details_ll);//尽富明细
		angelShareLL = (LinearLayout)findView(R.id.wealth_center_angel_share_ll);//天使股份分红

		personalStoresLL = (LinearLayout)findView(R.id.wealth_center_personal_stores_ll);//个人微店
		storesManageLL = (LinearLayout)findView(R.id.wealth_center_stores_manage_ll);//尽玩微店

		getInvitecodeTv = (TextView)findView(R.id.get_invitecode_tv);//赶快去填写邀请码
		getInvitecodeLin = (LinearLayout)findView(R.id.get_invitecode_lin);//个人邀请码

		loginNLine = (LinearLayout)findView(R.id.login_n_line);//没有登录
		
		loginYLine = (LinearLayout)findView(R.id.login_y_line);//登陆了
		
		
		// These eleven views share onClick, which dispatches on view id. headImg has no case
		// there, so a logged-in tap on the avatar falls to default and does nothing, while a
		// logged-out tap opens login.
		rechargeLL.setOnClickListener(this);
		perfectlightLL.setOnClickListener(this);
		myperfectLL.setOnClickListener(this);
		myaccountLL.setOnClickListener(this);
		redpacketLL.setOnClickListener(this);
		richDetailsLL.setOnClickListener(this);
		angelShareLL.setOnClickListener(this);
		personalStoresLL.setOnClickListener(this);
		storesManageLL.setOnClickListener(this);
		getInvitecodeTv.setOnClickListener(this);
		headImg.setOnClickListener(this);
	}

	private void addUiAction()
	{
		loginNLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The not-logged-in strip opens the login screen directly, without checking the
				// stored login flag.
				ReminderLogin();
			}
		});
		//清除引导页
		findViewById(R.id.lead_main_lin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//不再显示引导页
				CommonSettingProvider.PersonalInfo.putBooleanKey(WealthCenterActivity.this, "main_lead_2", true);
				
				findViewById(R.id.lead_main_lin).setVisibility(View.GONE);
			}
		});
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow only finishes this screen and returns no result.
				finish();
			}
		});
	}


    @Override
    public void onClick(View v) {
		// Login is checked on every tap because it can change while the screen is paused. When the
		// flag is false, any tile, whatever its id, leads to the login screen.
		if(CommonSettingProvider.MainSet.getIsLogin(this)){
	        switch (v.getId()) {
				case R.id.wealth_center_angel_share_ll://点击，天使股份分红
					loadNext(AngelShareActivity.class);
					break;

				case R.id.get_invitecode_tv://领取邀请码
					Intent intent = new Intent(this,CreateInvitationCodeActivity.class);
					Bundle bundle = new Bundle();
					// Index 0 matches the value the store tiles pass through checkInviteCode, so
					// CreateInvitationCodeActivity receives 0 from both entry points.
					bundle.putInt("index", 0);
					intent.putExtras(bundle);
					
					startActivity(intent);
					break;
				case R.id.wealth_center_recharge_ll://充值
					loadNext(RechargeActivity.class);
					break;
				case R.id.wealth_center_perfectlight_ll://尽善光圈
					// A stored circle-login flag skips the request. Otherwise loginCircle posts
					// the login itself and opens ActCircleMain only when the status is "1".
					if (CommonSettingProvider.CircleInfo.getIsLoginCircle(this))
					{	
							Intent intent2 = new Intent(this, ActCircleMain.class);
							startActivity(intent2);
					}else {
						
						loginCircle();
					}

					break;
				case R.id.wealth_center_myperfect_ll://我的尽善
					loadNext(MyContactsActivity.class);
					break;
				case R.id.wealth_center_myaccount_ll://我的账户
					loadNext(MyAccountActivity.class);
					break;
				case R.id.wealth_center_redpacket_ll://系统红包
					// Passes the balance text exactly as displayed, suffix included, for example
					// "12.500 元", as the "account" extra.
					loadNext(RedPacketActivity.class,new String[][]{{"account",accountTv.getText().toString()}});
					break;

				case R.id.wealth_center_rich_details_ll://尽富明细
					loadNext(RichActivity.class);
					break;
				case R.id.wealth_center_personal_stores_ll://个人微店
					// When checkInviteCode returns false it has already shown its own dialog, so
					// this tile does nothing further.
					if(checkInviteCode(0)){
						// An empty storeNo means no store number is cached yet. getStoreInfo(1)
						// looks it up, caches it and then opens MyStoreActivity, so later taps
						// skip the request.
						if(CommonSettingProvider.MainSet.getValue(this, "storeNo").equals("")){
							//去请求我的微店
							getStoreInfo(1);
						}else {
							loadNext(MyStoreActivity.class);//跳转到我的微店界面
						}
						
					}
					
					break;
				case R.id.wealth_center_stores_manage_ll://订单管理
					if(checkInviteCode(0)){
						// Same pattern as the personal-store tile, but target 2 makes getStoreInfo
						// open StoreOrderManagerActivity after caching storeNo.
						if(CommonSettingProvider.MainSet.getValue(this, "storeNo").equals("")){
							//去请求我的微店
							getStoreInfo(2);
						}else {
							loadNext(StoreOrderManagerActivity.class);//订单管理界面
						}
						
					}
					
					break;
				default:
					break;
			}
		}else {
			ReminderLogin();
		}
	}
    
    
    
    /**
     * Returns true when a stored invite code exists. When the code is empty, it builds and shows a
     * confirm/cancel dialog and returns false at once, without waiting for a choice. If the user
     * confirms, index is forwarded as the "index" extra to CreateInvitationCodeActivity.
     */
    private boolean checkInviteCode(final int index ) {
    	boolean flag = true;
    	String inviteCode = CommonSettingProvider.PersonalInfo.getInviteCode(this);
		if (inviteCode.equals("")) {// 没有填写邀请码
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.no_invite_code));
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(WealthCenterActivity.this,CreateInvitationCodeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("index", index);
							intent.putExtras(bundle);
							startActivity(intent);
							// Dismissed through the field, which already holds this dialog by the
							// time either button can be pressed.
							customDialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
						}
					});
			customDialog = builder.create();
			customDialog.show();
			flag = false;
		}
    	
    	return flag;
	}
    
    //加载
    @Override
    protected void onResume() {
    	// Runs on every return to the screen, so the header reflects changes made on screens
    	// opened from here. When logged in, it shows the stored values first and then lets
    	// getUserInfo overwrite them with the server profile.
    	super.onResume();
    	if(CommonSettingProvider.MainSet.getIsLogin(this)){//已经登录了
    		
    		bitmapUtils.display(headImg, CommonSettingProvider.PersonalInfo.getHeadRef(this));
    		loginYLine.setVisibility(View.VISIBLE);
    		loginNLine.setVisibility(View.GONE);
    		nickNameTv.setText(CommonSettingProvider.PersonalInfo.getRealName(this));//昵称
    		inviteCodeTv.setText(CommonSettingProvider.PersonalInfo.getInviteCode(this));//邀请码
    		// The stored balance string must parse as a double, or Double.valueOf throws
    		// NumberFormatException. DecimalFormat "0.000" always prints three decimals, so "12.5"
    		// becomes "12.500 元" and "3" becomes "3.000 元".
    		Double balance = Double.valueOf(CommonSettingProvider.PersonalInfo.getCreditBalance(this));
    		DecimalFormat df = new DecimalFormat("0.000");
    		accountTv.setText(df.format(balance)+" 元");
    		// Only a share level of exactly "1" shows the angel-shareholder tile. Any other value,
    		// including an empty string, hides it.
    		if(CommonSettingProvider.PersonalInfo.getShareLevel(this).equals("1")){
    			angelShareLL.setVisibility(View.VISIBLE);
    		}else {
    			angelShareLL.setVisibility(View.GONE);
    		}
    		// Starts a profile request on each resume. Its success handler rewrites the stored
    		// profile and the avatar, nickname and invite-code views.
    		getUserInfo(CommonSettingProvider.MainSet.getToken(this));
    		
    		//显示或隐藏邀请码界面
    		if(CommonSettingProvider.PersonalInfo.getInviteCode(this).equals("")){
    			getInvitecodeLin.setVisibility(View.GONE);
    			getInvitecodeTv.setVisibility(View.VISIBLE);
    		}else {
    			getInvitecodeLin.setVisibility(View.VISIBLE);
    			getInvitecodeTv.setVisibility(View.GONE);
    		}
    	}else {//没有登陆
    		// In the logged-out branch the angel-share tile is hidden whatever share level is
    		// stored.
    		loginYLine.setVisibility(View.GONE);
    		loginNLine.setVisibility(View.VISIBLE);
    		angelShareLL.setVisibility(View.GONE);
    	}
    	}
    
    @Override
    protected void onDestroy() {
    	// Clearing the static handle before super.onDestroy lets any pending callback see null and
    	// skip its work.
    	wealthCenterActivity = null;
    	super.onDestroy();
    }
    
    
    private void ReminderLogin() {
    	// The login screen starts without finishing this one, so onResume runs again on return and
    	// refreshes the header.
    	Intent intent = new Intent();
		intent.setClass(WealthCenterActivity.this, LoginActivity.class);// 跳转到登录注册页面
		startActivity(intent);
	}
    
    
  	private void loginCircle() {
  		MyLog.v(TAG, "loginCircle()");
  		// Without a network only a toast appears, and the stored circle flag keeps its previous
  		// value.
  		if (!XutilsHttpClient.isNetWorkAvaiable(this))
  		{	// 网络不可用
  			CustomToast.show(this, R.drawable.toast_worning,
  					getResources().getString(R.string.please_check_network));
  		} else // 网络可用
  		{	
     		    // The dialog is cancelable but has no cancel listener, so dismissing it does not
     		    // stop the request, and its callbacks still run.
     		    progress = ProgressDialog.show(this, null, getString(R.string.waiting));
     			progress.setCancelable(true);
     				
  			RequestParams params = new RequestParams();
  			// Content-Type
					params.addHeader("Content-Type", "application/json");
  			// token
  			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
  		    // Accept
 		    params.addHeader("Accept", "*");
  			
  			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/login";
  			url = String.format(url, CommonSettingProvider.MainSet.getMemberId(this));

  			MyLog.v(TAG, "url = " + url);
  			
  			// send is asynchronous, so these callbacks can run after the screen has closed, which
  			// is why each one tests the static handle.
  			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{   
						progress.dismiss();
						MyLog.v(TAG,responseInfo.result);
						
						// Parsing and navigation happen only while the activity is alive; the
						// progress dialog is dismissed before this check either way.
						if(wealthCenterActivity != null){
							Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							
							if(resultMap!=null)
							{	
								
								String error ="";
								// "status" may arrive as a string or as a JSON number parsed to
								// Double. The number path truncates to int, so 1.0 becomes "1" and
								// -1.0 becomes "-1", letting both forms meet the same string
								// comparisons below.
								if (resultMap.get("status") instanceof String) 
								{
									error = (String) resultMap.get("status");
								}else {
									error = String.valueOf((int) ((double)(Double)resultMap.get("status")));
								}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) 
									{//请求成功正确
										
										// Storing true here lets later taps on the circle tile
										// open ActCircleMain without another login request.
										CommonSettingProvider.CircleInfo.setIsLoginCircle(wealthCenterActivity, true);
										
										Intent intent = new Intent(WealthCenterActivity.this, ActCircleMain.class);
										startActivity(intent);
										
									}else if (error.equals("-1")) { //账号在其他设备登陆

										// The confirm handler clears stored personal data and then
										// finishes this screen through the static handle.
										final AlertDialogUI builder = new AlertDialogUI(WealthCenterActivity.this);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(WealthCenterActivity.this);
												wealthCenterActivity.finish();
											}
										});
									}else {// 请求失败
										// Any status other than "1" or "-1" shows the server's
										// "message" text and resets the circle flag, so the next
										// tap retries the login.
										String errorInfo = (String) resultMap.get("message");
										CustomToast.show(WealthCenterActivity.this, R.drawable.toast_worning,errorInfo);
										
										CommonSettingProvider.CircleInfo.setIsLoginCircle(WealthCenterActivity.this, false);
									}
								}
						
						}
					   }

					@Override
					public void onStart() 
					{   MyLog.v(TAG,"onStart()");
						// The dialog was already shown in loginCircle; the isFinishing check
						// avoids showing it again on a window that is closing.
						if (wealthCenterActivity != null && !WealthCenterActivity.this.isFinishing()) 
						{	
							progress.show();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) 
					{
						MyLog.v(TAG,"onFailure() : msg = " + msg);
						if (wealthCenterActivity != null) 
						{
							progress.dismiss();

							// A transport failure also resets the circle flag, so the next tap on
							// the tile requests the login again.
							CommonSettingProvider.CircleInfo.setIsLoginCircle(WealthCenterActivity.this, false);

						}
					}
				});
  		}
  	}
  	
  	/**
     * 获取我的微店
     */
    private void getStoreInfo(final int target){
    	// Looks up the member's store. target chooses the screen to open once a store is found: 1
    	// opens MyStoreActivity and any other value opens StoreOrderManagerActivity. With no
    	// network only a toast appears.
    	MyLog.v(TAG,"getCheckingHomework()");
    	if (!XutilsHttpClient.isNetWorkAvaiable(this)) {// 网络不可用
    		CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
    	} else // 网络可用
    	{			
    		 progress = ProgressDialog.show(this, null, getString(R.string.waiting));
 			 progress.setCancelable(true);
 			 
    		RequestParams params = new RequestParams();
    		// Content-Type
    		params.addHeader("Content-Type", "application/json");
    		//token
    		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));

    		String url = "http://203.0.113.10:80/mobile/api/v1/mstore/myStore?memberId=%s";
    		// The stored memberId fills the single %s placeholder in the query string.
    		url = String.format(url, CommonSettingProvider.MainSet.getMemberId(this));
    		MyLog.v(TAG,"url = " + url);
    		
    		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,url, params, new RequestCallBack<String>() {

    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo)
    			{
    				progress.dismiss();
    				MyLog.v(TAG,responseInfo.result);
    			
    				if(wealthCenterActivity != null)
					{
						Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						
						if(resultMap!=null)
						{	
							String error;
							if (resultMap.get("status") instanceof String) 
							{
								error = (String) resultMap.get("status");
							}else {
								error = String.valueOf((int) ((double)(Double)resultMap.get("status")));
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) 
							{//请求成功正确
								String successInfo =(String) resultMap.get("resultMsg");

								// "total" is a JSON number read as Double and truncated before
								// comparison. For example, 0.0 gives "0" and sends the user to the
								// store agreement instead of a store screen, while 1.0 gives "1"
								// and reads the store record.
								double total = (Double)resultMap.get("total");
								if(String.valueOf((int) total).equals("0")){//还没有微店
									
									loadNext(CreateStoreAgreementActivity.class);//跳转到微店协议界面
								}
								else {//已经有微店
									List<Object> listObj = (List<Object>) resultMap.get("data");
									// Only the first entry of "data" is read; with total nonzero,
									// the list is expected to hold at least one map.
									Map<String, Object> dataMap = (Map<String, Object>) listObj.get(0);
									//将微店编号存到共享数据库
									CommonSettingProvider.MainSet.setValue(WealthCenterActivity.this, "storeNo",(String) dataMap.get("storeNo")); 

									double  storeStatustemp = (Double)dataMap.get("storeStatus");
									String storeStatus = String.valueOf((int)storeStatustemp);//获取微店状态值

									if(target == 1){//我的微店
										loadNext(MyStoreActivity.class);
									}else {//订单管理
										loadNext(StoreOrderManagerActivity.class);
									}
								}
								
							}else if (error.equals("-1")) { //账号在其他设备登陆

								final AlertDialogUI builder = new AlertDialogUI(WealthCenterActivity.this);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(WealthCenterActivity.this);
										wealthCenterActivity.finish();
									}
								});
							}else {
								// This endpoint's error text is read from "resultMsg", while the
								// other two requests read "message".
								String errorInfo = (String) resultMap.get("resultMsg");
										
								CustomToast.show(WealthCenterActivity.this, R.drawable.toast_worning,errorInfo);
							}
						}
					
					}
    			}

    			@Override
    			public void onStart()
    			{
    				MyLog.v(TAG,"onStart()");
    				if (wealthCenterActivity != null && !WealthCenterActivity.this.isFinishing()) 
					{	
						progress.show();
					}
    			}

    			@Override
    			public void onFailure(HttpException error, String msg)
    			{
    				MyLog.v(TAG, "onFailure() : msg = " + msg);
    				// On failure only the dialog is dismissed and nothing is cached, so the next
    				// tap on a store tile repeats the request.
    				if (wealthCenterActivity != null) 
					{
						progress.dismiss();
					}
    			}
    		});
    	}
    }



  //获取用户信息
    private void getUserInfo(final String token){
    	// Fetches the profile with the given token and shows no progress dialog. On status "1" it
    	// stores each profile field and then updates the avatar, nickname and invite-code views.
    	// With no network, a toast appears on every logged-in resume.
    	MyLog.v(TAG,"getCheckingHomework()");
    	if (!XutilsHttpClient.isNetWorkAvaiable(this)) {// 网络不可用
    		CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
    	} else // 网络可用
    	{			
    		
    		RequestParams params = new RequestParams();
    		
    		params.addHeader("token",token);

    		String url = "http://203.0.113.10:80/mobile/api/v1/me";
    		MyLog.v(TAG,"url = " + url);
    		
    		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,url, params, new RequestCallBack<String>() {

    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo)
    			{   
    				MyLog.v(TAG,responseInfo.result);
    			
    				if(wealthCenterActivity != null){
    					Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
    					
    					if(resultMap!=null)
    					{	
    						String error;
    						if (resultMap.get("status") instanceof String) 
    						{
    							error = (String) resultMap.get("status");//如果是字符串再取一次
    						}else {
    							error = String.valueOf((int) ((double)(Double)resultMap.get("status")));//如果我转的是数字类型的String转成整型在String
    						}
    						MyLog.v(TAG, "error = " + error);
    						if (error.equals("1")) 
    						{//请求成功正确
    							
    							// "profile" must be a JSON object. Its numeric fields arrive as
    							// Double and are truncated to int strings before storage; for
    							// example, a gender of 1.0 is stored as "1".
    							Map<String,Object> profile = (Map<String, Object>) resultMap.get("profile");
    							
    							CommonSettingProvider.PersonalInfo.setAccountName(WealthCenterActivity.this, (String)profile.get("username"));
    							CommonSettingProvider.PersonalInfo.setEmail(WealthCenterActivity.this, (String)profile.get("email"));
    							String emailVerified= String.valueOf((int)((double)(Double) profile.get("emailVerified")));
    							// Only a truncated value of 0 counts as unverified: 0.0 gives
    							// false, while 1.0 or 2.0 give true.
    							CommonSettingProvider.PersonalInfo.setEmailVerify(WealthCenterActivity.this, !emailVerified.equalsIgnoreCase("0"));
    							CommonSettingProvider.PersonalInfo.setRealName(WealthCenterActivity.this, (String) profile.get("realName"));
    							CommonSettingProvider.PersonalInfo.setHeadRef(WealthCenterActivity.this, (String)profile.get("avatar"));
    							CommonSettingProvider.PersonalInfo.setPhoneNum(WealthCenterActivity.this, (String) profile.get("cellPhone"));
    							CommonSettingProvider.PersonalInfo.setInviteCode(WealthCenterActivity.this, (String)profile.get("inviteCode"));
    							String shareLevel= String.valueOf((int)((double)(Double) profile.get("shareLevel")));
    							CommonSettingProvider.PersonalInfo.setShareLevel(WealthCenterActivity.this, shareLevel);
    					    	String gender= String.valueOf((int)((double)(Double) profile.get("gender")));//性别
    							CommonSettingProvider.PersonalInfo.setGender(WealthCenterActivity.this, gender);
    							
    							String province= String.valueOf((int)((double)(Double) profile.get("province")));//省份
    							// province, city and type go into MainSet under plain string keys,
    							// while the other fields use dedicated PersonalInfo setters.
    							CommonSettingProvider.MainSet.setValue(WealthCenterActivity.this, "province", province);
    							String city= String.valueOf((int)((double)(Double) profile.get("city")));//城市
    							CommonSettingProvider.MainSet.setValue(WealthCenterActivity.this, "city", city);
    							String type= String.valueOf((int)((double)(Double) profile.get("type")));
    							CommonSettingProvider.MainSet.setValue(WealthCenterActivity.this, "type", type);
    							CommonSettingProvider.MainSet.setUsername(WealthCenterActivity.this, (String)profile.get("username"));
    							// The views are updated only after every field has been stored, so
    							// the next onResume reads the same values that are shown now.
    							bitmapUtils.display(headImg, (String)profile.get("avatar"));
    							nickNameTv.setText((String)profile.get("realName"));
    							inviteCodeTv.setText((String)profile.get("inviteCode"));
    							
    						}else if (error.equals("-1")) { //账号在其他设备登陆

								final AlertDialogUI builder = new AlertDialogUI(WealthCenterActivity.this);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(WealthCenterActivity.this);
										wealthCenterActivity.finish();
									}
								});
							}else {

								//清除用户信息
    							ClearPersonalData.clearPersonalData(WealthCenterActivity.this);
    							//1s后跳转到登录页面
    							jumpBack1Second();
								// By this point personal data has already been cleared and
								// jumpBack1Second has been called. The toast uses the error icon,
								// unlike the warning icon used by the other requests.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(WealthCenterActivity.this, R.drawable.toast_error, errorInfo);
							 }
    						
    					}
    				
    				}
    			}

    			@Override
    			public void onStart()
    			{
    				MyLog.v(TAG,"onStart()");
    				// onStart and onFailure only log, because their null-check branches are empty.
    				// A failed profile request therefore leaves the stored values shown by
    				// onResume in place.
    				if (wealthCenterActivity == null )
					{	

					}
    			}

    			@Override
    			public void onFailure(HttpException error, String msg)
    			{
    				MyLog.v(TAG, "onFailure() : msg = " + msg);
    				if (wealthCenterActivity == null) 
					{

					}
    			}
    		});
    	}
    }
    
	
}
