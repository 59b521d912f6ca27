package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.IValidationData;

/**
 * The model object '<em><b>Attribute Repair Data</b></em>' of the tracked resource set.
 */
public interface AttributeRepairData extends ValidationData, IValidationData {

	/**
	 * Returns the value of the '<em><b>Attribute Name</b></em>' feature.
	 */
	String getAttributeName();

	/**
	 * Sets the '<em><b>Attribute Name</b></em>' feature.
	 */
	void setAttributeName(String newAttributeName);

	/**
	 * Unsets the '<em><b>Attribute Name</b></em>' feature.
	 */
	void unsetAttributeName();

	/**
	 * Returns whether there is a value of the '<em><b>Attribute Name</b></em>' feature.
	 */
	boolean isSetAttributeName();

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
