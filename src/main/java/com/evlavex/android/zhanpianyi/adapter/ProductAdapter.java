/*
 * Binds a list of store records, each held as a map, to product_item rows showing name, logo,
 * industry, business circle, a star rating, trade and review counts, distance and three badge
 * icons. refreshData replaces the list and its cached size together, and getView reads each row's
 * map by position, reusing row views through a Holder tag. Rows whose isMember value is 1 show
 * full detail; other rows hide the industry and review area and show one of three rotating
 * placeholder images. Tapping a row opens MerchantsActivity for member stores and
 * StoreLocationActivity for the rest.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.going.StoreLocationActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ProductAdapter extends BaseAdapter
{
	private String TAG = ProductAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private Activity activity;
	/**
	 * Count captured when the list is set, and getCount returns it; the list must be replaced
	 * through refreshData, not changed in place, for the row count to follow.
	 */
	private int size;
	public BitmapUtils bitmapUtils;
	/**
	 * Rounded rating of the most recently bound row, overwritten on each getView call.
	 */
	private float avgrate;

	public ProductAdapter(Activity activity, List<Map<String, Object>> datas)
	{
		MyLog.v(TAG, "ProductAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();

		// Loads row logos; the loading image and the failed image are the same list background
		// drawable.
		this.bitmapUtils = new BitmapUtils(activity);

		this.bitmapUtils.configDefaultLoadingImage(R.drawable.go_list_bg);
		this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.go_list_bg);
	}

	public void refreshData(List<Map<String, Object>> datas)
	{
		this.datas = datas;
		this.size = datas.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		Holder holder = null;
		// Numeric values in the map are read by casting to Double, so the data must hold numbers
		// as Double; a missing or differently typed key throws here or further down.
		final Map<String, Object> dataMap = datas.get(position);
		if (null == convertView) {
			convertView = View.inflate(parent.getContext(), R.layout.product_item, null);
			holder = new Holder();
			holder.imageIV = (RoundAngleImageView) convertView.findViewById(R.id.image);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.Ratingbar = (RatingBar) convertView.findViewById(R.id.item_ratingbar);
			holder.commentTv = (TextView) convertView.findViewById(R.id.comment);
			holder.tradingTv = (TextView) convertView.findViewById(R.id.trading);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.distance);

			holder.contentTv = (TextView) convertView.findViewById(R.id.content);
			holder.addressTv = (TextView) convertView.findViewById(R.id.product_address_tv);

			holder.commentRel = (RelativeLayout) convertView.findViewById(R.id.product_comment_rel);

			holder.tuan = (ImageView) convertView.findViewById(R.id.tuan);
			holder.cu = (ImageView) convertView.findViewById(R.id.cu);
			holder.quan = (ImageView) convertView.findViewById(R.id.quan);

			// Storing the holder as the view tag lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.titleTV.setText((String) dataMap.get("name"));
		bitmapUtils.display(holder.imageIV, (String) dataMap.get("logo"));

		holder.contentTv.setText((String) datas.get(position).get("industry_name"));
		holder.addressTv.setText((String) dataMap.get("business_circle_name"));
		// Counts and the score are truncated to whole numbers before becoming text, so 12.9
		// becomes "12".
		String trading = String.valueOf((int) ((double) (Double) (dataMap.get("consumption_count"))));
		String comment = String.valueOf((int) ((double) (Double) (dataMap.get("score"))));

		try {
			// score is on a 0-100 scale, the rating bar on 0-5
			float f = Float.parseFloat(comment) / 20;
			// Rounds upward to a half step: a score of 73 gives 3.65, which starnumber turns into
			// 4. A score of 0, or one above 100, yields 0, and such rows show a full five stars.
			avgrate = starnumber(f);
			if (avgrate == 0) {

				holder.Ratingbar.setRating(5);
			} else {
				holder.Ratingbar.setRating(avgrate);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Concatenation turns a missing value into the text "null", which is why that string is
		// tested alongside empty.
		String distance = dataMap.get("distance")+"";
		if (TextUtils.isEmpty(distance) || distance.equals("null")) {
			holder.distanceTV.setVisibility(View.GONE);
		}else{
			holder.distanceTV.setVisibility(View.VISIBLE);
			holder.distanceTV.setText(distance);
		}

		// The badge flags go through String so that both a number and numeric text are accepted; a
		// missing key produces "null", and the parse throws.
		int has_group_buy = (int) Double.parseDouble(dataMap.get("has_group_buy") + "");
		int has_voucher = (int) Double.parseDouble(dataMap.get("has_voucher") + "");
		int has_activity = (int) Double.parseDouble(dataMap.get("has_activity") + "");

		// Each badge, count and detail view is set to VISIBLE or GONE on both branches, because a
		// recycled row keeps whatever visibility the previous item left.
		if (has_group_buy == 1) {
			holder.tuan.setVisibility(View.VISIBLE);
		} else {
			holder.tuan.setVisibility(View.GONE);
		}

		if (has_voucher == 1) {
			holder.quan.setVisibility(View.VISIBLE);
		} else {
			holder.quan.setVisibility(View.GONE);
		}

		if (has_activity == 1) {
			holder.cu.setVisibility(View.VISIBLE);
		} else {
			holder.cu.setVisibility(View.GONE);
		}

		// A trade count of zero hides the label rather than showing "0笔交易".
		if ("0".equals(trading)) {
			holder.tradingTv.setVisibility(View.GONE);
		} else {
			holder.tradingTv.setVisibility(View.VISIBLE);
			holder.tradingTv.setText(trading + "笔交易");
		}

		String commentCount = String.valueOf((int) ((double) (Double) (dataMap.get("score_count"))));

		if ("0".equals(commentCount)) {
			holder.commentTv.setVisibility(View.GONE);
		} else {
			holder.commentTv.setVisibility(View.VISIBLE);
			holder.commentTv.setText(commentCount + "人评价");
		}

		// An isMember value of 1.0 becomes "1"; any other value is treated as a non-member store.
		if (String.valueOf((int) ((double) (Double) (dataMap.get("isMember")))).equals("1")) {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.addressTv.setVisibility(View.VISIBLE);
			holder.commentRel.setVisibility(View.VISIBLE);
		} else {
			holder.contentTv.setVisibility(View.GONE);
			holder.addressTv.setVisibility(View.VISIBLE);
			holder.commentRel.setVisibility(View.GONE);
			if (TextUtils.isEmpty(distance) || distance.equals("null")) {
				holder.distanceTV.setVisibility(View.GONE);
			}

			// Adding 3 leaves the remainder unchanged for non-negative positions, so the three
			// placeholders cycle by row: position 4 gives 1 and placeholder_square_2.
			if((position+3)%3==0){
				holder.imageIV.setImageResource(R.drawable.placeholder_square_1);
			}else if((position+3)%3==1){
				holder.imageIV.setImageResource(R.drawable.placeholder_square_2);
			}else{
				holder.imageIV.setImageResource(R.drawable.placeholder_square_3);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This compares the raw value with the Double 1.0, so it agrees with the display
				// test above only while isMember is stored as a Double.
				if (dataMap.get("isMember").equals(1.0)) {
					Intent intent = new Intent();
					intent.setClass(activity, MerchantsActivity.class);
					// The store id is passed as an int, truncated from its Double value.
					intent.putExtra("storeId", (int) ((double) (Double) (datas.get(position).get("id"))));
					intent.putExtra("isMember", true);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, StoreLocationActivity.class);
					// The whole row map is passed as the extra, so the map object must be
					// Serializable, as HashMap is.
					intent.putExtra("storeInfo", (Serializable) datas.get(position));
					intent.putExtra("storeDetial", false);
					intent.putExtra("isMember", false);
					activity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private final class Holder
	{
		RoundAngleImageView imageIV;
		TextView titleTV;
		RatingBar Ratingbar;
		TextView commentTv;
		TextView tradingTv;
		TextView distanceTV;
		TextView contentTv;
		TextView addressTv;
		Button statusTV;
		RelativeLayout commentRel;
		ImageView tuan;
		ImageView cu;
		ImageView quan;
	}

	/**
	 * Formats a distance in metres. Text of "0", "-1", empty or null gives an empty string. Values
	 * under 1000 keep their text with "m" appended. Larger values are divided by 1000 and shown
	 * with one decimal place, so "1500" becomes "1.5km". Non-numeric text makes Double.valueOf
	 * throw NumberFormatException.
	 */
	public String formatDistance(String distanceString)
	{
		String distance = "";
		if ("0".equals(distanceString) || TextUtils.isEmpty(distanceString) || "-1".equals(distanceString)) {

		} else {
			Double distanceDouble = Double.valueOf(distanceString);
			DecimalFormat df = new DecimalFormat("0.0");
			if (distanceDouble < 1000) {
				distance = distanceString + "m";
			} else {
				distance = df.format(distanceDouble / 1000) + "km";
			}
		}
		return distance;
	}

	/**
	 * Rounds m up to the next half step within (0, 5]: 3.2 gives 3.5 and 3.6 gives 4. Zero,
	 * negatives and anything above 5 fall through every branch and return 0.
	 */
	public float starnumber(float m)
	{
		float previous = 0;
		if (m > 0 && m <= 0.5) {
			previous = (float) 0.5;
		} else if (m > 0.5 && m <= 1) {
			previous = 1;
		} else if (m > 1 && m <= 1.5) {
			previous = (float) 1.5;
		} else if (m > 1.5 && m <= 2) {
			previous = 2;
		} else if (m > 2 && m <= 2.5) {
			previous = (float) 2.5;
		} else if (m > 2.5 && m <= 3) {
			previous = 3;
		} else if (m > 3 && m <= 3.5) {
			previous = (float) 3.5;
		} else if (m > 3.5 && m <= 4) {
			previous = 4;
		} else if (m > 4 && m <= 4.5) {
			previous = (float) 4.5;
		} else if (m > 4.5 && m <= 5) {
			previous = 5;
		}
		return previous;
	}

}
