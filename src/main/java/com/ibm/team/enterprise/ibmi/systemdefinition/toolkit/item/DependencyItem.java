/*
 * Pairs the fixed name "dependency" with the DependencyData class and returns both unchanged
 * through the interface getters.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.DependencyData;

/**
 * IBuildExtensionsTypeItemI for the DependencyData class.
 *
 */
public class DependencyItem implements IBuildExtensionsTypeItemI {

	/**
	 * Static final, so every instance returns this same string from getName.
	 */
	static final private String itemName = "dependency";  //$NON-NLS-1$
	
	/**
	 * Raw Class matches the raw return type of getItemClass; the annotation silences that warning.
	 */
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = DependencyData.class;
	
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildExtensionsItemI#getName()
	 */
	@Override
	public String getName() {
		return itemName;
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildExtensionsItemI#getItemClass()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class getItemClass() {
		return itemClass;
	}
}
