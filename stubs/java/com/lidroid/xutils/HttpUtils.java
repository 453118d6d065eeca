// Stand-in for xUtils 2 HttpUtils: HTTP requests and file downloads with HttpURLConnection on a fixed
// thread pool; every callback is posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests wait in the pool's queue (state WAITING) until one of configRequestThreadPoolSize threads
 * takes them. Downloads share the pool. autoRename of download is ignored: every caller passes false.
 */
public class HttpUtils {

	/** 两次 onLoading 之间的最短间隔 (ms) */
	private static final long LOADING_INTERVAL = 100;

	private int timeout = 15000;
	private int poolSize = 3;
	private String charset = "UTF-8";
	/** Kept only: this stand-in caches no answers. */
	private int httpCacheSize;
	private ExecutorService pool;

	public HttpUtils() {
	}

	/** Connect and read timeout in ms. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configHttpCacheSize(int httpCacheSize) {
		this.httpCacheSize = httpCacheSize;
		return this;
	}

	/** Takes effect if called before the first request (the pool is made then). */
	public HttpUtils configRequestThreadPoolSize(int poolSize) {
		this.poolSize = poolSize;
		return this;
	}

	/** Charset of the answer text given to onSuccess. */
	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/** Sends the request; onSuccess gets the answer's body text (T is String). */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		SendJob<T> job = new SendJob<T>(callBack, method, url, params == null ? new RequestParams() : params);
		pool().execute(job);
		return job;
	}

	/** Downloads url into the file target; onSuccess gets that File. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		DownloadJob job = new DownloadJob(callBack, url, target, autoResume);
		pool().execute(job);
		return job;
	}

	private synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(poolSize, r -> {
				Thread t = new Thread(r, "HttpUtils");
				t.setDaemon(true);
				return t;
			});
		}
		return pool;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static String appendQuery(String url, String query) {
		if (query.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	private static HttpException statusError(HttpURLConnection conn, int code) throws IOException {
		return new HttpException(code, code + " " + conn.getResponseMessage());
	}

	/** One request: its run() does the work on a pool thread and reports through deliver(). */
	private abstract static class Job<T> extends HttpHandler<T> implements Runnable {
		private final Handler main = new Handler(Looper.getMainLooper());
		/** Main thread only: the callback got its last call. */
		private boolean ended;
		protected int statusCode;

		Job(RequestCallBack<T> callBack) {
			super(callBack);
		}

		/** Does the request; returns the result, or anything once isCancelled(). */
		abstract T work() throws IOException, HttpException;

		@Override
		public void run() {
			if (isCancelled()) {
				deliver(State.CANCELLED, null);
				return;
			}
			deliver(State.STARTED, () -> getRequestCallBack().onStart());
			// This stub makes one attempt only: an IOException goes straight to onFailure. xUtils
			// 2 retries a failed request, three times by default.
			try {
				final T result = work();
				deliver(State.SUCCESS, () -> getRequestCallBack().onSuccess(new ResponseInfo<T>(result, statusCode)));
			} catch (HttpException e) {
				deliver(State.FAILURE, () -> getRequestCallBack().onFailure(e, e.getMessage()));
			} catch (IOException e) {
				final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				deliver(State.FAILURE, () -> getRequestCallBack().onFailure(new HttpException(e), msg));
			}
		}

		/**
		 * On the main thread: sets the state and makes the call. Once cancelled, the first delivery
		 * calls onCancelled() instead and the later ones nothing.
		 */
		void deliver(final State state, final Runnable call) {
			main.post(() -> {
				if (ended) {
					return;
				}
				RequestCallBack<T> callBack = getRequestCallBack();
				if (isCancelled()) {
					ended = true;
					if (callBack != null) {
						callBack.onCancelled();
					}
					return;
				}
				setState(state);
				ended = state == State.SUCCESS || state == State.FAILURE;
				if (callBack != null) {
					call.run();
				}
			});
		}
	}

	private class SendJob<T> extends Job<T> {
		private final HttpRequest.HttpMethod method;
		private final String url;
		private final RequestParams params;

		SendJob(RequestCallBack<T> callBack, HttpRequest.HttpMethod method, String url, RequestParams params) {
			super(callBack);
			this.method = method;
			this.url = url;
			this.params = params;
		}

		@SuppressWarnings("unchecked")
		@Override
		T work() throws IOException, HttpException {
			String query = params.getQueryString();
			String body = params.getBodyString();
			boolean post = method == HttpRequest.HttpMethod.POST;
			if (!post && !body.isEmpty()) {
				query = query.isEmpty() ? body : query + "&" + body;
			}
			HttpURLConnection conn = open(appendQuery(url, query));
			try {
				conn.setRequestMethod(method.name());
				if (post) {
					byte[] bytes = body.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					out.close();
				}
				statusCode = conn.getResponseCode();
				if (statusCode < 200 || statusCode >= 300) {
					throw statusError(conn, statusCode);
				}
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1 && !isCancelled()) {
					text.write(buf, 0, n);
				}
				in.close();
				return (T) text.toString(charset);
			} finally {
				conn.disconnect();
			}
		}
	}

	private class DownloadJob extends Job<File> {
		private final String url;
		private final File file;
		private final boolean autoResume;

		DownloadJob(RequestCallBack<File> callBack, String url, String target, boolean autoResume) {
			super(callBack);
			this.url = url;
			this.file = new File(target);
			this.autoResume = autoResume;
		}

		@Override
		File work() throws IOException, HttpException {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			long have = autoResume && file.isFile() ? file.length() : 0;
			HttpURLConnection conn = open(url);
			try {
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				statusCode = conn.getResponseCode();
				if (statusCode < 200 || statusCode >= 300) {
					throw statusError(conn, statusCode);
				}
				// 206: the server sends the rest, appended; any other 2xx sends the whole file again.
				boolean append = have > 0 && statusCode == HttpURLConnection.HTTP_PARTIAL;
				long current = append ? have : 0;
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : current + length;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buf = new byte[8192];
					long last = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						if (isCancelled()) {
							return file;
						}
						out.write(buf, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - last >= LOADING_INTERVAL) {
							last = now;
							loading(total, current);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				loading(total, current);
				return file;
			} finally {
				conn.disconnect();
			}
		}

		/** total unknown (no Content-Length): reports the bytes so far as the total. */
		private void loading(long total, final long current) {
			final long all = total < 0 ? current : total;
			deliver(State.LOADING, () -> getRequestCallBack().onLoading(all, current, false));
		}
	}
}
