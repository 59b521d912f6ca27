package com.ibm.team.repository.migration.internal.export;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The metadata of an export: the model packages of the repository that wrote it.
 * 
 * @model
 */
public interface Repository extends EObject {

	/**
	 * @model type="Package" containment="true"
	 */
	EList getPackages();
}
