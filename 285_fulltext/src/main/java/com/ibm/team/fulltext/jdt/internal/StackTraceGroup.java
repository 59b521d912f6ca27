/*
 * Collects, from the tokens an analyzer produces for one field, the terms typed as qualified or
 * unqualified method references into a set. Nearby references form a run, and at most ten terms
 * are taken from each run.
 */
package com.ibm.team.fulltext.jdt.internal;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

public class StackTraceGroup {

	private static final int MAX_STACKTRACE_ENTRIES= 10;
	private static final int MAX_STACKTRACE_DISTANCE= 2;
	
	private Set<String> fRelevantStackTraces;

	public static StackTraceGroup createStackTraceGroup(Analyzer analyzer, String field, Reader contentReader) throws IOException {
		StackTraceGroup group= new StackTraceGroup();
		final TokenStream stream= analyzer.tokenStream(field, contentReader);
		int position= 0;
		int lastPosition= 0;
		int counter= 0;
		final PositionIncrementAttribute positionIncrementAtt= (PositionIncrementAttribute) stream.getAttribute(PositionIncrementAttribute.class);
		final TypeAttribute typeAtt= (TypeAttribute) stream.getAttribute(TypeAttribute.class);
		final TermAttribute termAtt= (TermAttribute) stream.getAttribute(TermAttribute.class);
		while (stream.incrementToken()) {
			// Summing increments gives each token's absolute position, so positions the stream
			// skips also widen the gap.
			position+= positionIncrementAtt.getPositionIncrement();
			if ("<com.ibm.team.fulltext.jdt.METHOD_REFERENCE>".equals(typeAtt.type()) || "<com.ibm.team.fulltext.jdt.UNQUALIFIED_METHOD_REFERENCE>".equals(typeAtt.type())) { //$NON-NLS-1$ //$NON-NLS-2$
				// A gap over two ends the run: references at positions 3, 4 and 6 share one run,
				// but one at 9 is 3 past 6 and restarts the counter.
				if (position - lastPosition > MAX_STACKTRACE_DISTANCE) {
					counter= 0;
				}
				if (counter < MAX_STACKTRACE_ENTRIES) {
					group.add(termAtt.term());
					counter++;
				}
				// This is updated even after the cap is hit, so an over-long run stays capped
				// rather than restarting.
				lastPosition= position;
			}
		}
		return group;
	}

	private void add(String stackTrace) {
		if (fRelevantStackTraces == null) {
			fRelevantStackTraces= new HashSet<String>();
		}
		fRelevantStackTraces.add(stackTrace);
	}

	/**
	 * Returns null when no method-reference token was seen, because add creates the set lazily.
	 */
	public Collection<String> getRelevantStackTraceEntries() {
		return fRelevantStackTraces;
	}
}
