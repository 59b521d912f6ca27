package com.ibm.team.rtc.service.oslc.util;

import java.util.Collection;

public final class StringUtils {

	private StringUtils() {
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString()); //$NON-NLS-1$
	}
	
	/**
	 * Utility to split a string like "name=value" into a key and value pair. The separator must exist in the token.
	 * 
	 * @see #splitPair(String, char, boolean)
	 */
	public static String[] splitPair(String token, char ch) {
		return splitPair(token, ch, true);
	}
	
	/**
	 * Utility to split a string like "name=value" into a key and value pair.
	 * 
	 * @param token The input string.
	 * @param ch The separator character.
	 * @param mustExist If <code>true</code>, an {@link IllegalArgumentException} is thrown
	 * in case the separator ch is not found in the token string. If <code>false</code>, the
	 * returned array will have the second part as empty string in that case.
	 * 
	 * @return an array with two elements: first is the first part of the input string, second
	 * element is the second part of the input string, or the empty string if the separator char 
	 * isn't found. Both parts are trimmed of any leading/trailing whitespace characters. 
	 */
	public static String[] splitPair(String token, char ch, boolean mustExist) {
		// Splits at the first separator only, so "a=b=c" gives ["a", "b=c"].
		int ndx = token.indexOf(ch);
		if (ndx == -1) {
			if (mustExist) {
				throw new IllegalArgumentException(String.format("token is expected to be in 'name%svalue' format", ch)); //$NON-NLS-1$
			} else {
				return new String[]{token.trim(), ""}; //$NON-NLS-1$
			}
		}
		String[] retVal = new String[2]; 
		retVal[0] = token.substring(0, ndx).trim();
		retVal[1] = token.substring(ndx + 1).trim();
		return retVal;
	}
	
	public static String stripQuotes(String quotedString) {
		// Only a string of two or more characters that starts and ends with a double quote is
		// unwrapped and unescaped; anything else comes back unchanged.
		if (!quotedString.isEmpty() && quotedString.charAt(0) == '\"' && quotedString.charAt(quotedString.length()-1) == '\"' && quotedString.length() > 1) //remove quotes
			quotedString = quotedString.substring(1, quotedString.length()-1);
		else
			return quotedString;
		// unescape any escaped character
		return quotedString.replaceAll("\\\\(.)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static String quoteString(String originalString) {
		// Escapes double quotes and backslashes so stripQuotes reverses it: a"b becomes "a\"b".
		originalString = originalString.replaceAll("([\"\\\\])", "\\\\$1"); //$NON-NLS-1$ //$NON-NLS-2$
		return "\"" + originalString + "\"";  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	/**
	 * Unlike CollectionUtils.join, a null separator does not throw; between elements it is
	 * appended as "null".
	 */
	public static String join(Collection<?> values, String separator) {
		StringBuilder result = new StringBuilder();
		String delimitor = ""; //$NON-NLS-1$
		for (Object o : values) {
			result.append(delimitor);
			result.append(o);
			delimitor = separator;
		}
		return result.toString();
	}
	
}
