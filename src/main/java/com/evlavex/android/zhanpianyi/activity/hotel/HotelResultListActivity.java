/*
 * Shows a paged list of hotels for a chosen city or one of its sub-areas, fetched by posting a
 * JSON filter to a hotel-list endpoint. The initial filters (dates, keyword, star level, price
 * range) come from intent extras. The user can change them through a wheel popup for the area and
 * a keyword box, or re-sort the loaded rows by price or star level on the device. Page state is
 * shared by the network callback, the pull-to-refresh handlers and the sort handlers: PAGE,
 * HotelList, noMore, fliterMode and sortChosen. onCreate starts the first request before
 * initUIBegin, so it relies on the response arriving after mListView has been found.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.db.hotel.HotelCityQueryImpl;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotelBase;
import com.evlavex.android.zhanpianyi.models.hotel.RegionSubForHotel;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.spinnerwheel.AbstractWheel;
import com.evlavex.android.zhanpianyi.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Listens to its own PullToRefreshView: the header reloads page 1 and the footer appends the next
 * page.
 */
public class HotelResultListActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener , PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Sort mode codes are only compared for equality, so their values matter only in being
	 * distinct.
	 */
	private static final int FLITER_MODE_PRICE_LOW_TO_HIGH = 8001;
	private static final int FLITER_MODE_PRICE_HIGH_TO_LOW = 8002;
	private static final int FLITER_MODE_STARLEVEL_LOW_TO_HIGH = 9002;
	private static final int FLITER_MODE_STARLEVEL_HIGH_TO_LOW = 9003;
	
	/**
	 * The activity itself, kept so anonymous listeners and the adapter can use it as a Context.
	 */
	private Context mContext;
	/**
	 * Set in onCreate and nulled in onDestroy; the HTTP callbacks check it to skip UI work once
	 * the activity is gone.
	 */
	private HotelResultListActivity hotelResultListActivity;
	/**
	 * Shown from onCreate and cancelable; dismissed on success, on failure, or at once when there
	 * is no network.
	 */
	private ProgressDialog progress;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * Read once from the common settings and sent as the "token" header on every list request.
	 */
	private String token ;
	
	@ViewInject(R.id.title_text)
	TextView titleBar;
	@ViewInject(R.id.main_titlebar)
	RelativeLayout titleBarRel;
	private TextView titleBarRightTextView;
	
	//城市区域
	@ViewInject(R.id.city_area)
	TextView cityAreaTV;
	
	/**
	 * hotelCity is the top-level city from the intent and must be a RegionForHotel, because
	 * onCreate and getCityListByPid cast it; curHotelCity starts as that city and may later become
	 * a RegionSubForHotel.
	 */
	private RegionForHotelBase hotelCity;
	private RegionForHotelBase curHotelCity;	//当前展示的城市
	/**
	 * Built once in initUIBegin: index 0 is the parent city, followed by its sub-areas.
	 */
	List<RegionForHotelBase> citylist;		//城市列表数据集
	/**
	 * Stays false until the keyword OK button is pressed; afterwards every load re-reads the input
	 * box, even text the user has not confirmed.
	 */
	private boolean chooseChange;			//是否重新提交了关键字
	/**
	 * Replaced by a new PopupWindow each time the area picker opens.
	 */
	private PopupWindow popW;		//城市选择popwindow
	
	
	//关键字：
	@ViewInject(R.id.hotelname_keyword_input)
	EditText hotelname_keyword_input;
	@ViewInject(R.id.hotelname_keyword_cancel)
	ImageView hotelname_keyword_cancel;
	@ViewInject(R.id.hotelname_keyword_ok)
	Button hotelname_keyword_ok;
	
	
	//价格控制
	@ViewInject(R.id.price_controller_root)
	LinearLayout priceRoot;
	@ViewInject(R.id.price_icon)
	ImageView priceIcon;
	@ViewInject(R.id.price_fliter_tv)
	TextView priceFliterTV;
	@ViewInject(R.id.price_direction)
	ImageView priceDirection;
	
	@ViewInject(R.id.starlevel_controller_root)
	LinearLayout starLevelRoot;
	@ViewInject(R.id.star_icon)
	ImageView starIcon;
	@ViewInject(R.id.starlevel_fliter_tv)
	TextView starLevelFliterTV;
	@ViewInject(R.id.star_direction)
	ImageView starDirection;
	
	@ViewInject(R.id.bottom_control_view)
	LinearLayout bottomControlView;
	
	@ViewInject(R.id.hotel_list_rootlayout)
	RelativeLayout rootLayout;
	
	/**
	 * True when the last loaded page held fewer than PAGESIZE rows; e.g. 13 rows with PAGESIZE 20
	 * sets it, and the footer then shows a toast instead of loading. The header refresh clears it.
	 */
	private boolean noMore;     //没有更多数据
	/**
	 * Both dates are only passed on to the detail screen when a row is tapped.
	 */
	private Date beginDate;		//开始入住Date
	private Date endDate;		//退房时间
	
	/**
	 * These four values go straight into the request body and stay empty strings when their extras
	 * are absent.
	 */
	private String defaultKeyword = "";		//默认关键字
	private String defaultStarLevel = "";	//默认的星级
	private String defaultMinPrice = "";	//默认最小价格
	private String defaultMaxPrice = "";	//默认最大价格
	
	/**
	 * 创建提供给ListView展示的数据源的容器
	 */
	private List<Map<String, Object>> HotelList = new ArrayList<Map<String, Object>>();
	/**
	 * HotelList holds every loaded page in display order and is the same list object the adapter
	 * shows, so sorting it in place reorders the screen. HotelListTemp holds only the most recent
	 * page.
	 */
	private List<Map<String, Object>> HotelListTemp = new ArrayList<Map<String, Object>>();
	
	/**
	 * The last page that loaded with status "1"; it changes only in the success branch, so a
	 * failed next-page request leaves it alone and the footer asks for the same page again.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 20;
	
	private HotelListAdapter adapter;
	
	/**
	 * Starts in price low-to-high, but because sortChosen is false nothing is sorted until the
	 * user taps a sort control.
	 */
	private int fliterMode = FLITER_MODE_PRICE_LOW_TO_HIGH;
	/**
	 * Once set, each later successful load re-applies fliterMode through autoFliter.
	 */
	private boolean sortChosen;	//用户是否选择了排序

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list_activity);
		mContext = HotelResultListActivity.this;
		hotelResultListActivity = this;
		ViewUtils.inject(this);
		
		// The token is read before the first request, because defaultLoadHotels puts it in a
		// header.
		token = CommonSettingProvider.MainSet.getToken(mContext);
		progress = ProgressDialog.show(HotelResultListActivity.this, null, getString(R.string.waiting));
		progress.setCancelable(true);
		
		hotelCity = (RegionForHotel) getIntent().getSerializableExtra("hotelCity");
		curHotelCity = hotelCity;
		chooseChange = false;
		
		// Each extra overrides its default only when present, so a missing extra leaves the
		// empty-string default in the request.
		if(getIntent().hasExtra("beginDate")){
			beginDate = (Date) getIntent().getSerializableExtra("beginDate");
		}
		if(getIntent().hasExtra("endDate")){
			endDate = (Date) getIntent().getSerializableExtra("endDate");
		}
		if(getIntent().hasExtra("defaultKeyword")){
			defaultKeyword = getIntent().getStringExtra("defaultKeyword");
		}
		if(getIntent().hasExtra("defaultStarLevel")){
			defaultStarLevel = getIntent().getStringExtra("defaultStarLevel");
			LogUtils.i("defaultstar ---- >" + defaultStarLevel);
		}
		if(getIntent().hasExtra("defaultMinPrice")){
			defaultMinPrice = getIntent().getStringExtra("defaultMinPrice");
		}
		if(getIntent().hasExtra("defaultMaxPrice")){
			defaultMaxPrice = getIntent().getStringExtra("defaultMaxPrice");
		}
		
		//加载酒店列表
		defaultLoadHotels(PAGE);
		
		// Runs after the request is queued; it binds the views, builds citylist and attaches the
		// listeners.
		initUIBegin();
		

	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 显示该城市下面的二级城市(区域)
	 */
	public void showSubCitySpinnerWindow(){
		// Builds the area picker: a wheel over citylist, preselected to curHotelCity, in a popup
		// over the list below the title bar.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hotel_list_subcity_spinnerwheel_window, null);					
		final AbstractWheel wheel = (AbstractWheel)view.findViewById(R.id.hotel_subcities);					
		CountryAdapter cityAdapter = new CountryAdapter(HotelResultListActivity.this, citylist);
		wheel.setViewAdapter(cityAdapter);
		
		// Looks for curHotelCity in citylist by uniqueMark, and either type can match either type;
		// if nothing matches, the wheel keeps its default position.
		for(int i = 0; i<citylist.size();i++){
			String curUniqueMarkInArray;
			if(citylist.get(i) instanceof RegionForHotel){
				curUniqueMarkInArray = ((RegionForHotel)citylist.get(i)).uniqueMark;
				
				String curUniqueMark = "";
				if(curHotelCity instanceof RegionForHotel){
					curUniqueMark = ((RegionForHotel)curHotelCity).uniqueMark;
				}
				if(curHotelCity instanceof RegionSubForHotel){
					curUniqueMark = ((RegionSubForHotel)curHotelCity).uniqueMark;
				}
				
				if(curUniqueMark.equals(curUniqueMarkInArray)){
					wheel.setCurrentItem(i);
					break;
				}
			}
			
			if(citylist.get(i) instanceof RegionSubForHotel){
				curUniqueMarkInArray = ((RegionSubForHotel)citylist.get(i)).uniqueMark;
				
				String curUniqueMark = "";
				if(curHotelCity instanceof RegionForHotel){
					curUniqueMark = ((RegionForHotel)curHotelCity).uniqueMark;
				}
				if(curHotelCity instanceof RegionSubForHotel){
					curUniqueMark = ((RegionSubForHotel)curHotelCity).uniqueMark;
				}
				
				if(curUniqueMark.equals(curUniqueMarkInArray)){
					wheel.setCurrentItem(i);
					break;
				}
			}
		}
		
		LogUtils.i( "显示wheel for循环结束");
		Button okBtn = (Button) view.findViewById(R.id.change_city_btn);
		View shadowView = view.findViewById(R.id.shadow_temp);
		Button cancelBtn = (Button) view.findViewById(R.id.change_city_cancel_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popW != null && popW.isShowing()){
					popW.dismiss();
				}
				
				// Compares by nameInHanzi, not uniqueMark, so choosing an entry whose name equals
				// the current one neither reloads nor changes the label.
				if(!curHotelCity.nameInHanzi.equals(citylist.get(wheel.getCurrentItem()).nameInHanzi)){
					
					curHotelCity = citylist.get(wheel.getCurrentItem());
					cityAreaTV.setText(curHotelCity.toString());
					// A changed area restarts at page 1; the success branch then clears HotelList
					// before adding the new rows.
					PAGE = 1;
					defaultLoadHotels(PAGE);
				}
			}
		});

		// The shaded area around the wheel acts as a cancel target.
		shadowView.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(popW != null && popW.isShowing()){
					popW.dismiss();
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popW != null && popW.isShowing()){
					popW.dismiss();
				}
			}
		});
		// Width matches the root layout, and height is the root height minus the title bar, so the
		// popup anchored at the bottom leaves the title bar visible.
		popW = new PopupWindow(getApplicationContext());
		popW.setContentView(view);
		popW.setWidth(rootLayout.getWidth());
		// Translucent dark backdrop; a background drawable is also what lets PopupWindow dismiss
		// on outside touches.
		ColorDrawable dw = new ColorDrawable(0x70000000);
		popW.setBackgroundDrawable(dw);
		
		int height = rootLayout.getHeight() - titleBarRel.getHeight();
		popW.setHeight(height);
		popW.setFocusable(true);
		popW.setTouchable(true);
		popW.setOutsideTouchable(true);
		popW.setAnimationStyle(R.style.popupAnimationold);
		popW.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 根据父城市的uniqueMark查询所有子城市(区域)信息
	 * @return
	 */
	private List<RegionForHotelBase> getCityListByPid(){
		// Puts the parent city first so the wheel offers the whole city as its first choice, then
		// appends every sub-area stored under its uniqueMark.
		List<RegionForHotelBase> temp = new ArrayList<RegionForHotelBase>();
		temp.add(hotelCity);
		
		List<RegionSubForHotel> other = new HotelCityQueryImpl(this).queryAllSubHotelRegion(((RegionForHotel)hotelCity).uniqueMark);
		temp.addAll(other);
		LogUtils.i("全部--->" + other);
		return temp;
	}
	
	private void initUIBegin(){
		// The title keeps the top-level city name even after a sub-area is chosen; only cityAreaTV
		// follows curHotelCity.
		titleBar.setText(hotelCity.nameInHanzi);
		
		titleBarRightTextView = (TextView) findView(R.id.right_title_text);
		titleBarRightTextView.setVisibility(View.VISIBLE);
		titleBarRightTextView.setText("地图");
		titleBarRightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(hotelResultListActivity, HotelLocationActivity.class);
				// The map screen receives the rows loaded so far, in their current sorted order.
				mIntent.putExtra("HotelBaseVOs", (Serializable) HotelList);
				mIntent.putExtra("isHotelDetail", false);
				startActivity(mIntent);
			}
		});
		
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		cityAreaTV.setText(curHotelCity.toString());

		// citylist is built from hotelCity, not curHotelCity, so the picker always lists the
		// parent city and its sub-areas.
		citylist = getCityListByPid();

		//选择区域

		cityAreaTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubCitySpinnerWindow();
			}
		});
		
		//关键字
		if(!TextUtils.isEmpty(defaultKeyword)){
			hotelname_keyword_input.setText(defaultKeyword);
		}
		
		// Clearing the keyword broadcasts an empty keyword but does not reload; the list changes
		// only at the next load.
		hotelname_keyword_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotelname_keyword_input.setText("");	
				broadcastHotelKeyword("");
			}
		});
		
		//重新获取数据
		hotelname_keyword_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming broadcasts the typed keyword, makes it the request keyword and
				// restarts from page 1.
				broadcastHotelKeyword(hotelname_keyword_input.getText().toString());
				
				chooseChange = true;
				defaultKeyword = hotelname_keyword_input.getText().toString();
				PAGE = 1;
				defaultLoadHotels(PAGE);
			}
		});
		
		//价格控制
		priceRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fliter_Manual_Price();
			}
		});
		
		//星级控制
		starLevelRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fliter_Manual_StarLevel();
			}
		});

	}

	/**
	 * 把keyword广播出去
	 */
	public void broadcastHotelKeyword(String keyword){
		// An implicit broadcast with an app-specific action; this class sends it and registers no
		// receiver for it.
		Intent mIntent = new Intent("com.evlavex.android.zhanpianyi.REFRESH_KEYWORD_ACTION");
		mIntent.putExtra("keyword", keyword);
		sendBroadcast(mIntent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	/**
	 * 加载酒店列表
	 */
	private void defaultLoadHotels(final int page){
		// Without a network it only shows a toast and dismisses the dialog; no request is made and
		// PAGE is left as it was.
		if(!XutilsHttpClient.isNetWorkAvaiable(HotelResultListActivity.this)){
			CustomToast.show(HotelResultListActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			progress.dismiss();
		}else{
			
			//是否重新提交了关键字
			if(chooseChange){
				defaultKeyword = hotelname_keyword_input.getText().toString();
			}
			
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			
			// Every field is sent as a string, including page and page size; "hn" and "key" both
			// carry the keyword, and the fields this screen does not filter on are sent empty.
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("city", curHotelCity.nameInHanzi);
			jsonObject.addProperty("pgindex", page + "");
			jsonObject.addProperty("pgsize", PAGESIZE + "");
			jsonObject.addProperty("areid", "");
			jsonObject.addProperty("hn", defaultKeyword);
			jsonObject.addProperty("key", defaultKeyword);
			jsonObject.addProperty("lsid", "");
			jsonObject.addProperty("maxprice", defaultMaxPrice);
			jsonObject.addProperty("minprice", defaultMinPrice);
			jsonObject.addProperty("star", defaultStarLevel);
			jsonObject.addProperty("yufu", "");
			jsonObject.addProperty("esdid", "");
			jsonObject.addProperty("fw", "");
			
		
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/list";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
			.getInstance(HotelResultListActivity.this)
			.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// The callback can arrive after onDestroy, and then hotelResultListActivity is
					// null and nothing is touched.
					if (hotelResultListActivity != null) {  //当前activity未退出
						progress.dismiss();
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						
						if(resultMap != null){
							
							//加载显示数据
							String error;
							// The status can come back as text or as a number parsed to Double;
							// e.g. a Double of 1.0 is cast to int 1 and becomes "1".
							if(resultMap.get("status") instanceof String){
								error = (String)resultMap.get("status");
							}else{
								error = String.valueOf((int)(double)((Double) resultMap.get("status")));
							}
							MyLog.v(TAG, "error = " + error);
							if(error.equals("1")){
								//判定页码
								PAGE = page;
								// Page 1 replaces the list and later pages are appended, so a
								// header refresh or a new filter starts from a clean list.
								if(PAGE == 1){	//初始页
									HotelList.clear();
								}
								// The response must hold "hotelList" with a numeric "totalput" and
								// a "reqdata" list of row maps, or the casts here fail.
								Map<String, Object> hotelListMap = (Map<String, Object>) resultMap.get("hotelList");
								int i =(int)(double)((Double) hotelListMap.get("totalput"));
								HotelListTemp = (List<Map<String, Object>>) hotelListMap.get("reqdata");
								HotelList.addAll(HotelListTemp);
								noMore = HotelListTemp.size() < PAGESIZE;

								MyLog.v(TAG, hotelListMap.get("totalput").toString());
								
								int listSize = HotelList.size();
								// The first success creates the adapter over HotelList; later
								// loads hand it the same list and ask it to redraw.
								if(adapter == null){
									adapter = new HotelListAdapter(hotelResultListActivity, HotelList);
									mListView.setAdapter(adapter);
								}else{
									adapter.refreshData(HotelList);
								}
								// Re-sorts the whole accumulated list, so rows appended from a new
								// page are merged into the chosen order instead of trailing it.
								if(sortChosen){
									autoFliter();
								}
								
							}else if(error.equals("-1")){
								// Status "-1" leads to a dialog whose confirm button clears
								// personal data and finishes both this screen and the search
								// screen.
								final AlertDialogUI builder = new AlertDialogUI(hotelResultListActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(hotelResultListActivity);
												hotelResultListActivity.finish();
												HotelSearchActivity.hotelSearchActivity.finish();
											}
							 
										});
							}else {
								// Any other status shows the server's "message" text as a toast.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(hotelResultListActivity, R.drawable.toast_right, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "hotelResultListActivity-------->onStart()");
					if (hotelResultListActivity == null) {
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg =hotelResultListActivity--------> " + msg);
					if (hotelResultListActivity != null) {
						progress.dismiss();
					}
					if (hotelResultListActivity == null) {
					}
				}
			});
		}
	}
	/**
	 * 价格排序.由低到高
	 */
	private void setPriceFliterUILowToHigh(){
		priceFliterTV.setText("价格由低到高");
		priceFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		priceIcon.setImageResource(R.drawable.price_selected);
		priceDirection.setImageResource(R.drawable.up_direction);
		priceDirection.setVisibility(View.VISIBLE);
		
		starLevelFliterTV.setText("星级");
		starLevelFliterTV.setTextColor(getResources().getColor(R.color.zpy_txt_gray_mid));
		starIcon.setImageResource(R.drawable.star_normal);
		starDirection.setVisibility(View.GONE);
	}
	/**
	 *  价格排序.由高到低
	 */
	private void setPriceFliterUIHighToLow(){
		priceFliterTV.setText("价格由高到低");
		priceFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		priceIcon.setImageResource(R.drawable.price_selected);
		priceDirection.setImageResource(R.drawable.down_direction);
		priceDirection.setVisibility(View.VISIBLE);
		
		starLevelFliterTV.setText("星级");
		starLevelFliterTV.setTextColor(getResources().getColor(R.color.zpy_txt_gray_mid));
		starIcon.setImageResource(R.drawable.star_normal);
		starDirection.setVisibility(View.GONE);
	}
	/**
	 *  星级排序.由低到高
	 */
	private void setStarFliterUILowToHigh(){
		starLevelFliterTV.setText("星级由低到高");
		starLevelFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		starIcon.setImageResource(R.drawable.star_selected);
		starDirection.setImageResource(R.drawable.up_direction);
		starDirection.setVisibility(View.VISIBLE);
		
		priceFliterTV.setText("价格");
		priceFliterTV.setTextColor(getResources().getColor(R.color.zpy_txt_gray_mid));
		priceIcon.setImageResource(R.drawable.price_normal);
		priceDirection.setVisibility(View.GONE);
	}
	/**
	 *  星级排序.由高到低
	 */
	private void setStarFliterUIHighToLow(){
		starLevelFliterTV.setText("星级由高到低");
		starLevelFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		starIcon.setImageResource(R.drawable.star_selected);
		starDirection.setImageResource(R.drawable.down_direction);
		starDirection.setVisibility(View.VISIBLE);
		
		priceFliterTV.setText("价格");
		priceFliterTV.setTextColor(getResources().getColor(R.color.zpy_txt_gray_mid));
		priceIcon.setImageResource(R.drawable.price_normal);
		priceDirection.setVisibility(View.GONE);
	}
	
	//排序规则：价格（由低到高/由高到低）、星级(由低到高/由高到低)
	FliterPriceComparator priceComparator;
	FliterStarLevelComparator starLevelComparator;
	
	/**
	 * Toggles price order. Because fliterMode starts at low-to-high, the first tap gives
	 * high-to-low; from either star mode it switches to low-to-high.
	 */
	private void fliter_Manual_Price(){
		LogUtils.i("fliter_Manual_Price--->" + fliterMode);
		sortChosen = true;
			if(fliterMode == FLITER_MODE_PRICE_HIGH_TO_LOW){
			fliterMode = FLITER_MODE_PRICE_LOW_TO_HIGH;
			setPriceFliterUILowToHigh();

			priceComparator = new FliterPriceComparator(true);
			Collections.sort(HotelList, priceComparator);
		}else if(fliterMode == FLITER_MODE_PRICE_LOW_TO_HIGH){
			fliterMode = FLITER_MODE_PRICE_HIGH_TO_LOW;
			setPriceFliterUIHighToLow();
			
			priceComparator = new FliterPriceComparator(false);
			Collections.sort(HotelList, priceComparator);
		}else{
			fliterMode = FLITER_MODE_PRICE_LOW_TO_HIGH;
			setPriceFliterUILowToHigh();

			priceComparator = new FliterPriceComparator(true);
			Collections.sort(HotelList, priceComparator);
			
		}
		// The adapter is null until a page has loaded; sorting the empty list is harmless.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles star order between the two directions; from either price mode, including the initial
	 * one, the first tap gives high-to-low.
	 */
	private void fliter_Manual_StarLevel(){
		LogUtils.i("fliter_Manual_StarLevel--->" + fliterMode);
		sortChosen = true;
		if(fliterMode == FLITER_MODE_STARLEVEL_LOW_TO_HIGH){
			fliterMode = FLITER_MODE_STARLEVEL_HIGH_TO_LOW;
			setStarFliterUIHighToLow();
			
			starLevelComparator = new FliterStarLevelComparator(false);
			Collections.sort(HotelList, starLevelComparator);
		}else if(fliterMode == FLITER_MODE_STARLEVEL_HIGH_TO_LOW){
			fliterMode = FLITER_MODE_STARLEVEL_LOW_TO_HIGH;
			setStarFliterUILowToHigh();

			starLevelComparator = new FliterStarLevelComparator(true);
			Collections.sort(HotelList, starLevelComparator);
			
		}else{
			fliterMode = FLITER_MODE_STARLEVEL_HIGH_TO_LOW;
			setStarFliterUIHighToLow();

			starLevelComparator = new FliterStarLevelComparator(false);
			Collections.sort(HotelList, starLevelComparator);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Re-applies the current mode without changing it or the UI; it is called only from the
	 * success branch after the adapter exists.
	 */
	private void autoFliter(){
		LogUtils.i("fliter_Auto--->" + fliterMode);
		switch(fliterMode){
		case FLITER_MODE_PRICE_LOW_TO_HIGH:
			priceComparator = new FliterPriceComparator(true);
			Collections.sort(HotelList, priceComparator);
			break;
		case FLITER_MODE_PRICE_HIGH_TO_LOW:
			priceComparator = new FliterPriceComparator(false);
			Collections.sort(HotelList, priceComparator);
			break;
		case FLITER_MODE_STARLEVEL_LOW_TO_HIGH:
			starLevelComparator = new FliterStarLevelComparator(true);
			Collections.sort(HotelList, starLevelComparator);
			break;
		case FLITER_MODE_STARLEVEL_HIGH_TO_LOW:
			starLevelComparator = new FliterStarLevelComparator(false);
			Collections.sort(HotelList, starLevelComparator);
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so the activity finishes with the slide-out animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		// Nulling the self reference makes pending HTTP callbacks skip their UI work; then the
		// image memory cache of the last BitmapUtils created by the adapter is cleared.
		hotelResultListActivity = null;
		if(bitmapUtils!=null)
		{
			bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	/**
	 * 获取底部加载更多内容.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if(!noMore){
					// Asks for the page after the last successful one; PAGE itself changes only
					// once that page succeeds.
					defaultLoadHotels(PAGE + 1);
				}else{
					CustomToast.show(hotelResultListActivity, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}

		}, 1);
	}
	
	/**
	 * 顶部刷新功能.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Labels the header with the current time, converted from milliseconds to seconds
				// for Const.convert.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resets paging so the reload replaces the list and footer loading is allowed
				// again.
				PAGE=1;
				noMore=false;
				defaultLoadHotels(PAGE);
			}

		}, 1);
	}
	
	
	
	/**
	 * Written by the adapter on each getView so onDestroy can reach the most recent instance.
	 */
	public BitmapUtils bitmapUtils;
	/**
	 * A non-static inner class, so rows can read beginDate and endDate and start activities from
	 * the outer screen.
	 */
	public class HotelListAdapter  extends BaseAdapter {

		public BitmapUtils bitmapUtils;
		private Activity activity;
		private List<Map<String, Object>> datas;
		
		private int size;
		
		private Context mContext;
		
        public HotelListAdapter(Activity activity, List<Map<String, Object>> datas) {
            this.activity = activity;
            this.datas = datas;
            size = datas.size();
        }
        
        /**
         * Swaps in a list (the same HotelList in this class) and redraws.
         */
        public void refreshData(List<Map<String, Object>> datas){
        	this.datas = datas;
        	size = datas.size();
        	this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Builds a new BitmapUtils for each row bound, with the default face image for loading
        	// and failure, and stores it on both the adapter and the activity.
        	bitmapUtils = HotelResultListActivity.this.bitmapUtils = new BitmapUtils(hotelResultListActivity);
	    	bitmapUtils.configDefaultLoadingImage( R.drawable.default_face);
	    	bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
        	
            Map<String, Object> mDataMap = datas.get(position);
            ViewHolder holder = null;
            // Every row map must have non-null "Haoping", "Picture", "Name", "Star" and "Address"
            // entries, since each is read with toString().
            String HaopingDetail = mDataMap.get("Haoping").toString();
            // Recycled row views keep their ViewHolder in the tag, so the findViewById lookups run
            // only once per inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.hotel_list_item,null);
                holder.hotelItemRel = (RelativeLayout) convertView.findViewById(R.id.hotel_list_item_rel);
                holder.hotelImg = (RoundAngleImageView) convertView.findViewById(R.id.img_hotelIcon);
                holder.price= (TextView) convertView.findViewById(R.id.price);
                holder.haoping = (TextView) convertView.findViewById(R.id.haoping);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.star = (TextView) convertView.findViewById(R.id.star);
                holder.pinglun_count = (TextView) convertView.findViewById(R.id.pinglun_count);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            String imgurl = mDataMap.get("Picture").toString();
            bitmapUtils.display(holder.hotelImg,  imgurl);
            
            holder.name.setText(mDataMap.get("Name").toString());
            // The rating and the comment count come from the same "Haoping" string, which is
            // parsed once for each.
            holder.haoping.setText(calculatePositiveCommentLevel(HaopingDetail)[1]+"分");
            holder.star.setText(getStarLevel(mDataMap.get("Star").toString()));
            holder.pinglun_count.setText(calculatePositiveCommentLevel(HaopingDetail)[0]+"条评论");
            holder.address.setText(mDataMap.get("Address").toString());
            holder.price.setText("￥"+mDataMap.get("Price"));
            // The listener is reset on each bind so a recycled view opens the row now at this
            // position, sent as a one-element list with the stay dates.
            holder.hotelItemRel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotelResultListActivity.this,HotelDetailActivity.class);
					List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
					listData.add(datas.get(position));
					intent.putExtra("beginDate", beginDate);
					intent.putExtra("endDate", endDate);
					intent.putExtra("mapList",(Serializable) listData);
					startActivity(intent);
				}
			});
            return convertView;
        }
        
        /**
         * 星级
         */
        public String getStarLevel(String star){
        	String result = "";
        	int starInt = Integer.valueOf(star);
        	if(starInt < 3){
        		result = "经济型";
        	}else{
        		result = star+"星级";
        	}
        	
        	return result;
        }
        
        /**
         * 计算好评率
         * s[0]:评论数量
         * s[1]:好评率
         */
        public String[] calculatePositiveCommentLevel(String comment){
        	String[] ss = new String[0];
        	try{
        	 	// The "$" is escaped because split takes a regular expression, in which a bare "$"
        	 	// means end of input.
        	 	String[] splitComment = comment.split("\\$");
        		int positive = Integer.valueOf(splitComment[0]);
        		int neutral = Integer.valueOf(splitComment[1]);
        		int negative = Integer.valueOf(splitComment[2]);
        		int total = positive + negative + neutral;
        		ss = new String[2];
        		ss[0] = total + "";
        		float retPercent;
        		// Neutral comments count toward the good total.
        		int goodTotal = positive + neutral;
        		if(total != 0){
        			retPercent = 5 * ((float)goodTotal / total);
        		}else{
        			retPercent = 5;
        		}
        		
        		// One decimal place, e.g. 4.0 is shown as "4.0".
        		DecimalFormat df = new DecimalFormat("0.0");
        		String retPercentStr = df.format(retPercent);
        		ss[1] = retPercentStr;
        	}catch(NumberFormatException e){
        		e.printStackTrace();
        		ss = new String[]{"0","5"};
        	}
			return ss;
        	
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {

        	private RoundAngleImageView hotelImg;
        	private TextView price;
            private TextView haoping;
            private TextView name;
            private TextView star;
            private TextView pinglun_count;
            private TextView address;
            private RelativeLayout hotelItemRel;

        }

    }
	
	
	/**
	 * Feeds the area wheel: each item shows the toString() of one region from the list it was
	 * given.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// 城市数据
		public List<RegionForHotelBase> mData;
		// Constructor
		
		protected CountryAdapter(Context context, List<RegionForHotelBase> mData) {
			// NO_RESOURCE plus setItemTextResource means the text goes into the city_name view
			// inside each inflated item layout.
			super(context, R.layout.spinnerwheel_item_subcity, NO_RESOURCE);
			setItemTextResource(R.id.city_name);
			
			this.mData = mData;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			return mData.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return mData.get(index).toString();
		}
	}
	
}
