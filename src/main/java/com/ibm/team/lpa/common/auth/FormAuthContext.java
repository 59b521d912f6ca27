/*
 * Gives typed access to the form-login state stored as attributes of an HttpContext. Instances
 * hold nothing but the context reference, so any number of them built over the same context see
 * and change the same values. FormAuthHandler relies on this by creating a new one on each call.
 */
package com.ibm.team.lpa.common.auth;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class FormAuthContext {
	public static final String AUTH_TARGET_ATTR = "jfs.app.http.auth.target";
	public static final String AUTH_ORIG_REQUEST_ATTR = "jfs.app.http.auth.originalRequest";
	public static final String AUTH_REQUEST_ATTR = "jfs.app.http.auth.request";
	public static final String AUTH_DOMAIN_ATTR = "jfs.app.http.auth.domain";
	public static final String AUTH_STATE_ATTR = "jfs.app.http.auth.state";
	
	/**
	 * getState returns this when the state attribute is absent, for example right after clear.
	 */
	public static final int NOT_AUTHENTICATING = 0; // must be 0 for default value
	public static final int POST_CREDENTIALS = 1;
	public static final int AUTH_IDENT = 2;
	public static final int REPOST_CREDENTIALS = 3;
	public static final int AUTH_IDENT_FOLLOWUP = 4;
	public static final int AUTHENTICATED = 5;
	public static final int OAUTH_AUTHORIZE = 6;

	
	HttpContext _context;
	
	public FormAuthContext(HttpContext context) {
		super();
		_context = context;
	}
	
	/**
	 * Removes all five attributes, after which getState reports NOT_AUTHENTICATING and every
	 * getter returns null.
	 */
	public void clear() {
		_context.removeAttribute(AUTH_TARGET_ATTR);
		_context.removeAttribute(AUTH_ORIG_REQUEST_ATTR);
		_context.removeAttribute(AUTH_REQUEST_ATTR);
		_context.removeAttribute(AUTH_DOMAIN_ATTR);
		_context.removeAttribute(AUTH_STATE_ATTR);
	}

	public HttpContext getContext() {
		return _context;
	}

	public void setContext(HttpContext context) {
		_context = context;
	}

	public HttpHost getTarget() {
		return (HttpHost)_context.getAttribute(AUTH_TARGET_ATTR);
	}

	public void setTarget(HttpHost target) {
		_context.setAttribute(AUTH_TARGET_ATTR, target);
	}

	public String getAuthDomain() {
		return (String)_context.getAttribute(AUTH_DOMAIN_ATTR);
	}

	public void setAuthDomain(String authDomain) {
		_context.setAttribute(AUTH_DOMAIN_ATTR, authDomain);
	}

	public HttpRequest getOriginalRequest() {
		return (HttpRequest)_context.getAttribute(AUTH_ORIG_REQUEST_ATTR);
	}

	public void setOriginalRequest(HttpRequest originalRequest) {
		_context.setAttribute(AUTH_ORIG_REQUEST_ATTR, originalRequest);
	}

	public HttpRequest getAuthRequest() {
		return (HttpRequest)_context.getAttribute(AUTH_REQUEST_ATTR);
	}

	public void setAuthRequest(HttpRequest authRequest) {
		_context.setAttribute(AUTH_REQUEST_ATTR, authRequest);
	}

	public int getState() {
		Object state = _context.getAttribute(AUTH_STATE_ATTR);
		// setState stores the value as a boxed Integer; any other type under this key would fail
		// the cast.
		return state == null ? NOT_AUTHENTICATING : (Integer)state;
	}

	public void setState(int state) {
		_context.setAttribute(AUTH_STATE_ATTR, state);
	}

}
