package com.quavanor.hcb.task;

public class MyAsyncTask {
	public static <T> void executor(MyTask.OperateListener<T> operateListener) {
		new MyTask<T>(operateListener) {

			@Override
			public T startTask() {
				T result = null;
				if (operateListener != null) {
					if (operateListener instanceof MyTask.OperateListener) {
						result = ((MyTask.OperateListener<T>) operateListener).operate();
					} else if (operateListener instanceof MyTask.OperatePublishListener) {
						((MyTask.OperatePublishListener<T>) operateListener).publish(result);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(T result) {
				super.onPostExecute(result);
				if (result != null && operateListener != null
						&& operateListener instanceof MyTask.OperateResultListener) {
					((MyTask.OperateResultListener<T>) operateListener).result(result);
				}
			}
		}.execute();
	}
}
