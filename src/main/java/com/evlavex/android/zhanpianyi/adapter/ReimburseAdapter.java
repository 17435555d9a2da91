/*
 * Lists refundable confirmation codes with a check box each. The checked rows are held in an
 * identity set inside the adapter, so a check survives row recycling. Each change is also reported
 * to an optional listener.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.StringUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 申请退款: 可退的消费确认码,勾选后交给监听者
 */
public class ReimburseAdapter extends BaseAdapter {

	private Activity activity;
	private List<Map<String, Object>> datas;
	private IOnClickCollCheckBoxListener checkBoxListener;
	/**
	 * An identity set that compares map objects, not their contents. Two rows with equal fields
	 * stay distinct, and editing a map does not lose its entry.
	 */
	private Set<Map<String, Object>> checkedMaps = Collections.newSetFromMap(new IdentityHashMap<Map<String, Object>, Boolean>());

	/**
	 * Called with the row's map and its new checked state each time a box changes.
	 */
	public interface IOnClickCollCheckBoxListener {
		void addUserToSend(Map<String, Object> dataMap, boolean isChecked);
	}

	public ReimburseAdapter(Activity activity, List<Map<String, Object>> datas) {
		this.activity = activity;
		this.datas = datas;
	}

	public void setCheckBoxClickListener(IOnClickCollCheckBoxListener listener) {
		this.checkBoxListener = listener;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> dataMap = datas.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.refund_item, null);
			holder = new Holder();
			holder.code = (TextView) convertView.findViewById(R.id.refund_item_code);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.refund_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The code must be a String, because the value is cast before formatting.
		holder.code.setText(StringUtils.splitby4((String) dataMap.get("code")));
		// Detaches the old listener first. Restoring the checked state of a recycled row would
		// otherwise fire the listener of the row it last showed.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checkedMaps.contains(dataMap));
		// The new listener captures this row's map, so the set and the callback refer to the row
		// now shown.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedMaps.add(dataMap);
				} else {
					checkedMaps.remove(dataMap);
				}
				// The listener is optional. The set is updated either way.
				if (checkBoxListener != null) {
					checkBoxListener.addUserToSend(dataMap, isChecked);
				}
			}
		});
		return convertView;
	}

	private final class Holder {
		TextView code;
		CheckBox checkBox;
	}
}
