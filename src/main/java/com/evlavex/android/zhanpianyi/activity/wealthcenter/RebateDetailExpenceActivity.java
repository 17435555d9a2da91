/*
 * Activity showing a pull-to-refresh list of expense rows, with a radio group whose third button
 * opens a full-screen popup for choosing a type. On creation it fills the list with placeholder
 * rows and shows a toast holding the rebate type index looked up for the intent's "TYPE" extra.
 * Header and footer refreshes post a runnable that ends the refresh animation and updates the
 * paging state, but neither changes mData. Tapping a popup option shows a toast naming it, then
 * clears the radio group and closes the popup.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class RebateDetailExpenceActivity extends BaseBackActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private TextView titleText;
	private ListView expenceLV;
	private PullToRefreshView mPullToRefreshView;
	private ExperienceAdapter adapter;
	/**
	 * Declared as Object, but the adapter casts every entry to DataObj, so adding any other type
	 * makes getView throw ClassCastException.
	 */
	private List<Object> mData = new ArrayList<Object>();
	/**
	 * Page counter. A header refresh resets it to 0, and a footer refresh increments it only while
	 * noMore is false.
	 */
	private int index = 0;
	private boolean noMore;
	private RadioGroup selectTypeRG;
	private RadioButton selectTypeRB;
	private PopupWindow selectTypePopWondow_2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_detail_expense);
		findView();

		CustomToast.show(RebateDetailExpenceActivity.this,
				R.drawable.toast_right, ""
						+ MyApplication.getInstance().getRebateTypeIndex(getIntent()
								.getStringExtra("TYPE")));
	}

	/**
	 * Must run after setContentView, because each lookup searches the layout it inflated.
	 */
	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("个人消费详情");
		expenceLV = (ListView) findView(R.id.rebat_detail_lv);
		// Six identical placeholder rows, so the list has content before any real data source is
		// wired in.
		for (int i = 0; i < 6; i++) {
			mData.add(new DataObj("2014.12.29", "3.0", "返利"));
		}
		adapter = new ExperienceAdapter();
		expenceLV.setAdapter(adapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// select type 2
		selectTypePopWondow_2 = new selectTypePopWondow(this);
		selectTypeRB = (RadioButton) findView(R.id.rebate_detail_expense_top3_rb);
		selectTypeRG = (RadioGroup) findView(R.id.rebate_detail_expense_top_rg);
		selectTypeRG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the third radio button opens the popup. The popup clears the check
						// when it closes, so tapping that button again counts as a new change and
						// reopens it.
						if (checkedId == selectTypeRB.getId()) {
							selectTypePopWondow_2.showAsDropDown(selectTypeRG);
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Completion runs from a posted runnable, on a later pass of the UI thread's queue, rather
		// than inside the refresh callback itself.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// While noMore is false, each footer refresh moves to the next page: index 0
				// becomes 1, then 2, and so on.
				if (!noMore) {
					index++;
				}
			}
		}, 1L);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// System.currentTimeMillis() is divided by 1000, so Const.convert receives
				// seconds, not milliseconds.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// A header refresh starts paging over from the first page and allows further
				// footer loads.
				index = 0;
				noMore = false;
			}
		}, 1L);
	}

	private class ExperienceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call. On the recycle path it is replaced by the holder
			// tagged on the reused row, so each row view keeps the one holder created when it was
			// inflated.
			ViewHolder mHolder = new ViewHolder();
			DataObj mDataObj = (DataObj) mData.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(
						RebateDetailExpenceActivity.this).inflate(
						R.layout.expense_adapter_item, null);
				mHolder.date = (TextView) convertView
						.findViewById(R.id.expense_1);
				mHolder.money = (TextView) convertView
						.findViewById(R.id.expense_2);
				mHolder.type = (TextView) convertView
						.findViewById(R.id.expense_3);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.date.setText(mDataObj.getDate());
			mHolder.type.setText(mDataObj.getType());
			mHolder.money.setText(mDataObj.getMoney());
			return convertView;
		}

		class ViewHolder {
			TextView date;
			TextView money;
			TextView type;
		}
	}

	class DataObj {

		public DataObj(String date, String money, String type) {
			this.date = date;
			this.money = money;
			this.type = type;
		}

		String date;
		String money;
		String type;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	/**
	 * Full-screen popup listing four type options. A non-null background drawable, even a
	 * transparent one, lets the platform dismiss a focusable, outside-touchable PopupWindow on
	 * back press or outside touch.
	 */
	private class selectTypePopWondow extends PopupWindow implements
			View.OnClickListener {
		TextView type1, type2, type3, type4;

		public selectTypePopWondow(Context context) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.rebate_detail_select_type,
					null);
			type1 = (TextView) view
					.findViewById(R.id.rebate_detail_select_type_1_tv);
			type2 = (TextView) view
					.findViewById(R.id.rebate_detail_select_type_2_tv);
			type3 = (TextView) view
					.findViewById(R.id.rebate_detail_select_type_3_tv);
			type4 = (TextView) view
					.findViewById(R.id.rebate_detail_select_type_4_tv);
			type1.setOnClickListener(this);
			type2.setOnClickListener(this);
			type3.setOnClickListener(this);
			type4.setOnClickListener(this);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setAnimationStyle(R.style.account_popwindow_anim_style);
			setBackgroundDrawable(new ColorDrawable(context.getResources()
					.getColor(R.color.transparent)));
			setFocusable(true);
			setOutsideTouchable(true);
			// Clearing the check on every dismiss, including back press, leaves the third button
			// unchecked, so checking it again fires onCheckedChanged.
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					selectTypeRG.clearCheck();
					selectTypePopWondow_2.dismiss();
				}
			});
		}

		/**
		 * Every option takes the same path: a toast with that option's label, then clear and
		 * dismiss. clearCheck makes onCheckedChanged fire with -1, which never equals the button's
		 * id, so clearing does not reopen the popup.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rebate_detail_select_type_1_tv:
				CustomToast.show(RebateDetailExpenceActivity.this,
						R.drawable.toast_right, "type_1");
				break;
			case R.id.rebate_detail_select_type_2_tv:
				CustomToast.show(RebateDetailExpenceActivity.this,
						R.drawable.toast_right, "type_2");
				break;
			case R.id.rebate_detail_select_type_3_tv:
				CustomToast.show(RebateDetailExpenceActivity.this,
						R.drawable.toast_right, "type_3");
				break;

			case R.id.rebate_detail_select_type_4_tv:
				CustomToast.show(RebateDetailExpenceActivity.this,
						R.drawable.toast_right, "type_4");
				break;
			}
			selectTypeRG.clearCheck();
			selectTypePopWondow_2.dismiss();

		}

	}

}
