package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * The model of {@link IArbitraryProperties}: a map of property names to their values, as text.
 * 
 * @model
 */
public interface ArbitraryProperties extends EObject, IArbitraryProperties {

	/**
	 * @return the properties, by name
	 * @model mapType="ElementProperty"
	 */
	EMap getProperties();
}
