package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IReadScope;

/**
 * A saved query for SCM items: its name, owner, who may read it, and its search criteria.
 */
public interface IQueryItem extends IAuditable, IQueryItemHandle {

	/**
	 * The item type of saved queries.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("QueryItem", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String getName();

	String getDescription();

	/**
	 * @return the contributor or process area that owns the query
	 */
	IAuditableHandle getOwner();

	/**
	 * @return who may read the query
	 */
	IReadScope getReadScope();

	/**
	 * @return the kind of items the query searches for
	 */
	int getType();

	IItemSearchCriteria getSearchCriteria();

	/**
	 * @return whether the other query searches with the same criteria
	 */
	boolean sameCriteriaAs(IQueryItem other);
}
