package com.ibm.team.workitem.web.util.async;

/**
 * Continuation for async steps. SyncRunner implements it to advance its queue.
 */
public interface IAsyncCallback<T> {

	/**
	 * Function invoked with result of the async method when it successfully completes
	 * @param result
	 */
	void next(T result);

	/**
	 * Function invoked with thrown exception when async method fails
	 * @param exception
	 */
	void fail(Exception exception);
}
