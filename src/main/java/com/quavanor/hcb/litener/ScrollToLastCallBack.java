package com.quavanor.hcb.litener;

public interface ScrollToLastCallBack {

	public void onScrollToLast(int position);

}
