/*
 * Supplies string values to template processing through callbacks found by reflection. Any public
 * method that takes a single String counts as a callback, and its name is listed by
 * getCallbackNames. The request-based constructor captures the context path and locale, which the
 * URL, contextRoot and locale callbacks return. With the no-argument constructor these stay null.
 */
package com.ibm.team.jfs.zazl.rest.callback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.PageResources;

/**
 * A default callback handler implementation, to be used as a starting point for other callback handler implementations.
 */
public class DefaultCallbackHandler implements ICallbackHandler {

    /**
     * Static, so the class created first sets the names for this class and all its subclasses.
     */
    protected static String[] callbackNames;

    protected String contextRoot;
    protected String localeString;
    protected HttpServletRequest request;

    public DefaultCallbackHandler(HttpServletRequest request) {
        // Runs the no-argument constructor first, so the shared name list exists before the
        // request fields are set.
        this();

        this.request = request;
        this.contextRoot = request.getContextPath();
        this.localeString = request.getLocale().toString();
    }

    public DefaultCallbackHandler() {
        super();

        // The callback names are collected once and shared by all instances
        if (callbackNames == null) {
            final List<String> callbackNameList = new ArrayList<String>();
            collectCallbackNames(callbackNameList);
            callbackNames = callbackNameList.toArray(new String[callbackNameList.size()]);
        }
    }

    public final String[] getCallbackNames() {
        return DefaultCallbackHandler.callbackNames;
    }

    protected void collectCallbackNames(List<String> callbackNameList) {
        // getMethods also returns inherited and static public methods. In this class the five
        // one-String methods below qualify, such as generateJSUrl.
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            final Class<?>[] parameterTypes = method.getParameterTypes();
            // Only the parameter list is checked, not the return type.
            if ((parameterTypes.length == 1) && "java.lang.String".equals(parameterTypes[0].getName())) { //$NON-NLS-1$
                callbackNameList.add(method.getName());
            }
        }
    }

    public String generateJSUrl(String json) {
        // With context root "/app" the result is "/app", then JS_URL, "/", MIN, "/" and the json
        // argument.
        return String.format("%s%s/%s/%s", contextRoot, PageResources.JS_URL, PageResources.MIN, json);
    }

    public String generateCSSUrl(String json) {
        return String.format("%s%s/%s", contextRoot, PageResources.CSS_URL, json);
    }

    public String contextRoot(String json) {
        return contextRoot;
    }

    public String orientation(String json) {
        return "";
    }

    public String locale(String json) {
        return localeString;
    }

}
