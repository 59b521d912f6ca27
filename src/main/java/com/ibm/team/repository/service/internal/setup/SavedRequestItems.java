/*
 * Holds the cookies and Accept-Language values saved from a request; the constructor stores the
 * given array and list as they are, without copying.
 */
package com.ibm.team.repository.service.internal.setup;

import java.util.List;

import javax.servlet.http.Cookie;

public class SavedRequestItems {
	private final Cookie[] cookies;
	private final List<String> acceptLanguages;

	public SavedRequestItems(Cookie[] cookies, List<String> acceptLanguages) {
		this.cookies = cookies;
		this.acceptLanguages = acceptLanguages;
	}

	public Cookie[] getCookies() {
		return cookies;
	}

	public List<String> getAcceptLanguages() {
		return acceptLanguages;
	}
}
