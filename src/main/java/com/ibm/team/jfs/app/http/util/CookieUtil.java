package com.ibm.team.jfs.app.http.util;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;

/**
 * Reads the cookies of requests and writes Set-Cookie headers (HttpOnly, the value URL-encoded).
 * The work is done by the query engine's cookie helpers, which this class joins under the name
 * its callers use; a cookie made without saying whether it is secure is not marked secure.
 */
public class CookieUtil {

	private CookieUtil() {
		// static methods only
	}

	/** @return the cookies of the Cookie headers given */
	public static Cookie[] getCookies(Enumeration<String> cookieHeaders) {
		return com.ibm.team.jis.lqe.http.CookieUtil.getCookies(cookieHeaders);
	}

	/** @return the value of a Set-Cookie header for the cookie */
	public static String createSetCookieHeader(String key, String value, String cookiePath, Date expiration) {
		return createSetCookieHeader(key, value, cookiePath, expiration, Boolean.FALSE);
	}

	/** @return the value of a Set-Cookie header for the cookie, marked secure if asked */
	public static String createSetCookieHeader(String key, String value, String cookiePath, Date expiration,
			Boolean secure) {
		return com.ibm.team.jis.lqe.http.CookieUtil.createSetCookieHeader(key, value, cookiePath, expiration, secure);
	}

	/** Adds a Set-Cookie header for the cookie to the response. */
	public static void setCookieHeader(HttpResponse response, String key, String value, String cookiePath,
			Date expiration) {
		com.ibm.team.jis.lqe.http.CookieUtil.setCookieHeader(response, key, value, cookiePath, expiration, Boolean.FALSE);
	}

	/** Adds a Set-Cookie header for the cookie to the response. */
	public static void setCookieHeader(HttpServletResponse response, String key, String value, String cookiePath,
			Date expiration) {
		com.ibm.team.jis.lqe.http.CookieUtil.setCookieHeader(response, key, value, cookiePath, expiration, Boolean.FALSE);
	}
}
