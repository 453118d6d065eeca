/*
 * A base AsyncTask with no parameters or progress. doInBackground calls the subclass's startTask
 * on the worker thread, and onPostExecute receives its result on the main thread. The listener
 * interfaces describe work and the hand-off of results; subclasses reach the stored listener
 * through operateListener.
 */
package com.quavanor.hcb.task;

import android.os.AsyncTask;

/**
 * 异步任务：startTask 在后台线程运行，onPostExecute 在主线程收到它的结果
 */
public abstract class MyTask<T> extends AsyncTask<Void, Void, T> {

	/**
	 * Set by the constructor and left for subclasses to use.
	 */
	protected OperateListener<T> operateListener;

	public MyTask(OperateListener<T> operateListener) {
		this.operateListener = operateListener;
	}

	/**
	 * Runs on the background thread; its value goes to onPostExecute.
	 */
	public abstract T startTask();

	@Override
	protected T doInBackground(Void... params) {
		return startTask();
	}

	/**
	 * 后台操作
	 */
	public interface OperateListener<T> {
		T operate();
	}

	/**
	 * 后台操作，并在主线程接收结果
	 */
	public interface OperateResultListener<T> extends OperateListener<T> {
		void result(T t);
	}

	public interface OperatePublishListener<T> {
		void publish(T t);
	}
}
