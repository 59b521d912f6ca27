package com.ibm.team.repository.migration.internal.export;

import org.eclipse.emf.ecore.EObject;

/**
 * A model package of the repository that wrote an export: its namespace URI and version.
 * 
 * @model
 */
public interface Package extends EObject {

	/**
	 * @model
	 */
	String getNamespaceURI();

	void setNamespaceURI(String value);

	/**
	 * @model
	 */
	String getVersion();

	void setVersion(String value);
}
