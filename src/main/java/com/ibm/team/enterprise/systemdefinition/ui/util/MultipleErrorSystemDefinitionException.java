/*
 * Bundles several causes into one system definition exception; the one-argument constructor uses
 * an empty message, and getErrors returns the same array that was passed in.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

/**
 * An exception that carries multiple {@link Throwable}s.
 */
public class MultipleErrorSystemDefinitionException extends SystemDefinitionException {

	private static final long serialVersionUID = -123130064950928703L;

	private final Throwable[] fErrors;
	

	public MultipleErrorSystemDefinitionException(Throwable[] causes) {
		super("");  //$NON-NLS-1$
		fErrors = causes;
	}
	
	public MultipleErrorSystemDefinitionException(String message, Throwable[] causes) {
		super(message);
		fErrors = causes;
	}

	public Throwable[] getErrors() {
		return fErrors;
	}
}
