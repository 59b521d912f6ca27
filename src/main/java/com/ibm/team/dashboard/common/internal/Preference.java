/*
 * Model interface for a preference as an id and a value string, each with get, set, unset and
 * is-set accessors.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.repository.common.model.Helper;

/**
 * @model
 */
public interface Preference extends Helper, IPreference {

	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();

	/**
	 * @model
	 */
	String getValue();
	void setValue(String value);
	void unsetValue();
	boolean isSetValue();

}
