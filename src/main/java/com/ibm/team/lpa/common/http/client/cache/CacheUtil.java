/*
 * Holds cache helpers: an enum of cache outcomes and reasons, each with a readable message; a
 * splitter that turns a comma-separated header value into tokens; and a current-time source.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpMessage;

public class CacheUtil {
	public enum CacheCondition {
		OK("OK"),
		BYPASS("CACHE BYPASS"),
		HIT("CACHE HIT"),
		HIT_NOTMODIFIED("CACHE HIT - NOT MODIFIED"),
		HIT_REVALIDATE("CACHE HIT - REVALIDATE"),
		MISS("CACHE MISS"),
		INVALID_HIT("INVALID HIT"),
		STORE_PRIVATE("Private Cache Update"),
		STORE_SHARED("Shared Cache Update"),
		NOSTORE_DIRECTIVE("no-store response directive"),
		NOSTORE_NOT_IMPLICIT("Not implicitly cacheable and lacks expiration header/explicit cache directives"),
		NOSTORE_CODE("Unsupported status code"),
		NOSTORE_RESPONSE_HEADER("Unsupported response header"),
		NOSTORE_AUTH_HEADER("Unknown user"),
		NOSTORE_METHOD("Uncacheable method");

		private final String	_message;

		private CacheCondition(String message) {
			_message = message;
		}

		public String getMessage() {
			return _message;
		}
	}

	public static List<String> getHeaderValues(String headerName, HttpMessage message) {
		ArrayList<String> values = new ArrayList<String>();
		String headerValue = HttpParseUtil.getHeaderValue(headerName, message);
		// Split into tokens, discarding commas that appear within quotes
		String values_split[] = headerValue.split(",(?=([^\"]*\"[^\"]*\")*(?![^\"]*\"))");
		// A comma separates tokens only when an even number of quotes follow it, so
		// no-cache="a,b",max-age=5 yields two tokens.
		for (String value : values_split) {
			// Empty tokens, as from a,,b or a trailing comma, are dropped. Tokens are not trimmed,
			// so "a, b" keeps the leading space in " b".
			if (value.length() > 0) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * Returns a java.sql.Date, not a java.util.Date, set to the current milliseconds.
	 */
	public static Date now() {
		return new Date(System.currentTimeMillis());
	}
}
