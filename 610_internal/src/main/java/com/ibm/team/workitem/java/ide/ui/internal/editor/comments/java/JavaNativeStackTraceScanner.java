/*
 * Links frames whose location is "(Native Method)" or "(X.java(Compiled Code))", which carry no
 * line number.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments.java;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaNativeStackTraceScanner extends JavaStackTraceScanner {
	private static final Pattern NATIVE_STACK_TRACE_PATTERN = Pattern.compile("^\\s*at\\s+" + JAVA_CLASS_NAME + "\\." + JAVA_IDENTIFIER + "\\(" + "((Native Method)|(" + JAVA_IDENTIFIER + "\\.java\\(Compiled Code\\)))" + "\\)");

	@Override
	protected Matcher createMatcher(String line) {
		return NATIVE_STACK_TRACE_PATTERN.matcher(line);
	}
	/**
	 * Groups 1 and 2 come from JAVA_CLASS_NAME, so group 3 is the whole text inside the
	 * parentheses.
	 */
	@Override
	protected int getLinkGroup(Matcher matcher) {return 3;}
	@Override
	protected int getTypeGroup(Matcher matcher) {return 1;}
	@Override
	protected int getLineGroup(Matcher matcher) {return -1;}
}
