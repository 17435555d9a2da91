/*
 * Generic BaseAdapter over a single List. Counts and items come from mData, ids are positions, and
 * subclasses supply only getView. Both the constructor and updateData replace a null list with an
 * empty one, so mData is never null.
 */
package com.solmeno.frame.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据是一个列表的Adapter；子类只需实现getView
 */
public abstract class SingleDataSetListAdapter<T> extends BaseAdapter {

	protected List<T> mData;

	private Context context;

	public SingleDataSetListAdapter(List<T> data, Context context) {
		this.mData = data != null ? data : new ArrayList<T>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids don't stay with an item when the data changes.
		return position;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns the live list. Edits made through it need notifyDataSetChanged before they show.
	 */
	public List<T> getmData() {
		return mData;
	}

	/**
	 * 换成新的数据并刷新
	 */
	public void updateData(List<T> data) {
		this.mData = data != null ? data : new ArrayList<T>();
		// Makes the attached list read getCount and rebuild its rows from the new list.
		notifyDataSetChanged();
	}
}
