package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * The name of an execution variable that results keep values for. Names are shared: one item
 * stands for each name, and results keep their values under the item id of the name.
 */
public interface IVariableName extends IVariableNameHandle, IAuditable {

	/**
	 * The item type of variable names, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("VariableName", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	public String getName();

	public void setName(String name);
}
