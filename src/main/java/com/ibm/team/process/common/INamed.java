package com.ibm.team.process.common;

/**
 * Something with a name and a description.
 */
public interface INamed {

	String getName();

	void setName(String name);

	IDescription getDescription();
}
