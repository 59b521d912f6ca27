package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.IValidationEntry;

/**
 * The model object '<em><b>Validation Entry</b></em>' of the tracked resource set.
 */
public interface ValidationEntry extends SimpleItem, ValidationEntryHandle, IValidationEntry {

	/**
	 * Returns the value of the '<em><b>Severity</b></em>' feature.
	 */
	int getSeverity();

	/**
	 * Sets the '<em><b>Severity</b></em>' feature.
	 */
	void setSeverity(int newSeverity);

	/**
	 * Unsets the '<em><b>Severity</b></em>' feature.
	 */
	void unsetSeverity();

	/**
	 * Returns whether there is a value of the '<em><b>Severity</b></em>' feature.
	 */
	boolean isSetSeverity();

	/**
	 * Returns the value of the '<em><b>Resource Uri</b></em>' feature.
	 */
	String getResourceUri();

	/**
	 * Sets the '<em><b>Resource Uri</b></em>' feature.
	 */
	void setResourceUri(String newResourceUri);

	/**
	 * Unsets the '<em><b>Resource Uri</b></em>' feature.
	 */
	void unsetResourceUri();

	/**
	 * Returns whether there is a value of the '<em><b>Resource Uri</b></em>' feature.
	 */
	boolean isSetResourceUri();

	/**
	 * Returns the value of the '<em><b>Message</b></em>' feature.
	 */
	String getMessage();

	/**
	 * Sets the '<em><b>Message</b></em>' feature.
	 */
	void setMessage(String newMessage);

	/**
	 * Unsets the '<em><b>Message</b></em>' feature.
	 */
	void unsetMessage();

	/**
	 * Returns whether there is a value of the '<em><b>Message</b></em>' feature.
	 */
	boolean isSetMessage();

	/**
	 * Returns the value of the '<em><b>Data</b></em>' feature.
	 */
	IValidationData getData();

	/**
	 * Sets the '<em><b>Data</b></em>' feature.
	 */
	void setData(IValidationData newData);

	/**
	 * Unsets the '<em><b>Data</b></em>' feature.
	 */
	void unsetData();

	/**
	 * Returns whether there is a value of the '<em><b>Data</b></em>' feature.
	 */
	boolean isSetData();

	/**
	 * Returns the value of the '<em><b>Resolved</b></em>' feature.
	 */
	boolean isResolved();

	/**
	 * Sets the '<em><b>Resolved</b></em>' feature.
	 */
	void setResolved(boolean newResolved);

	/**
	 * Unsets the '<em><b>Resolved</b></em>' feature.
	 */
	void unsetResolved();

	/**
	 * Returns whether there is a value of the '<em><b>Resolved</b></em>' feature.
	 */
	boolean isSetResolved();

	/**
	 * Returns the value of the '<em><b>Resolution</b></em>' feature.
	 */
	String getResolution();

	/**
	 * Sets the '<em><b>Resolution</b></em>' feature.
	 */
	void setResolution(String newResolution);

	/**
	 * Unsets the '<em><b>Resolution</b></em>' feature.
	 */
	void unsetResolution();

	/**
	 * Returns whether there is a value of the '<em><b>Resolution</b></em>' feature.
	 */
	boolean isSetResolution();
}
