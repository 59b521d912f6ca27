package com.ibm.team.apt.common.resource;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * The resource details of a contributor: where and when the contributor works.
 */
public interface IContributorResourceDetails extends IAuditable, IContributorResourceDetailsHandle {

	/**
	 * The item type of contributor resource details.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ContributorResourceDetails", "com.ibm.team.apt"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the contributor the details are of
	 */
	IContributorHandle getOwner();

	IWorkLocationDefinition getWorkLocation();
}
