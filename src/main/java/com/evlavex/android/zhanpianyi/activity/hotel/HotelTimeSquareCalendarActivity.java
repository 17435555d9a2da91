/*
 * Lets the user pick a hotel check-in and check-out range on a calendar and returns it to the
 * caller. onCreate reads optional "BeginDate" and "EndDate" extras, then initUI sets up the picker
 * in range mode from today to two months ahead, preselecting both dates only when both are
 * present. The date-selected listener keeps beginDate and endDate in step with the picker's
 * selection. The confirm button returns a result only once both are set, adding "DateCount" taken
 * from the picker's current selection.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 酒店入住离店日期选择界面
 */

public class HotelTimeSquareCalendarActivity extends BaseBackActivity {
	private Date beginDate;
	private Date endDate;
	
	private TextView titleView;

	@ViewInject( R.id.btn_Confirm)
	Button btn_Confirm;
	@ViewInject( R.id.calendar_view)
	CalendarPickerView dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either extra may be absent; a null leaves the picker without a preselected range and
		// makes confirm show a prompt instead of returning.
		beginDate = (Date) getIntent().getSerializableExtra("BeginDate");
		endDate = (Date) getIntent().getSerializableExtra("EndDate");
		setContentView(R.layout.air_search_datepicker_activity);
		// Both run after setContentView because they look up views in the inflated layout.
		initUIBegin();
		initUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@OnClick(R.id.btn_Confirm)
	public void onComfirmClick(View v) {
		if (beginDate == null) {
			CustomToast.show(HotelTimeSquareCalendarActivity.this,
					R.drawable.toast_right, "您还未选择入住日期");
		} else if (endDate == null) {
			CustomToast.show(HotelTimeSquareCalendarActivity.this,
					R.drawable.toast_right, "您还未选择离店日期");
		} else {
			Intent mIntent = new Intent();
			mIntent.putExtra("BeginDate", beginDate);
			mIntent.putExtra("EndDate", endDate);
			// DateCount comes from the picker's current selection list, not from the two stored
			// dates.
			mIntent.putExtra("DateCount", dialogView.getSelectedDates().size());
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			// Slides the screen out to the right after finishing.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	private void initUIBegin() {
		ViewUtils.inject(this);
		// 设置标题栏
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("选择入住离店日期");
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initUI() {
		// Despite its name this is today plus two months; it is the upper bound given to init, and
		// the message below shows the day before it as the last valid date.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.MONTH, 2);

		// Despite its name this is simply now, so it is the lower bound of selectable dates.
		Calendar lastYear = Calendar.getInstance();

		dialogView = (CalendarPickerView) findViewById(R.id.calendar_view);

		if (beginDate != null && endDate != null) {
			ArrayList<Date> dates = new ArrayList<Date>();
			dates.add(beginDate);
			dates.add(endDate);

			dialogView
					.init(lastYear.getTime(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.RANGE)
					.withSelectedDates(dates);

		} else {

			dialogView
					.init(lastYear.getTime(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.RANGE);

		}
		Calendar temp = Calendar.getInstance();
		temp.setTime(nextYear.getTime());
		// Calendar is lenient by default, so on the 1st this rolls back into the previous month,
		// e.g. a bound of 1 March gives 28 or 29 February.
		temp.set(Calendar.DAY_OF_MONTH,temp.get(Calendar.DAY_OF_MONTH)-1);
		// Built once so every invalid tap shows the same yyyy-MM-dd range text.
		final String invalidStr = "请选择在"+
		                        	new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime())+
		                        	"和"
		                        	+ new SimpleDateFormat("yyyy-MM-dd").format(temp.getTime())
		                        	+"之间的日期";
		dialogView.setOnInvalidDateSelectedListener(
				new CalendarPickerView.OnInvalidDateSelectedListener(){
					@Override
					public void onInvalidDateSelected(Date date) {
						CustomToast.show(HotelTimeSquareCalendarActivity.this,
								R.drawable.toast_right, invalidStr);
					}		                        	
		                        });
		dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener(){
			@Override
			public void onDateUnselected(Date date) {
				
			}
			@Override
			public void onDateSelected(Date date) {
				LogUtils.i("时间选择--->"+new SimpleDateFormat("yyyy-MM-dd").format(date));
				final List<Date> dates = dialogView.getSelectedDates();
				for(int i=0;i<dates.size();i++)
					LogUtils.i(i+"---时间选择--->"+new SimpleDateFormat("yyyy-MM-dd").format(dates.get(i)));
				// The first entry of the selection is taken as check-in.
				beginDate = dates.get(0);
				// 只选了一个日期时提示选择离店日期，否则取最后一个日期为离店日期
				if(dates.size()==1) {
					// A single selected day clears any earlier check-out, so confirm prompts until
					// a second day is picked.
					endDate = null;
					CustomToast.show(HotelTimeSquareCalendarActivity.this,
							R.drawable.toast_right, "请选择离店日期");
				} else{
					// With two or more entries the last one is taken as check-out.
					endDate = dates.get(dates.size()-1);
				}
			}
		                        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mIsFinishing = false;
		// The back key finishes with the same slide animation as confirm but sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return mIsFinishing;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
