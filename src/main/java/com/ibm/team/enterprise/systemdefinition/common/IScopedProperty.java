package com.ibm.team.enterprise.systemdefinition.common;

/**
 * A property that a system definition sets for builds, under a condition.
 */
public interface IScopedProperty {

	String getName();

	String getValue();

	String getCondition();
}
