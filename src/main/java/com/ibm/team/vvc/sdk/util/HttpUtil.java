package com.ibm.team.vvc.sdk.util;

import com.ibm.team.vvc.sdk.internal.Logger;

import java.util.Date;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * A utility class dealing with HTTP messages
 * 
 */
public final class HttpUtil {
	
		private HttpUtil() {
			// do not instantiate
		}
		
		/**
		 * Gets the named header of a response as a trimmed {@link String}. If there is more than one,
		 * the first is used and a warning is logged; if there is none or it is empty, a warning is
		 * logged and null is returned.
		 * @param request the request the response belongs to, used in log messages
		 */
		public static String getHeaderValue(HttpResponse response, String name, HttpRequest request) {
			HeaderIterator iter = response.headerIterator(name);
			if (iter.hasNext()) {
				// Only the first header is read. Trimming means a whitespace-only value counts as
				// empty below.
				String value = iter.nextHeader().getValue().trim();
				if (iter.hasNext()) {
					// This only warns; the first value is still returned if it is non-empty.
					Logger.warn("Multiple \"%s\" headers in response to %s; using first", name, request.getRequestLine());
				} 
				if (value.length() > 0) {
					return value;
				}
			}
			// Reached both when the header is absent and when its first value is blank, so callers
			// get null either way.
			Logger.warn("Missing \"%s\" header value in response to %s", name, request.getRequestLine());
			return null;
		}
		
		/**
		 * Only dates like "Sun, 06 Nov 1994 08:49:37 GMT" are accepted; other layouts fail to
		 * parse.
		 */
		private static final String[] DateFormats = { 
			"EEE, dd MMM yyyy HH:mm:ss zzz"
		};

		/**
		 * Gets the named header of a response as a date value
		 * @return The date, or null if the header is missing or its value cannot be parsed.
		 */
		public static Date getResponseHeaderDateValue(HttpResponse response, String name, boolean isExpected,
			HttpRequest request) {
			
			String value = getHeaderValue(response, name, request);
			if (value != null) {
				try {
					return DateUtils.parseDate(value, DateFormats);
				} catch (DateParseException e) {
					// A bad date becomes null, the same result as a missing header.
					Logger.warn("Could not parse date \"%s\" in \"%s\" header in response to %s", value, name, request.getRequestLine());
					return null;
				}
			} else {
				return null;
			}
		}


}
