/*
 * Lists inviters or related contacts from maps with avatar, name, masked phone, invite count and
 * join date. A cake icon shows when the stored date's month and day match today. When isUpper is
 * set, each row gets a role label whose text and style depend on list size and position. Tapping a
 * type 4 row opens MyContactsDetailsFeagmentActivity, and a type 3 row shows a toast. The birthday
 * fields are shared across getView calls.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MyContactsDetailsFeagmentActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ContactsUpperAdapter extends BaseAdapter {
	private String TAG = ContactsAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private int size;
	private Activity activity;
	public BitmapUtils bitmapUtils;

	/**
	 * Set by the caller at construction. It switches the role label on and is passed as isUp when
	 * a row opens the details screen.
	 */
	private boolean isUpper;
	private String[] birthdayInfo;
	private int getmonth, getday, month, day;
	private String birthday;

	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		notifyDataSetChanged();
	}

	public ContactsUpperAdapter(Activity activity, List<Map<String, Object>> datas, boolean isUpper) {
		MyLog.v(TAG, "MyLifeOrderAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.isUpper = isUpper;
		size = datas.size();

		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = new ViewHolder();
		final Map<String, Object> dataMap = datas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_my_contacts_adapter_item1, null);
			mHolder.contactsDateLinear = (LinearLayout) convertView.findViewById(R.id.contacts_date);
			mHolder.contactsPhoneLinear = (LinearLayout) convertView.findViewById(R.id.contacts_phone);
			mHolder.header = (ImageView) convertView.findViewById(R.id.header);
			mHolder.name = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_name);
			mHolder.phone = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_phone);
			mHolder.money = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_money);
			mHolder.date = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_time);
			mHolder.myInvite1 = (TextView) convertView.findViewById(R.id.my_invite1);
			mHolder.birthdayImg = (ImageView) convertView.findViewById(R.id.second_birthday_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final int type = (int) ((Double) dataMap.get("type")).doubleValue();
		// Concatenation turns a missing birthday into the text "null", which is not empty, so for
		// types other than 3 this branch still runs. Its split gives one part, and the length
		// check below skips it.
		birthday = "" + dataMap.get("birthday");

		if (birthday != null && !birthday.equals("") && type != 3) {
			if (birthday != null && !birthday.equals("")) {
				birthdayInfo = birthday.split("-");
			}
		} else {
			birthday = "" + dataMap.get("joinedDate");
			if (birthday != null && !birthday.equals("")) {
				birthdayInfo = birthday.split("-");
			}

		}

		// Hidden before the check, so a recycled row never keeps a cake from an earlier row. It
		// stays hidden when the date has fewer than three parts.
		mHolder.birthdayImg.setVisibility(View.GONE);
		if (birthdayInfo != null && birthdayInfo.length > 2) {
			// Calendar.MONTH starts at 0, so adding 1 lines it up with the month part of the
			// stored date. Leading zeros parse fine, "05" giving 5.
			getmonth = (int) Double.parseDouble(birthdayInfo[1]);
			getday = (int) Double.parseDouble(birthdayInfo[2]);
			Calendar c = Calendar.getInstance();
			month = (c.get(Calendar.MONTH) + 1);
			day = c.get(Calendar.DAY_OF_MONTH);

			if (getmonth == month && getday == day) {// 当两个时间的月份和日期相等的时候设为蛋糕
				mHolder.birthdayImg.setVisibility(View.VISIBLE);
			} else {
				mHolder.birthdayImg.setVisibility(View.GONE);
			}
		}
		bitmapUtils.display(mHolder.header, (String) dataMap.get("avatar"));

		mHolder.name.setText((String) dataMap.get("name"));

		if (!StringUtils.isEmpty((String) dataMap.get("phoneNumber"))) {
			String mobile = (String) dataMap.get("phoneNumber");
			// "12345678901" shows as "123****8901", and "12345" as "123****".
			if (mobile != null && mobile.length() > 7) {
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
			} else if (mobile != null && mobile.length() > 3) {
				mobile = mobile.substring(0, 3) + "****";
			}
			mHolder.phone.setText("手机:" + mobile);
		} else {
			mHolder.phone.setText("");

		}
		// Type 1 rows hide the phone and the date block. Every other type shows them again, which
		// also resets recycled rows.
		if (type == 1) {
			mHolder.phone.setVisibility(View.GONE);
			mHolder.contactsDateLinear.setVisibility(View.GONE);
		} else {
			mHolder.phone.setVisibility(View.VISIBLE);
			mHolder.contactsDateLinear.setVisibility(View.VISIBLE);
		}
		// inviteeCount is cast to Double, so the count shows with a decimal, e.g. 3.0 as "3.0".
		mHolder.money.setText((Double) dataMap.get("inviteeCount") + "");
		mHolder.date.setText((String) dataMap.get("joinedDate"));
		if (isUpper) {
			mHolder.myInvite1.setVisibility(View.VISIBLE);
			// A one-row list labels that row 上级邀请人. With more rows, row 0 gets 上上级邀请人 in white on
			// the pay-style background, and each later row gets 上级邀请人.
			if (datas.size() == 1) {
				mHolder.myInvite1.setText("上级邀请人");
				mHolder.myInvite1.setTextColor(activity.getResources().getColor(R.color.order_but_paid_color));
				mHolder.myInvite1.setBackgroundResource(R.drawable.selector__but_order_invite);
			} else {
				if (position == 0) {
					mHolder.myInvite1.setText("上上级邀请人");
					mHolder.myInvite1.setTextColor(activity.getResources().getColor(R.color.white));
					mHolder.myInvite1.setBackgroundResource(R.drawable.selector__but_order_pay);
				} else {
					mHolder.myInvite1.setText("上级邀请人");
					mHolder.myInvite1.setTextColor(activity.getResources().getColor(R.color.order_but_paid_color));
					mHolder.myInvite1.setBackgroundResource(R.drawable.selector__but_order_invite);
				}
			}
		} else {
			mHolder.myInvite1.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 4) {
					Intent intent = new Intent();
					intent.setClass(activity, MyContactsDetailsFeagmentActivity.class);
					intent.putExtra("contactsInfo", (Serializable) dataMap);
					// Unlike ContactsAdapter, the position sent is always 1 and isFirst is false,
					// whichever row was tapped.
					intent.putExtra("position", 1);
					intent.putExtra("isFirst", false);
					intent.putExtra("isUp", isUpper);
					activity.startActivity(intent);
				} else if (type == 3) {
					CustomToast.show(activity, R.drawable.toast_worning, "该邀请人为商户");
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView header, birthdayImg;
		TextView name;
		TextView phone;
		TextView date;
		TextView money;
		LinearLayout contactsDateLinear;
		LinearLayout contactsPhoneLinear;
		TextView myInvite1;
	}

}
