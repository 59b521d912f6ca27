package com.ibm.team.jfs.app;

import org.apache.http.protocol.HttpContext;

/**
 * The HTTP context of the outgoing requests that the current thread makes (authentication
 * state, cookies, OAuth settings), kept per thread.
 */
public class ThreadContext {

	private static final ThreadLocal<HttpContext> CURRENT = new ThreadLocal<HttpContext>();

	private ThreadContext() {
		// static methods only
	}

	/** @return the current thread's HTTP context, or null if none is set */
	public static HttpContext get() {
		return CURRENT.get();
	}

	/** Sets the current thread's HTTP context; null clears it. */
	public static void set(HttpContext context) {
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
	}
}
