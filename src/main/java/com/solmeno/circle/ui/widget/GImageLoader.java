/*
 * Wraps the Universal Image Loader behind one shared instance. The first call to getInstance
 * builds the fixed display options, configures the library's singleton loader with the application
 * context and initialises it. Later calls return the same object. Callers take the loader from
 * getImageLoader and pass one of the option sets to displayImage. Two option sets are built lazily
 * the first time their getters are called.
 */
package com.solmeno.circle.ui.widget;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;

/**
 * 用于加载网络图片的ImageLoader的封装，使用单例模式
 *
 */
public class GImageLoader {
	/**
	 * Created on the first call to getInstance and kept for the life of the process.
	 */
	private static GImageLoader instance;
	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions normalOptions;
	private DisplayImageOptions nonDicCacheOptions;
	private DisplayImageOptions appBgOptions;
	private DisplayImageOptions optionsForLoadImg;
	private DisplayImageOptions parkServiceItemDisplayOptions;
	private DisplayImageOptions redpacketOptions;
	private DisplayImageOptions circleLinkImageOptions;
	private DisplayImageOptions circleOrgAvatarImageOptions;


	private ImageLoader imageLoader;
	/**
	 * The method is synchronized so that two threads making the first call do not both build an
	 * instance and both initialise the library loader.
	 */
	synchronized public static GImageLoader getInstance() {
		if (instance == null) {
			instance = new GImageLoader();
			// Default options: placeholder for loading, empty URI and failure, memory and disk
			// caching, EXIF rotation, and corners rounded with a radius of 20 pixels.
			instance.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_image_download_2) // resource
															// or drawable
			.showImageForEmptyUri(R.drawable.ic_image_download_2) // resource
																// or drawable
			.showImageOnFail(R.drawable.ic_image_download_2) // resource or
																// drawable
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)  //是否进行exif旋转操作 default false
			.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
			.build();
			// Same as the default options, except that the avatar drawable is the placeholder.
			instance.avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_avatar_2) // resource
			// or drawable
			.showImageForEmptyUri(R.drawable.ic_avatar_2) // resource
			// or drawable
			.showImageOnFail(R.drawable.ic_avatar_2) // resource or
			// drawable
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)  //是否进行exif旋转操作 default false
			.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
			.build();
			// Same as the default options, but without rounding, so images are shown with square
			// corners.
			instance.normalOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_image_download_2) // resource
			.showImageForEmptyUri(R.drawable.ic_image_download_2) // resource
			.showImageOnFail(R.drawable.ic_image_download_2) // resource or
			// drawable
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)  //是否进行exif旋转操作 default false
			.build();
			instance.imageLoader = ImageLoader.getInstance();

			// Loads run at two below normal thread priority and are processed last-in-first-out,
			// so the newest request, usually for a view now on screen, runs first. Only one size
			// of each image is kept in memory, and disk cache file names are MD5 hashes of the
			// URI.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getInstance().getApplicationContext())		
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
			
			 // Used by BirthdayWaveDetailContent for link images.
			 instance.circleLinkImageOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_circle_link)
				.showImageForEmptyUri(R.drawable.ic_circle_link)
				.showImageOnFail(R.drawable.ic_circle_link)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)  //是否进行exif旋转操作 default false
				.build();
			 
			 instance.circleOrgAvatarImageOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)  //是否进行exif旋转操作 default false
				.build();
			 
			// The loader is initialised only after every field has been set, so the shared loader
			// is ready before getInstance first returns.
			instance.imageLoader.init(config);
			
		}
		
		return instance;
	}

	// 没有硬盘缓存的options
	public DisplayImageOptions getNonDicCacheOptions() {
		// Built on first use. It caches in memory only, so images shown with it are not written to
		// disk.
		if (nonDicCacheOptions == null) { 
			nonDicCacheOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_image_download_2) // resource
			.showImageForEmptyUri(R.drawable.ic_image_download_2) // resource
																// or drawable
			.showImageOnFail(R.drawable.ic_image_download_2) // resource or
																// drawable
			.cacheInMemory(true)
			.cacheOnDisc(false) // default
			.considerExifParams(true)  //是否进行exif旋转操作 default false
			.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
			.build();

		}
		return nonDicCacheOptions;
	}
	
	/**
	 * Built on first use. It has the same settings as normalOptions, but is a separate object.
	 */
	public DisplayImageOptions getOptionsForLoadImg() {
		if (optionsForLoadImg == null) { 
			optionsForLoadImg = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_image_download_2)
			.showImageForEmptyUri(R.drawable.ic_image_download_2)
			.showImageOnFail(R.drawable.ic_image_download_2)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)  //是否进行exif旋转操作 default false
			.build();

		}
		return optionsForLoadImg;
	}

	/**
	 * The field is set in getInstance, so it is non-null once a caller has an instance.
	 */
	public DisplayImageOptions getOptions() {
		return options;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public DisplayImageOptions getAvatarOptions() {
		return avatarOptions;
	}

	public DisplayImageOptions getNormalOptions() {
		return normalOptions;
	}

	/**
	 * Returns the field as it stands.
	 */
	public DisplayImageOptions getappBgOptions() {
		return appBgOptions;
	}

	public DisplayImageOptions getParkServiceItemDisplayOptions() {
		return parkServiceItemDisplayOptions;
	}

	public DisplayImageOptions getRedPacketOptions() {
		return redpacketOptions;
	}

	public DisplayImageOptions getCirlceLinkImageOptions(){
		return circleLinkImageOptions;
	}

	public DisplayImageOptions getCircleOrgAvatarImageOptions(){
		return circleOrgAvatarImageOptions;
	}

}
