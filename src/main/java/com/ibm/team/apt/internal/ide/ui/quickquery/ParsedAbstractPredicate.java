/*
 * Base for parsed predicates: the span of input a predicate covers and whether it is negated.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

public class ParsedAbstractPredicate implements IParsedQuickQueryElement{
	private final boolean fNegated;
	private final CharSequence fInput;
	private final int fStart;
	private final int fEnd;
	
	/**
	 * start and end index into input, with end exclusive, as getInputSection passes them straight
	 * to subSequence.
	 */
	public ParsedAbstractPredicate(boolean negated, CharSequence input, int start, int end) {
		fNegated = negated;
		fInput = input;
		fStart = start;
		fEnd = end;
	}
	
	@Override
	public CharSequence getInputSection() {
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
	
	public boolean isNegated() {
		return fNegated;
	}
}
