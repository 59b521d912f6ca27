package com.ibm.team.enterprise.buildablesubset.common.model;

/**
 * A string value carried as a model object.
 */
public interface IStringHelper {

	String getValue_2();

	void setValue(String value);
}
