/*
 * Shows a paged list of stores fetched from the server, filtered by area (distance range, hot
 * business circle or district), by category and industry, by search text, and ordered by a chosen
 * sort. The three tab clicks set the static SORT_TYPE and open a popup; the public methods
 * getRightDatas, setSelectedRight and intelligentIndexSelected then apply a choice from that popup
 * to the filter fields. Every filter change resets index to 1 and noMore to false before calling
 * getProducts, which builds the query from those fields and replaces or appends to workData.
 * Header and footer pulls reload page 1 or request the next page. The static goingActivity is set
 * in onCreate and cleared in onDestroy, and each network callback checks it before touching views.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.CitySortsActivity;
import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.IntelligentSortAdapter;
import com.evlavex.android.zhanpianyi.adapter.ProductAdapter;
import com.evlavex.android.zhanpianyi.adapter.SortLeftAdapter;
import com.evlavex.android.zhanpianyi.adapter.SortRightAdapter;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView.OnFooterRefreshListener;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pull-to-refresh listener for the product list. Its onClick runs before the base
 * class's onClick for every view registered in init.
 */
public class GoingActivity extends BaseBackActivity implements OnHeaderRefreshListener, OnFooterRefreshListener {

	private static final String TAG = GoingActivity.class.getSimpleName();
	/**
	 * Single static handle to the live instance. It is written in onCreate and set to null first
	 * thing in onDestroy, so replies that arrive after the activity is gone skip their UI work.
	 */
	public static GoingActivity goingActivity;

	private ListView mListView;	//商品列表
	private ProductAdapter productAdapter;
	/**
	 * Overwritten by each getProducts call. The request callbacks show or dismiss whichever dialog
	 * this field holds when they run.
	 */
	private ProgressDialog progress;
	private PullToRefreshView mPullToRefreshView;

	private RelativeLayout data_back;	//根据搜索条件没找到数据（搜索结果为0的时候）要显示的view
	/**
	 * Replaced with a new list when a page-1 reply arrives and appended to for later pages.
	 * refreshData uses its size as the page size when it reloads what is already shown.
	 */
	private List<Map<String, Object>> workData;	//服务器端返回的商品信息数据集
	private List<Map<String, Object>> hotCirclesDatas;	//服务器端返回的热门商圈数据集
	private List<Map<String, Object>> districtsDatas;	//服务器端返回的行政区域数据集
	private Map<String, Object> addressDatas;
	private List<Map<String, Object>> categoriesDatas; 	// 所有商品服务分类，其中subCategories是行业类别
	
	/**
	 * One-based page of the latest product request. A footer pull raises it before sending, and an
	 * offline check or a failed request for that page lowers it again.
	 */
	private int index = 1;	//请求第几页数据
	/**
	 * Set when a reply holds fewer rows than were asked for. While it is true, a footer pull shows
	 * a toast and sends no request.
	 */
	private boolean noMore;	//是否还有更多数据

	/**
	 * Distance in km taken from the nearby rows (1, 3, 5 or 10). 0 is written for the "全城" row and
	 * whenever another area filter is chosen.
	 */
	private int range;	//范围
	/**
	 * The filter IDs below get -1 written when their filter is cleared. Until then they hold
	 * Java's default 0, and that is what the first requests send, except categoryID, which
	 * onCreate always sets.
	 */
	private int businessCircleID;	//商圈ID
	private int districtID;	//行政区域ID
	private int categoryID;	//商品分类ID
	private int industryID;	//行业分类ID

	/**
	 * Anchor for both popups, which open just below it through showAsDropDown.
	 */
	private LinearLayout aboveLine;
	private ListView leftListView;	//下拉时左边的ListView
	private ListView rightListView;	//下拉时右边的ListView
	private PopupWindow navigationPopupWindow;	//下拉导航栏
	private SortLeftAdapter sortLeftAdapter;
	private SortRightAdapter sortRightAdapter;
	private IntelligentSortAdapter intelligentSortAdapter;

	/**
	 * Points at the list that the left adapter currently shows: allCityLeftData or categoriesDatas
	 * itself, not a copy. Edits made through it change the cached list.
	 */
	private List<Map<String, Object>> leftData;	//下拉时左边的数据
	private List<Map<String, Object>> rightData;	//下拉时右边的数据
	/**
	 * Starts with two fixed rows; getAddress appends the districts after them. getRightDatas
	 * relies on this order: position 0 is the nearby distances, 1 is the hot circles, and 2 onward
	 * are districts.
	 */
	private List<Map<String, Object>> allCityLeftData;	//全城下拉时左边的数据
	private List<Map<String, Object>> gtypeLeftData;	//全部分类下拉时左边的数据
	/**
	 * The order of these labels matches the positions that intelligentIndexSelected maps to
	 * orderBy values.
	 */
	private List<String> intelligentDatas;
	/**
	 * Static so they are shared across the class. This class resets both to 0 each time the
	 * navigation popup opens, writes leftIndex in getRightDatas and reads rightIndex in
	 * setSelectedRight.
	 */
	public static int leftIndex;	// 点击左边的index
	public static int rightIndex;	// 点击右边的index
	private EditText searchET;
	/**
	 * Tells which popup is current. It picks the branch in getRightDatas and setSelectedRight, and
	 * decides whether a late getAddress or getCategories reply fills the left list.
	 */
	public static int SORT_TYPE = 0;
	private int intelligent_sort;
	public static final int SORT_TYPE_ALL_CITY = 0;
	public static final int SORT_TYPE_GTYPE = 1;
	public static final int SORT_TYPE_INTELLIGENT = 2;

	/**
	 * Sort key sent URL-encoded with each product request. The default matches the first label in
	 * intelligentDatas.
	 */
	private String orderBy;
	private boolean isOtherActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate");
		setContentView(R.layout.activity_going);
		goingActivity = this;

		// The two fixed rows of the area popup's left list. Districts are appended later, so list
		// position 2 is the first district.
		allCityLeftData = new ArrayList<Map<String, Object>>();
		Map<String, Object> hm = new HashMap<String, Object>();
		hm.put("name", "附近");
		allCityLeftData.add(hm);
		Map<String, Object> hm1 = new HashMap<String, Object>();
		hm1.put("name", "热门商圈");
		allCityLeftData.add(hm1);
		Map<String, Object> hm2 = new HashMap<String, Object>();
		MyLog.v(TAG, "allCityLeftData ＝ " + allCityLeftData);

		gtypeLeftData = new ArrayList<Map<String, Object>>();
		Map<String, Object> hmGType = new HashMap<String, Object>();
		hmGType.put("name", "全部分类");
		gtypeLeftData.add(hmGType);
		Map<String, Object> hmMs = new HashMap<String, Object>();
		hmMs.put("name", "美食");
		gtypeLeftData.add(hmMs);
		Map<String, Object> hmXxyl = new HashMap<String, Object>();
		hmXxyl.put("name", "休闲娱乐");
		gtypeLeftData.add(hmXxyl);
		Map<String, Object> hmShfw = new HashMap<String, Object>();
		hmShfw.put("name", "生活服务");
		gtypeLeftData.add(hmShfw);
		Map<String, Object> hmLr = new HashMap<String, Object>();
		hmLr.put("name", "丽人");
		gtypeLeftData.add(hmLr);
		Map<String, Object> hmJd = new HashMap<String, Object>();
		hmJd.put("name", "酒店");
		gtypeLeftData.add(hmJd);

		intelligentDatas = new ArrayList<String>();
		intelligentDatas.add("离我最近");
		intelligentDatas.add("最新发布");
		intelligentDatas.add("好评优先");
		// Matches intelligentDatas position 0, so the first request is sorted the same way the
		// first sort label reads.
		orderBy = "distanceasc";

		// When another screen opens this one with isOtherActivity set, the categoryID it passes
		// becomes the starting category filter. A missing extra gives -1.
		isOtherActivity = getIntent().getBooleanExtra("isOtherActivity", false);
		if (isOtherActivity) {
			// 其他页面传递过来的categoryID
			categoryID = getIntent().getIntExtra("categoryID", -1);
			// Only the category tab's label depends on these IDs. For example, 300 shows "娱乐", and
			// an unlisted ID such as 200 shows "全部分类" while 200 is still sent as categoryID.
			if (categoryID == 100) {
				((TextView) findViewById(R.id.all_sort_tv)).setText("美食");
			} else if (categoryID == 300) {
				((TextView) findViewById(R.id.all_sort_tv)).setText("娱乐");
			} else if (categoryID == 500) {
				((TextView) findViewById(R.id.all_sort_tv)).setText("丽人");
			} else if (categoryID == 400) {
				((TextView) findViewById(R.id.all_sort_tv)).setText("健康");
			} else if (categoryID == 800) {
				((TextView) findViewById(R.id.all_sort_tv)).setText("教育");
			} else if (categoryID == 900) {
				((TextView) findViewById(R.id.all_sort_tv)).setText("生活服务");
			} else {
				((TextView) findViewById(R.id.all_sort_tv)).setText("全部分类");
			}
		} else {
			// Sent as categoryID=-1, the same value getRightDatas writes when "全部分类" is chosen.
			categoryID = -1;
		}

		// init sends the first product request, so categoryID must already be set at this point.
		init();
		// Recorded after the first load, so onResume reloads only when the city changes. If
		// curCity is null here, this holds "", and once onResume reads a stored city name the two
		// differ and the list loads a second time.
		temCityName = MainActivity.curCity != null ? MainActivity.curCity : "";
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The popups are anchored to this line, so the field must be set before any tab can be
		// clicked.
		aboveLine = (LinearLayout) findView(R.id.above_line);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		// Adds one header row above the product rows.
		mListView.addHeaderView(LayoutInflater.from(goingActivity).inflate(R.layout.going_shopping_head_ll, null));
		// These clicks all go to this activity's onClick below.
		findViewById(R.id.all_city).setOnClickListener(this);
		findViewById(R.id.all_sort).setOnClickListener(this);
		findViewById(R.id.intelligent_sort).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.ll_location).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		data_back = (RelativeLayout) findViewById(R.id.data_back);
		searchET = (EditText) findViewById(R.id.search);
		// Any editor action, such as the keyboard's search key, restarts the list at page 1.
		// getProducts reads the trimmed text from searchET itself.
		searchET.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				MyLog.v(TAG, "onEditorAction");
				index = 1;
				noMore = false;
				getProducts(index, 10);
				// Returning true marks the action as handled.
				return true;
			}
		});

		// The list and adapter exist before the first reply. onSuccess still replaces workData on
		// page 1 and hands the new list to the adapter.
		workData = new ArrayList<Map<String, Object>>();
		productAdapter = new ProductAdapter(this, workData);
		mListView.setAdapter(productAdapter);
		getProducts(index, 10);
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each tab highlights itself and greys the other two. It sets SORT_TYPE before opening its
		// popup, because the popup setup, the later replies and the selection methods all branch
		// on it.
		switch (v.getId()) {
		case R.id.back:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (focusView != null)
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.ll_location:
		case R.id.location:
			// Opens the city chooser. On return, onResume compares MainActivity.curCity with
			// temCityName and reloads if the city changed.
			Intent intent = new Intent();
			intent.setClass(this, CitySortsActivity.class);
			startActivity(intent);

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
		default:
			break;
		}
       // The base class receives every click after this switch, including back.
       super.onClick(v);
	}

	private String temCityName = "";
	@Override
	protected void onResume() {
		((TextView) findViewById(R.id.location)).setText(MainActivity.curCity);
		if (MainActivity.curCity == null) {
			MainActivity.curCity = CommonSettingProvider.MainSet.getCurCityName(this);
		}
		if (MainActivity.curCity != null) {
			// City change: the old city's districts are removed from allCityLeftData, leaving its
			// two fixed rows. The cached area lists are dropped so the next area popup calls
			// getAddress for the new city, the area filters and title are cleared, and page 1 is
			// reloaded.
			if (temCityName != null && MainActivity.curCity != null && !temCityName.equals(MainActivity.curCity)) {
				temCityName = MainActivity.curCity;
				if (districtsDatas != null) {
					// removeAll matches by map equality, so entries equal to the old district maps
					// are removed and the two fixed rows stay.
					allCityLeftData.removeAll(districtsDatas);
				}
				districtsDatas = null;
				hotCirclesDatas = null;
				districtID = -1;
				businessCircleID = -1;
				((TextView) findViewById(R.id.all_city_tv)).setText("全城");
				index = 1;
				noMore = false;
				getProducts(index, 10);
			}
		}
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// Nulled first so that callbacks still pending see the activity as gone.
		goingActivity = null;
		// Dismissed so the dialog's window does not stay attached to a finished activity.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (productAdapter != null) {
			// Frees the adapter's in-memory image cache along with the activity.
			productAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes an open popup and restores the tab styles. super.onBackPressed still runs
		// afterward.
		if (navigationPopupWindow != null) {
			navigationPopupWindow.dismiss();
			navigationPopupWindow = null;
			resetSortTitle();
		}
		super.onBackPressed();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The work is posted to the view's UI thread after 1 ms. The footer spinner is closed
		// before the next page is requested or the no-more toast is shown.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// index is raised before the request. If the request for that page fails,
					// getProducts lowers it again, e.g. 2 becomes 3 and a failure brings it back
					// to 2.
					index++;
					getProducts(index, 10);
				} else {
					CustomToast.show(GoingActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1L);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The time label is built from the current time in seconds. The no-argument
				// completion is also called after it.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// A header pull starts over at page 1, and that reply replaces the list.
				index = 1;
				noMore = false;
				getProducts(index, 10);
			}
		}, 1L);
	}

	/**
	 * 显示全城和全部分类下拉列表
	 * @param v
	 */
	@SuppressWarnings({ "deprecation" })
	private void showNavigationPopWin(View v) {
		MyLog.v(TAG, "showNavigationPopWin()");

		// Each opening of the popup starts with both selections at row 0, which matches the nearby
		// rows placed in the right list below.
		leftIndex = 0;
		rightIndex = 0;
		int[] location = new int[2];
		v.getLocationOnScreen(location); 
		View view = View.inflate(this, R.layout.popwindow_navigation, null);
		// Lets the popup's root view take focus in touch mode so its key listener can see the back
		// key.
		view.setFocusableInTouchMode(true);
		// Only one popup exists at a time. Both popup builders store theirs in
		// navigationPopupWindow and dismiss the previous one first.
		if (navigationPopupWindow != null) {
			navigationPopupWindow.dismiss();
			navigationPopupWindow = null;
		}
		// Focusable, so the popup takes input and key events while it is shown.
		navigationPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		navigationPopupWindow.setAnimationStyle(R.style.popupAnimation);
		// A background drawable is set so that touches outside the popup can dismiss it.
		navigationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		navigationPopupWindow.showAsDropDown(aboveLine);
		
		navigationPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				MyLog.v(TAG, "onDismiss()");
				resetSortTitle();
			}
		});
		// Every touch resets the tab styles. Returning false lets the popup go on handling the
		// touch as usual.
		navigationPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetSortTitle();
				return false;
			}
		});
		// The back key, a tap on the root view and a tap on R.id.popwindow all close the popup and
		// restore the tab styles.
		view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
						navigationPopupWindow.dismiss();
						resetSortTitle();
					}
				}
				return false;
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		view.findViewById(R.id.popwindow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		
		// These fields are re-pointed to this popup's lists. Replies from getAddress and
		// getCategories later fill whatever leftListView points at.
		leftListView = (ListView) view.findViewById(R.id.left_list);	//下拉时左边的ListView
		rightListView = (ListView) view.findViewById(R.id.righ_list);	//下拉时右边的ListView
		// Area popup: with districts cached, the left list is shown at once; otherwise getAddress
		// fills it when its reply arrives. Either way the right list starts with the nearby
		// distance rows, matching leftIndex 0.
		if (v.getId() == R.id.all_city) {
			// 初始化右边的ListView
			if (districtsDatas != null) {
				leftData = allCityLeftData;
				sortLeftAdapter = new SortLeftAdapter(this, leftData, true);
				leftListView.setAdapter(sortLeftAdapter);

				rightData = new ArrayList<Map<String, Object>>();
				setNearbyData();
				// 设置右边的List数据 ： 此时当前显示的index为附近
				sortRightAdapter = new SortRightAdapter(this, rightData);
				rightListView.setAdapter(sortRightAdapter);
			} else {
				getAddress();
				rightData = new ArrayList<Map<String, Object>>();
				setNearbyData();
				// 设置右边的List数据 ： 此时当前显示的index为附近
				sortRightAdapter = new SortRightAdapter(this, rightData);
				rightListView.setAdapter(sortRightAdapter);
			}
		} else if (v.getId() == R.id.all_sort) {
			// leftData is categoriesDatas itself. Removing the "全部分类" row by equality and adding
			// it back at position 0 keeps exactly one such row first, even after repeated
			// openings.
			if (categoriesDatas != null) {
				leftData = categoriesDatas;
				Map<String, Object> hmLeft = new HashMap<String, Object>();
				hmLeft.put("name", "全部分类");
				leftData.remove(hmLeft);
				leftData.add(0, hmLeft);
				sortLeftAdapter = new SortLeftAdapter(this, leftData, false);
				leftListView.setAdapter(sortLeftAdapter);
			} else {
				// Until this reply arrives, the category popup has no left list. Its reply inserts
				// the "全部分类" row only if this popup is still the current one.
				getCategories();
			}
		}
	}

	/**
	 * Appends five rows to rightData, so callers create a fresh list first. setSelectedRight turns
	 * these labels back into range.
	 */
	private void setNearbyData(){
		Map<String, Object> hm3 = new HashMap<String, Object>();
		hm3.put("name", "1km");
		rightData.add(hm3);
		Map<String, Object> hm4 = new HashMap<String, Object>();
		hm4.put("name", "3km");
		rightData.add(hm4);
		Map<String, Object> hm5 = new HashMap<String, Object>();
		hm5.put("name", "5km");
		rightData.add(hm5);
		Map<String, Object> hm6 = new HashMap<String, Object>();
		hm6.put("name", "10km");
		rightData.add(hm6);
		Map<String, Object> hm7 = new HashMap<String, Object>();
		hm7.put("name", "全城");
		rightData.add(hm7);
	}

	/**
	 * Builds the sort popup like showNavigationPopWin and stores it in the same field. Opening one
	 * kind of popup closes the other.
	 */
	private void showIntelligentPopWin(View v) {
		MyLog.v(TAG, "showIntelligentPopWin()");
		int[] location = new int[2];
		v.getLocationOnScreen(location); 
		View view = View.inflate(this, R.layout.intelligent_sort_popwin, null);
		view.setFocusableInTouchMode(true);
		if (navigationPopupWindow != null) {
			navigationPopupWindow.dismiss();
			navigationPopupWindow = null;
		}
		navigationPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		navigationPopupWindow.setAnimationStyle(R.style.popupAnimation);
		navigationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		navigationPopupWindow.showAsDropDown(aboveLine);
		
		navigationPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				MyLog.v(TAG, "onDismiss()");
				resetSortTitle();
			}
		});
		navigationPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetSortTitle();
				return false;
			}
		});
		view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
						navigationPopupWindow.dismiss();
						resetSortTitle();
					}
				}
				return false;
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		view.findViewById(R.id.popwindow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navigationPopupWindow != null && navigationPopupWindow.isShowing()) {
					navigationPopupWindow.dismiss();
					resetSortTitle();
				}
			}
		});
		
		// Only leftListView is re-pointed; rightListView keeps its previous list.
		// intelligentIndexSelected takes a position in intelligentDatas.
		leftListView = (ListView) view.findViewById(R.id.list);	//下拉时左边的ListView
		intelligentSortAdapter = new IntelligentSortAdapter(this, intelligentDatas);
		leftListView.setAdapter(intelligentSortAdapter);
	}

	public void refreshData() {
		MyLog.v(TAG, "refreshData()");
		// With nothing listed, this is the same as a fresh first load of 10 rows.
		if (workData == null || workData.size() == 0) {
			index = 1;
			noMore = false;
			getProducts(1, 10);
		} else {
			noMore = false;
			// Reloads every row already shown in one request from page 1. index keeps the number
			// of pages shown, so with 20 rows listed this asks for page=1&pageSize=20 and the next
			// footer pull asks for page 3.
			getProducts(1, workData.size());
		}
	}

	private void getProducts(int from, int limit) {
		MyLog.v(TAG, "getProducts()");
		// Offline: a next-page request that already raised index lowers it again. For example,
		// footer pull raises index to 4, getProducts(4, 10) finds no network, and index goes back
		// to 3. Page-1 requests leave index as it is.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			if (from > 1 && index == from) {
				index--;
			}
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network)); 
			return;
		}
		// The dialog can be dismissed with back, while the request keeps running.
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		progress.setCancelable(true);
		// The thirteen placeholders are filled in order. Int and double values are formatted as
		// plain decimals.
		String url = "http://203.0.113.1:80/mobile/api/v1/stores/retrieve/new?page=%s&pageSize=%s&cityID=%s&cityName=%s&districtID=%s&businessCircleID=%s&categoryID=%s&industryID=%s&range=%s&longitude=%s&latitude=%s&searchText=%s&orderBy=%s";
		// City name, search text and sort key are URL-encoded. IDs, range and coordinates are
		// inserted as they are.
		url = String.format(url, from, limit, MainActivity.curCityId, encodeQueryValue(MainActivity.curCity), districtID, businessCircleID, categoryID, industryID, range, MyApplication.longitude,
				MyApplication.latitude, encodeQueryValue(searchET.getText().toString().trim()), encodeQueryValue(orderBy));
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				// Replies that arrive after onDestroy are ignored, as is the dialog handling.
				if (goingActivity != null) {
					progress.dismiss();
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if (resultMap != null) {
						// The parsed JSON gives numbers as Double, so status is unboxed and
						// truncated to int. Only 1 counts as success.
						if ((int) (0 + (Double) resultMap.get("status")) == 1) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("stores");
							if (dataList != null) {
								// A short page marks the end of the list. With limit 10, a reply
								// of 7 rows sets noMore; a full reply of 10 leaves it false, so
								// the next footer pull asks for the following page. An empty reply
								// also sets noMore.
								if (dataList.size() < limit) {
									noMore = true;
								}
								// Page 1 replaces the list and later pages append to it, by the
								// page number of the request.
								if (from == 1) {
									workData = new ArrayList<Map<String, Object>>();
								}
								JsonUtil.addList(workData, dataList);
								// An empty result after the merge shows the data_back view in
								// place of the list.
								if (workData == null || workData.size() == 0) {
									data_back.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								} else {
									data_back.setVisibility(View.GONE);
									mPullToRefreshView.setVisibility(View.VISIBLE);
								}
								// The adapter from init is reused; a new one is built only if none
								// exists yet.
								if (productAdapter == null) {
									productAdapter = new ProductAdapter(GoingActivity.this, workData);
								}
								// A later page only hands the grown list to the adapter. Page 1
								// also reattaches the adapter and invalidates it, so the replaced
								// list is drawn afresh.
								if (from > 1) {
									productAdapter.refreshData(workData);
								} else {
									mListView.setAdapter(productAdapter);
									productAdapter.refreshData(workData);
									productAdapter.notifyDataSetInvalidated();
								}
							}
						} else {
							// A non-success status shows the server's message as an error toast.
							// index is not rolled back in this case.
							String errorInfo = (String) resultMap.get("message");
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							CustomToast.show(GoingActivity.this, R.drawable.toast_error, errorInfo); 
						}
					}
				}
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if (goingActivity != null) {
					// Shows the dialog that ProgressDialog.show already created for this request.
					progress.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if (goingActivity != null) {
					progress.dismiss();
				}
				// A failed next-page request lowers index. With index 3 and from 3, index drops to
				// 2, so the next footer pull asks for page 3 again.
				if (from > 1 && index == from) {
					index--;
				}
			}
		});
	}

	/**
	 * Uses form encoding, so a space becomes "+". A null value passes through as null, and if the
	 * encoding were rejected, the raw text would be returned.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 获得当前城市的行政区域和热门商圈
	 */
	private void getAddress() {
		MyLog.v(TAG, "getAddress()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network)); 
			return;
		}
		String url = "http://203.0.113.1:80/mobile/api/v1/city/%s/districts-bussiness-circles";
		url = String.format(url, MainActivity.curCity);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				if (goingActivity != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if (resultMap != null) {
						MyLog.v(TAG, "resultMap = " + resultMap);
						if ((int) (0 + (Double) resultMap.get("status")) == 1) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> datasHot = (List<Map<String, Object>>) resultMap.get("hotCircles");
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> datasDis = (List<Map<String, Object>>) resultMap.get("districts");
							// Nothing is cached unless both lists are present. Districts are
							// appended after the two fixed rows, so the first district is at left
							// position 2.
							if (datasHot != null && datasDis != null) {
								hotCirclesDatas = datasHot;
								districtsDatas = datasDis;
								allCityLeftData.addAll(districtsDatas);

								if (SORT_TYPE == SORT_TYPE_ALL_CITY) {
									leftData = allCityLeftData;
									sortLeftAdapter = new SortLeftAdapter(GoingActivity.this, leftData, true);
									// leftListView points at the list of the newest popup, so it is
									// only filled while the all-city popup is the current one.
									leftListView.setAdapter(sortLeftAdapter);
								}
							}
						} else {
							String errorInfo = (String) resultMap.get("message");
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							CustomToast.show(GoingActivity.this, R.drawable.toast_error, errorInfo); 
						}
					}
				}
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if (goingActivity == null) {

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if (goingActivity == null) {

				}
			}
		});
	}

	/**
	 * 获得分类信息
	 */
	private void getCategories() {
		MyLog.v(TAG, "getAddress()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network)); 
			return;
		}
		String url = "http://203.0.113.1:80/mobile/api/v1/categories";
		url = String.format(url, MainActivity.curCity);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				if (goingActivity != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if (resultMap != null) {
						MyLog.v(TAG, "resultMap = " + resultMap);
						if ((int) (0 + (Double) resultMap.get("status")) == 1) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> datasCategories = (List<Map<String, Object>>) resultMap.get("categories");
							if (datasCategories != null) {
								if (datasCategories != null) {
									// Kept as the cache checked by showNavigationPopWin. That
									// method inserts the "全部分类" row itself when the reply arrived
									// while another popup was current.
									categoriesDatas = datasCategories;
									if (SORT_TYPE == SORT_TYPE_GTYPE) {
										leftData = categoriesDatas;
										Map<String, Object> hmLeft = new HashMap<String, Object>();
										hmLeft.put("name", "全部分类");
										// Inserted into categoriesDatas itself, since leftData is
										// the same list. Left position k therefore matches
										// categoriesDatas index k in getRightDatas.
										leftData.add(0, hmLeft);
										sortLeftAdapter = new SortLeftAdapter(GoingActivity.this, leftData, false);
										// leftListView points at the list of the newest popup, so it is
										// only filled while the category popup is the current one.
										leftListView.setAdapter(sortLeftAdapter);
									}
								}
							}
						} else {
							String errorInfo = (String) resultMap.get("message");
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							CustomToast.show(GoingActivity.this, R.drawable.toast_error, errorInfo); 
						}
					}
				}
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if (goingActivity == null) {

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if (goingActivity == null) {

				}
			}
		});
	}

	/**
	 * 根据左边点击的位置得到右边的ListView数据
	 */
	@SuppressWarnings("unchecked")
	public void getRightDatas(int position) {
		MyLog.v(TAG, "getRightDatas()");
		// The left list is redrawn before the right list is rebuilt.
		sortLeftAdapter.refreshData(leftData);
		sortLeftAdapter.notifyDataSetChanged();

		// Area popup: position 0 shows the distance rows and 1 shows the hot circles. Positions
		// from 2 onward are districts applied at once, with no right list.
		if(SORT_TYPE == SORT_TYPE_ALL_CITY){
			rightData = new ArrayList<Map<String, Object>>();
			leftIndex = position;
			if (position == 0) {
				setNearbyData();
				sortRightAdapter = new SortRightAdapter(this, rightData);
				rightListView.setAdapter(sortRightAdapter);
			}else if (position == 1) {
				// Shows the cached hot-circle list itself. setSelectedRight later reads the chosen
				// circle's id from it.
				rightData = hotCirclesDatas;
				sortRightAdapter = new SortRightAdapter(this, rightData);
				rightListView.setAdapter(sortRightAdapter);
			}else {
				// Choosing a district clears range and business circle, then loads page 1. For
				// example, position 2 is the first district that getAddress appended, and its id
				// becomes districtID.
				districtID = (int) (0 + (Double) (leftData.get(position).get("id")));
				index = 1;
				noMore = false;
				range = 0;
				businessCircleID = -1;
				getProducts(index, 10);
				navigationPopupWindow.dismiss();
				((TextView) findViewById(R.id.all_city_tv)).setText((String) leftData.get(position).get("name"));
			}
		}else {
			// Category popup: position 0 is the "全部分类" row, which clears both category filters and
			// reloads at once. Other positions open a right list with "全部" followed by that
			// category's subCategories.
			if(position ==0){
				if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
					navigationPopupWindow.dismiss();
				}
				categoryID = -1;
				industryID = -1;
				index = 1;
				noMore = false;
				getProducts(index, 10);
				((TextView) findViewById(R.id.all_sort_tv)).setText("全部分类");
			}else {
				rightData = new ArrayList<Map<String, Object>>();
				leftIndex = position;
				Map<String, Object> hm = new HashMap<String, Object>();
				hm.put("name", "全部");
				rightData.add(hm);
				// leftIndex can index categoriesDatas directly, because the "全部分类" row sits at
				// index 0 of that same list.
				rightData.addAll((List<Map<String, Object>>) categoriesDatas.get(leftIndex).get("subCategories"));
				sortRightAdapter = new SortRightAdapter(this, rightData);
				rightListView.setAdapter(sortRightAdapter);
			}
		}

	}
	/**
	 * 设置right里点击后的展示的内容
	 */
	public void setSelectedRight() {
		// The popup closes before the choice is applied.
		if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
			navigationPopupWindow.dismiss();
		}
		if(SORT_TYPE == SORT_TYPE_ALL_CITY){
			// Distance row: the label maps back to range, e.g. "5km" gives range 5 and "全城" gives
			// 0. Circle and district filters are cleared.
			if (leftIndex == 0) {
				String rangeKm = (String) rightData.get(rightIndex).get("name");
				if(rangeKm.equals("1km")){
					range = 1;
				}else if (rangeKm.equals("3km")) {
					range = 3;
				}else if (rangeKm.equals("5km")) {
					range = 5;
				}else if (rangeKm.equals("10km")) {
					range = 10;
				}else if (rangeKm.equals("全城")) {
					range = 0;
				}
				((TextView) findViewById(R.id.all_city_tv)).setText((String) rightData.get(rightIndex).get("name"));
				businessCircleID = -1;
				districtID = -1;
			} else if(leftIndex == 1){
				businessCircleID = (int) (0 + (Double) (rightData.get(rightIndex).get("id")));
				districtID = -1;
				range = 0;
				((TextView) findViewById(R.id.all_city_tv)).setText((String) rightData.get(rightIndex).get("name"));
			}
			// Rows for other left positions change nothing here, but the list still reloads from
			// page 1.
			index = 1;
			noMore = false;
			getProducts(index, 10);
		}else {

			// The title shows the chosen subcategory, or for "全部" the name of the left category.
			if (!((String) rightData.get(rightIndex).get("name")).equals("全部")) {
				((TextView) findViewById(R.id.all_sort_tv)).setText((String) rightData.get(rightIndex).get("name"));
			} else {
				((TextView) findViewById(R.id.all_sort_tv)).setText((String) leftData.get(leftIndex).get("name"));
			}
			if (rightIndex == 0) {
				// Row 0 on the right is the "全部" entry added in getRightDatas, and it carries no
				// pid. The category is taken from its own row on the left, so a category without
				// subcategories works too.
				categoryID = (int) (0 + (Double) (leftData.get(leftIndex).get("id")));
				industryID = -1;
			}else{
				// A subcategory row supplies both IDs: pid becomes categoryID and id becomes
				// industryID.
				categoryID = (int) (0 + (Double) (rightData.get(rightIndex).get("pid")));
				industryID = (int) (0 + (Double) (rightData.get(rightIndex).get("id")));
			}
			index = 1;
			noMore = false;
			getProducts(index, 10);
		}
	}

	/**
	 * 智能排序选中后按所选方式重新请求数据
	 */
	public void intelligentIndexSelected(int position) {
		// Applies a row from the sort popup.
		MyLog.v(TAG, "intelligentIndexSelected() : index = " + position);
		if(navigationPopupWindow != null && navigationPopupWindow.isShowing()){
			navigationPopupWindow.dismiss();
			resetSortTitle();
		}
		// Positions follow the order of intelligentDatas. Any other position leaves orderBy
		// unchanged.
		if(position == 0){
			orderBy = "distanceasc";
		} else if(position == 1){
			orderBy = "newdesc";
		} else if(position == 2){
			orderBy = "scoredesc";
		}
		intelligent_sort = position + 1;
		// A new sort order reloads from page 1.
		index = 1;
		noMore = false;
		getProducts(index, 10);
		((TextView) findViewById(R.id.intelligent_sorting_tv)).setText(intelligentDatas.get(position));
	}

	/**
	 * 重设三个栏目的样式和指示器
	 */
	private void resetSortTitle() {
		((TextView) findViewById(R.id.all_city_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
		((ImageView) findViewById(R.id.all_city_jianto)).setBackgroundResource(R.drawable.jianto_down);
		((TextView) findViewById(R.id.all_sort_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
		((ImageView) findViewById(R.id.all_sort_jianto)).setBackgroundResource(R.drawable.jianto_down);
		((TextView) findViewById(R.id.intelligent_sorting_tv)).setTextColor(getResources().getColor(R.color.text_gray2));
		((ImageView) findViewById(R.id.intelligent_sorting_jianto)).setBackgroundResource(R.drawable.jianto_down);
	}
}
