package com.ibm.team.fulltext.jdt.internal;

/**
 * Interface defining the token types used by this plug-in. 
 */
public interface IJavaTokenTypes {

	/**
	 * Token type representing a method reference in a stack trace.
	 */
	public static final String METHOD_REFERENCE = "<com.ibm.team.fulltext.jdt.METHOD_REFERENCE>"; //$NON-NLS-1$
	
	/**
	 * Token type representing an unqualified method reference in a stack trace.
	 */
    public static final String UNQUALIFIED_METHOD_REFERENCE = "<com.ibm.team.fulltext.jdt.UNQUALIFIED_METHOD_REFERENCE>"; //$NON-NLS-1$
	
	/**
	 * Token type representing an identifier.
	 */
	public static final String IDENTIFIER = "<com.ibm.team.fulltext.jdt.IDENTIFIER>"; //$NON-NLS-1$
	
	/**
	 * Token type representing a part of an identifier.
	 */
	public static final String IDENTIFIER_PART = "<com.ibm.team.fulltext.jdt.IDENTIFIER_PART>"; //$NON-NLS-1$
}
