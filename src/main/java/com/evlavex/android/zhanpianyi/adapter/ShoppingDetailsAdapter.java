/*
 * Shows one image per row, taken from each map's filePath entry, and opens ImageBrowserActivity
 * with the full path list and the tapped position. pics holds the paths handed to the browser. It
 * is rebuilt from datas in refreshData and again each time getView inflates a new row, keeping the
 * order of datas and skipping maps without filePath.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.imageBrowser.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingDetailsAdapter extends BaseAdapter {

	/**
	 * The tag comes from ShoppingAdapter, so this class logs under that name.
	 */
	private String TAG = ShoppingAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private int size;
	private Activity activity;

	public BitmapUtils bitmapUtils;

	/**
	 * Filled when a new row view is inflated and rebuilt in refreshData.
	 */
	private ArrayList<String> pics = new ArrayList<String>();

	public ShoppingDetailsAdapter(Activity activity,
			List<Map<String, Object>> datas) {
		MyLog.v(TAG, "ShoppingDetailsAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		bitmapUtils = new BitmapUtils(activity);
		// The same cover drawable is used as the loading and the failure image.
		bitmapUtils
				.configDefaultLoadingImage(R.drawable.store_cover_bg);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.store_cover_bg);
	}

	// 刷新 shopping
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		// Cleared first so paths from the previous list do not stay in front of the new ones.
		pics.clear();
		for (Map<String, Object> map : datas) {
			// Only maps with a filePath key add an entry, so an index in pics matches a row
			// position only while every map has that key.
			if (map.containsKey("filePath")) {
				pics.add(map.get("filePath").toString());
			}
		}
		ShoppingDetailsAdapter.this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = "
				+ convertView);

		Holder holder;

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.shopping_details_item, null);
			holder = new Holder();

			holder.imageIV = (ImageView) convertView.findViewById(R.id.image); // 图片

			convertView.setTag(holder);

			// Rebuilds pics from the current datas. The key scan below gives the same result as
			// the containsKey check in refreshData.
			pics.clear();
			// 存放图片路径
			for (Map<String, Object> map : datas) {
				for (String key : map.keySet()) {
					if ("filePath".equals(key)) {
						pics.add(map.get("filePath").toString());
					}
				}
			}
		} else {
			holder = (Holder) convertView.getTag();
		}

		bitmapUtils.display(holder.imageIV,
				(String) datas.get(position).get("filePath"));

		// A new listener is set on each bind, so a recycled row opens the browser at its current
		// position, not the one it was first built for.
		holder.imageIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImageBrowserActivity.class);
				intent.putExtra("images", pics);
				// The row position goes to the browser along with the whole path list, and isdel
				// is false.
				intent.putExtra("position", position);
				intent.putExtra("isdel", false);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	private final class Holder {
		ImageView imageIV;
	}
}
