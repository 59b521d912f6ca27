/*
 * Keeps the servlet request of the current thread so code without the request in hand can read the
 * client's preferred locales. setContext builds a context from a servlet request, or from an HTTP
 * request whose params carry one, and stores it for the thread. getCurrent and getContext read it
 * back. A thread that reads before any set gets an empty context, whose getLocales returns null.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import com.ibm.team.jfs.app.RequestParams;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.params.HttpParams;

public class ProcessAuthoringServiceContext {

	/**
	 * ThreadLocal gives each thread its own slot, so requests running on different threads never
	 * see each other's context.
	 */
	private static ThreadLocal<ProcessAuthoringServiceContext> threadLocal = new ThreadLocal<ProcessAuthoringServiceContext>();

	private HttpServletRequest request;

	private ProcessAuthoringServiceContext(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Unwraps the servlet request that RequestParams keeps in the request's params.
	 */
	private ProcessAuthoringServiceContext(HttpRequest request) {
		this.request = (HttpServletRequest) RequestParams
				.getServletRequest(request.getParams());
	}

	private ProcessAuthoringServiceContext() {
		request = null;
	}

	public static ProcessAuthoringServiceContext getCurrent() {
		return getContext();
	}

	public static void setCurrent(ProcessAuthoringServiceContext context) {

		threadLocal.set(context);
	}

	public static ProcessAuthoringServiceContext getContext() {

		ProcessAuthoringServiceContext context = threadLocal.get();

		if (context == null) {
			context = new ProcessAuthoringServiceContext();
			threadLocal.set(context);
		}
		return context;
	}

	public static void setContext(HttpServletRequest request) {

		setCurrent(new ProcessAuthoringServiceContext(request));
	}

	public static void setContext(HttpRequest request) {

		setCurrent(new ProcessAuthoringServiceContext(request));
	}

	public Enumeration<Locale> getLocales() {

		if (request != null) {
			Enumeration<Locale> locales = request.getLocales();
			return locales;
		}
		return null;
	}

	/**
	 * Unlike getLocales, this reads the locales straight from the given request's params and uses
	 * no thread state.
	 */
	@SuppressWarnings("unchecked")
	public static Enumeration<Locale> getRequestLocales(HttpRequest request) {
		HttpParams params = request.getParams();
		return Collections.enumeration(RequestParams.getLocales(params));
	}
}
