package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A function definition: a function that packaging groups files into.
 */
public interface IFunctionDefinition extends ISystemDefinition, IFunctionDefinitionHandle {

	/**
	 * The item type of FunctionDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("FunctionDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	void setId(String id);

	String getMcsDescription();

	void setMcsDescription(String mcsDescription);

	List<IScopedProperty> getScopedProperties();
}
