package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A work item attribute: a built-in or custom property of the work items of a project area.
 */
public interface IAttribute extends IAuditable, IAttributeHandle {

	/**
	 * The item type of attributes.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Attribute", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The profile that fetches the whole attribute.
	 */
	ItemProfile<IAttribute> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	/**
	 * @return the id of the attribute (for a built-in attribute, the work item property it stands for)
	 */
	String getIdentifier();

	/**
	 * @return the name of the attribute as shown to users
	 */
	String getDisplayName();

	/**
	 * @return the id of the attribute's type (see AttributeTypes)
	 */
	String getAttributeType();

	/**
	 * @return the project area that the attribute belongs to
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * @return true when the attribute is built in, not custom
	 */
	boolean isBuiltIn();

	/**
	 * @return true when the attribute cannot be changed by users
	 */
	boolean isReadOnly();

	/**
	 * @return true when the attribute is internal and not shown to users
	 */
	boolean isInternal();
}
