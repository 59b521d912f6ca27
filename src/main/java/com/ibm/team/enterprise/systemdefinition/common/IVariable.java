package com.ibm.team.enterprise.systemdefinition.common;

/**
 * A variable of a translator: a name and its value.
 */
public interface IVariable {

	String getName();

	String getValue();

	/**
	 * @return the type of the value, as an XML schema type name
	 */
	String getType();
}
