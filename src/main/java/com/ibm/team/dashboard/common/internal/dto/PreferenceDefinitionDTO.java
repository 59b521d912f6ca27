/*
 * Describes one preference as a bean, with isSet and unset for each property so that a property
 * never assigned can be told apart from one holding an empty or false value.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface PreferenceDefinitionDTO {
	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();
	
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
	
	/**
	 * Type is one of the PreferenceTypeDTO constants.
	 */
	PreferenceTypeDTO getPreferenceType();
	void setPreferenceType(PreferenceTypeDTO value);
	void unsetPreferenceType();
	boolean isSetPreferenceType();
	
	String getDefaultValue();
	void setDefaultValue(String value);
	void unsetDefaultValue();
	boolean isSetDefaultValue();
	
	/**
	 * Options is a raw List with no setter, so callers change the returned list in place.
	 */
	List getOptions();
	void unsetOptions();
	boolean isSetOptions();
	
	boolean isRequired();
	void setRequired(boolean value);
	void unsetRequired();
	boolean isSetRequired();
	
	String getDescription();
	void setDescription(String value);
	void unsetDescription();
	boolean isSetDescription();
	
}
