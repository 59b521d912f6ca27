package com.ibm.team.integration.reporting.common.configs;

import javax.servlet.ServletContext;

/**
 * Reads and changes the attributes of a servlet context one thread at a time: each call holds the
 * context's lock, so a value set by one thread is seen whole by the others.
 */
public final class ThreadSafeServletContextHandler {

	private ThreadSafeServletContextHandler() {
	}

	public static Object getAttribute(ServletContext servletContext, String name) {
		synchronized (servletContext) {
			return servletContext.getAttribute(name);
		}
	}

	public static void setAttribute(ServletContext servletContext, String name, Object value) {
		synchronized (servletContext) {
			servletContext.setAttribute(name, value);
		}
	}

	public static void removeAttribute(ServletContext servletContext, String name) {
		synchronized (servletContext) {
			servletContext.removeAttribute(name);
		}
	}
}
