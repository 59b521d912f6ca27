package com.ibm.team.integration.core.common.http;

import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import javax.servlet.http.Cookie;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Utility class for handling Cookies
 * 
 * 
 */
public class CookieUtil
{	
	private static final ILog _logger = Log.getLogger(CookieUtil.class);	

	/**
	 * This is a utility class that contains only static methods.
	 */
	private CookieUtil() 
	{
	}
	
	/**
	 * Creates a secure cookie with the given key and value, configurable http only and max age.
	 * The cookie path is only set when the given path is not blank.
	 */
	public static Cookie createSecureCookie(String key, String value, String cookiePath, 
																				  int maxAge, boolean httpOnly)
	{
		_logger.debug("Entering createSecureCookie");
		
		if (key == null)	throw new IllegalArgumentException("key must not be null");
		
		// Replace a null or blank value with an empty value.
		if (StringUtils.isBlank(value)) value = "";
		
		Cookie cookie = new Cookie(key, value);
		
		cookie.setSecure(true);
		cookie.setHttpOnly(httpOnly);
		
		if (!StringUtils.isBlank(cookiePath))
		{
			cookie.setPath(cookiePath);
		}
			
		cookie.setMaxAge(maxAge);		
		
		return cookie;
	}
	
	/**
	 * Creates a secure session cookie - No expiry, HttpOnly and secure.
	 */
	public static Cookie createSecureSessionCookie(String key, String value, String cookiePath)
	{
		_logger.debug("Entering createSecureSessionCookie");
		return createSecureCookie(key, value, cookiePath, -1, true); //Session cookie. Expires when session terminates
	}
	
	/**
	 * Creates a flushed cookie. This is needed to clear the old cookie value thats 
	 * persisted in the browser.
	 */
	public static Cookie createFlushedCookie(String key, String cookiePath)
	{
		_logger.debug("Entering createSecureSessionCookie");
		return createSecureCookie(key, null, cookiePath, 0, true); //Expires now.
	}

}
