/*
 * Builds four display setups once, in a lazily created singleton, and passes each request with one
 * of them to the shared ImageLoader. They differ in placeholder and decoding: the plain and big
 * setups show default_img while loading, for an empty url and on failure; the cover setup shows
 * default_head and does not fade; the none setup shows nothing in between.
 */
package com.quavanor.hcb.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavanor.hcb.R;
import com.quavanor.hcb.litener.AnimateFirstDisplayListener;

/**
 * 图片加载：Universal Image Loader 的显示配置（App.initImageLoader 先初始化 ImageLoader）。
 * Call from the main thread; images are cached in memory and on disk.
 */
public class ImageLoaderHelper {
	/**
	 * Created on the first get().
	 */
	private static ImageLoaderHelper helper;

	private final DisplayImageOptions options;
	private final DisplayImageOptions noneOptions;
	private final DisplayImageOptions bigOptions;
	private final DisplayImageOptions coverOptions;
	/** fades an image in the first time its url is shown */
	private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ImageLoaderHelper() {
		// Every setup caches in memory and on disk, so a url that has loaded once comes from the
		// cache afterward.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// No placeholder at all: the view keeps what it shows until a load succeeds.
		noneOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// Full-width pictures are decoded to the view's size in RGB_565 to save memory.
		bigOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// The same as options except for the head placeholder.
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * synchronized ensures that first calls from two threads build only one helper.
	 */
	public static synchronized ImageLoaderHelper get() {
		if (helper == null) {
			helper = new ImageLoaderHelper();
		}
		return helper;
	}

	/**
	 * 普通图片，default_img 占位（加载中、空地址、失败）
	 */
	public void disPlayImage(ImageView imageView, String url) {
		// An empty or null url shows default_img through showImageForEmptyUri.
		ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
	}

	/**
	 * 无占位图：加载成功前保留控件原有图片。An empty url loads nothing and leaves the view as it is.
	 */
	public void disPlayNoneImage(ImageView imageView, String url) {
		// UIL clears the view for an empty uri, so that case never reaches it.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, noneOptions, animateFirstListener);
	}

	/**
	 * 大图（整屏宽）
	 */
	public void disPlayBigImage(ImageView imageView, String url) {
		// Uses the same placeholders as disPlayImage; only the decoding differs.
		ImageLoader.getInstance().displayImage(url, imageView, bigOptions, animateFirstListener);
	}

	/**
	 * 头像，default_head 占位；空地址（未登录）显示 default_head
	 */
	public void disPlayCover(ImageView imageView, String url) {
		// Passes no listener, so covers never fade in.
		ImageLoader.getInstance().displayImage(url, imageView, coverOptions);
	}
}
