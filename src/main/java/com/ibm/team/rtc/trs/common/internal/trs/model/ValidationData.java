package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.rtc.trs.common.IValidationData;

/**
 * The model object '<em><b>Validation Data</b></em>' of the tracked resource set.
 */
public interface ValidationData extends Helper, IValidationData {

	/**
	 * Returns the value of the '<em><b>Entry</b></em>' feature.
	 */
	UUID getEntry();

	/**
	 * Sets the '<em><b>Entry</b></em>' feature.
	 */
	void setEntry(UUID newEntry);

	/**
	 * Unsets the '<em><b>Entry</b></em>' feature.
	 */
	void unsetEntry();

	/**
	 * Returns whether there is a value of the '<em><b>Entry</b></em>' feature.
	 */
	boolean isSetEntry();
}
