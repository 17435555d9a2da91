/*
 * Supplies albums to an album-picking list. Each row shows the first image of the album as its
 * cover, the album name, the public imageNum count in parentheses, and a marker visible only when
 * the album is flagged selected. The adapter keeps the caller's list reference, not a copy, so
 * changes to that list appear after notifyDataSetChanged.
 */
package com.solmeno.frame.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlavex.android.zhanpianyi.R;

import java.util.List;

/**
 * 相册选择弹窗的列表：封面（第一张图）、相册名、张数，当前相册带标记
 */
public class PhotoAlbumAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoAlbumBean> albums;

	public PhotoAlbumAdapter(Context context, List<PhotoAlbumBean> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. Every field is set again below, so nothing from an earlier album
		// stays in the row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_view_photo_album_item, parent, false);
		}
		PhotoAlbumBean album = albums.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.circle_album_cover);
		// The placeholder is set first so a recycled row never keeps another album's cover. It
		// stays when the album has no images or the loader has not been set up.
		cover.setImageResource(R.drawable.ic_image_download);
		List<PhotoSelectBean> images = album.getImageList();
		// The isInited check keeps displayImage from being called before the loader is set up
		// elsewhere.
		if (images != null && images.size() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(images.get(0).getUri(), cover);
		}
		((TextView) convertView.findViewById(R.id.circle_album_name)).setText(album.getAlbumName());
		((TextView) convertView.findViewById(R.id.circle_album_count)).setText("(" + album.imageNum + ")");
		// Only the album flagged selected shows the marker; GONE removes it from the layout for
		// the rest.
		convertView.findViewById(R.id.circle_album_selected).setVisibility(album.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
