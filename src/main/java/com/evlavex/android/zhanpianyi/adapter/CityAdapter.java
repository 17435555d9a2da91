/*
 * Backs an alphabetical city list from a cursor with sortKey, cityName and cityId columns, drawing
 * a letter header above the first row of each letter group. The constructor walks the cursor once
 * to fill sections and alphaIndexer, which the SectionIndexer methods then read. getView moves the
 * one shared cursor to the previous row and then to its own row. Tapping a row finishes the
 * activity and hands the city name and id to MainActivity.mainActivity when it is set.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.CitySortsActivity;
import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.HashMap;
import java.util.regex.Pattern;

public class CityAdapter extends SimpleCursorAdapter implements SectionIndexer {
	private static final String TAG = "CityAdapter";
	private Activity activity;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private LayoutInflater inflater;
	private int layout;
	private Cursor c;
	private int currPosition;

	public CityAdapter(Activity context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);

		inflater = LayoutInflater.from(context);
		this.activity = context;
		alphaIndexer = new HashMap<String, Integer>();

		// sections holds one letter per row, not one per distinct letter. With sortKeys "beijing",
		// "baoding", "chengdu" it becomes [B, B, C] and alphaIndexer becomes {B=0, C=2}, keeping
		// only the first row of each letter. A null cursor gives zero rows.
		sections = new String[c == null ? 0 : c.getCount()];
		for (int i = 0; i < sections.length; i++) {
			c.moveToPosition(i);
			sections[i] = GetAlphas.getAlpha(c.getString(c.getColumnIndex("sortKey")));
			if (!alphaIndexer.containsKey(sections[i])) {
				alphaIndexer.put(sections[i], i);
			}
		}

		this.layout = layout;
		this.c = c;
		inflater = LayoutInflater.from(activity);
	}

	public static class GetAlphas {
		/**
		 * Maps a sort key to its group letter. A null or blank key gives "#", a leading ASCII
		 * letter is upper-cased, a leading digit gives "#", and any other first character is
		 * returned unchanged.
		 */
		public static String getAlpha(String str) {
			String alpha;
			if (str == null || str.trim().length() == 0) {
				alpha = "#";
			} else {
				alpha = str.trim().substring(0, 1);
				// 正则表达式，判断首字母是否是英文字母
				Pattern patternDia = Pattern.compile("^[A-Za-z]+$");
				Pattern patternNum = Pattern.compile("^[0-9]+$");
				if (patternDia.matcher(alpha).matches()) {
					alpha = alpha.toUpperCase();
				} else if (patternNum.matcher(alpha).matches()) {
					alpha = "#";
				}
			}
			return alpha;

		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);

		ViewHolder viewHolder = null;

		String oldAlpha = null;
		// currPosition holds the position asked for last time. Moving back stores the position
		// itself, and moving forward stores five less, e.g. 20 then 21 stores 16, in the static
		// field on CitySortsActivity.
		if (currPosition > position) {
			CitySortsActivity.currAddressPostion = position;
		} else {
			CitySortsActivity.currAddressPostion = position - 5;
		}
		currPosition = position;
		// Reads the previous row's letter before moving to this row. Row 0 keeps oldAlpha null, so
		// it always shows a header.
		if (position > 0) {
			c.moveToPosition(position - 1);
			oldAlpha = GetAlphas.getAlpha(c.getString(c.getColumnIndex("sortKey")));
			MyLog.v(TAG, "LAST_SORT_KEY = " + c.getString(c.getColumnIndex("sortKey")));
			MyLog.v(TAG, "oldAlpha = " + oldAlpha);
		}

		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			viewHolder.city = (TextView) convertView.findViewById(R.id.city);
			viewHolder.line = (View) convertView.findViewById(R.id.top_line);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (c.getCount() > 0) {
			c.moveToPosition(position);
		}
		viewHolder.id = position;

		String alpha = GetAlphas.getAlpha(c.getString(c.getColumnIndex("sortKey")));
		MyLog.v(TAG, "SORT_KEY = " + c.getString(c.getColumnIndex("sortKey")));
		MyLog.v(TAG, "alpha = " + alpha);
		// The header and top line appear only when the letter changes from the previous row. Both
		// are hidden otherwise, so a recycled view drops a header it showed for an earlier row.
		if (!alpha.equals(oldAlpha)) {
			viewHolder.alpha.setText(alpha);
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.alpha.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
		}

		final String city = c.getString(c.getColumnIndex("cityName"));
		final int cityId = c.getInt(c.getColumnIndex("cityId"));
		viewHolder.city.setText(city);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				if (MainActivity.mainActivity != null) {
					MainActivity.mainActivity.setLocationInfo(city, String.valueOf(cityId));
				}
			}
		});

		convertView.setTag(viewHolder);
		return convertView;
	}

	class ViewHolder {
		private TextView alpha;
		private TextView city;
		private View line;
		private int id;
	}

	@Override
	public int getPositionForSection(int section) {

		// section indexes sections, which has one entry per row. From 2 upward it is read two
		// entries back, e.g. section 5 uses sections[3], and the method returns the first row
		// carrying that letter.
		String s = section - 2 >= 0 ? sections[section - 2] : sections[section];
		return alphaIndexer.get(s);
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
