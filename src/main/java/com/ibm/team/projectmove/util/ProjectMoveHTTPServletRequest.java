/*
 * Wraps a servlet request so that the Cookie header values and the context path are read once, at
 * construction, and served from that copy afterwards. getHeaders answers "Cookie" from the stored
 * list and passes every other name to the wrapped request; getHeader always delegates.
 * getHeaderNames lists no names, so callers that enumerate the headers see none.
 */
package com.ibm.team.projectmove.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wrapper class over the server http servlet request object. This wrapper class provides
 * additional information found in the request. It is created primarily to scope cookies
 * and treating them different from other request headers.
 */
public class ProjectMoveHTTPServletRequest extends HttpServletRequestWrapper
{
    /**
     * Only ever holds the "Cookie" entry, filled at construction; later changes to the wrapped
     * request do not reach it.
     */
    private Map<String, List<String>> headers;
    private String contextPath;
    
    public ProjectMoveHTTPServletRequest(HttpServletRequest request)
    {
        super(request);
        headers = new HashMap<String, List<String>>(10);
        initializeCookiesStoredInRequest();
        initializeContextPath();
    }

    private void initializeCookiesStoredInRequest() {
        @SuppressWarnings("unchecked")
        Enumeration<String> cookies = ((HttpServletRequest)getRequest()).getHeaders("Cookie");
        List<String> headerValues = new ArrayList<String>(2);
        // The list is stored before it is filled, so a request with no Cookie headers still yields
        // an empty list and getHeaders never gets null.
        headers.put("Cookie", headerValues);
        while(cookies.hasMoreElements())
        {
            String value = cookies.nextElement();
            headerValues.add(value);
        }
    }
    
    private void initializeContextPath() {
        contextPath = ((HttpServletRequest)getRequest()).getContextPath();
    }
    

    public String getContextPath() 
    {
        return contextPath;
    }
    
    @SuppressWarnings("unchecked")
    public Enumeration getHeaders(String name) 
    {
        // Matching is case sensitive, so "cookie" in lower case goes to the wrapped request; name
        // must not be null.
        if(name.equals("Cookie"))
        {
            List<String> cookieValues = headers.get("Cookie");
            return new RequestHeaderEnumertion(cookieValues.iterator());
        }
        else
        {
            return super.getHeaders(name);
        }
    }

    public String getHeader(String name) 
    {
        return super.getHeader(name);
    }

    @SuppressWarnings("unchecked")
    public Enumeration getHeaderNames() {
        return new RequestHeaderEnumertion(new ArrayList<String>().iterator()); 
    }


    @SuppressWarnings("unchecked")
    private static class RequestHeaderEnumertion implements Enumeration {

        private Iterator iterator;
        
        private RequestHeaderEnumertion(Iterator iterator)
        {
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
