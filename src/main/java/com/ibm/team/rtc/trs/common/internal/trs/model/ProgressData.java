package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.IValidationData;

/**
 * The model object '<em><b>Progress Data</b></em>' of the tracked resource set.
 */
public interface ProgressData extends ValidationData, IValidationData {

	/**
	 * Returns the value of the '<em><b>Total Items</b></em>' feature.
	 */
	int getTotalItems();

	/**
	 * Sets the '<em><b>Total Items</b></em>' feature.
	 */
	void setTotalItems(int newTotalItems);

	/**
	 * Unsets the '<em><b>Total Items</b></em>' feature.
	 */
	void unsetTotalItems();

	/**
	 * Returns whether there is a value of the '<em><b>Total Items</b></em>' feature.
	 */
	boolean isSetTotalItems();

	/**
	 * Returns the value of the '<em><b>Completed Items</b></em>' feature.
	 */
	int getCompletedItems();

	/**
	 * Sets the '<em><b>Completed Items</b></em>' feature.
	 */
	void setCompletedItems(int newCompletedItems);

	/**
	 * Unsets the '<em><b>Completed Items</b></em>' feature.
	 */
	void unsetCompletedItems();

	/**
	 * Returns whether there is a value of the '<em><b>Completed Items</b></em>' feature.
	 */
	boolean isSetCompletedItems();
}
