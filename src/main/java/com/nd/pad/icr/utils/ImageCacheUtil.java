/*
 * Sets up the shared Universal Image Loader singleton and wraps its display and load calls. The
 * other methods all go through ImageLoader.getInstance(), so they expect init to have run first.
 * The user-picture variants add a classid query parameter to the URL, then hand off to
 * displayImage or loadImage. Those build new DisplayImageOptions on each call, caching in memory
 * and on disk. displayImage binds the bitmap to an ImageView, while loadImage passes it to a
 * listener.
 */
package com.nd.pad.icr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.nd.pad.icr.model.PathConf;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 图片缓存工具类
 * 
 */
public final class ImageCacheUtil {

	private ImageCacheUtil() {
		super();
	}

	public static void init(Context context) {
		File cacheDir = new File(PathConf.IMAGE_CACHE_DIR);
		// Disk cache files are named by ImageUrlFileNameGenerator under PathConf.IMAGE_CACHE_DIR.
		// The memory cache gets a byte size limit and keeps only one size per image. LIFO order
		// serves the most recently requested images first, and the downloader uses 5000 ms connect
		// and 30000 ms read timeouts.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(90, 150)
				.threadPoolSize(10)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new LRULimitedMemoryCache(2097152))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(200)
				.diskCache(
						new ImageDisckCashe(cacheDir, null,
								new ImageUrlFileNameGenerator()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context,
								5000,
								30000));
		// Verbose loader logging follows the app's own debug-log switch.
		if (LogUtils.isDebugLogOpen()) {
			config.writeDebugLogs();
		}

		// Installs the configuration on the singleton; the display and load methods depend on
		// this.
		ImageLoaderConfiguration imageLoaderConf = config.build();
		ImageLoader.getInstance().init(imageLoaderConf);
	}

	/**
	 * 加载用户头像
	 * 
	 * @param url
	 * @param classId
	 * @param imageAware
	 * @param defalutImageId
	 * @param errorImageId
	 */
	public static void displayUserPic(String url, String classId,
			ImageView imageAware, int defalutImageId, int errorImageId) {
		String userPicUrl;
		// Adds classid as the first query parameter when the URL has none, otherwise as an extra
		// one. For example, a/b.png becomes a/b.png?classid=7 and a/b.png?x=1 becomes
		// a/b.png?x=1&classid=7. A null url throws NullPointerException here.
		if (!url.contains("?")) {
			userPicUrl = url + "?classid=" + classId;
		} else {
			userPicUrl = url + "&classid=" + classId;
		}

		displayImage(userPicUrl, imageAware, defalutImageId, errorImageId);
	}

	/**
	 * 加载用户头像,无默认和加载失败图
	 * 
	 * @param url
	 * @param classId
	 * @param imageAware
	 */
	public static void displayUserPic(String url, String classId,
			ImageView imageAware) {
		String userPicUrl;
		// Same URL rule as the overload above, but without placeholder images.
		if (!url.contains("?")) {
			userPicUrl = url + "?classid=" + classId;
		} else {
			userPicUrl = url + "&classid=" + classId;
		}

		displayImage(userPicUrl, imageAware);
	}

	/**
	 * 展示图片，可指定默认图片和加载失败图片
	 * 
	 * @param url
	 * @param imageAware
	 * @param defalutImageId
	 * @param errorImageId
	 */
	public static void displayImage(String url, ImageView imageAware,
			int defalutImageId, int errorImageId) {
		// The default image shows while loading and for an empty URI; the error image shows on
		// failure. new Handler() binds to the calling thread's Looper, so call this from a thread
		// that has one, such as the main thread.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.showImageOnLoading(defalutImageId)
				.showImageForEmptyUri(defalutImageId)
				.showImageOnFail(errorImageId).build();
		ImageLoader.getInstance().displayImage(url, imageAware, options);
	}

	/**
	 * 加载用户头像
	 * 
	 * @param url
	 * @param classId
	 * @param imageLoadingListener
	 */
	public static void loadUserPic(String url, String classId,
			ImageLoadingListener imageLoadingListener) {
		String userPicUrl;
		// Same classid rule as displayUserPic; the result goes to the listener rather than a view.
		if (!url.contains("?")) {
			userPicUrl = url + "?classid=" + classId;
		} else {
			userPicUrl = url + "&classid=" + classId;
		}

		loadImage(userPicUrl, imageLoadingListener);
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageLoadingListener
	 */
	public static void loadImage(String url,
			ImageLoadingListener imageLoadingListener) {
		// Has no placeholder images because no view is involved; the listener gets the bitmap or
		// the failure. It has the same Looper requirement as displayImage.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
		ImageLoader.getInstance().loadImage(url, options, imageLoadingListener);
	}

	/**
	 * 展示图片
	 * 
	 * @param url
	 * @param imageAware
	 */
	public static void displayImage(String url, ImageView imageAware) {
		// Same options as the four-argument displayImage, minus the loading, empty and failure
		// images.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
		ImageLoader.getInstance().displayImage(url, imageAware, options);
	}

}
