package com.ibm.team.apt.internal.ide.ui.quickquery;

/**
 * Represents a parse error element in a parse tree.
 *
 */
public interface IParsedError extends IParsedElement {

	/**
	 * @return the error message
	 */
	String getErrorMessage();
	
}
