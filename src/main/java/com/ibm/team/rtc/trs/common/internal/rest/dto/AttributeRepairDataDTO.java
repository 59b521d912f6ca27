/*
 * Holds the attribute name and the value that attribute is expected to have, alongside the entry
 * id inherited from ValidationDataDTO, each with get, set, unset and isSet accessors.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto;

/**
 * Data needed to repair an attribute.
 *  
 */
public interface AttributeRepairDataDTO extends com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO  {

	String getAttributeName();

	void setAttributeName(String attributeName);

	void unsetAttributeName();

	boolean isSetAttributeName();

	String getExpectedValue();

	void setExpectedValue(String expectedValue);

	void unsetExpectedValue();

	boolean isSetExpectedValue();

} // AttributeRepairDataDTO
