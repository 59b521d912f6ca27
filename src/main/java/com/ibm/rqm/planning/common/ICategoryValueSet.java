package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * The values of a dependent category type that a value of the category it depends on allows:
 * for the key (a category), the categories of the category type that may go with it.
 */
public interface ICategoryValueSet extends ICategoryValueSetHandle, IAuditable {

	/**
	 * The item type of category value sets, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CategoryValueSet", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the category type whose values the set allows
	 */
	public ICategoryTypeHandle getCategoryType();

	public void setCategoryType(ICategoryTypeHandle categoryType);

	/**
	 * @return the category the set belongs to
	 */
	public ICategoryHandle getKey();

	public void setKey(ICategoryHandle key);

	/**
	 * @return the categories the key allows (a live list)
	 */
	public List<ICategoryHandle> getValues();
}
