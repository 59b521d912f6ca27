package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A resource definition: a resource that builds read or write.
 */
public interface IResourceDefinition extends ISystemDefinition, IResourceDefinitionHandle {

	/**
	 * The item type of ResourceDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ResourceDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return how builds use the resource
	 */
	int getUsageType();

	void setUsageType(int usageType);

	String getResourceName();

	void setResourceName(String resourceName);
}
