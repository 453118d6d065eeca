// Stand-in for the JsBridge library's BridgeHandler: a Java handler for messages sent by the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

	/** Called on the main thread; function hands an answer back to the page. */
	void handler(String data, CallBackFunction function);
}
