package com.ibm.team.rtc.trs.common.internal.rest.dto;

/**
 * Data needed to repair missing base entries. For example a missing etag or attribute is missing, should create the
 * missing entry.
 *
 */
public interface MissingBaseEntryRepairDataDTO extends com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO  {


	/**
	 * Feature ids are offsets from the base feature count: attribute name is 1+0 and expected
	 * value is 1+1.
	 */
	String getAttributeName();

	void setAttributeName(String attributeName);

	void unsetAttributeName();

	boolean isSetAttributeName();

	String getExpectedValue();

	void setExpectedValue(String expectedValue);

	void unsetExpectedValue();

	boolean isSetExpectedValue();

} // MissingBaseEntryRepairDataDTO
