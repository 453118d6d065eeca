// Stand-in for the JsBridge library's BridgeWebView: a WebView whose page sends messages to Java
// handlers by name and gets their answers back.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page sends with window.WebViewJavascriptBridge.send(handlerName, data); the handler of that
 * name (else the default handler) runs on the main thread. An answer reaches the page as a call of
 * its function window.onBridgeAnswer(handlerName, data), when the page defines one.
 */
public class BridgeWebView extends WebView {

	/** The name of the Java object in the page. */
	public static final String BRIDGE_NAME = "WebViewJavascriptBridge";

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler defaultHandler;
	private final Handler main = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/** The object the page sees as window.WebViewJavascriptBridge. */
	public class Bridge {

		/** Called by the page on a WebView thread. */
		@JavascriptInterface
		public void send(final String handlerName, final String data) {
			main.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlers.get(handlerName);
					if (handler == null) {
						handler = defaultHandler;
					}
					if (handler != null) {
						handler.handler(data, new CallBackFunction() {
							@Override
							public void onCallBack(String answer) {
								// JsBridge hands the answer to the callback the page passed to
								// callHandler. In this stub the answer reaches only
								// window.onBridgeAnswer, and only when the page defines it.
								loadUrl("javascript:window.onBridgeAnswer&&window.onBridgeAnswer(" + JSONObject.quote(handlerName) + "," + JSONObject.quote(answer) + ");");
							}
						});
					}
				}
			});
		}
	}
}
