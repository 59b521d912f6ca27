package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

/**
 * An iteration type: a kind of iteration a project area defines.
 */
public interface IIterationType extends IProcessItem, IIterationTypeHandle {

	/**
	 * The item type of iteration types.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("IterationType", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getId();

	void setId(String id);

	/**
	 * @return the text that shows this iteration type to a user
	 */
	String getLabel();

	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle projectArea);

	boolean isArchived();

	void setArchived(boolean archived);
}
