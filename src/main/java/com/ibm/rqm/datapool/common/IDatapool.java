package com.ibm.rqm.datapool.common;

import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A table of test data of a project area: its variables (the columns) and the attached file that
 * holds the records.
 */
public interface IDatapool extends IDatapoolHandle, IItem {

	/**
	 * The item type of datapools, in the datapool model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Datapool", //$NON-NLS-1$
			"com.ibm.rqm.datapool"); //$NON-NLS-1$

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * @return the id of the datapool in the addresses of the integration services
	 */
	public String getExternalId();

	public void setExternalId(String externalId);

	public IProjectAreaHandle getProjectArea();

	public void setProjectArea(IProjectAreaHandle projectArea);

	/**
	 * @return the variables (columns) of the datapool, in order
	 */
	public List<IDatapoolVariableHandle> getVariables();

	/**
	 * @return the attachment holding the records of the datapool, or <code>null</code>
	 */
	public IAttachmentHandle getData();

	public void setData(IAttachmentHandle data);

	/**
	 * @return the categories the datapool is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public boolean isArchived();

	public void setArchived(boolean archived);

	public boolean isPurged();
}
