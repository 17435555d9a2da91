/*
 * Wraps an array as wheel items: the count is the array length, and an item's text is the element
 * itself if it is a CharSequence, otherwise its toString().
 */
package com.evlavex.android.zhanpianyi.widget.wheel.adapters;

import android.content.Context;

/**
 * The items of a {@link com.evlavex.android.zhanpianyi.widget.wheel.WheelView}, taken from an array.
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// Out-of-range indices give null, which WheelView.onDraw uses to leave the rows past
		// either end blank.
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}
}
