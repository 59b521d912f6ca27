/*
 * Describes one validation finding: the item and resource it concerns, a message, an integer
 * severity, whether and how it was resolved, and data for a repair. Its seven properties line up
 * with feature ids 0 to 6 in TrsRestDtoPackage.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto;

public interface ValidationEntryDTO {

	String getItemId();

	void setItemId(String itemId);

	void unsetItemId();

	boolean isSetItemId();

	String getMessage();

	void setMessage(String message);

	void unsetMessage();

	boolean isSetMessage();

	String getResourceUri();

	void setResourceUri(String resourceUri);

	void unsetResourceUri();

	boolean isSetResourceUri();

	int getSeverity();

	void setSeverity(int severity);

	void unsetSeverity();

	boolean isSetSeverity();

	boolean isResolved();

	void setResolved(boolean value);

	void unsetResolved();

	boolean isSetResolved();

	String getResolution();

	void setResolution(String value);

	void unsetResolution();

	boolean isSetResolution();

	/**
	 * The package metadata marks Data as a containment reference, so the entry owns this
	 * ValidationDataDTO or one of its repair subtypes.
	 */
	ValidationDataDTO getData();

	void setData(ValidationDataDTO value);

	void unsetData();

	boolean isSetData();

}
