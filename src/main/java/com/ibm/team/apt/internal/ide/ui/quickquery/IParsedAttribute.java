package com.ibm.team.apt.internal.ide.ui.quickquery;

/**
 * Attribute element in a parse tree.
 *
 */
public interface IParsedAttribute extends IParsedElement {

	/**
	 * @return the attribute name if provided; may be <code>null</code>
	 */
	String getAttributeName();
	
	/**
	 * @return the operator if provided; may be <code>null</code>
	 */
	String getOperator();
	
	/**
	 * @return the attribute parameter if provided; may be <code>null</code>
	 */
	String getParameter();
	
	/**
	 * @return the attribute name start position within the input string
	 */
	int getAttributeNameStart();
	
	/**
	 * @return the attribute name end position within the input string
	 */
	int getAttributeNameEnd();
	
	/**
	 * @return the parameter start position within the input string
	 */
	int getParameterStart();
	
	/**
	 * @return the parameter end position within the input string
	 */
	int getParameterEnd();

}
