/*
 * Shows one contact's detail page and lets the user send that contact a blessing. newInstance
 * fills contactsInfoMap, position, isFirst and isUp, and setUpView reads them to fill the header
 * and pick which panels and badge are visible. setUpView then starts two count requests and, on
 * the first page only, a detail request, all keyed by the contact id. The HTTP callbacks write
 * into views that setUpView looked up, and they skip all work once onDetach has cleared
 * myContactsDetailsActivity. setData builds the preview strip from circle waves, and putCandle
 * posts a blessing and bumps both counters on success.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.ui.pulllistview.PullableViewListener;
import com.solmeno.frame.util.DialogManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pb.circle.Circle;

/**
 * 人脉详情 Fragment
 * 1.获取人脉详情信息
 * 2.获取许下心愿条数
 * 3.获取其他人为本人许下心愿条数
 * 4.显示最新心愿
 * 
 */
@SuppressLint("NewApi")
public class MyContactsDetailsFragment extends BaseFragment implements PullableViewListener, View.OnClickListener{
	public final static String TAG = MyContactsDetailsFragment.class.getSimpleName();
	/**
	 * Host activity taken in setUpView and cleared in onDetach; the first three request callbacks
	 * test it for null to skip UI work after detach.
	 */
	private Activity myContactsDetailsActivity;
	/**
	 * Created in onCreate and handed to the base class; setUpView calls updateWave on it as its
	 * last step.
	 */
	private MyContactsHomepageControl myContactsHomepageControl;
	private boolean isFirst=true;
	/** 我的心愿 */
	private LinearLayout mineWishLinear;
	/** 详细信息 */
	private TextView contactsDetialInfo;
	/** 二度人脉，为本人许下心愿 */
	private TextView contactsSendView;
	/** 本人为该人许下心愿 */
	private TextView contactsGetView;
	private TextView contactsNameView;
	private TextView contactsCodeView;
	private TextView contactsAreaView;
	private ImageView contactsAvatarsImg;
	private TextView contactsGrade;
	private TextView contactsSex;
	/**
	 * Page index: 0 shows the detail-text panel and starts the detail request, any other value
	 * shows the wish panel and grade badge instead.
	 */
	private int position;
	private LinearLayout contactsInfoLinear;
	/**
	 * 2—正式用户
	 * 3—休眠用户
	 * 4—二度人脉
	 */
	private int type;
	/**
	 * Shared by every putCandle call; a new loading dialog is built only when none is currently
	 * showing.
	 */
	private Dialog loadingDialog;
	/**
	 * Contact record read by key: id, name, inviteCode, cityName, avatar, type, gender and
	 * birthday; type and gender must be stored as Double or the casts in setUpView throw.
	 */
	private Map<String, Object> contactsInfoMap;
	/**
	 * Read once in setUpView, so the three requests it starts all carry the same token.
	 */
	private String token;
	/** 用户展示 newwishpic */
	private List<String> personNewPics = new ArrayList<String>();
	/**
	 * Only created in setUpView when contactsInfoMap is non-empty; setData uses it without a null
	 * check.
	 */
	BitmapUtils bitmapUtils;
	private TextView titleText;
	/**
	 * Consulted only when isFirst is false: false shows the renmaierdu badge, true hides the
	 * badge.
	 */
	private boolean isUp;
	private LinearLayout personal_home_page;
	private long authorId;
	/** 添加蛋糕 */
	private LinearLayout tianjiadangao;
	private LinearLayout birthday;
	/**
	 * Sets the fields directly on a new instance; id is turned into authorId here, so its string
	 * form must parse as a long or this throws NumberFormatException.
	 */
	public static MyContactsDetailsFragment newInstance(Map<String, Object> contactsInfoMap,int position, boolean isFirst, boolean isUp){
		MyContactsDetailsFragment homepageFragment = new MyContactsDetailsFragment();
		homepageFragment.contactsInfoMap = contactsInfoMap;
		homepageFragment.position = position;
		homepageFragment.isFirst = isFirst;
		homepageFragment.isUp = isUp;
		homepageFragment.authorId = new Long( ""+contactsInfoMap.get("id"));
		return homepageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setUpView, which calls updateWave on this control.
		myContactsHomepageControl = new MyContactsHomepageControl();
		setControl(myContactsHomepageControl);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference is what makes the request callbacks drop their results once the
		// fragment is gone.
		myContactsDetailsActivity = null;
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.activity_my_contacts_details;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void setUpView(View view) {
		// Network calls below are fired after the views are bound, so their callbacks always find
		// the TextViews set.
		myContactsDetailsActivity = getActivity();
		token = CommonSettingProvider.MainSet.getToken(getActivity());
		((MyButton)view.findViewById(R.id.left_title_img)).setOnClickListener(this);
		/*-------------------------------title------------------------------------*/
		titleText = (TextView) view.findViewById(R.id.title_text);
		mineWishLinear = (LinearLayout) view.findViewById(R.id.mine_wish_linear);
		contactsNameView = (TextView) view.findViewById(R.id.my_contacts_invite_adapter_item_name);
		contactsAvatarsImg = (ImageView) view.findViewById(R.id.contacts_avatars);
		contactsCodeView = (TextView) view.findViewById(R.id.my_contacts_invite_adapter_item_money);
		contactsGetView = (TextView) view.findViewById(R.id.contacts_getcake);
		contactsSendView = (TextView) view.findViewById(R.id.contacts_send_cake);
		contactsAreaView = (TextView) view.findViewById(R.id.contacts_area);
		contactsGrade = (TextView) view.findViewById(R.id.contacts_grade);
		contactsSex = (TextView) view.findViewById(R.id.contacts_sex);
		contactsInfoLinear = (LinearLayout) view.findViewById(R.id.contacts_detial_linear);
		contactsDetialInfo = (TextView) view.findViewById(R.id.contacts_detial_info);
		personal_home_page = (LinearLayout) view.findViewById(R.id.personal_home_page);
		titleText.setText("详细资料");
		// With an empty map the header stays blank and bitmapUtils stays null, yet the requests
		// below still read the id from the map.
		if(contactsInfoMap.size()!=0){
			// 为人脉列表图片设置默认图片
			bitmapUtils = new BitmapUtils(myContactsDetailsActivity);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
			
			contactsNameView.setText(""+contactsInfoMap.get("name"));
			contactsCodeView.setText(""+contactsInfoMap.get("inviteCode"));
			contactsAreaView.setText(""+contactsInfoMap.get("cityName"));
			bitmapUtils.display(contactsAvatarsImg,""+contactsInfoMap.get("avatar"));
			// The type number arrives as a Double, for example 4.0, and is cut to int 4; only type
			// 4 gets the gender badge and age.
			type = (int) ( (Double) contactsInfoMap.get("type")).doubleValue();
			if (type == 4) {
				/*性别按钮设置状态*/
				Drawable drawable = null;
				int sex=(int) ( (Double) contactsInfoMap.get("gender")).doubleValue();
				// Gender 0 sets the secret background and no icon, 1 and 2 set a sized icon plus a
				// matching background, and any other value picks a colour drawable and leaves the
				// background unchanged.
				switch (sex) {
				case 0:
					contactsSex.setBackground(getResources().getDrawable(R.drawable.selector_my_contacts_details_serect));
					break;
				case 1:
					drawable = getResources().getDrawable(R.drawable.nan);
					// setCompoundDrawables draws nothing without bounds, so the icon is sized to
					// its minimum width and height first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					contactsSex.setBackground(getResources().getDrawable(R.drawable.selector_my_contacts_details_nan));
					break;
				case 2:
					drawable = getResources().getDrawable(R.drawable.nv);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					contactsSex.setBackground(getResources().getDrawable(R.drawable.selector_my_contacts_details_nv));
					break;
				default:
					drawable = getResources().getDrawable(R.color.no_sex_bg);
					break;
				}
				contactsSex.setCompoundDrawables(drawable, null, null, null);
				// The birthday is cast to String, so it must be a string or null; with no birthday
				// the badge is hidden instead of showing an age.
				if(!StringUtils.isEmpty((String) contactsInfoMap.get("birthday"))){
					contactsSex.setText(new StringBuilder().append(calculateAge()).toString());						
				}else{
					contactsSex.setVisibility(View.GONE);
				}
			}
		}
		tianjiadangao = (LinearLayout) view.findViewById(R.id.tianjiadangao);
		birthday = (LinearLayout) view.findViewById(R.id.birthday);
		tianjiadangao.setOnClickListener(this);
		birthday.setOnClickListener(this);
		personal_home_page.setOnClickListener(this);
		// 获取许下心愿条数（自己对二度人脉）
		getWishData();
		// 获取其他许下本人心愿条数
		getMyToOtherWishCount();
		// The detail text is requested only for page 0; other pages keep the info panel hidden and
		// never call it.
		if(position == 0){
			contactsGrade.setVisibility(View.INVISIBLE);
			contactsInfoLinear.setVisibility(View.VISIBLE);
			mineWishLinear.setVisibility(View.GONE);
			// 获取详细信息
			getWishDetialInfoData();
		}else{
			mineWishLinear.setVisibility(View.VISIBLE);
			contactsGrade.setVisibility(View.VISIBLE);
			// isFirst wins over isUp: when true the renmaiyidu badge shows whatever isUp holds.
			if(isFirst){
				contactsGrade.setBackgroundResource(R.drawable.renmaiyidu);
			}else{
				if(!isUp){
					contactsGrade.setBackgroundResource(R.drawable.renmaierdu);
				}else{
					contactsGrade.setVisibility(View.INVISIBLE);
				}
			}
			contactsInfoLinear.setVisibility(View.GONE);
		}
		myContactsHomepageControl.updateWave();
	}
	
	/**
	 * 简单计算年龄
	 * @return
	 */
	protected int calculateAge(){
		Calendar c=Calendar.getInstance();
		// 当前年份
		int currentYear=c.get(Calendar.YEAR);
		int currentMonth=c.get(Calendar.MONTH)+1;
		// Expects a birthday like year-month-day; only the first two parts are read, so the day
		// never affects the result.
		String[] s = contactsInfoMap.get("birthday").toString().split("-");
		// Starts one below the year gap and adds one back when the current month has reached the
		// birth month, since 12 - birthMonth + currentMonth >= 12 means currentMonth >=
		// birthMonth. Example: gap 34, birth month 5, current month 6 gives 33 + 1 = 34; current
		// month 4 gives 11, so 33.
		int age = currentYear - new Integer(s[0]) - 1;
		if(12-new Integer(s[1]) + currentMonth >= 12){
			age += 1;
		}
		return age;
	}

	/**
	 * Error text comes from error.message when error is a map, else from the top-level message
	 * when error is absent, else from error's own string form.
	 */
	@SuppressWarnings("unchecked")
	private String getErrorMessage(Map<String, Object> resultMap) {
		Object errorObj = resultMap.get("error");
		if (errorObj instanceof Map) {
			return (String) ((Map<String, Object>) errorObj).get("message");
		}
		return errorObj == null ? (String) resultMap.get("message") : errorObj.toString();
	}
	/**
	 * Collects up to three preview image URLs from the waves in order: type 1 waves give picture
	 * items prefixed with the circle upload base URL, type 3 waves give the goodsPic of the goods
	 * JSON in their text.
	 */
	public void setData(List<WaveInfo> waves) {
		for (WaveInfo wave : waves) {
			// The limit is checked only before each wave, so one type 1 wave with several pictures
			// can push the list past three; the display loop below caps what is shown.
			if (personNewPics.size() < 3) {
				switch (wave.getWaveType()) {
				case 1:
					if (wave.getDBWave() != null && wave.getDBWave().getPBWave() != null) {
						// Only items that both carry a picture and have the picture type are
						// taken; text items in the same body are skipped.
						for (Circle.PBCircleBody.Item bodyItem : wave.getDBWave().getPBWave().getBody().getItemsList()) {
							if (bodyItem.hasPicture() && bodyItem.getType() == Circle.PBCircleBody.Item.Type.Type_Picture) {
								personNewPics.add(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL+ bodyItem.getPicture().getUrl());
							}
						}
					}
					
					break;
				case 3:
					/*商品*/
					SpannableStringBuilder span = ContentBodyUtils.parseTextContent(wave.getDBWave().getPBWave().getBody().getItemsList());
					if (!TextUtils.isEmpty(span)) {
						// parseGoodsInfo returns null for text that is not JSON or lacks any goods
						// key, and then this wave adds nothing.
						Map<String, Object> goodsMap = parseGoodsInfo(span.toString());
						if (goodsMap != null && goodsMap.size() > 0 && goodsMap.containsKey("goodsPic")) {
							personNewPics.add(goodsMap.get("goodsPic").toString());
						}
					}
					break;
				default:
					break;
				}
			} else {
				// 图片已收集够时结束遍历
				break;
			}
		}
		// 显示收集到的图片
		for (int i = 1; i <= Math.min(3, personNewPics.size()); i++) {
			// The targets are children 1 to 3 of the first child of personal_home_page; child 0 is
			// skipped, so URL i-1 goes to child i. Example: with two URLs, children 1 and 2 are
			// filled and child 3 keeps its old image.
			ImageView img =  (ImageView) ((LinearLayout)(personal_home_page.getChildAt(0))).getChildAt(i);
			bitmapUtils.display(img, personNewPics.get(i-1));
		}
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Same value as the author_id extra sent to the personal home page.
	 */
	public long getAuthorId() {
		return authorId;
	}
	
	public void startRefreshing() {
		
	}

	public void stopRefreshing() {
		
	}

	public void enableLoad(boolean isCanLoadMore) {
		
	}
	/**
	 * 把属性放入map中
	 */
	protected Map<String, Object> parseGoodsInfo(String span) {
		Map<String, Object> goodsMap = null;
		try {
			// JSONObject.get throws JSONException for a missing key, so all five goods keys must
			// be present or the whole result becomes null.
			goodsMap = new HashMap<String, Object>();
			JSONObject obj = new JSONObject(span);
			
			goodsMap.put("goodsNo", obj.get("goodsNo"));
			goodsMap.put("goodsName", obj.get("goodsName"));
			goodsMap.put("goodsDescribe", obj.get("goodsDescribe"));
			goodsMap.put("goodsPic", obj.get("goodsPic"));
			goodsMap.put("goodsLink", obj.get("goodsLink"));
		} catch (JSONException e) {
			e.printStackTrace();
			goodsMap = null;
		}
		return goodsMap;
	}
	
	/**
	 * Back finishes the host, the home-page area opens ActPersonalHomePage with authorId, birthday
	 * opens the birthday screen, and the cake area sends a blessing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*返回*/
		case R.id.left_title_img:
			getActivity().finish();
			break;
		case R.id.personal_home_page:
			/*跳转头像*/
			Intent intent = new Intent(myContactsDetailsActivity,ActPersonalHomePage.class);
			intent.putExtra("author_id", authorId);
			startActivity(intent);
			break;
		case R.id.birthday:
			getActivity().startActivity(new Intent(getActivity(),MyContactsDetailsBirthdayActivity.class));
			break;
		// A default label placed before another case does not stop that case from matching, so
		// tianjiadangao still reaches putCandle.
		default:
			break;
		// The id is parsed again from the map rather than reusing authorId; both come from the
		// same key.
		case R.id.tianjiadangao:
			/*添加蛋糕*/
			putCandle(getActivity(), new Long("" + contactsInfoMap.get("id")));
			break;
		}
	}
	/**
	 * 获取用户详细信息
	 */
	private void getWishDetialInfoData() {
		// With no network only a toast is shown and no request is sent; the log tag text differs
		// from this method's name.
		MyLog.v(TAG, "sendWishData()");
		/*检查网络*/
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())){
			/*没有网络提示*/
			CustomToast.show(myContactsDetailsActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			// All four requests send the JSON content type and the token as headers and carry the
			// contact id in the URL path.
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/birth-receive-detail/%s";
			/** 获取用户详情信息 */
			url = String.format(url,contactsInfoMap.get("id"));
			MyLog.v(TAG, "url = " + url);
			
			XutilsHttpClient.getInstance(getActivity()).send(
					HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity != null) {
								// The body is parsed to a map whose numbers arrive as Double; a
								// null map, for unparsable text, is ignored without feedback.
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// Status may come as a string or a number; a number such as
									// 1.0 is cut to int and turned into "1" so both forms compare
									// the same way.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									// Status 1 puts the trimmed detail text in the panel; -1 sets
									// up a dialog with the cleanPerson message; anything else
									// toasts the server error text.
									if (error.equals("1")) {
										contactsDetialInfo.setText((resultMap.get("detail")).toString().trim());
									} else if (error.equals("-1")) {
										/*用户抛弃*/
										
										final AlertDialogUI builder = new AlertDialogUI(getActivity());
										// Confirming dismisses the dialog, clears local personal
										// data, finishes this activity and then each of the four
										// other screens whose static reference is still set.
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
										    @Override
										    public void onClick(View v) {
										    	builder.dismiss();
										    	/*清除本地数据*/
										    	ClearPersonalData.clearPersonalData(getActivity());
										    	getActivity().finish();
										    	if (MyContactsDetailsFeagmentActivity.myContactsDetailsFeagmentActivity != null) {
										    		MyContactsDetailsFeagmentActivity.myContactsDetailsFeagmentActivity.finish();
													}
										    	if (MyContactsInviteActivity.myContactsInviteActivity != null) {
										    		MyContactsInviteActivity.myContactsInviteActivity.finish();
													}
										    	if (MyContactsActivity.myContactsActivity != null) {
										    		MyContactsActivity.myContactsActivity.finish();
													}
										    	if (WealthCenterActivity.wealthCenterActivity != null) {
										    		WealthCenterActivity.wealthCenterActivity.finish();
												}
										    }
										});
									} else {
										//请求失败
										String errorInfo = getErrorMessage(resultMap);
										CustomToast.show(myContactsDetailsActivity, R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}

						// The null check only returns early; there is no further work after it in
						// either onStart or onFailure, so failures give no feedback.
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity == null) {
								return;
							}
						}
					});
		}
	}
	/**
	 * 许下心愿条数（自己对二度人脉）
	 */
	private void getWishData() {
		// Fills contactsGetView with receiveCount; status handling matches getWishDetialInfoData,
		// including the -1 dialog.
		MyLog.v(TAG, "getWishData()");
		/*检查网络*/
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())){
			/*没有网络提示*/
			CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/birth-receive-count/%s";
			/** 获取指定人 */
			url = String.format(url,contactsInfoMap.get("id"));
			MyLog.v(TAG, "url = " + url);
			
			XutilsHttpClient.getInstance(getActivity()).send(
					HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// The count is read through its string form and parsed as
										// double, so 3.0 or "3" both end up as 3.
										int receiveCount = (int)Double.parseDouble(""+resultMap.get("receiveCount"));
										contactsGetView.setText(new StringBuilder().append(receiveCount).toString());
									} else if (error.equals("-1")) {
										/*用户抛弃*/
										
										final AlertDialogUI builder = new AlertDialogUI(getActivity());
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
										    @Override
										    public void onClick(View v) {
										    	builder.dismiss();
										    	/*清除本地数据*/
										    	ClearPersonalData.clearPersonalData(getActivity());
										    	getActivity().finish();
										    	if (MyContactsDetailsFeagmentActivity.myContactsDetailsFeagmentActivity != null) {
										    		MyContactsDetailsFeagmentActivity.myContactsDetailsFeagmentActivity.finish();
													}
										    	if (MyContactsInviteActivity.myContactsInviteActivity != null) {
										    		MyContactsInviteActivity.myContactsInviteActivity.finish();
													}
										    	if (MyContactsActivity.myContactsActivity != null) {
										    		MyContactsActivity.myContactsActivity.finish();
													}
										    	if (WealthCenterActivity.wealthCenterActivity != null) {
										    		WealthCenterActivity.wealthCenterActivity.finish();
												}
										    }
										});
									} else {
										//请求失败
										String errorInfo = getErrorMessage(resultMap);
										CustomToast.show(myContactsDetailsActivity, R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity == null) {
								return;
							}
						}
					});
		}
	}
	/**
	 * 获取其他许下本人心愿条数
	 */
	private void getMyToOtherWishCount() {
		// Fills contactsSendView with receiveCount from a separate count request keyed by the same
		// contact id.
		MyLog.v(TAG, "getMyToOtherWishCount()");
		/*检查网络*/
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())){
			/*没有网络提示*/
			CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/birth-receive-this-count/%s";
			/** 获取指定人 */
			url = String.format(url,contactsInfoMap.get("id"));
			MyLog.v(TAG, "url = " + url);
			
			XutilsHttpClient.getInstance(getActivity()).send(
					HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									// Here status -1 is dropped silently: no dialog and no toast,
									// unlike the two requests above.
									if (error.equals("1")) {
										int receiveCount = (int)Double.parseDouble(""+resultMap.get("receiveCount"));
										contactsSendView.setText(new StringBuilder().append(receiveCount).toString());
									} else if (!error.equals("-1")) {
										//请求失败
										String errorInfo = getErrorMessage(resultMap);
										CustomToast.show(myContactsDetailsActivity, R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (myContactsDetailsActivity == null) {
								return;
							}
						}

					});
		}
	}
	
	/**
	 * 发送祝福
	 */
	protected void putCandle(final Context context,long bodyId) {
		// Posts a blessing for bodyId; success adds one to both counters on screen, failure shows
		// the HTTP message.
		MyLog.v(TAG, "getCheckingHomework()");
		/*检查网络*/
		if(!XutilsHttpClient.isNetWorkAvaiable((Activity)context)){
			/*没有网络提示*/
			CustomToast.show((Activity)context, R.drawable.toast_worning, context.getResources().getString(R.string.please_check_network));
		}else{
			/*开始加载动画提示*/
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				// Guards against stacking dialogs when the cake is tapped again while a send is
				// still in flight.
				loadingDialog = DialogManager.getLoadingDialog(context, "祝福发送中...");
				loadingDialog.show();
			}

			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			// Reads the token afresh here instead of using the token field set in setUpView.
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(getActivity()));
			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/candle/%s";

			url = String.format(url, bodyId);
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(context).send(
					HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The dialog is dismissed before any other check, so it closes for
							// every success response, even unparsable ones.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							MyLog.v(TAG, responseInfo.result);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (context != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// Both counters are parsed from their current text and
										// increased by one, so they must already hold integer
										// text, as set by the two count requests.
										contactsGetView.setText(new StringBuilder().append(new Integer(contactsGetView.getText().toString())+1).toString());
										contactsSendView.setText(new StringBuilder().append(new Integer(contactsSendView.getText().toString())+1).toString());
										Toast.makeText(context, context.getResources().getString(R.string.circle_candle), Toast.LENGTH_SHORT).show();//祝福成功
									} else {
										// Unlike the other requests, only the top-level message is
										// shown here; getErrorMessage is not used.
										String errorInfo = (String) resultMap.get("message");
										CustomToast.show((Activity)context, R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (context == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// 先判断页面是否已经销毁，如果销毁，不做任何界面的改变
							if (context != null) {
								// On failure the dialog is closed only inside the context check,
								// then the HTTP client's message is shown as a toast.
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								CustomToast.show((Activity)context, R.drawable.toast_worning, msg);
							}
						}
					});
		}
	}
}
