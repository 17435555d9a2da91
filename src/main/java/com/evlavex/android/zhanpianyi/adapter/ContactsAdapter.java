/*
 * Lists contacts from maps, one row per map, with avatar, name, masked phone, join date, and an
 * invite count that opens MySecondInviteActivity. A cake icon shows when the stored date's month
 * and day match today. Only row 0 shows the contactsMineself marker and divider. Tapping a row
 * opens MyContactsDetailsFeagmentActivity for type 4 and shows a toast for type 3. birthdayInfo
 * and the date fields are shared across getView calls, and birthdayInfo is replaced only when a
 * non-empty date string is found.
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
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MySecondInviteActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter {
	private String TAG = ContactsAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private int size;
	private Activity activity;
	public BitmapUtils bitmapUtils;

	/**
	 * These hold the split date, its month and day, and today's month and day. Only getView writes
	 * them.
	 */
	private String[] birthdayInfo;
	private int getmonth, getday, month, day;
	private String birthday;

	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		notifyDataSetChanged();
	}

	public ContactsAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "MyLifeOrderAdapter()");
		this.activity = activity;
		this.datas = datas;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = new ViewHolder();
		final Map<String, Object> dataMap = datas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_my_contacts_adapter_item, null);
			mHolder.inviteCount = (TextView) convertView.findViewById(R.id.invite_count);
			mHolder.contactsMineself = (TextView) convertView.findViewById(R.id.contacts_mineself);
			mHolder.header = (RoundAngleImageView) convertView.findViewById(R.id.header);
			mHolder.name = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_name);
			mHolder.phone = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_phone);
			mHolder.date = (TextView) convertView.findViewById(R.id.my_contacts_invite_adapter_item_time);
			mHolder.lineView = (View) convertView.findViewById(R.id.contacts_line_img);
			mHolder.birthdayImg = (ImageView) convertView.findViewById(R.id.birthday_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still show an invite count from an earlier row. It is hidden
			// first and shown again below only when the count is non-zero.
			mHolder.inviteCount.setVisibility(View.GONE);
		}

		// type is stored as a Double in the map and truncated to int. It picks the date source
		// here and the click action below.
		final int type = (int) ((Double) dataMap.get("type")).doubleValue();
		birthday = dataMap.get("birthday") == null ? "" : "" + dataMap.get("birthday");

		// The birthday is used unless it is missing, is empty, or type is 3. In those cases
		// joinedDate is split instead.
		if (birthday != null && !birthday.equals("") && type != 3) {
			if (birthday != null && !birthday.equals("")) {
				birthdayInfo = birthday.split("-");
			}
		} else {
			birthday = dataMap.get("joinedDate") == null ? "" : "" + dataMap.get("joinedDate");
			if (birthday != null && !birthday.equals("")) {
				birthdayInfo = birthday.split("-");
			}
		}

		if (birthdayInfo != null && birthdayInfo.length != 0) {
			// Part 1 is read as the month and part 2 as the day. Double.parseDouble accepts
			// leading zeros, so "05" gives 5. Calendar.MONTH counts from 0, hence the +1 before
			// comparing.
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

		if (!StringUtils.isEmpty((String) dataMap.get("phoneNumber"))) {
			String mobile = (String) dataMap.get("phoneNumber");
			// Masks the middle of the number. "12345678901" becomes "123****8901", keeping the
			// first three characters and everything from index 7. A number of 4 to 7 characters
			// keeps only its first three, e.g. "12345" becomes "123****". Three or fewer
			// characters are shown as they are.
			if (mobile != null && mobile.length() > 7) {
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
			} else if (mobile != null && mobile.length() > 3) {
				mobile = mobile.substring(0, 3) + "****";
			}
			mHolder.phone.setText("手机:" + mobile);
		} else {
			mHolder.phone.setText("");
		}
		mHolder.name.setText((String) dataMap.get("name") + "");
		// inviteeCount is read through its text form, so a stored 3.0 becomes 3.
		int inviteCountNum = (int) Double.parseDouble("" + dataMap.get("inviteeCount"));

		if (position == 0) {
			mHolder.lineView.setVisibility(View.VISIBLE);
			mHolder.contactsMineself.setVisibility(View.VISIBLE);
			
		} else {
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.contactsMineself.setVisibility(View.GONE);
			
		}
		if (inviteCountNum != 0) {
			mHolder.inviteCount.setVisibility(View.VISIBLE);
			mHolder.inviteCount.setText("邀请" + inviteCountNum + "人");
			mHolder.inviteCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MySecondInviteActivity.class);
					intent.putExtra("inviterInfo", (Serializable) dataMap);
					activity.startActivity(intent);
				}
			});
		}
		mHolder.date.setText((String) dataMap.get("joinedDate"));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row position, isFirst true and isUp false go to the details screen. Types
				// other than 3 and 4 do nothing on tap.
				if (type == 4) {
					Intent intent = new Intent();
					intent.setClass(activity, MyContactsDetailsFeagmentActivity.class);
					intent.putExtra("contactsInfo", (Serializable) dataMap);
					intent.putExtra("position", position);
					intent.putExtra("isFirst", true);
					intent.putExtra("isUp", false);
					activity.startActivity(intent);
				} else if (type == 3) {
					CustomToast.show(activity, R.drawable.toast_worning, "该邀请人为商户");
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		RoundAngleImageView header;
		TextView name;
		TextView inviteCount;
		TextView phone;
		TextView date;
		LinearLayout my_contacts_invite_adapter_item_money_ll;
		TextView contactsMineself;
		View lineView;
		ImageView birthdayImg;
	}

}
