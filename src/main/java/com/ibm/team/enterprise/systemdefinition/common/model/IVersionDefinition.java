package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A version definition: a product version that packaging builds.
 */
public interface IVersionDefinition extends ISystemDefinition, IVersionDefinitionHandle {

	/**
	 * The item type of VersionDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("VersionDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	void setId(String id);

	IFunctionDefinitionHandle getBaseFunction();

	void setBaseFunction(IFunctionDefinitionHandle baseFunction);

	IFunctionDefinitionHandle getDefaultFunction();

	void setDefaultFunction(IFunctionDefinitionHandle defaultFunction);

	List<IFmidItemDefinition> getFmidItems();

	List<IFmidItemDefinitionHandle> getFmidItemDefinitions();
}
