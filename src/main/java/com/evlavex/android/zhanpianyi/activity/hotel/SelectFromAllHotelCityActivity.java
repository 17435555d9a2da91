/*
 * Shows a searchable, letter-indexed list of hotel cities and returns the one the user picks.
 * initView loads all cities from a local database, puts history cities in front, and filledData
 * turns them into rows with a sort letter: each hot city gets an extra "*" copy, rows already
 * marked "$" go to the front unchanged, and the rest get their capital initial or "#". The sorted
 * list feeds HotelCitySortAdapter; the side bar jumps to a section and the search box filters the
 * rows. Tapping a row saves it to history, and both a row tap and the location text finish with
 * the city in the "HOTELCITY" extra.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.HotelCitySortAdapter;
import com.evlavex.android.zhanpianyi.db.hotel.HotelCityHistoryQueryImpl;
import com.evlavex.android.zhanpianyi.db.hotel.HotelCityQueryImpl;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.utils.CharacterParser;
import com.evlavex.android.zhanpianyi.widget.ClearEditText;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 酒店城市选择页面
 */
public class SelectFromAllHotelCityActivity extends BaseBackActivity implements
		View.OnClickListener {

	private TextView titleText;

	/** 侧边字母导航索引 */
	private SideBar sideBar;
	/** 浮动字母导航索引 */
	private TextView dialog;

	private ListView sortListView;

	private ClearEditText mClearEditText;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private HotelCityPinyinComparator pinyinComparator;

	private TextView txt_mylocation;

	private Context mContext;

	private HotelCitySortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * The first three entries label the location, history and hot sections; then come A to Z and
	 * "#".
	 */
	public static String[] indexLetters = { "GPS", "历史", "热门", "A", "B",
			"C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Complete sorted row list; filtering builds subsets from it, and an empty query hands this
	 * list itself to the adapter.
	 */
	private List<RegionForHotel> SourceDateList = new ArrayList<RegionForHotel>();

	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_chose_city_act);
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		// 设置标题栏
		titleText =  (TextView) findView(R.id.title_text);
		titleText.setText("选择城市");
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpBack();
			}
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new HotelCityPinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		SideBar.setB(indexLetters);
		dialog = (TextView) findViewById(R.id.dialog);
		txt_mylocation = (TextView) findViewById(R.id.txt_mylocation);
		txt_mylocation.setOnClickListener(this);

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// GPS and hot both scroll to the top row; any other entry is looked up by its
				// first character, and -1 (no such section) leaves the list where it is.
				if (s.equals("GPS")) {
					sortListView.setSelection(0);
				} else if (s.equals("热门")) {
					sortListView.setSelection(0);
				} else {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						RegionForHotel hotelcity = adapter.getItem(position);
						// Saved before returning, so the city can appear among history rows the
						// next time the screen opens.
						saveOrUpdateCurrentSelectHotelCity(hotelcity);
						onBack(hotelcity);
					}
				});

		// 加上历史城市
		List<RegionForHotel> temp = new HotelCityQueryImpl(this).queryAllHotelCities();
		// History rows are inserted at index 0, ahead of the full city list, before filledData
		// runs.
		temp.addAll(0, getHistoryHotelCity());
		LogUtils.i("历史数据插入-->" + getHistoryHotelCity());

		SourceDateList.clear();
		SourceDateList.addAll(filledData(temp));

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		for (int i = 0; i < SourceDateList.size(); i++) {
			if (SourceDateList.get(i).sortLetters.equals("*"))
				LogUtils.i(i + "--2-有星星--->" + SourceDateList.get(i));
		}
		adapter = new HotelCitySortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void onBack(RegionForHotel hotelcity) {
		LogUtils.i("返回时的城市--->" + hotelcity);
		Intent intent = new Intent();
		intent.putExtra("HOTELCITY", hotelcity);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_mylocation:// 定位
			// Every "市" is removed so a located name such as "上海市" can match a stored name "上海".
			String cityName = txt_mylocation.getText().toString().trim()
					.replace("市", "");
			// Empty text shows a failure toast and keeps the screen open.
			if (cityName == null || cityName.equals("")) {
				CustomToast.show(SelectFromAllHotelCityActivity.this,
						R.drawable.toast_right, "当前位置获取失败！");
				return;
			}

			// No exact name match shows a toast instead of returning.
			RegionForHotel hotelcity = getCity(cityName);
			if (hotelcity == null) {
				CustomToast.show(SelectFromAllHotelCityActivity.this,
						R.drawable.toast_right, "当前城市没有任何酒店！");
				return;
			}
			onBack(hotelcity);
			break;
		}
	}

	/**
	 * Linear search by exact Chinese name returning the first match or null; hot copies and
	 * history rows share the list, so the first match can be either of them.
	 */
	private RegionForHotel getCity(String cityName) {
		RegionForHotel hotelCity = null;
		for (RegionForHotel temp : SourceDateList)
			if (temp.nameInHanzi.equals(cityName)) {
				hotelCity = temp;
				break;
			}
		return hotelCity;
	}

	/**
	 * 为ListView填充数据
	 */
	private List<RegionForHotel> filledData(List<RegionForHotel> date) {
		List<RegionForHotel> mSortList = new ArrayList<RegionForHotel>();

		for (int i = 0; i < date.size(); i++) {
			// A hot city adds a "*" copy at the front of the result in addition to its ordinary
			// row.
			if ("1".equals(date.get(i).becomesHot)) {
				RegionForHotel sortModel = new RegionForHotel();
				sortModel.abbreviationInPinyin = date.get(i).abbreviationInPinyin;
				sortModel.aleph = date.get(i).aleph;
				sortModel.becomesHot = date.get(i).becomesHot;
				sortModel.latitude = date.get(i).latitude;
				sortModel.logintude = date.get(i).logintude;
				sortModel.nameInHanzi = date.get(i).nameInHanzi;
				sortModel.nameInPinyin = date.get(i).nameInPinyin;
				sortModel.uniqueMark = date.get(i).uniqueMark;
				sortModel.sortLetters = "*";
				mSortList.add(0, sortModel);
				LogUtils.i("热门时--->" + sortModel);
				// Clearing the flag on the input object means the ordinary row built just below
				// carries "0", so only the "*" copy is marked hot; the caller's list is changed
				// too.
				date.get(i).becomesHot = "0";
			}

			// Rows already tagged "$" are reused as the same object, not copied, and placed at the
			// front.
			if ("$".equals(date.get(i).sortLetters)) {
				RegionForHotel sortModel = date.get(i);
				mSortList.add(0, sortModel);
			} else {
				RegionForHotel sortModel = new RegionForHotel();
				sortModel.abbreviationInPinyin = date.get(i).abbreviationInPinyin;
				sortModel.aleph = date.get(i).aleph;
				sortModel.becomesHot = date.get(i).becomesHot;
				sortModel.latitude = date.get(i).latitude;
				sortModel.logintude = date.get(i).logintude;
				sortModel.nameInHanzi = date.get(i).nameInHanzi;
				sortModel.nameInPinyin = date.get(i).nameInPinyin;
				sortModel.uniqueMark = date.get(i).uniqueMark;
				// aleph must be non-null; matches needs the whole string to be one capital A to Z,
				// so "AB", "a" or "1" all fall into "#".
				if (sortModel.aleph.matches("[A-Z]")) {
					sortModel.sortLetters = sortModel.aleph;
				} else {
					sortModel.sortLetters = "#";
				}

				mSortList.add(sortModel);
			}
		}
		for (int i = 0; i < mSortList.size(); i++) {
			if ("*".equals(mSortList.get(i).sortLetters))
				LogUtils.i(i + "--1-有星星--->" + mSortList.get(i));
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<RegionForHotel> filterDateList = new ArrayList<RegionForHotel>();

		// An empty query restores the full list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (RegionForHotel sortModel : SourceDateList) {
				String name = sortModel.nameInHanzi;
				// A row is kept when its Chinese name contains the query or the string getSelling
				// returns for the name starts with it; neither side is case-folded, so matching is
				// case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {

					filterDateList.add(sortModel);

				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mIsFinishing = false;
		// The back key finishes with a slide animation and sets no result, so the caller receives
		// no city.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return mIsFinishing;
		}
		return super.onKeyDown(keyCode, event);
	}

	public List<RegionForHotel> getHistoryHotelCity() {
		// A new query object is made on each call, and all stored history rows are passed through
		// its conversion helper.
		HotelCityHistoryQueryImpl query = new HotelCityHistoryQueryImpl(this);
		return query.conventHotelBeanTypeAndLimit4Records(query
				.queryAllHistoryHotelCities());
	}

	public void saveOrUpdateCurrentSelectHotelCity(RegionForHotel hotel) {
		boolean flag = new HotelCityHistoryQueryImpl(this)
				.saveOrUpdateHistoryHotelCity(hotel);
		LogUtils.i("保存状态--->" + flag);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
