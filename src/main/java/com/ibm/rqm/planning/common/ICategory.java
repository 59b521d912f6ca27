package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

/**
 * A value of a category type of a project area (for example one release or one component), that
 * test artifacts are filed under.
 */
public interface ICategory extends ICategoryHandle, IItem {

	/**
	 * The item type of categories, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Category", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	public String getName();

	/**
	 * @return the category type this category is a value of
	 */
	public ICategoryTypeHandle getCategoryType();

	public IProjectAreaHandle getProjectArea();

	public boolean isArchived();

	/**
	 * @return the id of the category in the application it was taken from, or <code>null</code>
	 */
	public String getExternalId();

	/**
	 * @return the URI of the category in the application it was taken from, or <code>null</code>
	 */
	public String getExternalURI();
}
