package com.ibm.team.fulltext.jdt.internal;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class provides facilities to detect and match java stack trace elements
 * against a given text.
 */
public class JavaStackTraceDetector implements IStackTraceDetector {

	final static boolean DEBUG = false;
	
	/**
	 * Besides word characters, an identifier admits currency signs such as $ and angle brackets,
	 * so inner class names and <init> match.
	 */
	private static final String JAVA_IDENTIFIER = "[\\w\\p{Sc}<>]+"; //$NON-NLS-1$
    /**
     * Group 1 is the whole dotted name and group 2 its last repeated prefix. Patterns starting
     * with this therefore have the method name in group 3. In the lock pattern, three groups come
     * first, so the class name is group 4.
     */
    private static final String JAVA_CLASS_NAME = "(("+JAVA_IDENTIFIER+"\\.)*"+JAVA_IDENTIFIER+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$	
	
    /**
     * Example: "at a.b.C.run(C.java:42)" gives group 1 "a.b.C" and group 3 "run". The ^ anchors at
     * the start of the text passed in, and the line number accepts any non-space text.
     */
    private static final Pattern STACK_TRACE_LINE_PATTERN = Pattern.compile(
    		"^\\s*at\\s+"+JAVA_CLASS_NAME+"\\.("+JAVA_IDENTIFIER+")\\("+JAVA_IDENTIFIER+"\\.java:(\\S*)\\)"); //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final Pattern NATIVE_STACK_TRACE_LINE_PATTERN = Pattern.compile(
    		JAVA_CLASS_NAME+"\\.("+JAVA_IDENTIFIER+")\\(Native Method\\)"); //$NON-NLS-1$ //$NON-NLS-2$
    
    // matches: "- locked <0x...> (a ...)"
    private static final Pattern LOCK_STACK_TRACE_LINE_PATTERN = Pattern.compile(
    		"- (locked|waiting on) (<|&lt;)0x[0-9a-f]*(>|&gt;) \\(a " + JAVA_CLASS_NAME + "\\)"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Same shape as the native form, for frames printed without a source file.
     */
    private static final Pattern UNKOWN_SOURCE_STACK_TRACE_LINE_PATTERN = Pattern.compile(
    		JAVA_CLASS_NAME+"\\.("+JAVA_IDENTIFIER+")\\(Unknown Source\\)"); //$NON-NLS-1$ //$NON-NLS-2$


    // Debug stack trace line pattern
    private static final Pattern DEBUG_STACK_TRACE_LINE_PATTERN = Pattern.compile(
    		"("+JAVA_IDENTIFIER+")(?:\\("+JAVA_IDENTIFIER+"\\))??\\.("+JAVA_IDENTIFIER+
    		")\\([^\\)]*\\) line: \\d+");		 //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Like the standard frame but with a parenthesised detail after ".java" instead of ":line",
     * e.g. "at a.B.m(B.java(Compiled Code))".
     */
    private static final Pattern EXTENDED_STACK_TRACE_LINE_PATTERN = Pattern.compile(
    		"^\\s*at\\s+"+JAVA_CLASS_NAME+"\\.(" + JAVA_IDENTIFIER + ")\\("+ "[\\w\\p{Sc}<>]+\\.java\\([^\\)]*?\\)\\)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
    private static JavaStackTraceDetector fgDefault;

    /**
     * Method reference detectors to be used for finding stack trace elements.
     */
    private final StackTraceLineDetector[] fLineDetectors = {
    		//Stack trace element format: at A.B(C.java:D)
	    	new StackTraceLineDetector(STACK_TRACE_LINE_PATTERN, '.', 1, 3),
	    	//Stack trace element format: A.B.C(Native Method).
	    	new StackTraceLineDetector(NATIVE_STACK_TRACE_LINE_PATTERN, '.', 1, 3),
	    	// Stack trace element format "- locked <0x12345> (a java.lang.Object)"
	    	new StackTraceLineDetector(LOCK_STACK_TRACE_LINE_PATTERN, '.', 4),
	    	new StackTraceLineDetector(UNKOWN_SOURCE_STACK_TRACE_LINE_PATTERN, '.', 1, 3),
	    	// Stack trace element format: A(B).C(...) line: D
	    	new StackTraceLineDetector(DEBUG_STACK_TRACE_LINE_PATTERN, '.', 1, 2),
	    	// Stack trace element format: at A.B.C(D.java(...))
	    	new StackTraceLineDetector(EXTENDED_STACK_TRACE_LINE_PATTERN, '.', 1, 3)	    	
    };
    
    /**
	 * Returns the default instance of this class.
	 * @return a Java stack trace detector.
	 */
	public static JavaStackTraceDetector getDefault() {
		if (fgDefault == null) {
			fgDefault = new JavaStackTraceDetector();
		}
		return fgDefault;
	}

	/**
	 * Class should be instantiated using {@link JavaStackTraceDetector#getDefault()}
	 */
	private JavaStackTraceDetector() {}
    
    /* (non-Javadoc)
     * @see com.ibm.team.fulltext.jdt.internal.IStackTraceDetector#getMatches(java.lang.String)
     */
    public Collection<StackTraceElement> getMatches(String line) {
    	List<StackTraceElement> matches =  new LinkedList<StackTraceElement>();
    	// Detectors are tried in array order and the first one with any match wins. Reordering the
    	// array changes which format takes precedence when a line fits several patterns.
    	for (int i = 0;i < fLineDetectors.length ; i++) {
    		Collection<StackTraceElement> match = fLineDetectors[i].getMatches(line);
    		if (!match.isEmpty()) {
    			matches.addAll(match);
	    		// Don't match more than one detector.
	    		break;
    		}
    	}
    	// Empty list, never null, when no detector matches.
    	return matches;
    }
}
