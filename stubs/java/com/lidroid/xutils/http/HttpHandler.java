// Stand-in for xUtils 2 HttpHandler: the handle of one running request, keeping its state and callback.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * The state moves WAITING → STARTED → LOADING → SUCCESS or FAILURE; the worker (HttpUtils) sets it
 * on the main thread just before the matching callback. cancel() sets CANCELLED at once.
 */
public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	protected HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	protected void setState(State state) {
		this.state = state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/**
	 * Stops the request: the worker stops at its next read and the callback then gets onCancelled().
	 * A request that already ended (SUCCESS or FAILURE) is left as it is.
	 */
	public void cancel() {
		// xUtils 2 sets CANCELLED even on a request that already ended, and calls onCancelled()
		// from cancel() itself; this stub does neither.
		if (state != State.SUCCESS && state != State.FAILURE) {
			cancelled = true;
			state = State.CANCELLED;
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
