package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A resource definition for IBM i.
 */
public interface IIBMiResourceDefinition extends IResourceDefinition, IIBMiPlatformObject, IIBMiResourceDefinitionHandle {

	/**
	 * The item type of IBMiResourceDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("IBMiResourceDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$
}
