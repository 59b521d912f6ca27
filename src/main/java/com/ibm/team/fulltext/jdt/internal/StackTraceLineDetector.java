/*
 * Scans a line with a regular expression and turns each match into a StackTraceElement holding its
 * span, a method reference and an unqualified method reference. The references come from a type
 * capture group and an optional method capture group, joined by a separator character. If matching
 * overflows the stack, the scan is retried once with a looser identifier character class.
 */
package com.ibm.team.fulltext.jdt.internal;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StackTraceLineDetector {

	private final Pattern fLinePattern;
	private final int fTypeGroup;
	private final int fMethodGroup;

	private final char fSeparator;

	/**
	 * Uses -1 as the method group, meaning matches carry only a type reference.
	 */
	public StackTraceLineDetector(Pattern linePattern, char separator, int typeGroup) {
		this(linePattern, separator, typeGroup, -1);
	}
	
	public StackTraceLineDetector(Pattern linePattern, char separator, int typeGroup, int methodGroup) {
		fLinePattern= linePattern;
		fTypeGroup= typeGroup;
		fMethodGroup= methodGroup;
		fSeparator= separator;
	}
	
	/**
	 * Each find adds one element in match order, so an empty list means no match.
	 */
	public Collection<StackTraceElement> getMatches(String line) {
		List<StackTraceElement> matches= new LinkedList<StackTraceElement>();
		final Matcher matcher= createMatcher(line);
		try {
			while (matcher.find()) {
				int start= matcher.start();
				int end= matcher.end();
				String methodReference= getMethodReference(line, matcher);
				String unqualifiedTypeReference= getUnqualifiedMethodReference(line, matcher);
				matches.add(new StackTraceElement(start, end, methodReference, unqualifiedTypeReference));
			}
		} catch (StackOverflowError e) {
			// try again using alternative pattern
			final Pattern oldPattern= matcher.pattern();
			try {
				// After a StackOverflowError, every occurrence of this identifier class is swapped
				// for [\S] and the scan restarts from the line's start. If the pattern lacks the
				// class or the retry finds nothing, the original error is rethrown.
				final String JAVA_IDENTIFIER= "[\\w\\p{Sc}<>]"; //$NON-NLS-1$
				final String JAVA_IDENTIFIER2= "[\\S]"; //$NON-NLS-1$
				final String pattern= oldPattern.pattern();
				if (pattern.contains(JAVA_IDENTIFIER)) {
					final String newPatternString= pattern.replace(JAVA_IDENTIFIER, JAVA_IDENTIFIER2);
					matcher.usePattern(Pattern.compile(newPatternString));
					matcher.reset();
					boolean found= false;
					while (matcher.find()) {
						found= true;
						int start= matcher.start();
						int end= matcher.end();
						String methodReference= getMethodReference(line, matcher);
						String unqualifiedTypeReference= getUnqualifiedMethodReference(line, matcher);
						matches.add(new StackTraceElement(start, end, methodReference, unqualifiedTypeReference));
					}
					if (!found) {
						throw e;
					}
				} else {
					throw e;
				}
			} finally {
				matcher.usePattern(oldPattern);
				matcher.reset();
			}
		}
		return matches;
	}

	protected Matcher createMatcher(String line) {
		return fLinePattern.matcher(line);
	}
	
	private String getMethodReference(String line, Matcher matcher) {
		// Without a method group, the reference is the type group text alone. Otherwise type,
		// separator and method are joined, so "a.b.C" and "run" with '.' give "a.b.C.run".
		if(fMethodGroup == -1)
			return line.substring(matcher.start(getTypeGroup()), matcher.end(getTypeGroup()));
		else {
			StringBuilder buffer= new StringBuilder();
			buffer.append(line.substring(matcher.start(getTypeGroup()), matcher.end(getTypeGroup())));
			buffer.append(fSeparator);
			buffer.append(line.substring(matcher.start(getMethodGroup()), matcher.end(getMethodGroup())));	
			return buffer.toString();
		}
	}
	
	private String getUnqualifiedTypeReference(String line, Matcher matcher) {

		int start= matcher.start(getTypeGroup());
		int end= matcher.end(getTypeGroup());
	
		// For a type group "java.lang.String" and '.', the last dot lies inside the group, so the
		// result is "String". A '\0' separator keeps the whole group text.
		if (end > 0 && fSeparator != '\0') {
			int index= line.lastIndexOf(fSeparator, end - 1);
			if (index > -1 && start < index && index < end)
				start= index + 1;
		}

		return line.substring(start, end);
	}
	
	private String getUnqualifiedMethodReference(String line, Matcher matcher) {
		StringBuilder buffer= new StringBuilder();
		
		// With no method group, the result is an empty string, not the type name.
		if(fMethodGroup > -1) {
			buffer.append(getUnqualifiedTypeReference(line,matcher));
			buffer.append(fSeparator);
			buffer.append(line.substring(matcher.start(getMethodGroup()), matcher.end(getMethodGroup())));
		}
		return buffer.toString();
	}
	
	protected int getTypeGroup() {
		return fTypeGroup;
	}

	protected int getMethodGroup() {
		return fMethodGroup;
	}
}
