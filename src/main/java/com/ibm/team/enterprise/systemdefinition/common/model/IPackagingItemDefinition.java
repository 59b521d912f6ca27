package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A packaging item definition: an item that packaging ships.
 */
public interface IPackagingItemDefinition extends ISystemDefinition, IPackagingItemDefinitionHandle {

	/**
	 * The item type of PackagingItemDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("PackagingItemDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	List<IPackagingDetailDefinition> getDetails();

	List<IPackagingDetailDefinition> getPackagingDetails();

	IFunctionDefinitionHandle getFmid();

	void setFmid(IFunctionDefinitionHandle fmid);

	Boolean getDeleted();

	Boolean getTransform();

	Boolean getUpdated();

	Boolean getVpl();

	String getFolders();
}
