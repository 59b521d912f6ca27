package com.ibm.rqm.datapool.common;

import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A variable of a datapool: one column of its records, with its name and description.
 */
public interface IDatapoolVariable extends IDatapoolVariableHandle, IAuditable {

	/**
	 * The item type of datapool variables, in the datapool model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("DatapoolVariable", //$NON-NLS-1$
			"com.ibm.rqm.datapool"); //$NON-NLS-1$

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * @return the id of the variable in the addresses of the integration services
	 */
	public String getExternalId();

	public void setExternalId(String externalId);

	public void setProjectArea(IProjectAreaHandle projectArea);
}
