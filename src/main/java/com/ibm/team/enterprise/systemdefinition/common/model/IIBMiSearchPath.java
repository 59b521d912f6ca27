package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A search path for IBM i.
 */
public interface IIBMiSearchPath extends ISearchPath, IIBMiPlatformObject, IIBMiSearchPathHandle {

	/**
	 * The item type of IBMiSearchPath items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("IBMiSearchPath", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$
}
