/*
 * Binds store review maps to rows showing the reviewer's name or an anonymous label, the review
 * date, the comment text and a star rating. The rating comes from averageRate divided by 20, then
 * rounded up to the next half star by starnumber. getView reads every field from the map at the
 * row's position on each bind, including for recycled rows.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

import java.util.List;
import java.util.Map;

public class StoreAppraiseAdapter extends BaseAdapter {

	/**
	 * 从Activity中传进来的数据
	 */
	private List<Map<String, Object>> datas;
	/**
	 * 列表内容的长度
	 */
	private int size;
	private Activity activity;

	public StoreAppraiseAdapter(Activity activity,
			List<Map<String, Object>> datas) {
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		StoreAppraiseAdapter.this.notifyDataSetChanged();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The map is read before the view setup because every field below comes from it.
		Map<String, Object> mDataMap = datas.get(position);

		Holder holder;

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.store_appraise_list_item, null);
			holder = new Holder();

			holder.appraiserNameView = (TextView) convertView
					.findViewById(R.id.comment_name);
			holder.appraiseDateView = (TextView) convertView
					.findViewById(R.id.comment_date);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.comment_rbservice);
			holder.appraiseDetialView = (TextView) convertView
					.findViewById(R.id.comment_info);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}

		// createdDate must be present, since toString on a missing value throws. Its string form
		// is shown exactly as given.
		String date = mDataMap.get("createdDate").toString();
		// 设置内容 姓名
		if (!(mDataMap.get("memberName") + "").equals("null")
				&& !(mDataMap.get("memberName") + "").equals("")) {
			// Appending "" turns a null memberName into the text "null". A missing name, the
			// literal "null" and an empty name therefore all take the else branch and show the
			// anonymous label.
			holder.appraiserNameView.setText(mDataMap.get("memberName") + "");
		} else {
			holder.appraiserNameView.setText("匿名用户");
		}

		// 设置评分日期
		holder.appraiseDateView.setText(date);
		// 设置介绍
		holder.appraiseDetialView.setText(mDataMap.get("comment") + "");

		// averageRate is parsed from its string form, so a missing value ("null") throws
		// NumberFormatException. Dividing by 20 maps 0–100 onto 0–5; for example 86 gives 4.3,
		// which starnumber turns into 4.5.
		float avgrateReal = (Float.parseFloat(mDataMap.get("averageRate") + "") / 20);
		// 综合
		float avg = starnumber(avgrateReal);

		holder.ratingBar.setRating(avg);

		return convertView;
	}

	// 进行星数据处理
	public float starnumber(float m) {
		// Rounds up to the next half star: (0, 0.5] gives 0.5, (0.5, 1] gives 1.0, and so on up to
		// (4.5, 5] giving 5.0. Zero, negatives, values above 5 and NaN fail every range and give
		// 0. For example, 3.01 gives 3.5 and 5.2 gives 0.
		float n = 0;
		if (m > 0 && m <= 0.5) {
			n = 0.5f;
		} else if (m > 0.5 && m <= 1) {
			n = 1.0f;
		} else if (m > 1 && m <= 1.5) {
			n = 1.5f;
		} else if (m > 1.5 && m <= 2) {
			n = 2.0f;
		} else if (m > 2 && m <= 2.5) {
			n = 2.5f;
		} else if (m > 2.5 && m <= 3) {
			n = 3.0f;
		} else if (m > 3 && m <= 3.5) {
			n = 3.5f;
		} else if (m > 3.5 && m <= 4) {
			n = 4.0f;
		} else if (m > 4 && m <= 4.5) {
			n = 4.5f;
		} else if (m > 4.5 && m <= 5) {
			n = 5.0f;
		} else {
			n = 0.0f;
		}
		return n;
	}

	/**
	 * Row views cached in the tag of each inflated row.
	 */
	private final class Holder {

		private TextView appraiseDetialView;
		private TextView appraiserNameView;
		private TextView appraiseDateView;
		public RatingBar ratingBar;
	}

}
