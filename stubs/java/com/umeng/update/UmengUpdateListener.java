// Stand-in for Umeng update's UmengUpdateListener: the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * Called on the main thread. updateStatus: 0 a newer version (updateInfo names it), 1 none,
	 * 2 no network, or not on Wi-Fi while only Wi-Fi is allowed, 3 the check failed. updateInfo is null unless 0.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
