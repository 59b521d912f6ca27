/*
 * Keeps a per-thread context holding the servlet request being served, so code without a request
 * parameter, such as ClientMessages.getLocales, can read the client's preferred locales. A request
 * is installed with setContext or setCurrent. getContext returns the installed context, or creates
 * and stores an empty one, whose getLocales yields null.
 */
package com.ibm.team.process.internal.jfs.utils;

import com.ibm.team.jfs.app.RequestParams;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.params.HttpParams;

/**
 * ProcessAuthoringServiceContext provides the context for the service.
 */
public class ProcessAuthoringServiceContext {

    /**
     * One context per thread: setCurrent replaces it, and a value set on one thread is not seen by
     * others.
     */
    private static ThreadLocal<ProcessAuthoringServiceContext> threadLocal = new ThreadLocal<ProcessAuthoringServiceContext>();

    private HttpServletRequest request = null;
    
    private ProcessAuthoringServiceContext(HttpServletRequest request) {
        this.request = request;
    }

    private ProcessAuthoringServiceContext(HttpRequest request) {
        // The servlet request is taken from the request's params, so getLocales later reads that
        // servlet request's locales.
        this.request = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());
    }

    private ProcessAuthoringServiceContext() {
    }

    public static ProcessAuthoringServiceContext getCurrent() {
        return getContext();
    }

    public static void setCurrent(ProcessAuthoringServiceContext context) {
        threadLocal.set(context);
    }

    public static ProcessAuthoringServiceContext getContext() {
        ProcessAuthoringServiceContext context = threadLocal.get();
        if(context == null) {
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
            return request.getLocales();
        }

        // Null rather than an empty enumeration signals that there is no request, and
        // ClientMessages.getLocales then falls back to the default locale.
        return null;
    }

    /**
     * Given the current request with request params, returns
     * locales in order of best to worst match.
     */
    public static Enumeration<Locale> getRequestLocales(HttpRequest request) {
        // Unlike getLocales, this reads locales from the given request's params, not from the
        // thread's context.
        HttpParams params = request.getParams();
        return Collections.enumeration(RequestParams.getLocales(params));
    }

}
