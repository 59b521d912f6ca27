package com.ibm.team.apt.internal.ide.ui.quickquery;

/**
 * Keyword element in a parse tree.
 *
 */
public interface IParsedKeyword extends IParsedElement {

	/**
	 * The keyword this element stands for in the parsed input.
	 */
	String getKeyword();
}
