package com.ibm.team.repository.common.validation;

/**
 * The status of a string property that is longer than its type allows.
 */
public interface IStringSizeConstraintErrorStatus extends IPropertyConstraintErrorStatus {

	/**
	 * @return the most bytes the property may hold
	 */
	long getMaxSize();

	/**
	 * @return the bytes the property holds
	 */
	long getCurrentSizeInBytes();
}
