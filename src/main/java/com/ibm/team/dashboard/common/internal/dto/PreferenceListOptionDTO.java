/*
 * Holds one value and label pair as text, each with isSet and unset so that an absent field can be
 * detected.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface PreferenceListOptionDTO {
	String getValue();
	void setValue(String value);
	void unsetValue();
	boolean isSetValue();
	
	String getLabel();
	void setLabel(String value);
	void unsetLabel();
	boolean isSetLabel();
}
