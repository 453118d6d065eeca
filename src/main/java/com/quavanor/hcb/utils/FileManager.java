/*
 * Works out the download and image folders once, in the static initializer, and creates a folder
 * when asked.
 */
package com.quavanor.hcb.utils;

import android.content.Context;

import com.quavanor.hcb.App;

import java.io.File;

/**
 * 文件目录。Set when the class is first used, which must be after App.onCreate has set the app
 * context: under the app's external files folder, else its internal files folder.
 */
public class FileManager {
	/** 下载的安装包 (appid.apk) */
	public static File appCache;
	/** 图片缓存 (Universal Image Loader disk cache) */
	public static File appImageCache;

	static {
		Context context = App.getAppContext();
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal storage.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		// Only the paths are built here; fileMkdirs creates each folder when it is needed.
		appCache = new File(root, "download");
		appImageCache = new File(root, "image");
	}

	/**
	 * Creates the directory and its parents.
	 *
	 * @return whether the directory exists afterwards
	 */
	public static boolean fileMkdirs(File file) {
		// Skips mkdirs when the folder already exists, because mkdirs also returns false for an
		// existing folder.
		return file.isDirectory() || file.mkdirs();
	}
}
