package com.ibm.team.jfs.resource;

import com.ibm.team.jfs.resource.internal.IndexType;
import com.ibm.team.repository.common.ISimpleItem;

/**
 * Read-only view of one index description; the internal IndexDescription adds the setters plus
 * unset and isSet for each attribute.
 */
public abstract interface IIndexDescription extends IIndexDescriptionHandle, ISimpleItem {

	/**
	 * Gets the element value.
	 * 
	 * @return element value (XPath without predicates)
	 */
	public abstract String getElement();

	/**
	 * Gets the secondary resource value.
	 * 
	 * @return secondary resource value (URI to secondary resource)
	 */
	public abstract String getSecondaryResource();

	/**
	 * Gets the predicate value.
	 * 
	 * @return name of the predicate
	 */
	public abstract String getPredicate();

	/**
	 * Gets the object value.
	 * 
	 * @return object value: type of string depends on objectType and can be
	 *         concrete value in Index XML or null
	 */
	public abstract String getObject();

	/**
	 * Gets the object type value.
	 * 
	 * @return object type of one of string, int, boolean, date, uri
	 */
	public abstract IndexType getObjectType();

	/**
	 * Gets the property group value.
	 * 
	 * @return property group mentioned with this description or null
	 */
	public abstract String getPropertyGroup();

}
