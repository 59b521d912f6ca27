/*
 * Immutable value that pairs a start and end position in the text with the qualified and
 * unqualified method reference found there. The constructor sets all four fields once, and the
 * getters only read them back.
 */
package com.ibm.team.fulltext.jdt.internal;

public class StackTraceElement {
	private final int fStart;
	private final int fEnd;
	private final String fMethodReference;
	private final String fUnqualifiedMethodReference;
	
	public StackTraceElement(int start, int end, String methodReference, String unqualifiedMethodReference) {
		fStart = start;
		fEnd = end;
		fMethodReference = methodReference;
		fUnqualifiedMethodReference = unqualifiedMethodReference;
	}
	
	public int getStartPosition() {
		return fStart;
	}
	
	public int getEndPosition() {
		return fEnd;
	}
	
	public String getMethodReference() {
		return fMethodReference;
	}
	
	public String getUnqualifiedMethodReference() {
		return fUnqualifiedMethodReference;
	}
}
