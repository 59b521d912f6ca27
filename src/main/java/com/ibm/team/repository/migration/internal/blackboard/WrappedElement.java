package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.migration.blackboard.IWrappedElement;

import org.eclipse.emf.ecore.EObject;

/**
 * An element that a property refers to: the element itself (an item handle or helper), or where
 * its type is not known, the unknown properties it was flattened into.
 * 
 * @model
 */
public interface WrappedElement extends EObject, IWrappedElement {

	/**
	 * @model containment="true"
	 */
	UnknownProperties getUnknownProperties();

	/**
	 * @model
	 */
	EObject getElement();

	/**
	 * @return the element, as an item handle
	 */
	IItemHandle getReferencedItem();

	/**
	 * @return the element, as a helper
	 */
	IHelper getHelper();
}
