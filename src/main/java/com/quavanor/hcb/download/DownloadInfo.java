/*
 * A mutable record of one download, saved and restored by DownloadManager. It groups what
 * identifies the app (appid, packagename, url), where the file goes and the name it is shown
 * under, byte counts for progress, the xUtils HttpHandler state with the resume and rename
 * options, and a flag for install status. The live HttpHandler is kept only in memory.
 */
package com.quavanor.hcb.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 下载记录。DownloadManager 以 Gson 保存，handler 不保存。
 */
public class DownloadInfo {
	private String appid;
	private String packagename;
	private String url;
	/** 保存的文件路径 */
	private String fileSavePath;
	/** 显示的名称 */
	private String fileName;
	/** 图标地址 */
	private String logimg;
	private long down_count;
	/**
	 * Byte counts. For example, progress 3145728 of fileLength 12582912 is 25% (3145728 * 100 /
	 * 12582912).
	 */
	private long fileLength;
	private long progress;
	/** A new record is queued until its download starts; never null. */
	private HttpHandler.State state = HttpHandler.State.WAITING;
	private boolean autoResume;
	private boolean autoRename;
	/** 2 = the package was installed */
	private int flag;
	/**
	 * transient keeps this field out of Gson's output, so a restored record has a null handler
	 * until setHandler is called again; check for null before using it.
	 */
	private transient HttpHandler<File> handler;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLogimg() {
		return logimg;
	}

	public void setLogimg(String logimg) {
		this.logimg = logimg;
	}

	public long getDown_count() {
		return down_count;
	}

	public void setDown_count(long down_count) {
		this.down_count = down_count;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public HttpHandler.State getState() {
		return state;
	}

	/**
	 * A restored record keeps its saved state, so a record saved while LOADING reads back as
	 * LOADING with no handler behind it.
	 */
	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
