/*
 * Binds the name "dependencyType" to the DependencyType class and exposes the pair through the two
 * interface getters without any computation.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.DependencyType;

/**
 * IBuildExtensionsTypeItemI for the DependencyType class.
 *
 */
public class DependencyTypeItem implements IBuildExtensionsTypeItemI {

	/**
	 * Shared by all instances; getName hands back this constant on each call.
	 */
	static final private String itemName = "dependencyType";  //$NON-NLS-1$
	
	/**
	 * Kept raw to match getItemClass, whose raw Class return type needs the warning suppressed
	 * too.
	 */
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = DependencyType.class;
	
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
