/*
 * Data-transfer interface for a preference as an id and a value string.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface PreferenceDTO {
	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();

	String getValue();
	void setValue(String value);
	void unsetValue();
	boolean isSetValue();

}
