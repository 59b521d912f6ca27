package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A variable of a translator: a name and its default value.
 */
public interface IVariable {

	String getName();

	void setName(String name);

	String getValue();

	void setValue(String value);
}
