package com.ibm.team.repository.common.validation;

import org.eclipse.core.runtime.IStatus;

import com.ibm.team.repository.common.IItemType;

/**
 * The status of a property of an item that breaks a constraint of its type: which property (its
 * path from the item) of which type.
 */
public interface IPropertyConstraintErrorStatus extends IStatus {

	/**
	 * @return the names of the properties leading from the item to the property, the item's own
	 *         property first
	 */
	String[] getPropertyPath();

	/**
	 * @return the item type whose item holds the property
	 */
	IItemType getRootType();
}
