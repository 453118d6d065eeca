package com.quavanor.hcb.litener;

import android.os.Bundle;

public interface OnNavigationLitener {
	int TAB1 = 0, TAB2 = 1, SIGN = 3,UPDATE_SIGN=4, UPDATE_APP = 5, OPEN_APP = 6,
			RECEIVESUCCESS = 7;

	public void OnNavigation(int type, Bundle bundle);
}
