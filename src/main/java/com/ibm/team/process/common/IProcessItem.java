package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditable;

/**
 * A process item: an item of the process model.
 */
public interface IProcessItem extends IAuditable, IProcessItemHandle, INamed {

	String getName();

	void setName(String name);

	/**
	 * @return the description of this item: a summary and details
	 */
	IDescription getDescription();

	/**
	 * @param propertyId the name of a property of this kind of item, as callers know it
	 * @return the name under which the model keeps that property, for fetching and
	 *         {@link #isPropertySet(String)}
	 */
	String getPropertyName(String propertyId);

	/**
	 * @return the code of this kind of process item
	 */
	int getProcessItemType();
}
