package com.ibm.team.repository.common.model;

/**
 * A text handed on as a model object, for example with the data of an exception.
 */
public interface StringDTO extends Virtual {
	String getString();

	void setString(String value);

	void unsetString();

	boolean isSetString();

}
