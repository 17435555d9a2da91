/*
 * Fills the hotel photo grid. Each cell loads the map's "pic500" URL through BitmapUtils and shows
 * its "title". Tapping a cell opens ImageShowViewpagerActivity with the whole list and the tapped
 * position.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.hotel.ImageShowViewpagerActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 酒店相册网格：每格一张图（pic500）和它的标题，点开后全屏逐张浏览。
 */
public class PictureGridViewAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<Map<String, Object>> datas;
	/**
	 * The same loader, with a placeholder shown both while an image loads and when loading fails,
	 * serves every cell.
	 */
	public BitmapUtils bu;

	public PictureGridViewAdapter(Activity activity, List<Map<String, Object>> datas) {
		this.activity = activity;
		this.datas = datas;
		bu = new BitmapUtils(activity);
		bu.configDefaultLoadingImage(R.drawable.placeholder_rectangle_06);
		bu.configDefaultLoadFailedImage(R.drawable.placeholder_rectangle_06);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never called for it.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.grid_item_picture, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.grid_picture);
			holder.title = (TextView) convertView.findViewById(R.id.grid_picture_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> picture = datas.get(position);
		// String.valueOf turns a missing value into the text "null", which is handed on as the URL
		// and the title.
		bu.display(holder.picture, String.valueOf(picture.get("pic500")));
		holder.title.setText(String.valueOf(picture.get("title")));
		// The listener is replaced on every bind, so a recycled cell opens its current position
		// rather than the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImageShowViewpagerActivity.class);
				// The whole list goes as a single extra, and the cast requires the list object to
				// be Serializable. startPos carries the tapped index.
				intent.putExtra("imgList", (Serializable) datas);
				intent.putExtra("startPos", position);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		ImageView picture;
		TextView title;
	}
}
