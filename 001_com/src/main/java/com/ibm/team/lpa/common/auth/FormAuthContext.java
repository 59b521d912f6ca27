/*
 * Tracks the progress of a form-based login in attributes of an HttpContext, so any code holding
 * the same context sees the same target, domain, requests and stage. Each getter and setter reads
 * or writes one attribute under a fixed key, and the wrapper holds nothing besides the context
 * reference. The integer constants name the stages kept in the state attribute, and clear removes
 * all five attributes, after which getState reports NOT_AUTHENTICATING again.
 */
package com.ibm.team.lpa.common.auth;

import unnamed.HttpContext;
import unnamed.HttpHost;
import unnamed.HttpRequest;

public class FormAuthContext {
    public static final String AUTH_TARGET_ATTR = "jfs.app.http.auth.target";
    public static final String AUTH_ORIG_REQUEST_ATTR = "jfs.app.http.auth.originalRequest";
    public static final String AUTH_REQUEST_ATTR = "jfs.app.http.auth.request";
    public static final String AUTH_DOMAIN_ATTR = "jfs.app.http.auth.domain";
    public static final String AUTH_STATE_ATTR = "jfs.app.http.auth.state";
    /**
     * Stage values stored under AUTH_STATE_ATTR; NOT_AUTHENTICATING is also what getState returns
     * when no stage has been set.
     */
    public static final int NOT_AUTHENTICATING = 0;
    public static final int POST_CREDENTIALS = 1;
    public static final int AUTH_IDENT = 2;
    public static final int REPOST_CREDENTIALS = 3;
    public static final int AUTH_IDENT_FOLLOWUP = 4;
    public static final int AUTHENTICATED = 5;
    public static final int OAUTH_AUTHORIZE = 6;


    HttpContext _context;
    
    /**
     * Creates a form authentication context for the specified HttpContext.
     * 
     * @param context
     *            The http context to store the form authentication context
     */
    public FormAuthContext(HttpContext context) {
        _context = context;
    }

    public void clear() {
        _context.removeAttribute(AUTH_TARGET_ATTR);
        _context.removeAttribute(AUTH_DOMAIN_ATTR);
        _context.removeAttribute(AUTH_ORIG_REQUEST_ATTR);
        _context.removeAttribute(AUTH_REQUEST_ATTR);
        _context.removeAttribute(AUTH_STATE_ATTR);
    }
    
    public HttpContext getContext() {
        return _context;
    }

    /**
     * After a swap every getter reads from the new context; attributes already set in the old
     * context are left there untouched.
     */
    public void setContext(HttpContext context) {
        this._context = context;
    }

    public HttpHost getTarget() {
        return (HttpHost) _context.getAttribute(AUTH_TARGET_ATTR);
    }

    public void setTarget(HttpHost target) {
        _context.setAttribute(AUTH_TARGET_ATTR, target);
    }

    public String getAuthDomain() {
        return (String) _context.getAttribute(AUTH_DOMAIN_ATTR);
    }
    
    public void setAuthDomain(String domain) {
        _context.setAttribute(AUTH_DOMAIN_ATTR, domain);
    }

    public HttpRequest getOriginalRequest() {
        return (HttpRequest) _context.getAttribute(AUTH_ORIG_REQUEST_ATTR);
    }

    public void setOriginalRequest(HttpRequest originalRequest) {
        _context.setAttribute(AUTH_ORIG_REQUEST_ATTR, originalRequest);
    }

    public HttpRequest getAuthRequest() {
        return (HttpRequest) _context.getAttribute(AUTH_REQUEST_ATTR);
    }

    public void setAuthRequest(HttpRequest authRequest) {
        _context.setAttribute(AUTH_REQUEST_ATTR, authRequest);
    }
    
    public int getState() {
        Integer state = (Integer) _context.getAttribute(AUTH_STATE_ATTR);
        // A missing attribute maps to NOT_AUTHENTICATING (0) and a stored Integer is unboxed; a
        // value of any other type throws ClassCastException.
        return state == null ? NOT_AUTHENTICATING : state;
    }
    
    public void setState(int state) {
        // The int is autoboxed to Integer, the type getState casts back to.
        _context.setAttribute(AUTH_STATE_ATTR, state);
    }
}
