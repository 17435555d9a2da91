/*
 * Shows a shop's order list, built from six identical sample records in mData and drawn by an
 * inner BaseAdapter. The adapter reuses row views through a holder kept in each row's tag. Tapping
 * any row opens OrderManageWaitActivity. The three top tabs only show a toast with a status label,
 * and the back image finishes the screen. findView must run before the list setup in onCreate,
 * because it assigns mListView and emptyLL.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资中心----店铺商品管理-订单管理
 */
public class OrderManageActivity extends BaseBackActivity {
	private OrderManageAdapter mOrderManageAdapter;
	private ListView mListView;
	/**
	 * Typed as Object, but getView casts every element to DataObj, so only DataObj instances may
	 * be added or rows throw ClassCastException.
	 */
	private List<Object> mData = new ArrayList<Object>();
	/**
	 * Placeholder layout that is shown in place of the list; onCreate hides it.
	 */
	private LinearLayout emptyLL;

	/**
	 * The three status tabs at the top; clicks reach onClick, which only shows a toast.
	 */
	private LinearLayout type1LL, type2LL, type3LL;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center_stores_manage);
		findView();
		
		// Adds six identical sample orders; the fourth constructor argument is the time, and the
		// fifth is the item-count text.
		for (int i = 0; i < 6; i++) {
			mData.add(new DataObj("8076#欧美风短袖下摆开叉连衣裙短裙简约女装新款夏配腰带",
					"99.00", "X2", "2015-05-08 16:39", "共2件商品", "￥204",
					"(运费:￥6.00)", "退款"));
		}
		
		// These visibilities are set without checking mData, so the list is always shown and the
		// empty layout always hidden.
		emptyLL.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The adapter reads mData on each call instead of keeping its own copy, so later changes
		// to mData appear only after notifyDataSetChanged.
		mOrderManageAdapter = new OrderManageAdapter();
		mListView.setAdapter(mOrderManageAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is ignored and nothing is passed along, so every row opens the same
				// screen.
				loadNext(OrderManageWaitActivity.class);
			}
		});
		
		// Split the string into groups of four characters
		String a = "AAAA";
		int size = 0;
		List<String> list = new ArrayList<String>();
		size = a.length() / 4;
		if((size)>1){
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					list.add(a.substring(i * 4,i*4));
				} else {
					list.add(a.substring((i * 4) + 1,i*4));
				}
			
			}
		}
		if (a.length() % 4 > 0) {
			list.add(a.substring((a.length() / 4) * 4 + 1, a.length()));
		}
		
		String str = "";
		for (String strs : list) {
			str += strs+"  ";
		}
	}
	
	@Override
	protected void onDestroy() {
		mOrderManageAdapter = null;
		super.onDestroy();
	}
	
	/**
	 * Looks up the views with the inherited one-argument findView and routes their clicks to this
	 * activity's onClick.
	 */
	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView)findView(R.id.title_text);
		titleText.setText("店铺订单管理");
		
		type1LL = (LinearLayout)findView(R.id.order_manager_top_select_1);
		type2LL = (LinearLayout)findView(R.id.order_manager_top_select_2);
		type3LL = (LinearLayout)findView(R.id.order_manager_top_select_3);
		
		emptyLL = (LinearLayout)findView(R.id.order_manager_empty);
		mListView = (ListView) findView(R.id.order_manager_lv);
		
		type1LL.setOnClickListener(this);;
		type2LL.setOnClickListener(this);;
		type3LL.setOnClickListener(this);;
	}
	@Override
	public void onClick(View v) {
		// The tab cases only show a label and do not filter mData, so the list stays the same
		// whichever tab is tapped.
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.order_manager_top_select_1:
			CustomToast.show(OrderManageActivity.this, R.drawable.toast_right, "待发货");
			break;
		case R.id.order_manager_top_select_2:
			CustomToast.show(OrderManageActivity.this, R.drawable.toast_right, "已完成");
			break;
		case R.id.order_manager_top_select_3:
			CustomToast.show(OrderManageActivity.this, R.drawable.toast_right, "已发货");
			break;
		}
	}
	
	/**
	 * Adapter over the outer mData; the count, items and row text all come from that list.
	 */
	private class OrderManageAdapter extends BaseAdapter{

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
			// The row id is simply the position, so row 3 has id 3.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but it is replaced by the row's stored holder
			// whenever a row view is recycled.
			ViewHolder mHolder = new ViewHolder();
			DataObj mDataObj = (DataObj) mData.get(position);
			if (convertView == null) {
				// Because the parent passed is null, layout parameters on the row layout's root
				// are not applied.
				convertView = LayoutInflater.from(OrderManageActivity.this).inflate(R.layout.activity_wealth_center_stores_manage2, null);
				mHolder.content = (TextView) convertView.findViewById(R.id.order_item_content);
				mHolder.price = (TextView) convertView.findViewById(R.id.order_item_price);
				mHolder.nums = (TextView) convertView.findViewById(R.id.order_item_nums);
				mHolder.conunts = (TextView) convertView.findViewById(R.id.order_item_counts);
				mHolder.payMoney = (TextView) convertView.findViewById(R.id.order_item_pay_money);
				mHolder.freightMoney = (TextView) convertView.findViewById(R.id.order_item_freight_money);
				mHolder.action = (TextView) convertView.findViewById(R.id.order_item_action);
				mHolder.time = (TextView)convertView.findViewById(R.id.order_item_time);
				// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}
			
			// All eight fields are set on every call, so a recycled row never keeps text from its
			// previous order.
			mHolder.content.setText(mDataObj.getContent());
			mHolder.price.setText(mDataObj.getPrice());
			mHolder.nums.setText(mDataObj.getNums());
			mHolder.conunts.setText(mDataObj.getConunts());
			mHolder.payMoney.setText(mDataObj.getPayMoney());
			mHolder.freightMoney.setText(mDataObj.getFreightMoney());
			mHolder.action.setText(mDataObj.getAction());
			mHolder.time.setText(mDataObj.getTime());
			return convertView;
		}
		
		class ViewHolder{
			TextView content;
			TextView price;
			TextView nums;
			TextView conunts;
			TextView payMoney;
			TextView freightMoney;
			TextView action;
			TextView time;
		}
	}
	
	/**
	 * Plain holder for one order's display strings; values are shown as given, without parsing, so
	 * amounts arrive already formatted, e.g. "￥204".
	 */
	class DataObj{
		String content;
		String price;
		String nums;
		String time;
		String conunts;
		String payMoney;
		String freightMoney;
		String action;

		public DataObj(String content, String price, String nums, String time,
				String conunts, String payMoney, String freightMoney,
				String action) {
			this.content = content;
			this.price = price;
			this.nums = nums;
			this.time = time;
			this.conunts = conunts;
			this.payMoney = payMoney;
			this.freightMoney = freightMoney;
			this.action = action;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getNums() {
			return nums;
		}

		public void setNums(String nums) {
			this.nums = nums;
		}

		public String getConunts() {
			return conunts;
		}

		public void setConunts(String conunts) {
			this.conunts = conunts;
		}

		public String getPayMoney() {
			return payMoney;
		}

		public void setPayMoney(String payMoney) {
			this.payMoney = payMoney;
		}

		public String getFreightMoney() {
			return freightMoney;
		}

		public void setFreightMoney(String freightMoney) {
			this.freightMoney = freightMoney;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}
	}
}
