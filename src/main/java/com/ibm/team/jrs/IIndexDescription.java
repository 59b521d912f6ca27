/*
 * Read-only description of one index: an element, a secondary resource, a predicate and object
 * with the object's index type, and a property group.
 */
package com.ibm.team.jrs;

import com.ibm.team.jrs.internal.IndexType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IIndexDescription extends IIndexDescriptionHandle, ISimpleItem {

	public abstract String getElement();

	public abstract String getSecondaryResource();

	public abstract String getPredicate();

	public abstract String getObject();

	public abstract IndexType getObjectType();

	public abstract String getPropertyGroup();

}
