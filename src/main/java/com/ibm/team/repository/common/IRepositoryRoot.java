package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The root item of a repository.
 */
public interface IRepositoryRoot extends IAuditable, IRepositoryRootHandle {

	/**
	 * The item type of the repository root.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getRepositoryRoot().getName(), RepositoryPackage.eNS_URI);

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String getName();

	void setName(String name);
}
