/*
 * Holds one process-wide HttpParams and HttpContext, written through setters on any instance and
 * read through static getters, so readers see null until a setter has run.
 */
package com.ibm.team.lpa.common;

import unnamed.HttpContext;
import unnamed.HttpParams;

public class HttpParamsSingleton {
	public static HttpParamsSingleton INSTANCE = new HttpParamsSingleton();
	/**
	 * Static, so every instance shares this value; a later set replaces it for all callers.
	 */
	private static HttpParams httpParams;
	private static HttpContext httpContext;
	
	public HttpParamsSingleton() {
		// Do nothing
	}

	public static HttpParams getHttpParams() {
		return HttpParamsSingleton.httpParams;
	}

	public void setHttpParams(HttpParams httpParams) {
		HttpParamsSingleton.httpParams = httpParams;
	}
	
	public static HttpContext getHttpContext() {
		return HttpParamsSingleton.httpContext;
	}

	public void setHttpContext(HttpContext httpContext) {
		HttpParamsSingleton.httpContext = httpContext;
	}
}
