package com.ibm.team.apt.internal.common.plantype;

/**
 * A parameter of a configuration element: a key and a value.
 */
public interface IParameter {

	String getKey();

	void setKey(String key);

	String getValue();

	void setValue(String value);
}
