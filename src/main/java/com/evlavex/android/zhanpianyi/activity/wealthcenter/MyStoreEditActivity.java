/*
 * Shows a shop's profile and lets the user edit and submit it for review. For an existing shop it
 * loads the details from the server, fills the views and stays read-only until the title "edit"
 * button is tapped. For a new shop it starts blank and editable. Each row opens a child activity
 * for result or the address wheel popup, and onActivityResult copies the returned values into the
 * shared string fields. Picked images are uploaded first, and the returned file tokens are stored.
 * The submit path checks the required fields and tokens, then posts createStore or updateMyStore
 * JSON. Network callbacks skip UI work once the static instance reference has been cleared in
 * onDestroy.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreAnnouncementActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreBindWetchatActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreChangeNameActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreContactWayActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreCoverActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreInviteCodeActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreRealNameActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreTransFeeActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreUpIdCardActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.models.address.City;
import com.evlavex.android.zhanpianyi.models.address.District;
import com.evlavex.android.zhanpianyi.models.address.Province;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog.SheetItemColor;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;
import com.evlavex.android.zhanpianyi.widget.wheel.OnWheelChangedListener;
import com.evlavex.android.zhanpianyi.widget.wheel.WheelView;
import com.evlavex.android.zhanpianyi.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 编辑我的店铺
 */
public class MyStoreEditActivity extends BaseBackActivity implements
		OnClickListener {

	private static final String TAG = MyStoreEditActivity.class.getSimpleName();
	/**
	 * Static pointer to the live instance. It is set in onCreate and cleared in onDestroy. Every
	 * network callback checks it for null before touching views, and the address popup uses it as
	 * the Context for its wheel adapters.
	 */
	private static MyStoreEditActivity mystoreeditActivity;
	
	/**
	 * Request code for the system camera. A RESULT_OK result leads straight into
	 * cropImageUriByTakePhoto, so the photo is always cropped before it is used.
	 */
	public static final int TAKE_PHOTO = 990; // 调用系统拍照的请求码

	/**
	 * Request code shared by the gallery pick-and-crop intent and the camera crop intent. Both
	 * results end in callbackFromCrop, which uploads the image as the shop icon.
	 */
	public static final int CORP_IMAGE = 999; // 裁剪图片的请求码
	
	/**
	 * Request codes for the child editor activities. These fields are not final, so
	 * onActivityResult matches their numeric values with literal cases. For example
	 * STORE_CARDID_RESULT is 8, and case 8 reads the card number and picture path.
	 */
	public static int STORE_NAME_RESULT = 0,STORE_PICTURE_RESULT = 1,STORE_ANNOUNCEMENT_RESULT = 2,STORE_INVITECODE_RESULT = 3,
			STORE_REALNAME_RESULT = 4,STORE_WETCHAT_RESULT = 5,STORE_CONTACT_PHONE_RESULT = 6,STORE_TRANS_FEE_RESULT = 7,STORE_CARDID_RESULT = 8;
	/**
	 * Header image. It shows the server logo URL, or the local path of a freshly cropped picture.
	 */
	private CircleImageView storeHeaderImg; // 店铺头像
	private TextView storeNameTv; // 店铺名称
	private ImageView storePicture; // 店铺封面图片
	private TextView storeAnnouncementTv; // 店铺公告
	private TextView storeInvitecodeTv; // 店铺邀请码
	/**
	 * Display views for the matching string fields below. They are refreshed from server data in
	 * getStoreDetailInfo and from child results in onActivityResult.
	 */
	private TextView realNameTv;
	private TextView wetchattv;
	private TextView contactPhoneTv;
	private TextView transfeeTv;
	private TextView cardIdTv;
	private TextView addressTv;
	/**
	 * Title text switches between the read-only and edit captions depending on mode.
	 */
	TextView titleText;
	/**
	 * Title button that enters edit mode. It is hidden for a new shop and after it has been tapped
	 * once.
	 */
	TextView rightText;
	/**
	 * Assigned from the popup layout in setUpViews. It confirms the wheel selection through the
	 * popup's own onClick.
	 */
	private TextView ConfirmSelect;
	
	/**
	 * Root view used as the anchor when the address popup is shown at the bottom of the screen.
	 */
	private View mainView;
	
	/**
	 * Shows the review status text from the server. It is hidden when edit mode starts.
	 */
	TextView storeStatusTv;
	/**
	 * The submit button's label also drives its behaviour: onClick compares the current text to
	 * decide between finishing and opening the confirm dialog.
	 */
	TextView submitText;//app提交审核按钮

	private LinearLayout addressLL;

	/**
	 * Province, city and district wheels. They live inside the address popup and are filled from
	 * the local address database.
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * Built once in initData, only after provinceList is loaded, because its constructor reads
	 * that list.
	 */
	private PopupWindow selectAddressPopWondow;
	
	/**
	 * Becomes true after the title edit button is tapped. From then on, both back paths ask
	 * whether to save through IsUpdateData instead of just finishing.
	 */
	private boolean editStore = false; //编辑店铺标记
	/**
	 * Kept as a field so the button listeners created in IsUpdateData can dismiss the dialog they
	 * belong to.
	 */
	private CustomDialog customDialog;

	// 店铺数据变量
	private String storeHeaderPathString = ""; //要上传的店铺头像的地址
	/**
	 * Shop name. It starts empty so the submit checks with equals("") work before any data
	 * arrives, and it is replaced by server or child-activity values.
	 */
	private String storeNameString = ""; //店铺名称
	/**
	 * Local path returned by the cover activity. It is uploaded with index 2 to obtain
	 * storeIconToken.
	 */
	private String storePicturePathString = ""; //要上传的店铺封面地址
	private String storeAnnouncementString = ""; //店铺公告
	private String storeInvitecodeString = ""; //店铺邀请码
	private String realNameString = ""; //真实姓名
	private String wetchatString = ""; //微信
	private String contactPhoneString = ""; //联系电话
	/**
	 * Delivery description, sent as deliveryDesc in both create and update requests.
	 */
	private String transfeeString = "";
	/**
	 * Identity card number, sent as memberCardNo. Submit refuses to continue while it is empty.
	 */
	private String cardIdString = "";
	/**
	 * Local path of the ID-card photo returned by the card activity. It is uploaded with index 3
	 * to obtain memberCardIconToken.
	 */
	private String storeCardIdPathString = ""; //要上传的身份证信息照片地址
	
	/**
	 * The three tokens are filled either from the server details or from upload responses. Submit
	 * requires all three to be non-empty, and they are sent as storeLogo, storeIcon and
	 * memberCardIcon.
	 */
	private String storeLogoToken = ""; //店铺图标token
	private String storeIconToken = ""; //店铺封面图标token
	private String memberCardIconToken = ""; //会员身份证图标token
	/**
	 * Read from the intent. It chooses createStore over updateMyStore and decides the initial
	 * editability.
	 */
	private boolean isNewStore;
	/**
	 * Region ids kept as decimal strings. They come either from server numbers (for example 110.0
	 * becomes "110") or from the address picker's getAddressId values.
	 */
	private String provinceId = "",cityId = "",districtId = "";
	/**
	 * Concatenated province, city and district names. Submit rejects an empty value, so an address
	 * must be picked or loaded before submitting.
	 */
	private String fullAddress = "";
	/**
	 * Shop number read from settings for an existing shop. It is overwritten from the detail
	 * response and saved back.
	 */
	private String storeNo = "";
	/**
	 * Current wheel positions. The confirm handler uses them to index into the three lists.
	 */
	private int	 CurrentProvinceIndex = 0,CurrentCityIndex = 0,CurrentDistrictIndex = 0;

	/**
	 * Province list loaded once from the local database, plus the city and district lists of the
	 * current selection, reloaded as the wheels change.
	 */
	private List<Province> provinceList;
	private List<City> CurrentCityList;
	private List<District> CurrentDistrictList;
	
	private City CurrentCity;
	
	/**
	 * Local address database query object used to load the provinces.
	 */
	private AddressQueryImpl addressImpl;
	
	/**
	 * Shows the deposit amount fetched by getNeedFreezeCredit.
	 */
	private TextView storeLockMoneyText;
	/**
	 * 请求网络数据用
	 */
	private ProgressDialog progress;

	/**
	 * Loads both remote URLs and local file paths into image views. Its memory cache is cleared in
	 * onDestroy.
	 */
	public BitmapUtils bitmapUtils;
	/**
	 * Context for the action-sheet dialog in dialogChangeHead.
	 */
	private Context context ;
	
	/**
	 * The static reference is set before initData runs, because initData builds the address popup,
	 * whose setUpData passes mystoreeditActivity as the adapter Context.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		bitmapUtils = new BitmapUtils(this);
		mystoreeditActivity = this;
		setContentView(R.layout.activity_editor_store_info);
		findView();
		initData();
	}
	
	/**
	 * Registers this activity as click listener for the eleven editable rows, the two title
	 * controls and the submit button, and caches the display views. Whether the rows respond is
	 * switched later by SetClickable.
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("编辑店铺信息");
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setText("编辑");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		findView(R.id.left_title_img).setOnClickListener(this);
		findView(R.id.my_accunt_rel).setOnClickListener(this);
		findView(R.id.my_order_rel).setOnClickListener(this);		
		findView(R.id.my_reservat_rel).setOnClickListener(this);
		findView(R.id.my_cashcoupon_rel).setOnClickListener(this);
		findView(R.id.store_invite_code).setOnClickListener(this);
		findView(R.id.my_real_name_rel).setOnClickListener(this);
		findView(R.id.my_card_id_rel).setOnClickListener(this);
		findView(R.id.my_wetchat_rel).setOnClickListener(this);
		findView(R.id.my_contact_phone_rel).setOnClickListener(this);
		findView(R.id.my_trans_fee_rel).setOnClickListener(this);
		findView(R.id.store_register_addr).setOnClickListener(this);
		
		storeHeaderImg = (CircleImageView) findView(R.id.store_header_img);
		storeNameTv = (TextView) findView(R.id.store_name_tv);
		storePicture = (ImageView) findView(R.id.store_picture);
		storeAnnouncementTv = (TextView) findView(R.id.store_announcement_tv);
		storeInvitecodeTv = (TextView) findView(R.id.store_invite_code_tv);
		realNameTv = (TextView) findView(R.id.real_name_tv);
		wetchattv = (TextView) findView(R.id.wetchat_tv);
		contactPhoneTv = (TextView) findView(R.id.contact_phone_tv);
		transfeeTv = (TextView) findView(R.id.transfee_tv);
		cardIdTv = (TextView) findView(R.id.card_id_tv);
		storeStatusTv = (TextView) findView(R.id.store_status_tv);
		submitText = (TextView) findView(R.id.submitt_verify);
		submitText.setOnClickListener(this);
		addressTv = (TextView) findView(R.id.address_tv);
		mainView = findView(R.id.publish_product_main);
		storeLockMoneyText = (TextView) findView(R.id.store_lock_money_text);
	}

	/**
	 * The launching intent must carry extras, because getExtras is dereferenced directly. A
	 * missing "is_new_store" key yields false, so the screen then treats the shop as existing.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		isNewStore = bundle.getBoolean("is_new_store");
		// An existing shop's details are loaded asynchronously with the saved shop number. Until
		// that response arrives the fields stay empty.
		if(!isNewStore){
			storeNo = CommonSettingProvider.MainSet.getValue(this, "storeNo");
			getStoreDetailInfo();
		}
		
		// A new shop is editable at once. An existing one starts read-only with the edit button
		// visible.
		if(isNewStore){
			rightText.setVisibility(View.GONE);
			SetClickable(true);
		}else{
			rightText.setVisibility(View.VISIBLE);
			SetClickable(false);
			titleText.setText("店铺信息");
		}
		
		// The deposit amount is fetched in both modes.
		getNeedFreezeCredit();//获取店铺锁定余额
		
		// The provinces must be loaded before the popup is constructed, since its setUpData
		// indexes provinceList and calls get(0).
		addressImpl = new AddressQueryImpl(this);
		provinceList = addressImpl.queryAllProvince();
		selectAddressPopWondow = new selectAddresssPopWondow(this);
	}
	/**
	 * SetClickable:控件可点击控制
	 * @Description: 编辑时才可点击
	 */
	private void SetClickable(boolean clickbal) {
		findView(R.id.my_accunt_rel).setClickable(clickbal);
		findView(R.id.my_order_rel).setClickable(clickbal);		
		findView(R.id.my_reservat_rel).setClickable(clickbal);
		findView(R.id.my_cashcoupon_rel).setClickable(clickbal);
		findView(R.id.store_invite_code).setClickable(clickbal);
		findView(R.id.my_real_name_rel).setClickable(clickbal);
		findView(R.id.my_card_id_rel).setClickable(clickbal);
		findView(R.id.my_wetchat_rel).setClickable(clickbal);
		findView(R.id.my_contact_phone_rel).setClickable(clickbal);
		findView(R.id.my_trans_fee_rel).setClickable(clickbal);
		findView(R.id.store_register_addr).setClickable(clickbal);
		
	}


	/**
	 * Non-cancellable confirmation shown before submitting. setContentView runs after show(), once
	 * the dialog window exists, so the inflated tips layout replaces the default dialog content.
	 */
	private void dialogShow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_tips, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);

		TextView title = (TextView) layout.findViewById(R.id.tv_dialog);
		title.setText("您的店铺信息即将提交审核，我们将在3-5个工作日内完成审核，请耐心等待审核结果");

		TextView btnCancel = (TextView) layout
				.findViewById(R.id.btn_dialog_cancel);
		// Cancel only closes the dialog. The edited fields stay as they are.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView btnOK = (TextView) layout.findViewById(R.id.btn_dialog_sure);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm sends a create request for a new shop or an update for an existing one,
				// then closes the dialog.
				if(isNewStore){
					createStore();
				}else{
					updateMyStore();
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * getStoreDetailInfo:获取店铺详情
	 */
	private void getStoreDetailInfo() {
		MyLog.v(TAG, "getCheckingHomework()");
		// Without a network only a toast is shown and no request is made, so the fields stay
		// empty.
		if (!XutilsHttpClient
				.isNetWorkAvaiable(this)) {
			CustomToast
					.show(this, R.drawable.toast_worning,
							getResources()
									.getString(
											R.string.please_check_network));
		} else {
			// The progress dialog is shown here and again in onStart. onSuccess and onFailure
			// dismiss it, and the user may cancel it.
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			// JSON content type and the session token from settings go on every request to the
			// shop API.
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token",
					CommonSettingProvider.MainSet.getToken(this));
			String url = "http://203.0.113.10:80/mobile/api/v1/mstore/storeDetail?storeNo=%s";
			// The saved shop number is substituted into the query string.
			url = String.format(url, storeNo); 
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
					.getInstance(this).send(
							HttpRequest.HttpMethod.GET, url,
							params, new RequestCallBack<String>() {

								@SuppressLint("ResourceAsColor")
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									progress.dismiss();
									MyLog.v(TAG, responseInfo.result);

									// Responses that arrive after onDestroy cleared the static
									// reference are ignored.
									if (mystoreeditActivity != null) {
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
												.jsonToMap(responseInfo.result);
										if(resultMap != null){
											String error;
											// The status can arrive as a string or as a number. A
											// numeric 1 parsed as Double 1.0 is cast to int and
											// becomes "1". "1" means success, "-1" means the
											// session is no longer valid, and anything else shows
											// resultMsg in a toast.
											if(resultMap.get("status") instanceof String){
												error = (String) resultMap.get("status");
											}else{
												error = String.valueOf((int)((double)(Double)resultMap.get("status")));
											}
			
											MyLog.v(TAG, "error = " + error);
											if (error.equals("1")) {
												String s = (String) resultMap.get("resultMsg");
												
												// The total must be numeric. A value of 0 means the
												// member has no shop, so a fresh copy of this
												// activity is started in new-shop mode and this one
												// finishes.
												String total = String.valueOf((int)((double)(Double)resultMap.get("total")));
												if(total.equals("0")){//data为空，用户没有店铺
													Intent intent = new Intent(MyStoreEditActivity.this,MyStoreEditActivity.class);
													Bundle bundle = new Bundle();
													bundle.putBoolean("is_new_store", true);
													intent.putExtras(bundle);
													startActivity(intent);
													finish();
												}else{
													// Only the first element of data is used.
													List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
													
													Map<String, Object> dataMap = dataList.get(0);
													// storeIconInfo supplies the cover image shown in
													// storePicture, while storeLogoInfo supplies the
													// header image.
													Map<String, Object> storeIconInfo = (Map<String, Object>) dataMap.get("storeIconInfo");
													String storeTmpUrl = (String) storeIconInfo.get("iconUrl");
													
													Map<String, Object> storeLogoInfo = (Map<String, Object>) dataMap.get("storeLogoInfo");
													String storeImgUrl = (String) storeLogoInfo.get("iconUrl");
													
													// Keeping the server tokens lets an unchanged
													// existing shop pass the submit checks without
													// re-uploading any image.
													storeLogoToken = (String) dataMap.get("storeLogo"); //获取店铺图标token
													storeIconToken = (String) dataMap.get("storeIcon"); //获取店铺封面图片token
													memberCardIconToken = (String) dataMap.get("memberCardIcon"); //手持身份证照图
													
													// Each id is read as Double, truncated to int and
													// kept as a string. For example 3.0 becomes "3".
													cityId = String.valueOf((int)((double)(Double)dataMap.get("cityId")));
													provinceId = String.valueOf((int)((double)(Double)dataMap.get("provinceId")));
													districtId = String.valueOf((int)((double)(Double)dataMap.get("districtId")));
													
													String storeSlodedNum = String.valueOf((int)((double)(Double)dataMap.get("storeSlodedNum")));
													String storeSlodingNum = String.valueOf((int)((double)(Double)dataMap.get("storeSlodingNum"))); 
													
													String storeStatus = String.valueOf((int)((double)(Double)dataMap.get("storeStatus")));
													storeNameString = (String) dataMap.get("storeName");
													storeAnnouncementString = (String) dataMap.get("storeNotice");
			
													fullAddress = (String) dataMap.get("fullAddress");
													String storeUrl = (String) dataMap.get("storeUrl");
													storeNo = (String) dataMap.get("storeNo"); 
													transfeeString = (String) dataMap.get("deliveryDesc");
			
													realNameString = (String) dataMap.get("memberName");
													contactPhoneString = (String) dataMap.get("memberPhone");
													wetchatString = (String) dataMap.get("memberWeChat");
													cardIdString = (String) dataMap.get("memberCardNo");
													String statusReason = (String) dataMap.get("statusReason");
													storeInvitecodeString = (String) dataMap.get("inviteCode");
													// Normalised to "" because onClick tests it with
													// equals("") to decide whether the invite-code row
													// still opens its editor.
													if(storeInvitecodeString == null){
														storeInvitecodeString = "";
													}
													storeNameTv.setText(storeNameString);
													storeAnnouncementTv.setText(storeAnnouncementString);
													storeInvitecodeTv.setText(storeInvitecodeString);
													realNameTv.setText(realNameString);
													wetchattv.setText(wetchatString);
													contactPhoneTv.setText(contactPhoneString);
													transfeeTv.setText(transfeeString);
													cardIdTv.setText(cardIdString);
													
													bitmapUtils.display(storeHeaderImg, storeImgUrl);
													bitmapUtils.display(storePicture, storeTmpUrl);
													addressTv.setText(fullAddress);
													// Status 0: the submit button is greyed, disabled
													// and relabelled, and the edit button and all rows
													// are blocked, so nothing can be changed while the
													// review is pending.
													if(storeStatus.equals("0")){//店铺状态待审核
														storeStatusTv.setText(R.string.store_status_0);
														submitText.setTextColor(getResources().getColor(R.color.text_gray1));//审核状态
														submitText.setEnabled(false);//审核状态
														submitText.setText("审核中");//审核状态
														submitText.setBackgroundResource(R.drawable.selected_gray_store_bg);//审核状态
														findView(R.id.right_title_text).setClickable(false);
														SetClickable(false);
													}else if(storeStatus.equals("1")){//店铺状态审核通过
														storeStatusTv.setText(R.string.store_status_1);
														storeStatusTv.setVisibility(View.VISIBLE);
														submitText.setText("已审核");//审核状态
													}else if(storeStatus.equals("2")){//店铺状态审核未通过
														String resonString = statusReason + getResources().getString(R.string.store_status_2);
														storeStatusTv.setTextColor(getResources().getColor(R.color.yaoqingm));
														storeStatusTv.setText(resonString);
														submitText.setText("审核未通过");//审核状态
													}
													// The number from the response is written back to
													// settings, so later launches use the value the
													// server returned.
													CommonSettingProvider.MainSet.setValue(MyStoreEditActivity.this, "storeNo", storeNo); 
												}
											} else if (error.equals("-1")) {
												final AlertDialogUI builder = new AlertDialogUI(
														mystoreeditActivity);
												builder.setMessage(getResources()
														.getString(R.string.cleanPerson));
												builder.setPositiveButton("确定",
														new OnClickListener() {
															@Override
															public void onClick(View v) {
																builder.dismiss();
																ClearPersonalData
																		.clearPersonalData(mystoreeditActivity);
																mystoreeditActivity
																		.finish();
																if (MyStoreActivity.mystoreActivity != null) {
																	MyStoreActivity.mystoreActivity
																			.finish();
																}
																if (WealthCenterActivity.wealthCenterActivity != null) {
																	WealthCenterActivity.wealthCenterActivity
																			.finish();
																}
															}
														});
											} else {
												// Any other status shows the server's message as a
												// warning toast.
												String errorInfo = (String) resultMap.get("resultMsg");
												CustomToast.show(
														mystoreeditActivity,
														R.drawable.toast_worning, errorInfo);
											}
										}
										
									}
								}

								// Shows the progress dialog created just before send, but only
								// while the activity is alive.
								@Override
								public void onStart() {
									MyLog.v(TAG,  "onStart()");
									if (mystoreeditActivity != null) {
										progress.show();
									}
								}

								// A failure only closes the progress dialog. No message is shown
								// and the fields keep their current values.
								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG,"onFailure() : msg = " + msg);
									if (mystoreeditActivity != null) {
										progress.dismiss();
									}
								}
							});
		}
	}
	/**
	 * getNeedFreezeCredit:获得缴纳保证金金额
	 */
	private void getNeedFreezeCredit() {
		MyLog.v(TAG, "getCheckingHomework()");
		if (!XutilsHttpClient
				.isNetWorkAvaiable(this)) {
			CustomToast
					.show(this, R.drawable.toast_worning,
							getResources()
									.getString(
											R.string.please_check_network));
		} else {
			
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token",
					CommonSettingProvider.MainSet.getToken(this));
			// Uses the member id from settings, not the shop number, so it works for new shops
			// too.
			String url = "http://203.0.113.10:80/mobile/api/v1/mstore/needFreezeCredit?memberId=%s";
			url = String.format(url, CommonSettingProvider.MainSet.getMemberId(this)); 
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
					.getInstance(this).send(
							HttpRequest.HttpMethod.GET, url,
							params, new RequestCallBack<String>() {

								@SuppressLint("ResourceAsColor")
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									MyLog.v(TAG, responseInfo.result);

									if (mystoreeditActivity != null) {
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
												.jsonToMap(responseInfo.result);
										if(resultMap != null){
											String error;
											if(resultMap.get("status") instanceof String){
												error = (String) resultMap.get("status");
											}else{
												error = String.valueOf((int)((double)(Double)resultMap.get("status")));
											}
			
											MyLog.v(TAG, "error = " + error);
											if (error.equals("1")) {
												Map<String, Object> propertiesMap = (Map<String, Object>) resultMap.get("properties");
												// The amount is truncated to a whole number for
												// display. For example 500.0 shows as 500 and 99.5
												// shows as 99.
												String NeedFreezeCredit = String.valueOf((int)((double)(Double)propertiesMap.get("NeedFreezeCredit")));
												
												storeLockMoneyText.setText("提交审核后将锁定" + NeedFreezeCredit + "元保证金");
												
											} else if (error.equals("-1")) {
												final AlertDialogUI builder = new AlertDialogUI(
														mystoreeditActivity);
												builder.setMessage(getResources()
														.getString(R.string.cleanPerson));
												builder.setPositiveButton("确定",
														new OnClickListener() {
															@Override
															public void onClick(View v) {
																builder.dismiss();
																ClearPersonalData
																		.clearPersonalData(mystoreeditActivity);
																mystoreeditActivity
																		.finish();
																if (MyStoreActivity.mystoreActivity != null) {
																	MyStoreActivity.mystoreActivity
																			.finish();
																}
																if (WealthCenterActivity.wealthCenterActivity != null) {
																	WealthCenterActivity.wealthCenterActivity
																			.finish();
																}
															}
														});
											} else {
												String errorInfo = (String) resultMap.get("resultMsg");
												CustomToast.show(
														mystoreeditActivity,
														R.drawable.toast_worning, errorInfo);
											}
										}
										
									}
								}

								// This callback only logs. There is no progress dialog to show for
								// this request.
								@Override
								public void onStart() {
									MyLog.v(TAG,  "onStart()");
									if (mystoreeditActivity == null) {
										return;
									}
								}

								// Failure is only logged, so the deposit text keeps its layout
								// default.
								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG,"onFailure() : msg = " + msg);
									if (mystoreeditActivity == null) {
										return;
									}
								}
							});
		}
	}
	
	/**
	 * upDateFile:上传图片文件
	 * 
	 * @param index
	 *            1 店铺图标，2 店铺封面，3 手持身份证照片
	 * @param filePath
	 *            文件路径
	 */

	private void upDateFile(final int index,String filePath) {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			progress = ProgressDialog.show(this, null,getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			// No JSON content type is set here, because the body is a file upload rather than a
			// JSON entity.
			params.addBodyParameter("file", new File(filePath));
			params.addHeader("token",CommonSettingProvider.MainSet.getToken(this));
			String url = "http://203.0.113.10:80/mobile/api/v1/common/file/upload";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
					.getInstance(this).send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									progress.dismiss();
									MyLog.v(TAG, responseInfo.result);
									if (mystoreeditActivity != null) {
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
										if(resultMap!=null){
											String error;
											if(resultMap.get("status") instanceof String){
												error = (String) resultMap.get("status");
											}else{
												error = String.valueOf((int)((double)(Double)resultMap.get("status")));
											}
											MyLog.v(TAG, "error = " + error);
											if (error.equals("1")) {
												Map<String, Object> propertiesMap = (Map<String, Object>) resultMap.get("properties");
												String fileToken = (String) propertiesMap.get("fileToken");
												// A successful status with an empty token keeps the
												// previous token. Submit validation then still sees
												// the old value, or "" if there was none.
												if (fileToken != null
														&& !fileToken
																.equals("")) {
													Message message = new Message();
													if (index == 1) {
														storeLogoToken = fileToken;
														message.what = 1;
														CustomToast.show(MyStoreEditActivity.this, R.drawable.toast_right,"店铺图标上传成功");
													} else if (index == 2) {
														storeIconToken = fileToken;
														message.what = 2;
														CustomToast.show(MyStoreEditActivity.this, R.drawable.toast_right,"店铺封面上传成功");
													} else if (index == 3) {
														memberCardIconToken = fileToken;
														message.what = 3;
														CustomToast.show(MyStoreEditActivity.this, R.drawable.toast_right,"手持身份证照片上传成功");
													} 
												}
											}else if (error.equals("-1")) {
												final AlertDialogUI builder = new AlertDialogUI(MyStoreEditActivity.this);
												builder.setMessage(getResources().getString(R.string.cleanPerson));
												builder.setPositiveButton("确定",new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																builder.dismiss();
																ClearPersonalData.clearPersonalData(mystoreeditActivity);
																mystoreeditActivity.finish();
																if (MyStoreActivity.mystoreActivity != null) {
																	MyStoreActivity.mystoreActivity.finish();
																}
																if (WealthCenterActivity.wealthCenterActivity != null) {
																	WealthCenterActivity.wealthCenterActivity.finish();
																}
															}
														});
											} else {
												String errorInfo = (String) resultMap.get("resultMsg");
												CustomToast.show(MyStoreEditActivity.this, R.drawable.toast_worning, errorInfo);
											}
										}
									}

								}

								@Override
								public void onStart() {
									MyLog.v(TAG, "onStart()");
									if (mystoreeditActivity != null) {
										progress.show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG, "onFailure() : msg = " + msg);
									if (mystoreeditActivity != null) {
										// On failure the user is asked to pick the image again.
										// The token for that slot is not changed.
										CustomToast.show(mystoreeditActivity, R.drawable.toast_worning, "图片上传失败，请再次选择图片后重新上传");
										progress.dismiss();
									}
								}
							});
		}
	}
	/*
	 * 店铺创建
	 */
	private void createStore() {
	
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token",
					CommonSettingProvider.MainSet.getToken(this));
			JsonObject jsonObject = new JsonObject();

			jsonObject.addProperty("memberId", CommonSettingProvider.MainSet.getMemberId(this)); // mMemberId
			if(!storeInvitecodeString.equals("")){
				jsonObject.addProperty("inviteCode", storeInvitecodeString);
			}
			jsonObject.addProperty("storeName", storeNameString);
			jsonObject.addProperty("storeNotice", storeAnnouncementString);
			
			jsonObject.addProperty("memberName", realNameString);
			jsonObject.addProperty("memberPhone", contactPhoneString);
			jsonObject.addProperty("memberWeChat", wetchatString);
			jsonObject.addProperty("memberCardNo", cardIdString);
			// Region ids are sent as JSON numbers here. updateMyStore sends them as strings.
			jsonObject.addProperty("provinceId", Integer.valueOf(provinceId));
			jsonObject.addProperty("cityId", Integer.valueOf(cityId));
			jsonObject.addProperty("districtId", Integer.valueOf(districtId));
			jsonObject.addProperty("fullAddress", fullAddress);
			jsonObject.addProperty("deliveryDesc", transfeeString);
		
			jsonObject.addProperty("storeLogo", storeLogoToken);
			jsonObject.addProperty("storeIcon", storeIconToken);
			jsonObject.addProperty("memberCardIcon", memberCardIconToken); 

			try {
				// The body is the JSON text in UTF-8. If the charset were rejected, the trace is
				// printed and the request is still sent below.
				params.setBodyEntity(new StringEntity(jsonObject.toString(),MyConfig.CHARSET_UTF8));
				MyLog.v(TAG, "jsonObject = " + jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/mstore/createStore";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
					.getInstance(this).send(
							HttpRequest.HttpMethod.POST, url,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									MyLog.v(TAG, responseInfo.result);

									// The progress dialog is closed only while the activity is
									// alive, before the response is parsed.
									if (mystoreeditActivity != null) {
										progress.dismiss();
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
												.jsonToMap(responseInfo.result);
										if(resultMap != null){
											String error;
											if(resultMap.get("status") instanceof String){
												error = (String) resultMap.get("status");
											}else{
												error = String.valueOf((int)((double)(Double)resultMap.get("status")));
											}
			
											MyLog.v(TAG, "error = " + error);
											// On success a dialog reports the submission, and its
											// confirm button finishes the screen.
											if (error.equals("1")) {
												String s = (String) resultMap.get("resultMsg");
												final AlertDialogUI builder = new AlertDialogUI(mystoreeditActivity);
												builder.setMessage("您的店铺信息已经提交审核\n请耐心等待");
												builder.setPositiveButton("确定",new OnClickListener() {
															
															@Override
															public void onClick(View v) {
																MyStoreEditActivity.this.finish();
															}
														});
											} else if (error.equals("-1")) {
												final AlertDialogUI builder = new AlertDialogUI(
														mystoreeditActivity);
												builder.setMessage(getResources()
														.getString(R.string.cleanPerson));
												builder.setPositiveButton("确定",
														new OnClickListener() {
															@Override
															public void onClick(View v) {
																builder.dismiss();
																ClearPersonalData
																		.clearPersonalData(mystoreeditActivity);
																mystoreeditActivity
																		.finish();
																if (MyStoreActivity.mystoreActivity != null) {
																	MyStoreActivity.mystoreActivity
																			.finish();
																}
																if (WealthCenterActivity.wealthCenterActivity != null) {
																	WealthCenterActivity.wealthCenterActivity
																			.finish();
																}
															}
														});
											} else {
												// Other statuses show resultMsg and keep the screen
												// open so the user can correct the data and retry.
												String errorInfo = (String) resultMap.get("resultMsg");
												CustomToast.show(
														MyStoreEditActivity.this,
														R.drawable.toast_worning, errorInfo);
											}
										}
										
									}
								}

								@Override
								public void onStart() {
									MyLog.v(TAG, "onStart()");
									if (mystoreeditActivity != null) {
										progress.show();
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG, "onFailure() : msg = " + msg);
									if (mystoreeditActivity != null) {
										progress.dismiss();
									}
								}
							});
		}
	
	}
	
	/**
	 * Sends the edited fields for the existing shop, identified by storeNo. Unlike createStore it
	 * always includes inviteCode and sends the region ids as their stored strings.
	 */
	private void updateMyStore() {

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			
			RequestParams params = new RequestParams();			
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token",
					CommonSettingProvider.MainSet.getToken(this));
			JsonObject jsonObject = new JsonObject();

			jsonObject.addProperty("storeNo", storeNo);
			jsonObject.addProperty("memberId", CommonSettingProvider.MainSet.getMemberId(this)); // mMemberId
			jsonObject.addProperty("inviteCode", storeInvitecodeString);
			jsonObject.addProperty("storeName", storeNameString);
			jsonObject.addProperty("storeNotice", storeAnnouncementString);
			
			jsonObject.addProperty("memberName", realNameString);
			jsonObject.addProperty("memberPhone", contactPhoneString);
			jsonObject.addProperty("memberWeChat", wetchatString);
			jsonObject.addProperty("memberCardNo", cardIdString);
			jsonObject.addProperty("provinceId", provinceId);
			jsonObject.addProperty("cityId", cityId);
			jsonObject.addProperty("districtId", districtId);
			jsonObject.addProperty("fullAddress",fullAddress);
			jsonObject.addProperty("deliveryDesc", transfeeString);
		
			jsonObject.addProperty("storeLogo", storeLogoToken);
			jsonObject.addProperty("storeIcon", storeIconToken);
			jsonObject.addProperty("memberCardIcon", memberCardIconToken); 

			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/mstore/updateMyStore";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
					.getInstance(this).send(
							HttpRequest.HttpMethod.POST, url,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									progress.dismiss();
									MyLog.v(TAG, responseInfo.result);

									if (mystoreeditActivity != null) {
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
												.jsonToMap(responseInfo.result);
										if(resultMap != null){
											String error;
											if(resultMap.get("status") instanceof String){
												error = (String) resultMap.get("status");
											}else{
												error = String.valueOf((int)((double)(Double)resultMap.get("status")));
											}
			
											MyLog.v(TAG, "error = " + error);
											// On success a dialog reports the resubmission, and
											// confirming it finishes the screen.
											if (error.equals("1")) {
												String s = (String) resultMap.get("resultMsg");
												final AlertDialogUI builder = new AlertDialogUI(mystoreeditActivity);
												builder.setMessage("您的店铺信息已经提交审核\n请耐心等待");
												builder.setPositiveButton("确定",new OnClickListener(){
															@Override
															public void onClick(View v) {
																MyStoreEditActivity.this.finish();
															}
														});
											} else if (error.equals("-1")) {
												// Status -1 clears the session data and closes this
												// screen and the shop and wealth-centre screens if
												// they are alive.
												final AlertDialogUI builder = new AlertDialogUI(mystoreeditActivity);
												builder.setMessage(getResources().getString(R.string.cleanPerson));
												builder.setPositiveButton("确定",new OnClickListener() {
															@Override
															public void onClick(View v) {
																builder.dismiss();
																ClearPersonalData.clearPersonalData(mystoreeditActivity);
																mystoreeditActivity.finish();
																if (MyStoreActivity.mystoreActivity != null) {
																	MyStoreActivity.mystoreActivity.finish();
																}
																if (WealthCenterActivity.wealthCenterActivity != null) {
																	WealthCenterActivity.wealthCenterActivity.finish();
																}
															}
														});
											} else {
												String errorInfo = (String) resultMap.get("resultMsg");
												CustomToast.show(MyStoreEditActivity.this,R.drawable.toast_worning, errorInfo);
											}
										}
										
									}
								}

								@Override
								public void onStart() {
									MyLog.v(TAG, "onStart()");
									if (mystoreeditActivity != null) {
										progress.show();
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG, "onFailure() : msg = " + msg);
									if (mystoreeditActivity != null) {
										progress.dismiss();
									}
								}
							});
		}
	
	}


	/**
	 * 
	 * dialogChangeHead:弹出拍照和图库选择图片的对话框
	 * 
	 * @return void
	 */
	private void dialogChangeHead() {
		new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startCameraIntent();
							}
						}).addSheetItem("从相册中选取", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doCropPhoto(); 
							}
						}).show();
	}

	


	/**
	 * Shared between launching and handling results. The same URI is the camera output, the crop
	 * input and the crop output.
	 */
	public File picFile;
	public Uri photoUri;

	/**
	 * startCameraIntent:跳转到系统相机拍照
	 * 
	 * @return void
	 */
	public void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String mImagePath = getUploadMediaPath() + "/" + "tmp_upload_"
				+ System.currentTimeMillis() + ".jpg";
		picFile = new File(mImagePath);
		if (picFile.exists()) {
			boolean ret = picFile.delete();
			LogUtils.i("删除零时文件---->" + ret);
		}
		if (!picFile.exists()) {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		photoUri = Uri.fromFile(picFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		LogUtils.i("路径:" + mImagePath);
		startActivityForResult(intent, TAKE_PHOTO); // 设置调用系统照相起来的请求码
	}

	/**
	 * Creates the upload folder under external storage if it does not exist. The result of mkdirs
	 * is ignored, so the absolute path is returned whether or not creation succeeded.
	 */
	public String getUploadMediaPath() {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/LFX/uploadMedia/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * Prepares a fresh temp file and URI the same way as the camera path, then opens the image
	 * picker with crop options writing to that URI. Any exception is logged and nothing is
	 * launched.
	 */
	protected void doCropPhoto() {

		try {
			LogUtils.i("doCropPhoto");
			String mImagePath = getUploadMediaPath() + "/" + "tmp_upload_"
					+ System.currentTimeMillis() + ".jpg";
			picFile = new File(mImagePath);
			if (picFile.exists()) {
				boolean ret = picFile.delete();
				LogUtils.i("删除零时文件---->" + ret);
			}
			if (!picFile.exists()) {
				try {
					picFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			photoUri = Uri.fromFile(picFile);
			Intent intent = getCropImageIntent();
			startActivityForResult(intent, CORP_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("doCropPhoto error:" + e.getMessage());
		}
	}

    /**
     * Picks an image and asks for a 1:1 crop scaled to 150x150 pixels in JPEG. return-data is
     * false, so the crop is written to photoUri and not returned inside the result intent.
     */
    public Intent getCropImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150); //裁切图片
        intent.putExtra("outputY", 150);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

	/**
	 * cropImageUriByTakePhoto:拍照裁剪设置
	 * 
	 * @return void
	 */
	public void cropImageUriByTakePhoto() {
		LogUtils.i("执行 uri 裁剪----->" + photoUri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		LogUtils.i("uri 裁剪----->" + photoUri.toString());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪宽高比
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); //裁切图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CORP_IMAGE);
	}

	/**
	 * callbackFromCrop: 从系统跳转到图库（相册） 裁剪图片后的头像回调
	 * 
	 * @return void
	 */
	public void callbackFromCrop() {
		LogUtils.i("回调callbackFromActivity");
		try {
			if (photoUri != null) {
				LogUtils.i(photoUri.toString() + "   " + photoUri.getPath());
				bitmapUtils.display(storeHeaderImg, photoUri.getPath());
				storeHeaderPathString = photoUri.getPath();
				if(storeHeaderPathString.equals("")){
					CustomToast.show(mystoreeditActivity, R.drawable.toast_worning, "图片获取失败，请再试尝试");
				}else{
					upDateFile(1, storeHeaderPathString);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("回调失败" + e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i(requestCode + "   " + resultCode);
		switch (requestCode) {
		
		case TAKE_PHOTO: // 调用系统照相用来修改头像
			// A cancelled capture skips cropping and leaves the empty temp file on disk.
			if (resultCode == RESULT_OK) {

				try {
					LogUtils.i("相机的回调");
					cropImageUriByTakePhoto();   
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CORP_IMAGE: // 截图后用
			if (resultCode == RESULT_OK) {
				LogUtils.i("相册裁剪的回调");
				callbackFromCrop();
			}
			break;
		
		// Case 0 is STORE_NAME_RESULT. The extra "storeName" replaces the name and its view.
		case 0:
			if(data != null){
				storeNameString = data.getStringExtra("storeName");
				storeNameTv.setText(storeNameString);
			}
			
			break;
		// Case 1 is STORE_PICTURE_RESULT. The returned path is displayed first, then a null or
		// empty path shows a toast; otherwise it is uploaded as the cover image (index 2).
		case 1:
			if(data != null){
				storePicturePathString = data.getStringExtra("storePicture");
				bitmapUtils.display(storePicture, storePicturePathString);
				if(storePicturePathString == null || storePicturePathString.equals("")){
					CustomToast.show(mystoreeditActivity, R.drawable.toast_worning, "图片获取失败，请重复操作");
				}else{
					upDateFile(2, storePicturePathString);
				}
			}
			
			break;
		// Cases 2 to 7 copy one extra each into the announcement, invite code, real name, WeChat,
		// phone and delivery fields and their views.
		case 2:
			if(data != null){
				storeAnnouncementString = data.getStringExtra("storeAnnouncement");
				storeAnnouncementTv.setText(storeAnnouncementString);
			}
			break;
		case 3:
			if(data != null){
				storeInvitecodeString = data.getStringExtra("storeInvitecode");
				storeInvitecodeTv.setText(storeInvitecodeString);
			}
			break;
		case 4:
			if(data != null){
				realNameString = data.getStringExtra("storerealname");
				realNameTv.setText(realNameString);
			}
			
			break;
		case 5:
			if(data != null){
				wetchatString = data.getStringExtra("storeWetchat");
				wetchattv.setText(wetchatString);
			}
			break;
		case 6:
			if(data != null){
				contactPhoneString = data.getStringExtra("storeContactPhone");
				contactPhoneTv.setText(contactPhoneString);
			}
			break;
		case 7:
			if(data != null){
				transfeeString = data.getStringExtra("storeTransFee");
				transfeeTv.setText(transfeeString);
			}
			break;
		// Case 8 is STORE_CARDID_RESULT. It takes both the card number and the picture path, and a
		// non-empty path is uploaded with index 3 for memberCardIconToken.
		case 8:
			if(data != null){
				cardIdString = data.getStringExtra("cardId");
				storeCardIdPathString = data.getStringExtra("storeCardPicture");
				cardIdTv.setText(cardIdString);
				
				if(storeCardIdPathString.equals("")){
					CustomToast.show(mystoreeditActivity, R.drawable.toast_worning, "图片获取失败，请重复操作");
				}else{
					upDateFile(3, storeCardIdPathString);
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 销毁
	@Override
	protected void onDestroy() {
		bitmapUtils.clearMemoryCache();
		if (mystoreeditActivity == this) {
			mystoreeditActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_accunt_rel:
			dialogChangeHead();
			break;
		case R.id.my_order_rel:
			Intent intentName = new Intent(this,MyStoreChangeNameActivity.class);
			intentName.putExtra("storeNameString", storeNameString);
			startActivityForResult(intentName, STORE_NAME_RESULT);
			break;
		case R.id.my_reservat_rel:
			Intent intentStorePic = new Intent(this,MyStoreCoverActivity.class);
			startActivityForResult(intentStorePic, STORE_PICTURE_RESULT);
			break;
		case R.id.my_cashcoupon_rel:
			Intent intentAnnouncement = new Intent(this,MyStoreAnnouncementActivity.class);
			intentAnnouncement.putExtra("storeAnnouncementString", storeAnnouncementString);
			startActivityForResult(intentAnnouncement, STORE_ANNOUNCEMENT_RESULT);
			break;
		case R.id.store_register_addr://选择地址
			// Shows the province, city and district wheels anchored to the bottom of the main
			// view.
			selectAddressPopWondow.showAtLocation(mainView, Gravity.BOTTOM,0,0);
			break;
		case R.id.store_invite_code:
			// A new shop can always set an invite code. An existing shop can only set one while it
			// has none.
			if(isNewStore){
				Intent intentInvitecode = new Intent(this,MyStoreInviteCodeActivity.class);
				startActivityForResult(intentInvitecode, STORE_INVITECODE_RESULT);
			}else{
				if(storeInvitecodeString.equals("")){
					Intent intentInvitecode = new Intent(this,MyStoreInviteCodeActivity.class);
					startActivityForResult(intentInvitecode, STORE_INVITECODE_RESULT);
				}
			}
			
			break;
		case R.id.my_real_name_rel:
			Intent intentRealName = new Intent(this,MyStoreRealNameActivity.class);
			intentRealName.putExtra("realNameString", realNameString);;
			startActivityForResult(intentRealName, STORE_REALNAME_RESULT);
			break;
		case R.id.my_card_id_rel:
			Intent intentCardId = new Intent(this,MyStoreUpIdCardActivity.class);
			intentCardId.putExtra("cardIdString", cardIdString);
			startActivityForResult(intentCardId, STORE_CARDID_RESULT);
			break;
		case R.id.my_wetchat_rel:
			Intent intentWetchat = new Intent(this,MyStoreBindWetchatActivity.class);
			intentWetchat.putExtra("wetchatString", wetchatString);
			startActivityForResult(intentWetchat, STORE_WETCHAT_RESULT);
			break;
		case R.id.my_contact_phone_rel:
			Intent intentContactPhone = new Intent(this,MyStoreContactWayActivity.class);
			intentContactPhone.putExtra("contactPhoneString", contactPhoneString);;
			startActivityForResult(intentContactPhone, STORE_CONTACT_PHONE_RESULT);
			break;
		case R.id.my_trans_fee_rel:
			Intent intentTransFee = new Intent(this,MyStoreTransFeeActivity.class);
			intentTransFee.putExtra("transfeeString", transfeeString);;
			startActivityForResult(intentTransFee, STORE_TRANS_FEE_RESULT);
			break;
		case R.id.submitt_verify: //提交审核
			// Checks run in this order, and the first empty value shows its toast and stops. Icon
			// token, name, cover token, announcement, address, real name, card number and
			// card-photo token are required. Phone, WeChat and delivery text are not checked.
			if(storeLogoToken.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "请设置店铺图标");
				return;
			}
			if(storeNameString.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "请设置店铺名称");
				return;
			}
			if(storeIconToken.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "请设置店铺封面");
				return;
			}
			if(storeAnnouncementString.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "请设置店铺公告");
				return;
			}
			if(fullAddress.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "请设置货源地");
				return;
			}
			if(realNameString.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "真实姓名不能为空");
				return;
			}
			if(cardIdString.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "身份证号不能为空");
				return;
			}
			if(memberCardIconToken.equals("")){
				CustomToast.show(this, R.drawable.toast_worning, "身份证图片不能为空");
				return;
			}
			// The button text picks the action. After a reviewed or rejected status the tap just
			// finishes the screen. Only the label set by the edit button leads to the confirm
			// dialog and submission.
			if(("" + submitText.getText()).trim().equals("已审核") ||("" + submitText.getText()).trim().equals("审核未通过")){
				finish();
			}
			if(("" + submitText.getText()).trim().equals("提交审核")){
				dialogShow();
			}
			break;
		case R.id.left_title_img:
			// While editing, leaving asks whether to save. Otherwise the screen just finishes.
			if(editStore){
				IsUpdateData();
			}else{
				finish();
			}
			break;
		case R.id.right_title_text://导航右边点击编辑
			// Enters edit mode: the rows become clickable, the button is relabelled so submit
			// opens the confirm dialog, and the edit button and status text are hidden.
			editStore = true;
			SetClickable(true); 
			submitText.setText("提交审核");
			titleText.setText("编辑店铺信息");
			rightText.setVisibility(View.GONE);
			storeStatusTv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			if(editStore){
				IsUpdateData();
			}else{
				onBackPressed();
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Non-cancellable save prompt. The positive button submits through createStore or
	 * updateMyStore without the checks done by the submit button. The negative button discards the
	 * edits and finishes. The listeners use customDialog, which is assigned before the dialog can
	 * be clicked.
	 */
	private void IsUpdateData() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.clean_order_title);
		builder.setMessage("你确定保存修改信息吗？");
		builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
						if(isNewStore){
							createStore();
						}else{
							updateMyStore();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
						MyStoreEditActivity.this.finish();
					}
				});
		customDialog = builder.create();
		customDialog.show();
		customDialog.setCancelable(false);
	}
	
	
	
	/**
	 * Inner popup that writes straight into the activity's address fields. Moving the province
	 * wheel reloads its cities and resets the city wheel to the first entry. Loading the first
	 * city's districts resets the district wheel in turn.
	 */
	private class selectAddresssPopWondow extends PopupWindow implements OnClickListener , OnWheelChangedListener{

		/**
		 * Views are looked up before listeners are attached, and the wheels are filled after both,
		 * so setUpData can rely on the wheel fields. The popup takes focus and closes on outside
		 * touches.
		 */
		public selectAddresssPopWondow(Context context) {
			View v = ((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.popwindow_address_select, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.account_popwindow_anim_style);
			setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
			setFocusable(true);
			setOutsideTouchable(true);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
			
			setUpViews(v);
			setUpListener();
			setUpData();
			
			setContentView(v);
			
		}

		/**
		*setUpData:初始化省市列表
		*/

		private void setUpData() {
			// Fills the province wheel and loads the first province's cities. provinceList must
			// not be empty, because get(0) is called. Database errors are printed and leave the
			// wheels partly filled.
			try {
				String[] provinceArray = new String[provinceList.size()];
				int i=0;
				for (Province province : provinceList) {
					provinceArray[i++] = province.getAddressName();
				}
		
				mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mystoreeditActivity, provinceArray));

				CurrentCityList = provinceList.get(0).getChildrenCity().getAllFromDb();
				updateCities(0);
			} catch (DbException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Each wheel shows seven rows at a time.
		 */
		private void setUpViews(View v) {
			mViewProvince = (WheelView) v.findViewById(R.id.id_province);
			mViewCity = (WheelView) v.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) v.findViewById(R.id.id_district);

			ConfirmSelect = (TextView) v.findViewById(R.id.txt_complete);
			
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);
		}

		private void setUpListener() {
			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			mViewDistrict.addChangingListener(this);
			ConfirmSelect.setOnClickListener(this);
		}

		/**
		 * The selection is applied only when all three lists are non-empty. fullAddress is the
		 * plain concatenation of the three names with no separator, and the three ids are taken as
		 * strings from the same positions.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_complete:
				if(provinceList.size() > 0 && CurrentCityList.size() > 0 && CurrentDistrictList.size() > 0){
					addressTv.setText(provinceList.get(CurrentProvinceIndex).getAddressName() + CurrentCityList.get(CurrentCityIndex).getAddressName() + CurrentDistrictList.get(CurrentDistrictIndex).getAddressName());
					fullAddress = provinceList.get(CurrentProvinceIndex).getAddressName() + CurrentCityList.get(CurrentCityIndex).getAddressName() + CurrentDistrictList.get(CurrentDistrictIndex).getAddressName();
					provinceId = provinceList.get(CurrentProvinceIndex).getAddressId()+"";
					cityId = CurrentCityList.get(CurrentCityIndex).getAddressId()+"";
					districtId = CurrentDistrictList.get(CurrentDistrictIndex).getAddressId()+"";
					dismiss();
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == mViewProvince) {
				try {
					CurrentProvinceIndex = newValue;	
					CurrentCityList = provinceList.get(newValue).getChildrenCity().getAllFromDb();
					updateCities(0);
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else if (wheel == mViewCity) {
				CurrentCityIndex = newValue;	
				
					try {
						CurrentDistrictList = CurrentCityList.get(newValue).getChildrenDistrict().getAllFromDb();
						updateAreas(0);
						MyLog.v(TAG, "****cityIndex = " + newValue);
					} catch (DbException e) {
						e.printStackTrace();
					}
				
			} else if (wheel == mViewDistrict) {		
				CurrentDistrictIndex = newValue;	
				
				MyLog.v(TAG, "****districtIndex = " + newValue);
			}
		}

		/**
		 * updateCities:更新城市列表
		 */
		private void updateCities(int newValue) {
			try {
				String[] cityArray = new String[CurrentCityList.size()];
				int i=0;
				for (City city : CurrentCityList) {
					cityArray[i++] = city.getAddressName();
				}
				
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mystoreeditActivity, cityArray));
				mViewCity.setCurrentItem(0);
				
				
				CurrentDistrictList = CurrentCityList.get(0).getChildrenDistrict().getAllFromDb();
				updateAreas(0);
				
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		/**
		 *更新地区 
		 */
		private void updateAreas(int cityIndex){
			
			String[] districtArray = new String[CurrentDistrictList.size()];
			int i=0;
			for (District district : CurrentDistrictList) {
				districtArray[i++] = district.getAddressName();
			}		
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mystoreeditActivity, districtArray));
			mViewDistrict.setCurrentItem(0);
			

		}
		
	}
	
}
