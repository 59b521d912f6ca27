package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A text value kept in a list of a system definition, such as a file pattern or a search path entry.
 */
public interface IStringHelper {

	String getValue();

	void setValue(String value);
}
