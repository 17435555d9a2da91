/*
 * Shows a paged, filterable goods list in a pull-to-refresh list, loading each page through
 * getGoodsList from the search text, the chosen category, the sort order and the chosen region.
 * Three header buttons each open one drop-down popup. The region and category popups fill their
 * lists from address and goods-type requests whose replies are cached in fields, and the sort
 * popup lists four fixed labels. The public methods getRightDatas, selectedRight and
 * intelligentIndexSelected, reachable through the static shoppingListActivity reference, commit a
 * selection, reset paging and reload from page 1. Paging state lives in index and noMore, and
 * listGeneration lets a newer page-1 request win over older replies.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.GoodsSortLeftAdapter;
import com.evlavex.android.zhanpianyi.adapter.GoodsSortRightAdapter;
import com.evlavex.android.zhanpianyi.adapter.IntelligentSortAdapter;
import com.evlavex.android.zhanpianyi.adapter.ShoppingAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发现--商品列表
 */
public class ShoppingListActivity extends BaseBackActivity implements
		PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Log tag for every MyLog call in this class.
	 */
	private static final String TAG = ShoppingListActivity.class.getSimpleName();
	
	/**
	 * The adapter is bound to this list only when a page-1 reply arrives. Later pages only update
	 * the adapter's data.
	 */
	private ListView mListView;
	
	/**
	 * The activity is both header and footer listener. A header pull reloads from page 1, and a
	 * footer pull asks for the next page unless noMore is set.
	 */
	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * 1-based number of the last page requested. A footer pull increments it, and a failed page
	 * above 1 decrements it again so the next pull asks for the same page.
	 */
	private int index = 1;
	
	// Incremented by every page-1 goods request; replies from an earlier generation are dropped.
	private int listGeneration;
	
	/**
	 * Made visible when a page-1 reply leaves workData empty, and hidden otherwise.
	 */
	private ImageView noDataImg;
	
	/**
	 * Rows shown so far. It is null until the first successful reply, replaced by a new list on
	 * page 1 and appended to on later pages.
	 */
	private List<Map<String,Object>> workData;
	
	/**
	 * Created on the first successful goods reply and reused afterwards. onDestroy clears its
	 * bitmap memory cache.
	 */
	private ShoppingAdapter shoppingAdapter;
	
	/**
	 * One dialog shared by all three request methods. It is created lazily by the first request,
	 * shown again in each onStart and dismissed on success or failure.
	 */
	private ProgressDialog progress;
	
	/**
	 * Set in onCreate and cleared in onDestroy. The request callbacks test it for null so that no
	 * dialog or list work happens after the activity is destroyed.
	 */
	public static ShoppingListActivity shoppingListActivity;
	
	/**
	 * Set when a reply holds fewer rows than requested and cleared by every reload from page 1.
	 * While it is true, a footer pull shows a toast instead of sending a request.
	 */
	private boolean noMore;
	
	/**
	 * Holds whichever popup was opened last, either region/category or sort. Opening a new one
	 * dismisses the previous one first.
	 */
	private PopupWindow navigationPopupWindow;
	
	/**
	 * Backs the left popup list. It points either at allCityLeftData or at gtypeLeftData, and
	 * getRightDatas reads labels from it.
	 */
	private List<Map<String,Object>> leftData;
	
	private GoodsSortLeftAdapter sortLeftAdapter;
	
	private GoodsSortRightAdapter sortRightAdapter;
	
	/**
	 * Rebound on every popup. After the sort popup opens, it holds the sort list instead of a
	 * navigation list.
	 */
	private ListView leftListView;
	
	/**
	 * Right-hand list of the region popup. It is filled from CityList or ProvinceList.
	 */
	private ListView rightListView;
	
	/**
	 * SORT_TYPE records which header button was tapped last. getRightDatas, selectedRight and both
	 * lookup replies branch on it.
	 */
	public static final int SORT_TYPE_ALL_CITY = 0;
	public static final int SORT_TYPE_GTYPE = 1;
	public static final int SORT_TYPE_INTELLIGENT = 2;
	public static int SORT_TYPE = SORT_TYPE_ALL_CITY;
	
	/**
	 * Cached address reply with the keys CityList and ProvinceList, whose entries carry addressId
	 * and addressName. While it is null, each opening of the region popup calls getAddress again.
	 */
	private Map<String, Object> addressDatas;
	
	/**
	 * Highlight positions for the open popup. They are static, reset to 0 on each navigation popup
	 * and then restored from the committed indexes.
	 */
	public static int leftIndex;
	public static int rightIndex;
	
	/**
	 * Fixed left entries of the region popup, built in onCreate. Their positions 0, 1 and 2 match
	 * the allLeftIndex branches in getGoodsList.
	 */
	private List<Map<String,Object>> allCityLeftData;
	
	/**
	 * Category list from getGTypes with an extra "全部商品" entry inserted at position 0. It stays
	 * null until a reply arrives while the category popup is showing.
	 */
	private List<Map<String,Object>> gtypeLeftData;
	
	/**
	 * Backs the right popup list. selectedRight reads addressName from it at the tapped position.
	 */
	private List<Map<String,Object>> rightData;
	
	/**
	 * Four sort labels. Position p is sent as the sort value p + 1.
	 */
	private List<String> intelligentDatas;
	
	private IntelligentSortAdapter intelligentSortAdapter;
	
	/**
	 * Sort value sent with every goods request, from 1 to 4.
	 */
	private int intelligent_sort;
	
	/**
	 * Committed region filter, -1 until chosen. getGoodsList adds region parameters only when both
	 * values are 0 or more, so choosing left position 1 in getRightDatas (right = -1) sends none.
	 */
	private int allLeftIndex;
	private int allRightIndex;
	
	/**
	 * Committed category position within gtypeLeftData. -1 means no allClassification parameter,
	 * and getRightDatas stores position 0 ("全部商品") as -1.
	 */
	private int typeLeftIndex;
	private int typeRightIndex;
	
	/**
	 * Its text is URL-encoded and sent as goodsName with each goods request. Every edit and every
	 * editor action reloads from page 1.
	 */
	private EditText searchET;
	
	/**
	 * Anchor under which both popups drop down.
	 */
	private LinearLayout aboveLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.activity_shopping_list);
		// Must be set before init, because init sends the first request and its callbacks return
		// early while this reference is null.
		shoppingListActivity = this;
		
		// These indexes are static and outlive earlier instances, so they are reset for each new
		// activity.
		leftIndex = 0;
		rightIndex = 0;
		
		// 排序方式：
		// 1、最新发布
		// 2、价格由低到高
		// 3、价格由高到低
		// 4、销量最高
		intelligent_sort = 1;
		
		// -1 means no region or category has been committed yet, so the first request carries only
		// page, pageSize, sort and goodsName.
		allLeftIndex = -1;
		allRightIndex = -1;
		typeLeftIndex = -1;
		typeRightIndex = -1;
		
		// init sends the first goods request before the lists below are built. That request reads
		// gtypeLeftData and addressDatas, which are both still null, so no filter parameters are
		// added.
		init();
		
		// Left entries of the region popup, in the position order that getGoodsList and
		// getRightDatas rely on.
		allCityLeftData = new ArrayList<Map<String,Object>>();
		Map<String,Object> hm = new HashMap<String,Object>();
		hm.put("name", "城市");
		allCityLeftData.add(hm);
		
		Map<String,Object> hm1 = new HashMap<String,Object>();
		hm1.put("name", "全国");
		allCityLeftData.add(hm1);
		
		Map<String,Object> hm2 = new HashMap<String,Object>();
		hm2.put("name", "同城");
		allCityLeftData.add(hm2);
		MyLog.v(TAG, "allCityLeftData ＝ "+allCityLeftData);
		
		// List order matters: intelligentIndexSelected sends position + 1 as the sort value.
		intelligentDatas = new ArrayList<String>();
		intelligentDatas.add("最新发布");
		intelligentDatas.add("价格由低到高");
		intelligentDatas.add("价格由高到低");
		intelligentDatas.add("销量最高");
		
		// The guide overlay stays visible until it has been tapped once. The tap stores
		// "main_lead_4" as true, and this check then hides it.
		if(CommonSettingProvider.PersonalInfo.getBooleanKey(this, "main_lead_4", false)){
			findViewById(R.id.lead_shoping_lin).setVisibility(View.GONE);
		}else{
			findViewById(R.id.lead_shoping_lin).setVisibility(View.VISIBLE);
		}
	}
	
	private void init(){
		aboveLine = (LinearLayout) findView(R.id.above_line);
		
		// Both pull directions report back to this activity's onHeaderRefresh and onFooterRefresh.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        findViewById(R.id.lead_shoping_lin).setOnClickListener(this);
        noDataImg = (ImageView) findView(R.id.no_data_img);
		mListView = (ListView) findViewById(R.id.list);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.all_city).setOnClickListener(this);
		findViewById(R.id.all_sort).setOnClickListener(this);
		findViewById(R.id.intelligent_sort).setOnClickListener(this);
		
		searchET = (EditText) findViewById(R.id.search);
		// Any editor action restarts paging from page 1 and is consumed by returning true.
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				MyLog.v(TAG, "onEditorAction");
				
				index = 1;
				noMore = false;
				getGoodsList(index, 10);
				
				return true;
			}
		});
		// Initial load: page 1 with 10 rows, using whatever the search box holds.
		getGoodsList(index, 10);
		// Each keystroke sends a new page-1 request. Because every page-1 request bumps
		// listGeneration, only the newest reply replaces the list.
		searchET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				index = 1;
				noMore = false;
				getGoodsList(index, 10);
			}
		});
	}
	
	/*-------------------------------
	 * 
	 * 			View.OnClick Method
	 * 
	 *--------------------------------*/
	@Override
	public void onClick(View v) {
		// Each filter button first sets SORT_TYPE, because the popup callbacks and the lookup
		// replies branch on it. It then highlights its own title in red with an up arrow and
		// resets the other two to gray with down arrows.
		switch (v.getId()) {
		case R.id.back:
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			View focusView = getCurrentFocus();
			if (focusView != null)
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			finish();
			break;

		case R.id.all_city:
			SORT_TYPE = SORT_TYPE_ALL_CITY;
			((TextView) findViewById(R.id.all_city_tv)).setTextColor(getResources().getColor(R.color.text_red_color_2));
			((ImageView) findViewById(R.id.all_city_jianto)).setBackgroundResource(R.drawable.jianto_up);
			((TextView) findViewById(R.id.all_sort_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
			((ImageView) findViewById(R.id.all_sort_jianto)).setBackgroundResource(R.drawable.jianto_down);
			((TextView) findViewById(R.id.intelligent_sorting_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
			((ImageView) findViewById(R.id.intelligent_sorting_jianto)).setBackgroundResource(R.drawable.jianto_down);
			showNavigationPopWin(v);
			
			break;
			
		case R.id.all_sort:
			SORT_TYPE = SORT_TYPE_GTYPE;
			((TextView) findViewById(R.id.all_city_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
			((ImageView) findViewById(R.id.all_city_jianto)).setBackgroundResource(R.drawable.jianto_down);
			((TextView) findViewById(R.id.all_sort_tv)).setTextColor(getResources().getColor(R.color.text_red_color_2));
			((ImageView) findViewById(R.id.all_sort_jianto)).setBackgroundResource(R.drawable.jianto_up);
			((TextView) findViewById(R.id.intelligent_sorting_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
			((ImageView) findViewById(R.id.intelligent_sorting_jianto)).setBackgroundResource(R.drawable.jianto_down);
			showNavigationPopWin(v);

			break;
			
		case R.id.intelligent_sort:
			SORT_TYPE = SORT_TYPE_INTELLIGENT;
			((TextView) findViewById(R.id.all_city_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
			((ImageView) findViewById(R.id.all_city_jianto)).setBackgroundResource(R.drawable.jianto_down);
			((TextView) findViewById(R.id.all_sort_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
			((ImageView) findViewById(R.id.all_sort_jianto)).setBackgroundResource(R.drawable.jianto_down);
			((TextView) findViewById(R.id.intelligent_sorting_tv)).setTextColor(getResources().getColor(R.color.text_red_color_2));
			((ImageView) findViewById(R.id.intelligent_sorting_jianto)).setBackgroundResource(R.drawable.jianto_up);
			showIntelligentPopWin(v);
			
			break;
			
		// Storing the flag makes onCreate hide the guide on later launches.
		case R.id.lead_shoping_lin:
			CommonSettingProvider.PersonalInfo.putBooleanKey(this, "main_lead_4", true);
			findViewById(R.id.lead_shoping_lin).setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
		// The base class also receives every click after the switch, including the back button.
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference makes any later onSuccess return before it touches views,
		// and stops onStart and onFailure from using the dialog.
		shoppingListActivity = null;
		if(shoppingAdapter != null){
			shoppingAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An open popup is dismissed and the titles are reset, and the press is still passed on to
		// super.
		if (navigationPopupWindow != null) {
			navigationPopupWindow.dismiss();
			navigationPopupWindow = null;
			resetSortTitle();
		}
		super.onBackPressed();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posted with a 1 ms delay, so the work runs on the UI thread after this callback returns.
		// For example, with index 2 the pull requests page 3, and a failure brings index back to
		// 2.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// 加载更多
				if(!noMore){
					index++;
					getGoodsList(index, 10);
				}else{
					CustomToast.show(ShoppingListActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				//刷新于
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ Const.convert((System.currentTimeMillis()/1000)));
				mPullToRefreshView.onHeaderRefreshComplete();
				//刷新
				index = 1;
				noMore = false;
				getGoodsList(index, 10);
			}
		}, 1);
	}
	
	/*-------------------------------
	 * 
	 * 			OpenPopWindow Method
	 * 
	 *--------------------------------*/
	/**
	 * @Title: showNavigationPopWin
	 * @Description: 发现 ---弹出PopWindow
	 * @param @param v 设定文件
	 * @return void 返回类型
	 */
	private void showNavigationPopWin(View v) {
		MyLog.v(TAG, "showNavigationPopWin()");

		// Reset to 0 on every opening. The region branch below overrides them from the committed
		// indexes.
		leftIndex = 0;
		rightIndex = 0;
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		// A fresh popup view is inflated each time, so all lists and listeners are rebound below.
		View view = View.inflate(this, R.layout.popwindow_navigation, null);
		view.setFocusableInTouchMode(true);

		// Only one popup is kept at a time.
		if (navigationPopupWindow != null) {
			navigationPopupWindow.dismiss();
			navigationPopupWindow = null;
		}
		
		// Created focusable so that the popup's view can receive the back key handled below.
		navigationPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		navigationPopupWindow.setAnimationStyle(R.style.popupAnimation);
		navigationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		navigationPopupWindow.showAsDropDown(aboveLine);
		
        // Whichever way the popup closes, the header titles return to gray.
        navigationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MyLog.v(TAG, "onDismiss()");
				resetSortTitle();
			}
		});
        
        // Any touch resets the titles. Returning false lets the touch go on to normal handling,
        // including taps on list items.
        navigationPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetSortTitle();
				return false;
			}
        });
        
        // Back while the popup has focus dismisses it. Returning false leaves the key unconsumed.
        view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View keyView, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
				return false;
			}
        });
        
		// 关闭PopWindow
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		
		view.findViewById(R.id.popwindow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		
		leftListView = (ListView) view.findViewById(R.id.left_list);
		rightListView = (ListView) view.findViewById(R.id.righ_list);
		
		// Region: the committed selection is restored only when both indexes are set. For example,
		// committed left 0 and right 4 give leftIndex 0 and rightIndex 4, so the right list shows
		// CityList. leftIndex 2 leaves the right list empty. Without cached addresses, getAddress
		// fills the list if the popup is still open when the reply arrives.
		if(v.getId() == R.id.all_city){
			if(allLeftIndex>=0&&allRightIndex>=0){//判断城市的左边下标和右边下标不是初始默认值，控制Adapter的显示状态
				leftIndex = allLeftIndex;
				rightIndex = allRightIndex;
			}
			leftData = allCityLeftData;
			sortLeftAdapter = new GoodsSortLeftAdapter(this,leftData,true);
			leftListView.setAdapter(sortLeftAdapter);

			if(addressDatas!=null){
				if(leftIndex==0){//城市
					rightData = (List<Map<String, Object>>) addressDatas.get("CityList");
					sortRightAdapter = new GoodsSortRightAdapter(this,rightData);
					rightListView.setAdapter(sortRightAdapter);
				}else if(leftIndex==1){//省
					rightData = (List<Map<String, Object>>) addressDatas.get("ProvinceList");
					sortRightAdapter = new GoodsSortRightAdapter(this,rightData);
					rightListView.setAdapter(sortRightAdapter);
				}
			}else{
				getAddress();//从网络获取数据,初始化rightListView
			}
		}else if(v.getId() == R.id.all_sort){
			if(typeLeftIndex>=0){//判断分类的左边下标不是初始默认值，控制Adapter的显示状态
				leftIndex = typeLeftIndex;//分类只有左边有下标
			}
			if(gtypeLeftData!=null){
				leftData = gtypeLeftData;
				sortLeftAdapter = new GoodsSortLeftAdapter(this,leftData,false);
				leftListView.setAdapter(sortLeftAdapter);
			}else{
				// getGTypes fills the list only if this popup is still showing when its reply
				// arrives.
				getGTypes();
			}
		}
	}
	
	/**
	 * @Title: showIntelligentPopWin
	 * @Description: 发现 ---弹出PopWindow	智能排序
	 * @param @param v 设定文件
	 * @return void 返回类型
	 */
	private void showIntelligentPopWin(View v) {
		// Same popup setup as the navigation popup, but leftIndex and rightIndex are not reset
		// here. A single list shows the four sort labels.
		MyLog.v(TAG, "showIntelligentPopWin()");
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		View view = View.inflate(this, R.layout.intelligent_sort_popwin, null);
		view.setFocusableInTouchMode(true);
		
		if (navigationPopupWindow != null) {
			navigationPopupWindow.dismiss();
			navigationPopupWindow = null;
		}
		
		navigationPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		navigationPopupWindow.setAnimationStyle(R.style.popupAnimation);
		navigationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		navigationPopupWindow.showAsDropDown(aboveLine);
		
		navigationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MyLog.v(TAG, "onDismiss()");
				resetSortTitle();
			}
		});
		
		navigationPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetSortTitle();
				return false;
			}
		});
		
        view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View keyView, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
				return false;
			}
        });
        
		// 关闭PopWindow
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		
		view.findViewById(R.id.popwindow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		
		// Reuses the leftListView field for the sort list.
		leftListView = (ListView) view.findViewById(R.id.list);
		intelligentSortAdapter = new IntelligentSortAdapter(this, intelligentDatas);
		leftListView.setAdapter(intelligentSortAdapter);
	}
	
	/**
	 * @Title: refreshData 
	 * @Description: 刷新数据
	 * @return void    返回类型 
	 */
	public void refreshData() {
		// With no rows yet, this is a plain page-1 load of 10.
		MyLog.v(TAG, "refreshData()");

		if (workData == null || workData.size() == 0) {
			index = 1;
			noMore = false;
			getGoodsList(index, 10);
		}else{
			index = 1;
			noMore = false;
			// This reloads everything already shown in one request from page 1, rounded up to
			// whole pages of 10. index then points at the last reloaded page of 10, so the next
			// footer load continues after it.
			int reloadSize = (workData.size() + 9) / 10 * 10;
			getGoodsList(index, reloadSize);
			// For example, 23 shown rows give reloadSize 30 and index 3. index is set as soon as
			// the request is sent, not when its reply arrives.
			index = reloadSize / 10;
		}
	}
	
	/*-------------------------------
	 * 
	 * 	HttpUtils Method
	 * 
	 *--------------------------------*/
	/**
	 * @Title: getGoodsList
	 * @Description: 加载商品列表
	 * @param @param page
	 * @param @param pageSize 设定文件
	 * @return void 返回类型
	 */
	private void getGoodsList(int page, int pageSize) {
		// The request is sent as a POST, with every field carried as a query-string parameter.
		MyLog.v(TAG, "getGoodsList()");

		// No network: a toast is shown. If this call was a next-page request that had already
		// advanced index, index is rolled back (page 3 with index 3 gives index 2). Page 1 is
		// never rolled back.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			if (page > 1 && index == page) {
				index--;
			}
		} else {
			// 创建网络访问方式
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json;charset=utf-8");

			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("page", page + ""));
			nvp.add(new BasicNameValuePair("pageSize", pageSize + ""));
			// The category parameter is added only for a valid position. The parsed typeId is read
			// as a Double and truncated to int, so 12.0 is sent as "12".
			if(gtypeLeftData!=null && gtypeLeftData.size() > typeLeftIndex && typeLeftIndex>=0){
				nvp.add(new BasicNameValuePair("allClassification", (int)((double)((Double) gtypeLeftData.get(typeLeftIndex).get("typeId"))) + ""));
			}
			nvp.add(new BasicNameValuePair("sort", intelligent_sort+""));
			// Region parameters need cached addresses and both committed indexes. Left 0 sends the
			// CityList id with deliverType 2, left 1 sends the ProvinceList id with deliverType 1,
			// and left 2 looks up MainActivity.curCity.
			if(addressDatas!=null){
				if(allLeftIndex>=0&&allRightIndex>=0){
					if(allLeftIndex==0){//城市
						nvp.add(new BasicNameValuePair("wholeCityId", (int)((double)((Double) (((List<Map<String, Object>>)addressDatas.get("CityList")).get(allRightIndex).get("addressId")))) + ""));
						nvp.add(new BasicNameValuePair("deliverType", 2+""));
					}else if(allLeftIndex==1){//省
						nvp.add(new BasicNameValuePair("wholeCityId", (int)((double)((Double) (((List<Map<String, Object>>)addressDatas.get("ProvinceList")).get(allRightIndex).get("addressId")))) + ""));
						nvp.add(new BasicNameValuePair("deliverType", 1+""));
					}else if(allLeftIndex==2){//同城
						if(MainActivity.curCity != null && !MainActivity.curCity.equals("")){
							int addressId = 0;
							// The loop does not stop at the first match, so the last CityList
							// entry whose addressName equals curCity supplies the id.
							for(int i=0;i<((List<Map<String, Object>>)addressDatas.get("CityList")).size();i++){
								if(MainActivity.curCity.equals((((List<Map<String, Object>>)addressDatas.get("CityList")).get(i).get("addressName")))){
									addressId = (int)((double)((Double)(((List<Map<String, Object>>)addressDatas.get("CityList")).get(i).get("addressId"))));
								}
							}
							// An id of 0 is treated as "no match", which sends -1, just as an
							// empty curCity does.
							if(addressId!=0){
								nvp.add(new BasicNameValuePair("wholeCityId", addressId + ""));
								nvp.add(new BasicNameValuePair("deliverType", 2+""));
							}else{
								nvp.add(new BasicNameValuePair("wholeCityId", -1 + ""));
								nvp.add(new BasicNameValuePair("deliverType", 2+""));
							}
						}else{
							//当没有城市时
							nvp.add(new BasicNameValuePair("wholeCityId", -1 + ""));
							nvp.add(new BasicNameValuePair("deliverType", 2+""));
						}
					}
				}
			}
			String encodedName = URLEncoder.encode(searchET.getText().toString());
			nvp.add(new BasicNameValuePair("goodsName", encodedName));
			
			params.addQueryStringParameter(nvp);
			// Only page-1 requests start a new generation. A later page carries the current one,
			// so its reply is also dropped if a page-1 request was sent after it.
			if(page == 1){
				listGeneration++;
			}
			final int generation = listGeneration;
			MyLog.v(TAG, "params = " + nvp.toString());
			
			// ProgressDialog.show both creates and displays the dialog. Later requests reuse it
			// and show it again in onStart.
			if(progress == null){
				progress = ProgressDialog.show(ShoppingListActivity.this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			
			// http请求
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:80/mobile/api/v1/microstore/microStoreSearchGoodsList",
					params,
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					
					// Once the activity is destroyed, the reply is ignored entirely.
					if(shoppingListActivity!=null){
						progress.dismiss();
					}else{
						return;
					}
					
					// status is read as a Double and truncated to int; 1 means success. A null map
					// or a null goodsList changes nothing, not even paging.
					Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if(resultMap!=null){
						int code = (int) ((double)((Double) resultMap.get("status")));
						if(code==1){
							List<Map<String,Object>> dataList = (List<Map<String, Object>>) resultMap.get("goodsList");
							if(dataList!=null){
								if(generation != listGeneration){
									return;
								}
								// A short page ends paging. With pageSize 10, a page of 7 rows
								// sets noMore, and a full page of 10 leaves it false. An empty
								// page also sets noMore.
								if(dataList.size()<pageSize){
									noMore = true;
								}
								// This uses the page argument of this request: page 1 replaces
								// the list and any higher page appends to it.
								if(page==1){
									workData = new ArrayList<Map<String,Object>>();
								}
								JsonUtil.addList(workData, dataList);
								
								// The adapter is built around the first workData list. Later
								// page-1 replies create a new list and hand it over through
								// refreshData.
								if(shoppingAdapter==null){
									shoppingAdapter = new ShoppingAdapter(ShoppingListActivity.this, workData);
								}
								
								// Later pages only refresh the adapter. Page 1 rebinds the adapter
								// to the list and toggles the empty-state image.
								if(page>1){
									shoppingAdapter.refreshData(workData);
								}else{
									mListView.setAdapter(shoppingAdapter);
									shoppingAdapter.refreshData(workData);
									shoppingAdapter.notifyDataSetInvalidated();
									
									if(workData.size()==0){
										noDataImg.setVisibility(View.VISIBLE);
									}else{
										noDataImg.setVisibility(View.GONE);
									}
								}
							}
						}else{
							// A server-side error rolls index back just as a network failure does,
							// then shows the server's message.
							if (page > 1 && index == page) {
								index--;
							}
							String errorInfo = (String) resultMap.get("message"); 
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							
							CustomToast.show(ShoppingListActivity.this,
									R.drawable.toast_error, errorInfo);
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					// Shows the shared dialog when the request starts, unless the activity is
					// gone.
					if(shoppingListActivity != null){
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if(shoppingListActivity!=null){
						progress.dismiss();
					}
					// A failed next-page request is rolled back so that the next footer pull
					// retries the same page.
					if (page > 1 && index == page) {
						index--;
					}
				}
			});
		}
	}
	/**
	 * @Title: getAddress
	 * @Description: 获取地址数据（城市、省）
	 * @return void    返回类型 
	 */
	private void getAddress() {
		// Fetches address data once per success; the reply reads resultCode, properties and
		// resultMsg instead of status and message.
		MyLog.v(TAG, "getAddress()");

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			MyLog.v(TAG, "COMMON_ADDRESS_ALL_URL = http://203.0.113.10:80/mobile/api/v1/common/address/mstoreAddress");
			
			if(progress == null){
				progress = ProgressDialog.show(ShoppingListActivity.this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			
			// http请求
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:80/mobile/api/v1/common/address/mstoreAddress",
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					
					if(shoppingListActivity!=null){
						progress.dismiss();
					}else{
						return;
					}
					
					Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if(resultMap!=null){
						int code = (int) ((double)((Double) resultMap.get("resultCode")));
						if(code==1){
							Map<String, Object> datas = (Map<String, Object>) resultMap.get("properties");
							if(datas!=null){
								addressDatas = datas;
								MyLog.v(TAG, "addressDatas = "+String.valueOf(addressDatas));
								// The right list is filled only if the region popup is still the
								// one open. The choice between CityList and ProvinceList follows
								// leftIndex, as in showNavigationPopWin.
								if(SORT_TYPE ==SORT_TYPE_ALL_CITY && navigationPopupWindow != null && navigationPopupWindow.isShowing()){
									if(leftIndex==0){//城市
										rightData = (List<Map<String, Object>>) addressDatas.get("CityList");
										sortRightAdapter = new GoodsSortRightAdapter(ShoppingListActivity.this,rightData);
										rightListView.setAdapter(sortRightAdapter);
									}else if(leftIndex==1){//省
										rightData = (List<Map<String, Object>>) addressDatas.get("ProvinceList");
										sortRightAdapter = new GoodsSortRightAdapter(ShoppingListActivity.this,rightData);
										rightListView.setAdapter(sortRightAdapter);
									}
								}
							}
						}else{
							String errorInfo = (String) resultMap.get("resultMsg"); 
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							
							CustomToast.show(ShoppingListActivity.this,
									R.drawable.toast_error, errorInfo);
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if(shoppingListActivity != null){
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if(shoppingListActivity!=null){
						progress.dismiss();
					}
				}
			});
		}
	}
	/**
	 * @Title: getGTypes
	 * @Description: 获取左边列表数据  --商品分类
	 * @return void    返回类型 
	 */
	private void getGTypes(){
		// Fetches the category list for the left side of the category popup.
		MyLog.v(TAG, "getGTypes()");

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			MyLog.v(TAG, "COMMON_GTYPE_URL = http://203.0.113.10:80/mobile/api/v1/common/gtype/all");
			
			if(progress == null){
				progress = ProgressDialog.show(ShoppingListActivity.this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			
			// http请求
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:80/mobile/api/v1/common/gtype/all",
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					
					if(shoppingListActivity!=null){
						progress.dismiss();
					}else{
						return;
					}
					
					Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if(resultMap!=null){
						MyLog.v(TAG, "resultMap = "+resultMap);
						
						int code = (int) ((double)((Double) resultMap.get("status")));
						if(code==1){
							List<Map<String,Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
							if(dataList!=null){
								// 接口数据中没有“全部商品”，在首位补上
								if(SORT_TYPE == SORT_TYPE_GTYPE && navigationPopupWindow != null && navigationPopupWindow.isShowing()){
									gtypeLeftData = dataList;
									Map<String,Object> hmLeft = new HashMap<String,Object>();
									hmLeft.put("typeName", "全部商品");
									// Inserting at 0 shifts every server entry by one, and
									// getGoodsList indexes gtypeLeftData directly with
									// typeLeftIndex. For example, tapping position 3 sends the
									// typeId of gtypeLeftData.get(3).
									gtypeLeftData.add(0, hmLeft);
									leftData = gtypeLeftData;
									sortLeftAdapter = new GoodsSortLeftAdapter(ShoppingListActivity.this,leftData,false);
									leftListView.setAdapter(sortLeftAdapter);
								}
							}
						}else{
							String errorInfo = (String) resultMap.get("message"); 
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							
							CustomToast.show(ShoppingListActivity.this,
									R.drawable.toast_error, errorInfo);
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if(shoppingListActivity != null){
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if(shoppingListActivity!=null){
						progress.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * @Title: getRightDatas     
	 * @Description: 点击左边对应列表显示右边对应数据
	 * @param @param position    参数     
	 * @return void    返回类型 
	 */
	public void getRightDatas(int position){
		// Receives the tapped left position. It redraws the left adapter first, then branches on
		// SORT_TYPE. In region mode nothing happens while addresses are not cached.
		MyLog.v(TAG, "getRightDatas() : position = "+position);
		sortLeftAdapter.refreshData(leftData);
		sortLeftAdapter.notifyDataSetChanged();
		
		if(SORT_TYPE == SORT_TYPE_ALL_CITY){
			
			if(addressDatas != null){
				// Position 0 only switches the right list to cities. The goods request waits for
				// selectedRight.
				if(position==0){//城市
					rightData = (List<Map<String, Object>>) addressDatas.get("CityList");
					sortRightAdapter = new GoodsSortRightAdapter(ShoppingListActivity.this,rightData);
					rightListView.setAdapter(sortRightAdapter);
				}else if(position==1){//省 -- 点击后 筛选查询 列表
					if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
						navigationPopupWindow.dismiss();
					}
					((TextView) findViewById(R.id.all_city_tv)).setText((String)leftData.get(position).get("name"));
					//Refresh
					allLeftIndex = position;
					allRightIndex = -1;
					index = 1;
					noMore = false;
					getGoodsList(index, 10);
				}else if(position==2){//同城  -- 点击后 筛选查询 列表
					if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
						navigationPopupWindow.dismiss();
					}
					((TextView) findViewById(R.id.all_city_tv)).setText((String)leftData.get(position).get("name"));
					//Refresh
					allLeftIndex = position;
					allRightIndex = 2;
					index = 1;
					noMore = false;
					getGoodsList(index, 10);
				}
			}
		}else if(SORT_TYPE == SORT_TYPE_GTYPE){//分类--点击后 筛选查询 列表
			// Position 0 becomes -1, so no category parameter is sent. The title is still read
			// from gtypeLeftData at the raw position, which is the inserted entry for 0.
			typeLeftIndex = position;
			if(typeLeftIndex == 0){// 第0项为“全部商品”，不传分类参数
				typeLeftIndex = -1;
			}
			
			if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
				resetSortTitle();
				navigationPopupWindow.dismiss();
			}
			//Refresh
			index = 1;
			noMore = false;
			getGoodsList(index, 10);
			
			((TextView) findViewById(R.id.all_sort_tv)).setText((String)gtypeLeftData.get(position).get("typeName"));
		}
	}
	
	/**
	 * @Title: selectedRight 
	 * @Description: 点击右边列表对应条目，执行筛选方法
	 * @param @param position    参数 
	 * @return void    返回类型 
	 */
	public void selectedRight(int position){
		// Receives the tapped right position. In region mode it commits left 0 with that position,
		// closes the popup, reloads page 1 and shows the entry's addressName in the header.
		MyLog.v(TAG, "selectedRight() : position = "+position);

		if(SORT_TYPE == SORT_TYPE_ALL_CITY){
			allLeftIndex = 0;
			allRightIndex = position;
			//Select OK
			if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
				resetSortTitle();
				navigationPopupWindow.dismiss();
			}
			//Refresh
			index = 1;
			noMore = false;
			getGoodsList(index, 10);
			
			((TextView) findViewById(R.id.all_city_tv)).setText((String)rightData.get(position).get("addressName"));
		}else if(SORT_TYPE == SORT_TYPE_GTYPE){
			// Category mode only records the position. No request is sent.
			typeRightIndex = position;
		}
	}
	
	/**
	 * @Title: intelligentIndexSelected     
	 * @Description: 点击智能排序列表对应条目，执行排序筛选
	 * @param @param position    参数     
	 * @return void    返回类型 
	 */
	public void intelligentIndexSelected(int position){
		// Receives the tapped sort position. The popup is closed and the titles are reset before
		// the reload.
		MyLog.v(TAG, "intelligentIndexSelected() : index = "+position);
		if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
			resetSortTitle();
			navigationPopupWindow.dismiss();
		}
		
		// Positions 0 to 3 map to sort values 1 to 4; for example, position 2 ("价格由高到低") sends 3.
		intelligent_sort = position + 1 ;//position+1
		//Refresh
		index = 1;
		noMore = false;
		getGoodsList(index, 10);
		
		((TextView) findViewById(R.id.intelligent_sorting_tv)).setText(intelligentDatas.get(position));
	}

	/*-------------------------------
	 * 
	 * 	Reset Method
	 * 
	 *--------------------------------*/
	private void resetSortTitle(){
		((TextView) findViewById(R.id.all_city_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
		((ImageView) findViewById(R.id.all_city_jianto)).setBackgroundResource(R.drawable.jianto_down);
		((TextView) findViewById(R.id.all_sort_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
		((ImageView) findViewById(R.id.all_sort_jianto)).setBackgroundResource(R.drawable.jianto_down);
		((TextView) findViewById(R.id.intelligent_sorting_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
		((ImageView) findViewById(R.id.intelligent_sorting_jianto)).setBackgroundResource(R.drawable.jianto_down);
	}
}
