// Stand-in for the JsBridge library's DefaultHandler: answers a message no named handler takes.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

	/** Answers the page with an empty string. */
	@Override
	public void handler(String data, CallBackFunction function) {
		function.onCallBack("");
	}
}
