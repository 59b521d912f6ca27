package com.ibm.team.lpa.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

public class Assert {

	/**
	 * A null name falls back to "Argument", so a message reads e.g. "Argument must not be null."
	 */
	private static String argName(String name) {
		return (name == null) ? "Argument" : name;
	}
	
	/**
	 * Assert that the given {@link String} is a valid (according to
	 * {@link URI#isAbsolute()}) absolute URI.
	 * <p>
	 * Throws an {@link IllegalArgumentException} if the {@link String} is not a
	 * valid to the URI is not absolute.
	 * 
	 * @param uri the string to assert
	 * @param name the (optional) name of the argument being asserted
	 * @return the same string passed in (to facilitate assert embedding)
	 * @throws IllegalArgumentException
	 */
	public static String absoluteUri(String uri, String name) {
		// A syntax error and a relative URI both end at the same throw below. A null uri makes the
		// URI constructor throw NullPointerException instead.
		try {
			URI uriObj = new URI(uri);
			if (uriObj.isAbsolute()) {
				return uri;
			}
		} catch (URISyntaxException e) {
			// no worries, we'll get th exception below
		}
		throw new IllegalArgumentException(MessageFormat.format("{0} must be an absolute URI.", argName(name)));
	}
	
	/**
	 * Assert that the given {@link String} is not null or empty.
	 * <p>
	 * Throws an {@link IllegalArgumentException} if the argument is null or the
	 * empty string.
	 * 
	 * @param string the string to assert
	 * @param name the (optional) name of the argument being asserted
	 * @return the same string passed in (to facilitate assert embedding)
	 * @throws IllegalArgumentException
	 */
	public static String notEmpty(String string, String name) {
		// Whitespace-only input such as " " passes; only null and length zero are rejected.
		if (string == null || string.length() == 0)
			throw new IllegalArgumentException(MessageFormat.format("{0} must not be null or empty.", argName(name)));
		return string;
	}
	
	/**
	 * Assert that an object is not null.
	 * <p>
	 * Throws an {@link IllegalArgumentException} if the argument is null.
	 * 
	 * @param arg the object to assert
	 * @param name the (optional) name of the argument being asserted
	 * @return the same object passed in (to facilitate assert embedding)
	 * @throws IllegalArgumentException
	 */
	public static <T> T notNull(T arg, String name) {
		// Returns arg unchanged so the check can wrap an assignment, e.g. this.x = notNull(x,
		// "x").
		if (arg == null)
			throw new IllegalArgumentException(MessageFormat.format("{0} must not be null.", argName(name)));
		return arg;
	}
	
}
