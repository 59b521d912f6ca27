package com.ibm.team.workitem.common.expression;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * An attribute that queries can test and sort by. An attribute of a referenced item (such as the
 * owner's name) is a child of the attribute that references the item.
 */
public interface IQueryableAttribute {

	/**
	 * @return the id of the attribute
	 */
	String getIdentifier();

	/**
	 * @return the id of the attribute's type (see AttributeTypes)
	 */
	String getAttributeType();

	/**
	 * @return the name of the attribute as shown to users
	 */
	String getDisplayName();

	/**
	 * @return the project area the attribute belongs to
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * @return the attribute this one is a child of, or null
	 */
	IQueryableAttribute getParent();

	/**
	 * @param identifier the id of an attribute of the referenced item
	 * @return the child attribute of that id, or null
	 */
	IQueryableAttribute getChildAttribute(String identifier);

	/**
	 * @return the id to sort by when sorting by this attribute
	 */
	String getSortIdentifier();

	/**
	 * @return true when the attribute is a custom attribute stored as a state extension
	 */
	boolean isStateExtension();

	/**
	 * @return true when the attribute is computed, not stored
	 */
	boolean isSynthetic();

	/**
	 * @return true when the attribute is archived
	 */
	boolean isArchived();

	/**
	 * @return true when the attribute has a fixed set of values to choose from
	 */
	boolean hasValueSet();
}
