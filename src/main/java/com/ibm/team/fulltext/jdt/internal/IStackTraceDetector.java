package com.ibm.team.fulltext.jdt.internal;

import java.util.Collection;

/**
 * Defines a facility for identifying and matching of Java stack trace elements
 * against a body of text.
 */
public interface IStackTraceDetector {

	/** 
	 * Returns a collection of the matches of stack trace elements against a
	 * given text.
	 * @param text the text to find the stack trace elements in.
	 * @return a collection of <code>StackTraceElement</code>s.
	 */
	public Collection<StackTraceElement> getMatches(String text);
}
