package com.ibm.team.repository.migration.internal.blackboard;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The elements that one property refers to, each a {@link WrappedElement}.
 * 
 * @model
 */
public interface ReferenceCollection extends EObject {

	/**
	 * @model type="org.eclipse.emf.ecore.EObject"
	 */
	EList getItems();
}
