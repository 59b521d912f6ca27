package com.ibm.team.apt.internal.ide.ui.quickquery;

/**
 * Common interface for parsed elements.
 *
 */
public interface IParsedElement {

	/**
	 * @return the substring from the input corresponding to this parsed element
	 */
	CharSequence getInputSection();
	
	/**
	 * @return the start position within the input string
	 */
	int getStartPosition();
	
	/**
	 * @return the end position within the input string
	 */
	int getEndPosition();
}
