/*
 * Links the class named in thread-dump lock lines such as "- locked <0x1a2b> (a
 * java.lang.Object)", also accepting the escaped &lt; and &gt; forms.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments.java;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaLockStackTraceScanner extends JavaStackTraceScanner {
	private static final Pattern LOCK_STACK_TRACE_PATTERN = Pattern.compile("^\\s*-\\s+(locked|waiting on) (<|&lt;)0x[0-9a-f]*(>|&gt;) \\(a " + JAVA_CLASS_NAME + "\\)");

	@Override
	protected Matcher createMatcher(String line) {
		return LOCK_STACK_TRACE_PATTERN.matcher(line);
	}
	/**
	 * Groups 1 to 3 are the verb and the two brackets, so group 4 is the full class name.
	 */
	@Override
	protected int getLinkGroup(Matcher matcher) {return 4;}
	@Override
	protected int getTypeGroup(Matcher matcher) {return 4;}
	@Override
	protected int getLineGroup(Matcher matcher) {return -1;}
}
