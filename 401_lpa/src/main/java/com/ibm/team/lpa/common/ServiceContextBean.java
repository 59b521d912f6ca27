/*
 * Keeps the service request and response interceptor lists as attributes of an HttpContext and
 * creates each lazily on first access, so every bean built over the same context sees the same
 * lists. The getters call the protected create methods only when the attribute is absent.
 */
package com.ibm.team.lpa.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Bean giving access to the service interceptor lists kept in the HttpContext.
 */
public class ServiceContextBean extends com.ibm.team.jfs.app.http.internal.context.ServiceContextBean {
    /**
     * Context attribute keys; any code that reads the lists straight from the context must use
     * these same strings.
     */
    public final static String  SERVICE_REQUEST_INTERCEPTORS = "com.ibm.team.sandbox.service.requestInterceptors"; //$NON-NLS-1$
    public final static String  SERVICE_RESPONSE_INTERCEPTORS = "com.ibm.team.sandbox.service.responseInterceptors"; //$NON-NLS-1$

    public ServiceContextBean(HttpContext context) {
        super(context);
    }

   public List<HttpRequestInterceptor> getRequestInterceptors() {
        // Unchecked cast: the attribute under this key must hold a List of request interceptors.
        List<HttpRequestInterceptor> list = (List<HttpRequestInterceptor>)_context.getAttribute(SERVICE_REQUEST_INTERCEPTORS);
        if (list == null) {
            list = createRequestInterceptorList();
        }
        return list;
    }

   public List<HttpResponseInterceptor> getResponseInterceptors() {
       List<HttpResponseInterceptor> list = (List<HttpResponseInterceptor>)_context.getAttribute(SERVICE_RESPONSE_INTERCEPTORS);
       if (list == null) {
           list = createResponseInterceptorList();
       }
       return list;
    }


    /**
     * Wraps the list with Collections.synchronizedList, so single calls are synchronized but
     * iterating still requires synchronizing on the list. An override must store its list in the
     * context, or the getter builds a new one on each call.
     */
    protected List<HttpRequestInterceptor> createRequestInterceptorList() {
        List<HttpRequestInterceptor> list = Collections.synchronizedList(new ArrayList<HttpRequestInterceptor>());
        _context.setAttribute(SERVICE_REQUEST_INTERCEPTORS, list);
        return list;
    }

    
    protected List<HttpResponseInterceptor> createResponseInterceptorList() {
        List<HttpResponseInterceptor> list = Collections.synchronizedList(new ArrayList<HttpResponseInterceptor>());
        _context.setAttribute(SERVICE_RESPONSE_INTERCEPTORS, list);
        return list;
    }

}
