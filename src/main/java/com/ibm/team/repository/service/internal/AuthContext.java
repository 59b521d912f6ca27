package com.ibm.team.repository.service.internal;

import java.util.Locale;

/**
 * A class representing the authorization context for a request.
 * 
 * <p>
 * The authentication credentials of a request are kept in a thread-local context
 * so that services can read them.
 */
public class AuthContext {
	
	/**
	 * Holds one context per thread. Nothing here removes it; setCurrent(null) makes the next
	 * getCurrent create a fresh, empty context.
	 */
	private static ThreadLocal _threadLocal=new ThreadLocal();
	private String _authToken=null;
	private String _authSecret=null;
	private String _authType=null;
	private String _appToken=null;
	private String _appSecret=null;
		
	/**
	 * Authorization scheme identifier for OAuth 1
	 */
	public static final String SCHEME_OAUTH1="oauth";
	
	/**
	 * Authorization scheme identifier for OAuth 1.0a
	 */
	public static final String SCHEME_OAUTH10A="oauth10a";
	
	/**
	 * Authorization scheme identifier for Jazz Authorization
	 */
	public static final String SCHEME_JAUTH="jauth";
	
	/**
	 * Get the authorization context for the current thread, creating an
	 * empty one if none is set.
	 * 
	 * @return authentication context for the current thread, never <code>null</code>
	 */
	public static AuthContext getCurrent() {
		// Created lazily and stored, so later calls on the same thread return this same instance
		// and setter changes persist for that thread.
		AuthContext ac=(AuthContext) _threadLocal.get();
		if( ac==null) {
			ac=new AuthContext();
			_threadLocal.set(ac);
		}
		return ac;
	}

	/**
	 * Set the authorization context for the current thread.
	 * 
	 * @param context the context, may be <code>null</code>
	 */
	public static void setCurrent(AuthContext context) {
		// Replaces the thread's context; null clears it.
		_threadLocal.set(context);
	}
	
	/**
	 * Get the authorization type associated with this context.
	 * 
	 * @see #setAuthType(String)
	 * @return authorization type for the current thread. may be <code>null</code>
	 */
	@Deprecated
	public String getAuthType() {
		return _authType;
	}
	
	/**
	 * Get the authorization token associated with this context
	 * 
	 * @see #setToken(String)
	 * @return authorization token for the current thread. may be <code>null</code>
	 */
	@Deprecated
	public String getToken() {
		return _authToken;
	}
	
	/**
	 * get the authorization secret associated with this context
	 * 
	 * @see #setSecret(String)
	 */
	@Deprecated
	public String getSecret() {
		return _authSecret;
	}
	
	/**
	 * get the application token associated with this context
	 * 
	 * @see #setAppToken(String)
	 * @return the application token associated with the context.
	 */
	public String getAppToken(){
		return _appToken;
	}
	
	/**
	 * get the application secret associated with this context.
	 * 
	 * @return the application secret associated with this context
	 */
	@Deprecated
	public String getAppSecret(){
		return _appSecret;
	}
	
	/**
	 * Set the authentication type for the current thread
	 * 
	 * A client may specify an authorization type (also called authorization
	 * 'scheme'). It can be used to define the interpretation of the
	 * {@link #getToken()} value. The value is stored in lower case.
	 * 
	 * @param authType authorization type for the current thread. may be <code>null</code>
	 */
	@Deprecated
	public void setAuthType(String authType) {
		// Locale.ROOT keeps lower-casing independent of the default locale, so "OAuth10a" becomes
		// "oauth10a" and matches SCHEME_OAUTH10A on every platform.
		_authType=authType;
		if( _authType!=null ) {
			_authType=_authType.toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * @param token
	 */
	@Deprecated
	public void setToken(String token) {
		_authToken=token;
	}

	@Deprecated
	public void setSecret(String secret) {
		_authSecret=secret;
	}
	
	public void setAppToken(String appToken){
		_appToken=appToken;
	}
	
	@Deprecated
	public void setAppSecret(String appSecret) {
		_appSecret=appSecret;
	}

}
