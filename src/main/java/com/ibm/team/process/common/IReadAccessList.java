package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A read access list: the contributors who may read a project area's items.
 */
public interface IReadAccessList extends IProcessItem, IReadAccessListHandle {

	/**
	 * The item type of read access lists.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ReadAccessList", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	IContributorHandle[] getContributors();

	void addContributors(IContributorHandle[] contributors);

	void removeContributors(IContributorHandle[] contributors);

	/**
	 * The project area whose items the list guards.
	 */
	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle projectArea);
}
