package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

/**
 * A kind of category of a project area (for example "Release"), which applies to one kind of test
 * artifact and whose values are categories.
 */
public interface ICategoryType extends ICategoryTypeHandle, IItem {

	/**
	 * The item type of category types, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CategoryType", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	public String getName();

	/**
	 * @return the name of the kind of artifact the category type applies to
	 */
	public String getScope();

	public IProjectAreaHandle getProjectArea();

	/**
	 * @return the category type whose values this type's values depend on, or <code>null</code>
	 */
	public ICategoryTypeHandle getDependsOn();

	/**
	 * @return the category given to artifacts that name none of this type, or <code>null</code>
	 */
	public ICategoryHandle getDefaultCategory();

	/**
	 * @return <code>true</code> if every artifact of the scope must have a category of this type
	 */
	public boolean isRequired();

	/**
	 * @return <code>true</code> if an artifact may have more than one category of this type
	 */
	public boolean isMultiSelectable();

	public boolean isArchived();

	public boolean isPurged();

	/**
	 * @return the id of the category type in the application it was taken from, or <code>null</code>
	 */
	public String getExternalId();

	/**
	 * @return the URI of the category type in the application it was taken from, or
	 *         <code>null</code>
	 */
	public String getExternalURI();
}
