/*
 * Records a parse failure with its message and the span of input it covers.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

public class ParseError implements IParsedQuickQueryElement {

	private final String fErrorMessage;
	private final CharSequence fInput;
	private final int fStart;
	private final int fEnd;
	
	public ParseError(String errorMessage, CharSequence input, int start, int end) {
		fErrorMessage = errorMessage;
		fInput = input;
		fStart = start;
		fEnd = end;
	}
	
	@Override
	public CharSequence getInputSection() {
		// The end is exclusive. subSequence throws if start or end lies outside 0..length or start
		// > end.
		return fInput.subSequence(fStart, fEnd);
	}
	
	@Override
	public int getStartPosition() {
		return fStart;
	}
	
	@Override
	public int getEndPosition() {
		return fEnd;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}
}
