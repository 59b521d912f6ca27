package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A property that a system definition sets for builds, under a condition.
 */
public interface IScopedProperty {

	String getName();

	void setName(String name);

	String getValue();

	void setValue(String value);

	String getCondition();

	void setCondition(String condition);
}
