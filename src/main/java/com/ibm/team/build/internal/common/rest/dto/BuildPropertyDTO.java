package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * The Build Property data transfer object of the build's REST service.
 */
public interface BuildPropertyDTO extends Helper {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getValue();

	void setValue(String value);

	void unsetValue();

	boolean isSetValue();

	String getDescription();

	void setDescription(String value);

	void unsetDescription();

	boolean isSetDescription();

	String getKind();

	void setKind(String value);

	void unsetKind();

	boolean isSetKind();

	boolean isRequired();

	void setRequired(boolean value);

	void unsetRequired();

	boolean isSetRequired();

	boolean isGenericEditAllowed();

	void setGenericEditAllowed(boolean value);

	void unsetGenericEditAllowed();

	boolean isSetGenericEditAllowed();
}
