/*
 * Hosts Fragment_Sign in the shared main layout, passing the "index" extra (default 0) set by
 * App.isSign or App.sign. The fragment is added only on first creation, because recreation
 * restores it.
 */
package com.quavanor.hcb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavanor.hcb.fragment.Fragment_Sign;
import com.quavanor.hcb.utils.Tuichu;

public class SignActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	Tuichu.getSingleton().addActivity(this);
	if (savedInstanceState == null) {
	getSupportFragmentManager().beginTransaction()
	.add(R.id.container, Fragment_Sign.instance(getIntent().getIntExtra("index", 0)),Fragment_Sign.class.getSimpleName())
	.commitAllowingStateLoss();
	}
	}
}
