/*
 * Hotel search screen that collects a destination, check-in and check-out dates, a keyword and
 * star/price filters, then opens either a keyword result list or a nearby result list. onCreate
 * injects the views, shows the default city and a today-to-tomorrow date range, and registers a
 * receiver that can overwrite the keyword field. The city and calendar screens report back through
 * onActivityResult, while the star/price popup writes starLevel, minPrice and maxPrice through
 * callbackForBindStarLevelAndPriceRange. Tapping the location row can switch the screen into
 * nearby mode, which hides the keyword and filter rows. The search button reads address and
 * isNearby to pick the target screen and the extras it sends.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.Constants;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.ScrollForeverTextView;
import com.evlavex.android.zhanpianyi.widget.rangebar.RangeBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 酒店搜索界面
 */
public class HotelSearchActivity extends BaseBackActivity {
	/**
	 * Static handle to the live instance, set in onCreate and reset to null in onDestroy, so it is
	 * null whenever no instance exists.
	 */
	public static HotelSearchActivity hotelSearchActivity = null;
	
	/**
	 * Shared static coordinates: seeded from stored settings in onCreate, then replaced by the
	 * application-wide fix when the location row is tapped; the nearby search sends them as
	 * strings.
	 */
	public static double curLatitude;
	public static double curLongitude;
	/**
	 * Seeded from stored settings in onCreate and overwritten with MyApplication.city on a
	 * location tap.
	 */
	public static String curCity;
	public static String curCityId;
	
	///////////////////////////////////////////界面布局控件//////////////////////////////////////////////
	@ViewInject(R.id.title)
	RelativeLayout titleBar; 
	@ViewInject(R.id.title_text)
	TextView titleText;
	
	@ViewInject(R.id.hotel_search_mainlayout)
	RelativeLayout rootLayout;
	
	@ViewInject(R.id.rly_hotel_target)
	RelativeLayout rly_hotel_target;
	@ViewInject(R.id.txt_hotel_target)
	ScrollForeverTextView txt_hotel_target;// 目的地

	@ViewInject(R.id.hotel_date_layout)
	LinearLayout hotel_date_layout;
	@ViewInject(R.id.rly_hotel_date)
	RelativeLayout rly_hotel_date;
	@ViewInject(R.id.txt_hotel_date_in)
	TextView txt_hotel_date_in;// 入住日期
	@ViewInject(R.id.txt_hotel_date_out)
	TextView txt_hotel_date_out;// 离店日期
	
	@ViewInject(R.id.rly_hotel_key)
	RelativeLayout rly_hotel_key;// 酒店名/地址
	@ViewInject(R.id.txt_hotel_key)
	EditText txt_hotel_key;// 关键字
	
	@ViewInject(R.id.rly_hotel_evaluate)
	RelativeLayout rly_hotel_evaluate;// 星级和价格
	@ViewInject(R.id.txt_hotel_evaluate)
	TextView txt_hotel_evaluate;// 展示筛选条件的星级和价格
	
	@ViewInject(R.id.lly_location)
	LinearLayout lly_location;// 当前城市
	
	@ViewInject(R.id.txt_myLocation)
	TextView txt_myLocation;

	@ViewInject(R.id.btn_Search)
	Button btn_Search;// 搜索按钮
	// ----------------------------------------------------------------------------------

	// 当前所在城市
	RegionForHotel hotelCity = new RegionForHotel("北京", "BeiJing", "B", "BJ", "39.929986", "116.395645", "1", "0101", "B");
	/**
	 * Text shown in the destination field; it starts out matching the default hotelCity and
	 * changes when a city is picked or when a location tap yields a city name.
	 */
	String curCityStrA = "北京";

	/**
	 * Both dates are set by initDefaultDate and later by the calendar screen's result; checkData
	 * blocks the search while either is null.
	 */
	private Date beginDate;// 入住日期
	private Date endDate;// 离店日期
	
	/**
	 * Also decides whether the keyword and star/price rows are visible: nearby mode hides them.
	 */
	boolean isNearby = false;// 当前是否是在附近，它决定是采用关键字搜索还是采用附近酒店搜索
	
	/**
	 * Non-empty only after a location tap found an address; picking a city afterwards leaves it
	 * set, so the search then relies on isNearby being false to choose the keyword list.
	 */
	private String address;// 为定位后赋值的地址
	
	/**
	 * Counts days including both ends, so the nights shown are dateCount - 1; the default of 2
	 * displays "共1晚".
	 */
	private int dateCount = 0;// 入住多少晚
	
	/**
	 * Holds "" for no limit or "2" to "5"; it is written by the popup callback and read back to
	 * preselect the radio button.
	 */
	private String starLevel = "";// 默认星级为空
	/**
	 * minPrice and maxPrice hold an entry of priceRange, or "" for no bound on that side.
	 */
	private String minPrice = "";// 默认最小价格为空
	private String maxPrice = "";// 默认最大价格为空
	/**
	 * Range-bar thumb indices map onto these entries; the last entry means no upper limit, so a
	 * right thumb at index 6 stores maxPrice as "".
	 */
	private String[] priceRange = {"0", "150", "300", "500", "800", "1000", "不限"};// 默认价格区间
	
	/**
	 * Replaced each time the popup opens; the popup's listeners dismiss whichever window is
	 * current.
	 */
	private PopupWindow popW;
	
	/**
	 * Registered in initBroadcastReceiver, then unregistered and nulled in onDestroy.
	 */
	BroadcastReceiver mReceiver;
    IntentFilter mFilter;
    /**
     * Other components broadcast these actions; both are added to mFilter so one receiver handles
     * them.
     */
    public static final String REFRESH_KEYWORD_ACTION = "com.evlavex.android.zhanpianyi.REFRESH_KEYWORD_ACTION";
    public static final String RECEIVER_LOCATION_ADDRESS_ACTION = "com.evlavex.android.zhanpianyi.RECEIVER_LOCATION_ADDRESS_ACTION";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_search);
		
		HotelSearchActivity.hotelSearchActivity = this;
		
		//----数据----
		//经纬度
        HotelSearchActivity.curLatitude = CommonSettingProvider.MainSet.getLatitude(this);
    	HotelSearchActivity.curLongitude = CommonSettingProvider.MainSet.getLongitude(this);
        // 城市名称
        HotelSearchActivity.curCity = CommonSettingProvider.MainSet.getCurCityName(this);
        
		// initUIBegin must run first because it injects the view fields that the following init
		// calls write into; before injection they are null.
		initUIBegin();
		initDefaultCity();
		initDefaultDate();
		// Registered last, after the views exist, because onReceive writes into txt_hotel_key.
		initBroadcastReceiver();
	}
	
	private void initBroadcastReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				//如果收到的是刷新关键字的广播
				if(REFRESH_KEYWORD_ACTION.equals(intent.getAction())) {
					String keyword = intent.getStringExtra("keyword");// 获取关键字
					// A missing or empty keyword extra clears the field rather than leaving the
					// old keyword.
					if (TextUtils.isEmpty(keyword)) {
		    			txt_hotel_key.setText("");
					} else {
						txt_hotel_key.setText(keyword);
					}
				} else if (RECEIVER_LOCATION_ADDRESS_ACTION.equals(intent.getAction())) {
					intent.getStringExtra("city");
					intent.getStringExtra("address");
				}
			}
		};
		
		mFilter = new IntentFilter();
        mFilter.addAction(REFRESH_KEYWORD_ACTION);
        mFilter.addAction(RECEIVER_LOCATION_ADDRESS_ACTION);
        
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	protected void onDestroy() {
		// The null check and reset keep a second pass from unregistering the same receiver twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
		// Cleared before super.onDestroy so the static handle does not outlive the screen.
		HotelSearchActivity.hotelSearchActivity = null;
		super.onDestroy();
	}
	
	/**
	 * 初始化城市名称
	 */
	private void initDefaultCity() {
		txt_hotel_target.setText(curCityStrA);
	}

	/**
	 * 初始化日期
	 */
	private void initDefaultDate() {
		// Check-in is now and check-out is one day later; adding to DAY_OF_MONTH rolls over month
		// ends, so the 31st of January becomes the 1st of February.
		Calendar fromDate = Calendar.getInstance();
		beginDate = fromDate.getTime();
		fromDate.add(Calendar.DAY_OF_MONTH, 1);
		endDate = fromDate.getTime();
		// Two days, one night, matching the one-day gap above.
		dateCount = 2;
		txt_hotel_date_in.setText(getSpannableTextForBeginDate());
		txt_hotel_date_out.setText(getSpannableTextForEndDate());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are attached in onStart, so they are reattached every time the screen becomes
		// visible; all share the single listener object.
		rly_hotel_target.setOnClickListener(listener);
		rly_hotel_date.setOnClickListener(listener);
		rly_hotel_key.setOnClickListener(listener);
		rly_hotel_evaluate.setOnClickListener(listener);
		btn_Search.setOnClickListener(listener);
		lly_location.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lly_location:
				// Copies the application's last fix; the "locating" text set next is replaced in
				// every branch below.
				curLatitude = MyApplication.latitude;
	    		curLongitude = MyApplication.longitude;
	    		curCity = MyApplication.city;
	    		
	    		txt_hotel_target.setText("正在为您定位...");
	    		// A zero coordinate is treated as having no fix, so either value being 0 counts as
	    		// failure.
	    		if (curLatitude != 0 && curLongitude != 0) {
	    			if (!TextUtils.isEmpty(curCity)) {
	    				curCityStrA = curCity;
	    			}
	    			address = MyApplication.address;
	    			// Only a known address switches to nearby mode; the keyword and filter rows
	    			// are hidden because the nearby search sends neither.
	    			if (!TextUtils.isEmpty(address)) {
	    				txt_hotel_target.setText(address);
	    				isNearby = true;
	    				
	    				rly_hotel_key.setVisibility(View.GONE);
	    				rly_hotel_evaluate.setVisibility(View.GONE);
	    			} else {
	    				txt_hotel_target.setText("定位不成功");
	    				isNearby = false;
	    				
	    				rly_hotel_key.setVisibility(View.VISIBLE);
	    				rly_hotel_evaluate.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			// With no coordinates the screen stays in keyword mode and asks the
	    			// application to locate again; the user must tap again to pick up the new fix.
	    			txt_hotel_target.setText("定位不成功");
	    			isNearby = false;
	    			
	    			rly_hotel_key.setVisibility(View.VISIBLE);
	    			rly_hotel_evaluate.setVisibility(View.VISIBLE);
	    			
	    			// 没有经纬度时重新定位
	    			MyApplication.refreshLocation();
	    		}
				break;
				
			case R.id.rly_hotel_target:
				Intent begin_City_intent = new Intent(HotelSearchActivity.this, SelectFromAllHotelCityActivity.class);
				// The chosen city comes back in onActivityResult under this request code.
				startActivityForResult(begin_City_intent, Constants.ONRECEIVE.select_hotel_city);
				break;
			
			case R.id.rly_hotel_date: 
				Intent mIntent = new Intent(HotelSearchActivity.this, HotelTimeSquareCalendarActivity.class);
				startActivityForResult(mIntent, Constants.ONRECEIVE.select_hotel_in_out_date);
				break;
			case R.id.rly_hotel_evaluate:
				showStarAndPriceSelectPopupWindow();
				break;
			case R.id.btn_Search: 
				// checkData runs first; the route then depends on address, then on isNearby.
				if (checkData()) {
					
					// No located address: keyword search with city, dates, keyword, star level and
					// price bounds.
					if (TextUtils.isEmpty(address)) {
						Intent intent = new Intent(HotelSearchActivity.this, HotelResultListActivity.class);
						intent.putExtra("hotelCity", hotelCity);
						
						// Dates travel as Serializable Date extras.
						intent.putExtra("beginDate", beginDate);
						intent.putExtra("endDate", endDate);

						// 关键词和价格星级
						intent.putExtra("defaultKeyword", txt_hotel_key.getText().toString());
						intent.putExtra("defaultStarLevel", starLevel);
						intent.putExtra("defaultMinPrice", minPrice);
						intent.putExtra("defaultMaxPrice", maxPrice);
						startActivity(intent);
					} else {
						// True only after a successful location tap that no later city pick has
						// reset.
						if (isNearby) {
							Intent intent = new Intent(HotelSearchActivity.this, HotelNearbyResultListActivity.class);
							// Coordinates are appended to "" so they are sent as strings.
							intent.putExtra("LAT", curLatitude + "");
							intent.putExtra("LNG", curLongitude + "");
							intent.putExtra("LocationName", address);
							intent.putExtra("beginDate", beginDate);
			    			intent.putExtra("endDate", endDate);
			    			
			    			startActivity(intent);
						} else {
							// An address exists but a city was picked since, so the keyword search
							// is used with the picked city.
							Intent intent = new Intent(HotelSearchActivity.this, HotelResultListActivity.class);
							intent.putExtra("hotelCity", hotelCity);
							intent.putExtra("beginDate", beginDate);
							intent.putExtra("endDate", endDate);
							// 关键词和价格星级
							intent.putExtra("defaultKeyword", txt_hotel_key.getText().toString());
							intent.putExtra("defaultStarLevel", starLevel);
							intent.putExtra("defaultMinPrice", minPrice);
							intent.putExtra("defaultMaxPrice", maxPrice);
							startActivity(intent);
						}
					}
				}
				break;
			default:
				
				break;
			}
		}
	};
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	/**
	 * 初始化UI
	 */
	private void initUIBegin() {
		// Fills every @ViewInject field; it must come before titleText is used.
		ViewUtils.inject(this);
		
		titleText.setText("酒店搜索");
		// The back image in the title bar closes this screen.
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HotelSearchActivity.this.finish();
			}
		});
	}

	/**
	 * 检查数据
	 * @return
	 */
	private boolean checkData() {
		// The checks run in order; the first one that fails shows its toast and returns false, so
		// only one message appears.
		if (hotelCity == null) {
			CustomToast.show(HotelSearchActivity.this, R.drawable.toast_right,  "请选择城市！");
			return false;
		}
		if (null == beginDate) {
			CustomToast.show(HotelSearchActivity.this, R.drawable.toast_right,  "请选择入住日期！");
			return false;
		}
		if (null == endDate) {
			CustomToast.show(HotelSearchActivity.this, R.drawable.toast_right,  "请选择离店日期！");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave the current values.
		if (resultCode == RESULT_OK) {
			if (requestCode == Constants.ONRECEIVE.select_hotel_city) {
				// Picking a city always returns to keyword mode and shows the keyword and filter
				// rows again.
				this.hotelCity = (RegionForHotel)data.getSerializableExtra("HOTELCITY");
				isNearby = false;
	    		curCityStrA = hotelCity.nameInHanzi;
	    		txt_hotel_target.setText(curCityStrA);
	    		
	    		rly_hotel_key.setVisibility(View.VISIBLE);
	    		rly_hotel_evaluate.setVisibility(View.VISIBLE);
			}
			
			if (requestCode == Constants.ONRECEIVE.select_hotel_in_out_date) {
				this.beginDate = (Date)data.getSerializableExtra("BeginDate");
				this.endDate = (Date)data.getSerializableExtra("EndDate");
				// A missing DateCount extra falls back to 0.
				this.dateCount = data.getIntExtra("DateCount", 0);
				
				txt_hotel_date_in.setText(getSpannableTextForBeginDate());
				txt_hotel_date_out.setText(getSpannableTextForEndDate());
			}
		}
	}
	
	public CharSequence getSpannableTextForBeginDate() {
		// getDimension returns pixels, which AbsoluteSizeSpan's int constructor also expects.
		float bigSize = this.getResources().getDimension(R.dimen.dp_20);
		float smallSize = this.getResources().getDimension(R.dimen.dp_14);
		LogUtils.i("大尺寸-->" + bigSize +"   小尺寸-->" + smallSize);
		
		String beginDateStr = new SimpleDateFormat("yyyy年MM月dd日").format(beginDate);
		String remindBeginStr = " 入住";
		
		SpannableStringBuilder beginSSB = SpannableStringBuilder.valueOf(beginDateStr); 
		int color = this.getResources().getColor(R.color.black);
		// One color span is set on both builders; append copies its spans into the result.
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(color);
		beginSSB.setSpan(new AbsoluteSizeSpan((int) bigSize), 0, beginDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		beginSSB.setSpan(blackSpan, 0, beginDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder remindBeginSSB = SpannableStringBuilder.valueOf(remindBeginStr); 
		remindBeginSSB.setSpan(new AbsoluteSizeSpan((int) smallSize), 0, remindBeginStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		remindBeginSSB.setSpan(blackSpan, 0, remindBeginStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The result is the large date followed by the smaller " 入住" label.
		beginSSB = beginSSB.append(remindBeginSSB);
		
		return beginSSB;  
	}
	
	public CharSequence getSpannableTextForEndDate() {
		float bigSize = this.getResources().getDimension(R.dimen.dp_20);
		float smallSize = this.getResources().getDimension(R.dimen.dp_14);
		LogUtils.i("大尺寸-->" + bigSize +"   小尺寸-->" + smallSize);
		
		String nextDateStr = new SimpleDateFormat("yyyy年MM月dd日").format(endDate);
		// For example, dateCount 3 gives " 离店 共2晚".
		String remindNextStr = " 离店 共" + (this.dateCount - 1) + "晚";
		SpannableStringBuilder nextSSB = SpannableStringBuilder.valueOf(nextDateStr); 
		int color = this.getResources().getColor(R.color.black);
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(color);
		nextSSB.setSpan(new AbsoluteSizeSpan((int) bigSize), 0, nextDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		nextSSB.setSpan(blackSpan, 0, nextDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder remindNextSSB = SpannableStringBuilder.valueOf(remindNextStr); 
		remindNextSSB.setSpan(new AbsoluteSizeSpan((int) smallSize), 0, remindNextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		remindNextSSB.setSpan(blackSpan, 0, remindNextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		nextSSB = nextSSB.append(remindNextSSB);
		
		return nextSSB; 
	}
	
	/**
	 * 显示星级和价格悬浮框
	 */
	public void showStarAndPriceSelectPopupWindow() {
        // The layout is inflated fresh on every call, so the last choice is restored from the
        // fields below.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hotel_filter_price_window, null);
        Button okBtn = (Button) view.findViewById(R.id.price_sure);
        View shadowView = view.findViewById(R.id.shadow_temp);
        
        final RadioGroup starGroup = (RadioGroup) view.findViewById(R.id.star_select_radiogroup);
        
        // 将星级选择恢复为上一次的选择
        if (TextUtils.isEmpty(starLevel)) {
        	starGroup.check(R.id.star_unlimited);
		} else if ("1".equals(starLevel)) {
			starGroup.check(R.id.star_1);
		} else if ("2".equals(starLevel)) {
			starGroup.check(R.id.star_1);
		} else if ("3".equals(starLevel)) {
			starGroup.check(R.id.star_3);
		} else if ("4".equals(starLevel)) {
			starGroup.check(R.id.star_4);
		} else if ("5".equals(starLevel)) {
			starGroup.check(R.id.star_5);
		}
        final RangeBar rangeBar;
        rangeBar = (RangeBar) view.findViewById(R.id.star_price_rangebar);
        
        // Each loop keeps the index whose entry equals the stored bound; an empty bound keeps the
        // end of the bar, e.g. minPrice "300" gives leftIndex 2 and maxPrice "" gives rightIndex
        // 6.
        int leftIndex = 0;// 记录rangebar滑块的初始状态------默认刚开始左边是0
        int rightIndex = priceRange.length - 1;// 记录滑块的初始状态------默认刚开始右边是len-1
        // 将价格选择恢复为上一次的选择
        for (int i = 0; i < priceRange.length; i++) {
			if (priceRange[i].equals(minPrice)) {
				leftIndex = i;
			} else {
				if (TextUtils.isEmpty(minPrice)) {
					leftIndex = 0;
				}
			}
		}
        
        for (int i = 0; i < priceRange.length; i++) {
			if (priceRange[i].equals(maxPrice)) {
				rightIndex = i;
			} else {
				if (TextUtils.isEmpty(maxPrice)) {
					rightIndex = priceRange.length - 1;
				}
			}
		}
        rangeBar.setThumbIndices(leftIndex, rightIndex);
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The popup is dismissed first, then the selection is applied.
				if (popW != null && popW.isShowing()) {
					popW.dismiss();
				}		
				
				callbackForBindStarLevelAndPriceRange(starGroup, rangeBar);
			}
        });
        
        // Tapping the shaded area only dismisses; the selection made in the popup is not saved.
        shadowView.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				if (popW != null && popW.isShowing()) {
					popW.dismiss();
				}
			}
        });
        
        // Width and height are read from the laid-out views at tap time, making the window cover
        // the screen below the title bar.
        popW = new PopupWindow(getApplicationContext());
        popW.setContentView(view);

        popW.setWidth(rootLayout.getWidth());
        ColorDrawable dw = new ColorDrawable(0x70000000);// 半透明背景
        popW.setBackgroundDrawable(dw);
        int rootHeight = rootLayout.getHeight();
        int titleHeight = titleBar.getHeight();

        popW.setHeight(rootHeight - titleHeight);
        popW.setFocusable(true);              // 设置PopupWindow可获得焦点
        popW.setTouchable(true);              // 设置PopupWindow可触摸
        popW.setOutsideTouchable(true);       // 设置非PopupWindow区域可触摸
        popW.setAnimationStyle(R.style.popupAnimationold);
        // Anchored at the bottom of the root layout, so its top edge meets the title bar.
        popW.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }
	
	/**
	 * 回调显示星级和价格
	 * @param group
	 */
	public void callbackForBindStarLevelAndPriceRange(RadioGroup group, RangeBar rangeBar) {
		StringBuilder sbLevelAndRange = new StringBuilder();// 星级和价格的展示文本
		
		// Price bounds are derived from the thumb indices before the star level is read.
		int leftIndex = rangeBar.getLeftIndex();
		int rightIndex = rangeBar.getRightIndex();
		// A full-width range means no price limit, so both bounds are cleared.
		if (leftIndex == 0 && rightIndex == priceRange.length - 1) {
			sbLevelAndRange.append("不限价格  ");
			minPrice = "";
        	maxPrice = "";
		} else if (leftIndex == priceRange.length - 1  && rightIndex == priceRange.length - 1) {
			sbLevelAndRange.append("不限价格  ");
			minPrice = "";
        	maxPrice = "";
		} else {
			// For example, left 1 and right 6 shows "150-不限", storing minPrice "150" and maxPrice
			// "".
			sbLevelAndRange.append(priceRange[leftIndex] + "-" + priceRange[rightIndex] + "  ");
			
			minPrice = priceRange[leftIndex];
        	if (rightIndex == priceRange.length - 1) {
	        	maxPrice = "";
	        } else {
	        	maxPrice = priceRange[rightIndex];
	        }
		}
		
		// A checked id matching no case leaves starLevel unchanged and adds no star text.
		int checkid = group.getCheckedRadioButtonId();
		switch (checkid) {
			case R.id.star_unlimited:
				starLevel = "";
				sbLevelAndRange.append("不限星级");
				break;
			
			case R.id.star_1:
				starLevel = "2";// 经济型对应星级值2
				sbLevelAndRange.append("经济型");
				break;
	
			case R.id.star_3:
				starLevel = "3";
				sbLevelAndRange.append("三星级");
				break;
	
			case R.id.star_4:
				starLevel = "4";
				sbLevelAndRange.append("四星级");
				break;
	
			case R.id.star_5:
				starLevel = "5";
				sbLevelAndRange.append("五星级");
				break;
	
			default:
				
				break;
			}// switch
		// 价格和星级都不限时不显示筛选条件
		if (leftIndex == 0 && rightIndex == priceRange.length - 1 && checkid == R.id.star_unlimited) {
			txt_hotel_evaluate.setText("");
		} else if (leftIndex == priceRange.length - 1  && rightIndex == priceRange.length - 1 && checkid == R.id.star_unlimited) {
			txt_hotel_evaluate.setText("");
		} else {
			txt_hotel_evaluate.setText(sbLevelAndRange.toString());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
}
