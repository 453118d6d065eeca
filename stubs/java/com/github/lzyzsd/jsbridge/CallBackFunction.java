// Stand-in for the JsBridge library's CallBackFunction: hands a handler's answer back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);
}
