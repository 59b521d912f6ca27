package com.ibm.team.repository.migration.internal.export;

import org.eclipse.emf.ecore.EObject;

/**
 * An entry of an export: the item state it carries.
 * 
 * @model
 */
public interface ExportedItem extends EObject {

	/**
	 * @model containment="true"
	 */
	EObject getItem();

	void setItem(EObject value);
}
