package com.ibm.team.repository.common.transport;

/**
 * An HTTP request under way that can be aborted from another thread.
 */
public interface IAbortableHttpRequest {

	/**
	 * @return the URI the request goes to
	 */
	String getURI();

	/**
	 * Aborts the request: the thread that waits for it gets an I/O error.
	 */
	void abort();
}
