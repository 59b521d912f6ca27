/*
 * Wraps an incoming request and captures its Cookie header values, context path and request URL at
 * construction, so they stay readable from the wrapper afterwards. Cookie lookups are served from
 * that captured list, other header lookups go to the wrapped request, and the header names are
 * reported as empty.
 */
package com.ibm.team.serversplit.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ServerSplitHttpServletRequest extends HttpServletRequestWrapper {

	private Map<String, List<String>> headers = new HashMap<>();
	private String contextPath;
	private StringBuffer requestURL;

	@SuppressWarnings("unchecked")
	public ServerSplitHttpServletRequest(HttpServletRequest request) {
		super(request);
		// The field initializer has already created the headers map before this runs, so the
		// Cookie list can be stored in it here.
		initializeCookiesStoredInRequest();
		initializeContextPath();
	}

	private void initializeCookiesStoredInRequest() {
		Enumeration cookies = ((HttpServletRequest) this.getRequest()).getHeaders("Cookie"); //$NON-NLS-1$

		List headerValues = new ArrayList();
		headers.put("Cookie", headerValues); //$NON-NLS-1$

		while (cookies.hasMoreElements()) {
			String value = (String) cookies.nextElement();
			headerValues.add(value);
		}
	}

	private void initializeContextPath() {
		this.contextPath = ((HttpServletRequest) this.getRequest()).getContextPath();
		this.requestURL = ((HttpServletRequest) this.getRequest()).getRequestURL();
	}

	public String getContextPath() {
		return contextPath;
	}

	/**
	 * Returns the same captured StringBuffer on every call, so a caller that appends to it changes
	 * what later callers receive.
	 */
	public StringBuffer getRequestURL() {
		return this.requestURL;
	}

	@SuppressWarnings("unchecked")
	public Enumeration getHeaders(String name) {
		if (name.equals("Cookie")) { //$NON-NLS-1$
			List cookieValues = headers.get("Cookie"); //$NON-NLS-1$
			return new RequestHeaderEnumertion(cookieValues.iterator());
		}
		return super.getHeaders(name);
	}

	public String getHeader(String name) {
		return super.getHeader(name);
	}

	@SuppressWarnings("unchecked")
	public Enumeration getHeaderNames() {
		// Always returns an empty enumeration, even when the wrapped request has headers.
		return new RequestHeaderEnumertion(new ArrayList().iterator());
	}

	@SuppressWarnings("unchecked")
	private static class RequestHeaderEnumertion implements Enumeration {
		private Iterator iterator;

		private RequestHeaderEnumertion(Iterator iterator) {
			this.iterator = iterator;
		}

		public boolean hasMoreElements() {
			return iterator.hasNext();
		}

		public Object nextElement() {
			return iterator.next();
		}

	}

}
