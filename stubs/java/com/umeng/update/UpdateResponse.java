// Stand-in for Umeng update's UpdateResponse: the newer version an update check found.
package com.umeng.update;

public class UpdateResponse {

	/** 版本名 */
	public String version;
	public int versionCode;
	/** 更新内容 */
	public String updateLog;
	/** 下载地址 */
	public String path;

	public UpdateResponse(String version, int versionCode, String updateLog, String path) {
		this.version = version;
		this.versionCode = versionCode;
		this.updateLog = updateLog;
		this.path = path;
	}
}
