package com.ibm.team.build.common.model;

/**
 * A property of a configuration element: a name and a value.
 */
public interface IConfigurationProperty {

	String getName();

	void setName(String name);

	String getValue();

	void setValue(String value);
}
