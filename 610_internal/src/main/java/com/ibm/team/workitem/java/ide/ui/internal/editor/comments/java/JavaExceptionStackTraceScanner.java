/*
 * Links the name at the start of exception lines, such as the qualified type in
 * "java.io.IOException: boom". It reuses the base scanner's substitution and scanning but builds
 * the URI without a line number.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments.java;

import com.ibm.team.workitem.java.ide.ui.internal.editor.comments.BreakpointPropertiesHyperlinkHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaExceptionStackTraceScanner extends JavaStackTraceScanner {
	/**
	 * A bare "IOException" does not match, because at least one dotted package segment is required
	 * before the name.
	 */
	private static final Pattern EXCEPTION_STACK_TRACE_PATTERN = Pattern.compile("^\\s*" + "(([\\w\\p{Sc}]+\\.)+[\\w\\p{Sc}]*Exception)" + "([\\s|:]|\\z)");

	@Override
	protected Matcher createMatcher(String line) {
		return EXCEPTION_STACK_TRACE_PATTERN.matcher(line);
	}
	@Override
	protected int getLinkGroup(Matcher matcher) {return 1;}
	@Override
	protected int getTypeGroup(Matcher matcher) {return 1;}
	@Override
	protected int getLineGroup(Matcher matcher) {return -1;}
	@Override
	protected URI createURI(Matcher matcher) {
		String qualifiedTypeName= getTypeName(matcher);
		if (qualifiedTypeName != null) {
			try {
				// If this throws, the null URI returned below makes the base scanner leave the
				// line unlinked.
				return BreakpointPropertiesHyperlinkHandler.createURI2(qualifiedTypeName);
			} catch (URISyntaxException e) {
				// don't link
			}
		}
		return null;
	}
}
