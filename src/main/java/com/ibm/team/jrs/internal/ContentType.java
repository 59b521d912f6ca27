/*
 * Holds a single content type name with get, set and unset accessors.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * @generate
 */
public interface ContentType extends Helper {
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
}
