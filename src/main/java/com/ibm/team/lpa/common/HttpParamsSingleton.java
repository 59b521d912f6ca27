/*
 * Holds one process-wide HttpParams and HttpContext in static fields; both stay null until set
 * through INSTANCE, and the static getters return whatever was stored last.
 */
package com.ibm.team.lpa.common;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpParamsSingleton {
	public static final HttpParamsSingleton INSTANCE = new HttpParamsSingleton ();
	
	private static HttpParams httpParams = null;
	private static HttpContext httpContext = null;
	
	public static HttpParams getHttpParams (){
		return httpParams;
	}
	
	/**
	 * Though an instance method, it replaces the static field shared by every caller.
	 */
	public void setHttpParams (HttpParams httpParams) {
		HttpParamsSingleton.httpParams = httpParams;
	}
	
	public static HttpContext getHttpContext () {
		return httpContext;
	}
	
	public void setHttpContext (HttpContext httpContext) {
		HttpParamsSingleton.httpContext = httpContext;
	}
	
}
