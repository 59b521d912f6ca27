/*
 * Declares the property info DTO: a name and display name, identifier and modifier flags, a
 * transformer and reference type name, and two list features. Every feature has unset and isSet
 * methods.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.repository.common.model.Virtual;

import java.util.List;

public interface PropertyInfoDTO extends Virtual, IPropertyInfoDTO {

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getDisplayname();

	void setDisplayname(String value);

	void unsetDisplayname();

	boolean isSetDisplayname();

	/**
	 * The flags are primitive booleans, so isSetIdentifier and isSetModifier are the only way to
	 * tell an unset flag from one explicitly set to false.
	 */
	boolean isIdentifier();

	void setIdentifier(boolean value);

	void unsetIdentifier();

	boolean isSetIdentifier();

	boolean isModifier();

	void setModifier(boolean value);

	void unsetModifier();

	boolean isSetModifier();

	/**
	 * Neither list has a setter; entries are added or removed through the returned List, and
	 * unsetAllowedValues returns the feature to its unset state.
	 */
	List getAllowedValues();

	void unsetAllowedValues();

	boolean isSetAllowedValues();

	List getRequiredProperties();

	void unsetRequiredProperties();

	boolean isSetRequiredProperties();

	String getTransformer();

	void setTransformer(String value);

	void unsetTransformer();

	boolean isSetTransformer();

	String getReferenceTypeName();

	void setReferenceTypeName(String value);

	void unsetReferenceTypeName();

	boolean isSetReferenceTypeName();

}
