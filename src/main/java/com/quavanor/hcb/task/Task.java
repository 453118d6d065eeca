package com.quavanor.hcb.task;

public interface Task<T> {
	public void run(T param);
	
}
