/*
 * Holds the name and description of a group from an external user registry, each with get, set,
 * unset and isSet accessors.
 */
package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IExternalGroup;

/**
 * A group of an external user registry.
 */
public interface ExternalGroup extends Virtual, IExternalGroup {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getDescription();

	void setDescription(String value);

	void unsetDescription();

	boolean isSetDescription();

}
