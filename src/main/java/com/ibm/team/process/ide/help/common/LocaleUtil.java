/*
 * Chooses a Locale for a servlet request. It tries the "lang" query parameter first, then a "lang"
 * cookie, then the request's own locale. It can also build one from the platform NL string.
 */
package com.ibm.team.process.ide.help.common;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.Platform;

public class LocaleUtil {

	public static Locale getLocale(HttpServletRequest req) {
		String lang = req.getParameter("lang");
		if (lang != null) {
			// Example: "en-US" becomes "en_US"; that whole string is passed to Locale as the
			// language.
			if (lang.length() >= 5) {
				lang = lang.substring(0,2) + '_' + lang.substring(3,5);
			} else if (lang.length() >= 2) {
				lang = lang.substring(0,2);
			}
			return new Locale(lang);
		}
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			String cookie = null;
			// The loop does not stop at a match, so the last "lang" cookie wins.
			for(int c=0; c<cookies.length; c++) {
				if (cookies[ c].getName().equals("lang"))
					cookie = cookies[c].getValue();
			}
			if (cookie != null)
				return new Locale(cookie);
		}
		return req.getLocale();
	}
	
	public static Locale getPlatformLocale() {
		Locale locale = null;
		String nl = Platform.getNL();
		if (nl != null) {
			// "pt_BR" gives Locale("pt","BR"); four or more parts leave locale null, which falls
			// back to the JVM default.
			String nls[] = nl.split("_");
			if (nls.length == 1)
				locale = new Locale(nls[0]);
			else if (nls.length == 2)
				locale = new Locale(nls[0], nls[1]);
			else if (nls.length == 3)
				locale = new Locale(nls[0], nls[1], nls[2]);
		}
		if (locale == null)
			locale = Locale.getDefault();
		return locale;
	}
}
