package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSRegExp;

/**
 * 
 * A FilterWordMatcher matches strings against a filter input, either as a
 * case-insensitive substring or as a camel case abbreviation.
 */
public class FilterWordMatcher extends DojoObject {

	/**
	 * Create a matcher for the given input.
	 * @param input the input to compare strings with/
	 * @return a matcher, or null if input is null or only whitespace.
	 */
	public static FilterWordMatcher create(String input) {
		// Null, empty and whitespace-only input yield no matcher at all, so callers must treat
		// null as "no filter".
		if (null == input || (0 == dojo.trim(input).length())) {
			return null;
		}
		return new FilterWordMatcher(input);
	}
	
	private JSRegExp fCamelCaseMatcher = null;
	private String fInput = null;

	private FilterWordMatcher(String input) {
		if (null == input || input.length() <= 0) {
			return;
		}
		
		String inputRegExp = "^"; //$NON-NLS-1$
		// Each segment is one character plus the lowercase run after it, e.g. "NulPo" gives
		// ^Nul[^A-Z]*Po[^A-Z]*.*$.
		for (int i = 0; i < input.length(); i++) {
			final int start = i;
			
			do {
				i++;
			} while (i < input.length() && ((String.valueOf(input.charAt(i))) == ((String.valueOf(input.charAt(i))).toLowerCase())));
			// Stepping back one lets the loop increment land on the uppercase character that ended
			// this segment.
			inputRegExp += escapeString(input.substring(start, i--));
			inputRegExp += "[^A-Z]*"; //$NON-NLS-1$
		}
		inputRegExp += ".*$"; //$NON-NLS-1$
		fCamelCaseMatcher = new JSRegExp(inputRegExp);
		fInput = input.toLowerCase();
	}
	
	@Inline("@{dojo.regexp}.escapeString(${in})") //$NON-NLS-1$
	private native String escapeString(String input);
	
	/**
	 * Without input everything matches.
	 */
	public boolean matches(String string) {
		if (fInput == null)
			return true;
		
		// try to match substring in any case
		if (-1 != string.toLowerCase().indexOf(fInput)) {
			return true;
		}
		// no substring match -> try camel case match
		return fCamelCaseMatcher.test(string);
	}	
	
}
