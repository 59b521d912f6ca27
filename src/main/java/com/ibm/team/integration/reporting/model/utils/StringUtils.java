package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.model.messages.SGSMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * General String utility class.
 * 
 */
public class StringUtils {

	/**
	 * Create a string from an input stream.
	 * @param inputStream
	 * @return a string converted from this input stream
	 */
	public static String stringFromInputStream(InputStream inputStream) throws IOException {
		// Uses the platform default charset. Every line, including the last, ends with '\n',
		// whatever line ending the input used. The given stream is always closed, even when
		// reading fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line).append('\n');
			}
		} finally {
			inputStream.close();
		}
		return stringBuilder.toString();
	}

	/**
	 * Create a string for a resource URL.
	 * @param clazz The class used to locate the resource.
	 * @param resourceName The name of the resource
	 * @return a string representing this resource file
	 */
	public static String stringFromResource(Class<?> clazz, String resourceName) throws IOException {
		// getResourceAsStream returns null for a missing resource, and that null is passed on as
		// is.
		InputStream gadgetPageStream = clazz.getResourceAsStream(resourceName);
		return stringFromInputStream(gadgetPageStream);
	}
	
	/**
	 * Structure used to hold the result of parseDelimitedString
	 */
	public static class ParseResult {
		public String prefix;
		public String suffix;
		
		public String content;
		
		public int firstIndex;
		public int lastIndex;
	}
	
	/**
	 * Parse a string and separate out the values at the start and end delimiters.
	 * 
	 * @return null if startToken or endToken were not found
	 */
	public static ParseResult parseDelimitedString(String input, String startToken, String endToken) {
		final ParseResult result = new ParseResult();
		// Example: input "a[b]c" with tokens "[" and "]" gives prefix "a[", content "b", suffix
		// "]c", firstIndex 1 and lastIndex 4. The prefix and suffix keep their tokens.
		int start = result.firstIndex = input.indexOf(startToken);
		if (start == -1) {
			return null;
		}
		
		int startTokenLength = startToken.length();
		result.prefix = input.substring(0, start + startTokenLength);
		
		start += startTokenLength;
		// The end token is searched only after the start token, so an end token earlier in the
		// input is ignored.
		int end = input.indexOf(endToken, start);
		if (end != -1) {
			result.content = input.substring(start, end);
			result.suffix = input.substring(end);
			result.lastIndex = end + endToken.length();
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Join a list of string with a delimiter
	 * @param strings array of strings
	 * @param delim delimeter
	 * @return single string delimited by delimiter 
	 */
	public static String join(String[] strings, String delim){
		return join(Arrays.asList(strings), delim);
	}
	
	/**
	 * Join a list of string with a delimiter
	 * @param strings array of strings
	 * @param delim delimeter
	 * @return single string delimited by delimiter 
	 */
	public static String join(List<String> strings, String delim){
		StringBuffer buffer = new StringBuffer();
		for (String s : strings){
			// The delimiter depends on the text built so far, so leading empty strings get no
			// delimiter: ["", "a"] with "," gives "a". Null entries are appended as "null".
			if (buffer.length() > 0) buffer.append(delim);
			buffer.append(s);
		}
		return buffer.toString();
	}
	
	/**
	 * Get the language from http Accept_Language.
	 * @param acceptLanguageStr
	 * @return [0] language
	 */
	public static String getLanguage(String acceptLanguageStr) {
		String emptyStr = "";
		if (acceptLanguageStr == null) {
			return emptyStr;
		}
		// The first entry of a comma separated list like zh-CN,zh;q=0.8,en-US;q=0.5 is returned,
		// e.g. zh-CN
		String[] langs = acceptLanguageStr.split(",");
		if(langs==null || langs.length==0){
			return emptyStr;
		}
		// Quality values stay attached: "en;q=0.5,fr" gives "en;q=0.5".
		return langs[0].trim();
	}
	
	
	/**
	 * Convert locale to language tag string.
	 * @param locale
	 * @return tag string with format zh-CN
	 */
	public static String toLanguageTag(Locale locale) {
		String emptyStr = "";
		if (locale == null) {
			return emptyStr;
		}
		// For example, zh_CN becomes zh-CN. Any variant part is also joined with '-'.
		String lang = locale.toString();
		return lang.replace('_', '-');
	}
	
	/**
	 * Get unique query title in set. If the original title is not in the set it is returned as is.
	 * Otherwise a copy title is built from the original title, and an index is appended to it
	 * if that copy title is also in the set.
	 *  
	 * @param originalTitle
	 * @param request
	 * @param titleSet
	 * @return unique title
	 */
	public static String getUniqueTitle(String originalTitle, HttpServletRequest request,
			Set<String> titleSet) {
		
		// An unused original title is returned without being added to titleSet, unlike titles
		// returned by the other overload.
		if (!titleSet.contains(originalTitle)){
			return originalTitle;
		}
		
		String copyTitle = SGSMessages.getClientString(
				SGSMessages.WebUI_Query_CopyName, request,
				new Object[] { originalTitle });
		
		return getUniqueTitle(titleSet, copyTitle);
	}

	/**
	 * Get a unique title based on a base String by potentially adding an index
	 * @param titleSet
	 * @param originalTitle
	 * @return a unique title, derived from the base with an appended index
	 */
	public static String getUniqueTitle(Set<String> titleSet, String originalTitle) {
		String newTitle = originalTitle;
		int ix = 0;
		
		// Set.add both tests and inserts, so the returned title is added to titleSet. With "Q" and
		// "Q(1)" present, "Q(2)" is returned and added.
		while(! titleSet.add(newTitle)){
			// Title exists, append an index
			ix ++;
			newTitle = originalTitle + "(" + ix + ")";
		}
		
		return newTitle;
	}
}
