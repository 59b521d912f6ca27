package com.ibm.team.dashboard.common.internal.dto;

public interface PreferenceListOptionDTO {
	/**
	 * The getter is named getValue_2, while the setter and the unset and isSet methods use Value.
	 */
	String getValue_2();
	void setValue(String value);
	void unsetValue();
	boolean isSetValue();
	
	String getLabel();
	void setLabel(String value);
	void unsetLabel();
	boolean isSetLabel();
}
