/*
 * Captures the wrapped servlet request's headers, context path, request URL, locales, default
 * locale, roles and remote user once, in the constructor, and answers those getters from the
 * captured fields. After construction the overridden getters read only these fields and never the
 * wrapped request, so the snapshot stays readable once the original request is gone. Any getter
 * not overridden here still goes to the wrapped request through HttpServletRequestWrapper. Header
 * and locale enumerations are built fresh on each call over the stored lists using the private
 * iterator adapter.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.common.service.IPermissionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper to detach the underling request and which is use to stored a copy of the original request headers
 */
public class InThreadHttpServletRequest extends HttpServletRequestWrapper {

    /**
     * Shared enumeration with no elements, returned by getHeaders for a name that was not
     * captured, so a caller's hasMoreElements loop ends at once.
     */
    private static final Enumeration<?> EMPTY_ENUM = new Enumeration<Object>() {
        public boolean hasMoreElements() {
            return false;
        }

        public Object nextElement() {
            return null;
        }
    };

    /**
     * Maps each header name to all of its values in the order the wrapped request listed them;
     * lookups are exact HashMap key matches, so a name must match the stored case.
     */
    private Map<String, List<String>> headers;
    private String contextPath;
    private StringBuffer requestUrl;
    private List<Locale> locales;
    private Locale defaultLocale;

    private Set<String> roles;
    private String remoteUser;

    public InThreadHttpServletRequest(HttpServletRequest request) {
        super(request);

        // Store request url
        this.requestUrl = request.getRequestURL();

        // Init headers map only with header available when init the state of the constructor
        headers = new HashMap<String, List<String>>(10);
        // The map must be assigned on the line above before this call, because initializeHeaders
        // puts entries into it.
        initializeHeaders();

        // Store context path
        initializeContextPath();

        // Store locales
        locales = new ArrayList<Locale>();
        for (Enumeration<?> enumeration = request.getLocales(); enumeration.hasMoreElements();) {
            locales.add((Locale) enumeration.nextElement());
        }
        // Store default locale
        defaultLocale = request.getLocale();

        // Store authenticated roles
        roles = new HashSet<String>();
        // Only role names in IPermissionService.ALL_GROUPS are probed, so isUserInRole later
        // answers false for any other name even if the wrapped request would have accepted it.
        for (String role : IPermissionService.ALL_GROUPS) {
            if (request.isUserInRole(role)) {
                roles.add(role);
            }
        }
        // An empty result is swapped for the immutable Collections.emptySet, which still answers
        // contains correctly.
        if (roles.isEmpty()) {
            roles = Collections.emptySet();
        }

        // store remote user
        remoteUser = request.getRemoteUser();
    }

    private void initializeHeaders() {
        HttpServletRequest request = (HttpServletRequest) getRequest();
        for (Enumeration<?> enumeration = request.getHeaderNames(); enumeration.hasMoreElements();) {
            String header = (String) enumeration.nextElement();
            Enumeration<?> values = request.getHeaders(header);
            List<String> headerValues = new ArrayList<String>(2);
            // The list is stored before it is filled, so a header reporting no values still shows
            // up in getHeaderNames, with getHeader returning null for it.
            headers.put(header, headerValues);
            while (values.hasMoreElements()) {
                String next = (String) values.nextElement();
                headerValues.add(next);
            }
        }
    }

    private void initializeContextPath() {
        HttpServletRequest request = (HttpServletRequest) getRequest();
        this.contextPath = request.getContextPath();
    }

    @Override
    public StringBuffer getRequestURL() {
        return requestUrl;
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<String> getHeaders(String name) {
        List<String> cookieValues = headers.get(name);
        // For a header captured as ["a", "b"] this enumerates "a" then "b"; each call builds a new
        // enumeration, so callers can iterate the values more than once.
        return cookieValues != null ? new EnumertionWrapper<String>(cookieValues.iterator()) : (Enumeration<String>) EMPTY_ENUM;
    }

    @Override
    public String getHeader(String name) {
        List<String> values = headers.get(name);
        // Returns only the first captured value, so for ["a", "b"] the result is "a".
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        // Names come back in HashMap iteration order, not in the order the wrapped request
        // supplied them.
        return new EnumertionWrapper<String>(headers.keySet().iterator());
    }

    @Override
    public Enumeration<Locale> getLocales() {
        return new EnumertionWrapper<Locale>(locales.iterator());
    }

    @Override
    public Locale getLocale() {
        return this.defaultLocale;
    }

    @Override
    public boolean isUserInRole(String role) {
        return roles.contains(role);
    }

    @Override
    public String getRemoteUser() {
        return this.remoteUser;
    }

    /**
     * Wrapper used to convert Iterator in Enumeration
     * 
     * @param <E> Element type
     */
    private static class EnumertionWrapper<E> implements Enumeration<E> {

        /**
         * Supplies the elements one at a time, so each wrapper can be iterated only once.
         */
        private Iterator<E> iterator;

        /**
         * Constructor
         * 
         * @param it iterator to be wrapped
         */
        private EnumertionWrapper(Iterator<E> it) {
            this.iterator = it;
        }

        @Override
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }

        @Override
        public E nextElement() {
            return iterator.next();
        }

    }

}
