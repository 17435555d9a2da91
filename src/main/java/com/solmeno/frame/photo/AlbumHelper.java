package com.solmeno.frame.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读出手机里的图片，按相册（bucket）分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private Context context;
	/**
	 * Keyed by bucket id; insertion order lists the albums in the order their first image was
	 * found.
	 */
	private final Map<String, PhotoAlbumBean> buckets = new LinkedHashMap<String, PhotoAlbumBean>();
	private int totalCount;
	private boolean loaded;

	public static synchronized AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept so the singleton never holds an Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * @param refresh 重新读取媒体库；否则第一次读取后沿用结果
	 */
	public List<PhotoAlbumBean> getImagesBucketList(boolean refresh) {
		if (refresh || !loaded) {
			buildImagesBucketList();
		}
		// A new list on each call, but the album objects in it are the cached ones.
		return new ArrayList<PhotoAlbumBean>(buckets.values());
	}

	/**
	 * 上一次读取时的图片总数
	 */
	public int getTotalCount() {
		return totalCount;
	}

	private void buildImagesBucketList() {
		buckets.clear();
		totalCount = 0;
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor != null) {
			try {
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows without a file path are skipped and not counted.
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(bucketIdIndex);
					PhotoAlbumBean album = buckets.get(bucketId);
					if (album == null) {
						album = new PhotoAlbumBean();
						album.setAlbumName(cursor.getString(bucketNameIndex));
						buckets.put(bucketId, album);
					}
					PhotoSelectBean bean = new PhotoSelectBean();
					bean.setUri("file://" + path);
					album.getImageList().add(bean);
					album.imageNum++;
					totalCount++;
				}
			} finally {
				cursor.close();
			}
		}
		loaded = true;
	}
}
