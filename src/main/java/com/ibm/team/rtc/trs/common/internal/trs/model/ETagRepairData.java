package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.IValidationData;

/**
 * The model object '<em><b>ETag Repair Data</b></em>' of the tracked resource set.
 */
public interface ETagRepairData extends ValidationData, IValidationData {

	/**
	 * Returns the value of the '<em><b>Expected Value</b></em>' feature.
	 */
	String getExpectedValue();

	/**
	 * Sets the '<em><b>Expected Value</b></em>' feature.
	 */
	void setExpectedValue(String newExpectedValue);

	/**
	 * Unsets the '<em><b>Expected Value</b></em>' feature.
	 */
	void unsetExpectedValue();

	/**
	 * Returns whether there is a value of the '<em><b>Expected Value</b></em>' feature.
	 */
	boolean isSetExpectedValue();
}
