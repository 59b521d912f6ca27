package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

/**
 * A simple class for matching a Wildcard pattern (i.e. "*" and "?")
 *
 */
public class Wildcard extends DojoObject {

	private JSRegExp _regex;
	
	/**
	 * Create a new wildcard matcher
	 * @param expr The wildcard pattern
	 */
	public Wildcard(String expr) {
		// Escaping first makes every regex metacharacter literal and turns * and ? into \* and \?,
		// the exact forms convertWildcardChars looks for.
		String escaped_expr = UnicodeRegexHelper.escapeRegex(expr);
		String replaced_expr = convertWildcardChars(escaped_expr);
		
		// Case-insensitive and unanchored, so the pattern can match anywhere in the input. Since ?
		// becomes .?, "a?c" matches both "ac" and "abc".
		_regex = new JSRegExp(replaced_expr, "i");
	}

	/**
	 * Test that the given string matches the wildcard expression
	 * @param input The input string
	 * @return True if the input string matches the wildcard expression.  False otherwise.  
	 * 
	 */
	public boolean test(String input) {
		return _regex.test(input);
	}
	
	/*
	 * Input is a regex escaped string with asterisk (\*) and question marks (\?)
	 * Output is basically the input with the wildcard text characters converted into their regex equivalent
	 */
	private static String convertWildcardChars(String escaped) {

		// Convert the \* into \-true-asterisk (.*)
		JSRegExp replaceStars = new JSRegExp("\\\\\\*", "g");
		// The pattern matches a backslash followed by an asterisk.
		escaped = JSStrings.replace(escaped, replaceStars, ".*");

		// Convert the \? into \-true-question-mark (.?)
		JSRegExp replaceQuestionMarks = new JSRegExp("\\\\\\?", "g");
		escaped = JSStrings.replace(escaped, replaceQuestionMarks, ".?");
		
		return escaped;
	}

}
