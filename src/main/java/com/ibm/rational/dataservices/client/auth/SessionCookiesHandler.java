/*
 * Keeps cookies in memory, grouped by domain, for HttpURLConnection traffic once installed as the
 * default CookieHandler. put parses every Set-Cookie or Set-Cookie2 value of a response into a
 * Cookie and stores it under its Domain attribute, or else the lowercased response host, replacing
 * a stored cookie with equal name and path. get looks up the set by the exact lowercased request
 * host, keeps cookies whose path is a prefix of the request path, sorts them and returns them as
 * name=value strings under one "Cookie" key. The Secure and Expires attributes are recognised but
 * affect neither storage nor sending.
 */
package com.ibm.rational.dataservices.client.auth;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class SessionCookiesHandler extends CookieHandler {

	private static final String COOKIE = "Cookie"; //$NON-NLS-1$

	private static final String SET_COOKIE_HEADER = "Set-Cookie"; //$NON-NLS-1$

	private static final String SET_COOKIE_HEADER2 = "Set-Cookie2"; //$NON-NLS-1$

	private static final String COOKIE_DOMAIN = "Domain"; //$NON-NLS-1$

	private static final String COOKIE_PATH = "Path"; //$NON-NLS-1$

	private static final String COOKIE_SECURE = "Secure"; //$NON-NLS-1$

	private static final String COOKIE_EXPIRES = "Expires"; //$NON-NLS-1$

	/**
	 * Puts the more specific path first among cookies with the same name, e.g. path "/a/b" before
	 * "/a"; different names compare as equal, so Collections.sort, being stable, keeps their
	 * order.
	 */
	private class CookiePathComparator implements Comparator<Cookie> {

		public int compare(Cookie c1, Cookie c2) {
			if (c1 == c2) {
				return 0;
			}
			if (!c1.name.equals(c2.name)) {
				return 0;
			}

			if (c1.path.startsWith(c2.path)) {
				return -1;
			}
			if (c2.path.startsWith(c1.path)) {
				return 1;
			}
			return 0;
		}
	}

	private class Cookie {

		protected String name;

		protected String value;

		protected String domain;

		protected String path;

		/**
		 * Parses text such as "name=value; Path=/p; Domain=d"; a first token without '=' makes the
		 * constructor return early, leaving every field null.
		 */
		public Cookie(URI uri, String cookieString) {
			/* Parse the cookie and its parameters. */
			final StringTokenizer tokenizer = new StringTokenizer(cookieString, ";"); //$NON-NLS-1$
			/*
			 * Need at least one name-value pair. This should always be true
			 * unless the server is messing around
			 */
			if (tokenizer.hasMoreTokens()) {
				final String token = tokenizer.nextToken();
				final int index = token.indexOf('=');
				if (index == -1) {
					// invalid format, stop parsing this cookie
					return;
				}

				name = token.substring(0, index).trim();
				// A trailing '=' gives an empty value, e.g. "a=" yields name "a" and value "".
				value = index == token.length() - 1 ? new String()//$NON-NLS-1$
						: token.substring(index + 1).trim();
			}

			/* Take care of the parameters if any. */
			while (tokenizer.hasMoreTokens()) {
				final String token = tokenizer.nextToken();
				String tokenName = null;
				String tokenValue = null;
				int index = token.indexOf('=');

				// Attributes without '=' such as Secure get a null value.
				if (index == -1) {
					tokenName = token.trim();
				} else {
					tokenName = token.substring(0, index).trim();
					tokenValue = index == token.length() - 1 ? new String() : token.substring(
							index + 1).trim();
				}

				if (tokenName.equalsIgnoreCase(COOKIE_DOMAIN)) {
					domain = tokenValue;

				} else if (tokenName.equalsIgnoreCase(COOKIE_PATH)) {
					path = tokenValue;

				} else if (tokenName.equalsIgnoreCase(COOKIE_SECURE)) {

				} else if (tokenName.equalsIgnoreCase(COOKIE_EXPIRES)) {
					// currently unused
				}
			}
			// The fallback domain is lowercased, while a Domain attribute is stored exactly as
			// sent.
			if (domain == null && uri != null) {
				domain = uri.getHost().toLowerCase();
			}
		}

		/**
		 * A cookie matches when the request path starts with its path, e.g. path "/jts" matches
		 * "/jts/auth"; both null also matches, while a cookie without a Path attribute does not
		 * match a request that has a path.
		 */
		public boolean matchPath(URI uri) {
			String cookiePath = uri.getPath();
			if (cookiePath == path) {
				return true;
			}
			if (cookiePath == null || path == null) {
				return false;
			}
			if (cookiePath.startsWith(path)) {
				return true;
			}
			return false;
		}

		/**
		 * Equality uses name and path, with two null paths counting as equal; hashCode hashes the
		 * same two values, so equal cookies share a hash.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (!(o instanceof Cookie)) {
				return false;
			}
			Cookie cookie = (Cookie) o;
			if (path == null && cookie.path == null) {
				return name.equals(cookie.name);
			}
			if (path != null) {
				if (path.equals(cookie.path) && name.equals(cookie.name)) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (path + name).hashCode();
		}
	}

	/**
	 * Maps a domain to its cookie set; updateCookieMap changes it only while holding this map's
	 * lock.
	 */
	private final Map<String, Set<Cookie>> cookieMap = new HashMap<String, Set<Cookie>>();

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {

		// Header names are compared ignoring case, and the null key that HttpURLConnection uses
		// for the status line is skipped.
		for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
			String key = entry.getKey();
			if (key != null
					&& (key.equalsIgnoreCase(SET_COOKIE_HEADER) || key
							.equalsIgnoreCase(SET_COOKIE_HEADER2))) {
				List<String> cookieStrings = entry.getValue();
				if (cookieStrings != null) {
					updateCookieMap(uri, cookieStrings);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
			throws IOException {

		Map<String, List<String>> map = new HashMap<String, List<String>>();
		// An empty map means no Cookie header is added to the request.
		if (uri == null || requestHeaders == null) {
			return map;
		}
		Set<Cookie> cookies = cookieMap.get(uri.getHost().toLowerCase());
		if (cookies == null || cookies.size() == 0) {
			return map;
		}

		List<Cookie> mathingCookies = new ArrayList<Cookie>();
		for (Cookie cookie : cookies) {
			if (cookie.matchPath(uri)) {
				mathingCookies.add(cookie);
			}
		}

		List<String> cookieStrings = getCookieStrings(mathingCookies);

		// Every matching cookie becomes a separate list entry under one key; the list can be empty
		// when no path matched.
		map.put(COOKIE, cookieStrings);
		return map;
	}

	private void updateCookieMap(URI uri, List<String> cookieStrings) {
		for (String cookieString : cookieStrings) {
			Cookie cookie = new Cookie(uri, cookieString);
			synchronized (cookieMap) {
				Set<Cookie> sessionCookies = cookieMap.get(cookie.domain);

				if (sessionCookies == null) {
					sessionCookies = new HashSet<Cookie>();
					cookieMap.put(cookie.domain, sessionCookies);
				}

				// HashSet.add keeps an existing equal element, so the old cookie must be removed
				// first or its stale value would stay.
				if (sessionCookies.contains(cookie)) {
					sessionCookies.remove(cookie);
				}

				sessionCookies.add(cookie);
			}
		}
	}

	private List<String> getCookieStrings(List<Cookie> cookies) {
		Collections.sort(cookies, new CookiePathComparator());
		List<String> cookieString = new ArrayList<String>();

		for (Cookie cookie : cookies) {
			// Cookies with an empty name are not sent.
			if (cookie.name.length() == 0) {
				continue;
			}
			cookieString.add(cookie.name + '=' + cookie.value);
		}
		return cookieString;
	}

}
