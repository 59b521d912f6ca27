package com.ibm.team.jfs.app.http.internal.params;

import org.apache.http.params.HttpParams;

/**
 * The HTTP params of the request that the current thread is serving, kept per thread.
 */
public class ThreadParams {

	private static final ThreadLocal<HttpParams> CURRENT = new ThreadLocal<HttpParams>();

	private ThreadParams() {
		// static methods only
	}

	/** @return the current thread's params, or null if none are set */
	public static HttpParams get() {
		return CURRENT.get();
	}

	/** Sets the current thread's params; null clears them. */
	public static void set(HttpParams params) {
		if (params == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(params);
		}
	}
}
