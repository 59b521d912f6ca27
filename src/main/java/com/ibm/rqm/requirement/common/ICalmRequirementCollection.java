package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A collection of requirements held by a linked requirements provider, addressed by its URI,
 * with the linked requirements it holds.
 */
public interface ICalmRequirementCollection extends ICalmRequirementCollectionHandle, IAuditable {

	/**
	 * The item type of linked requirement collections, in the requirement model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CalmRequirementCollection", //$NON-NLS-1$
			"com.ibm.rqm.requirement"); //$NON-NLS-1$

	/**
	 * @return the URI of the collection at its provider
	 */
	public String getCalmLink();

	/**
	 * @return the handles of the linked requirements of the collection (a live list)
	 */
	@SuppressWarnings("rawtypes")
	public List getCalmRequirements();
}
