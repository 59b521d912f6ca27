/*
 * Keeps one list of HTTP request interceptors and one of response interceptors as attributes of an
 * HttpContext, so every bean wrapping the same context shares the same lists. Each list is created
 * lazily on first access and stored back under its own key. The overridden factory methods supply
 * LinkedList instances wrapped by Collections.synchronizedList.
 */
package com.ibm.team.lpa.common;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.HttpContext;
import unnamed.HttpRequestInterceptor;
import unnamed.HttpResponseInterceptor;

public class ServiceContextBean extends com.ibm.team.jfs.app.http.internal.context.ServiceContextBean {

	/**
	 * Attribute key for the cached request interceptor list; the response list uses a different
	 * key, so the two lists stay apart.
	 */
	public static final String SERVICE_REQUEST_INTERCEPTORS = "com.ibm.team.sandbox.service.requestInterceptors"; //$NON-NLS-1$

	public static final String SERVICE_RESPONSE_INTERCEPTORS = "com.ibm.team.sandbox.service.responseInterceptors"; //$NON-NLS-1$
	
    public ServiceContextBean(HttpContext context) {
        super(context);
    }

    @Override
    public List<HttpRequestInterceptor> getRequestInterceptors() {
        // Unchecked cast: a non-List attribute throws ClassCastException here, while wrong element
        // types only surface when elements are used.
        List<HttpRequestInterceptor> requestInterceptors = (List<HttpRequestInterceptor>)_context.getAttribute(ServiceContextBean.SERVICE_REQUEST_INTERCEPTORS);
        if (requestInterceptors == null) {
        	requestInterceptors = createRequestInterceptorList();
        	// Storing the new list back means later calls return this same instance, so
        	// interceptors a caller adds persist for the life of the context.
        	_context.setAttribute(ServiceContextBean.SERVICE_REQUEST_INTERCEPTORS, requestInterceptors);
        }
        return requestInterceptors;
    }

    @Override
    public List<HttpResponseInterceptor> getResponseInterceptors() {
        List<HttpResponseInterceptor> responseInterceptors = (List<HttpResponseInterceptor>)_context.getAttribute(ServiceContextBean.SERVICE_RESPONSE_INTERCEPTORS);
        if (responseInterceptors == null) {
        	responseInterceptors = createResponseInterceptorList();
        	_context.setAttribute(ServiceContextBean.SERVICE_RESPONSE_INTERCEPTORS, responseInterceptors);
        }
        return responseInterceptors;
    }

    @Override
    protected List<HttpRequestInterceptor> createRequestInterceptorList() {
        // Each call returns a fresh list; synchronizedList guards single calls, but iterating
        // still needs a synchronized block on the list.
        return Collections.synchronizedList(new LinkedList<HttpRequestInterceptor>());
    }
    
    @Override
    protected List<HttpResponseInterceptor> createResponseInterceptorList() {
        return Collections.synchronizedList(new LinkedList<HttpResponseInterceptor>());
    }
}
