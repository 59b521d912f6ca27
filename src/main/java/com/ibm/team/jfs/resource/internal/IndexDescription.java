/*
 * Internal, writable form of an index description. The public IIndexDescription exposes only
 * getters, so these setters are the way in this code to change the six values: element, secondary
 * resource, predicate, object, object type and property group. Each value also gets unset and
 * isSet accessors.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IIndexDescription;
import com.ibm.team.repository.common.model.SimpleItem;

public abstract interface IndexDescription extends SimpleItem, IndexDescriptionHandle, IIndexDescription {

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexDescription#getElement()
	 */
	public abstract String getElement();

	/**
	 * Element holds a bare XPath, with predicates kept out of it.
	 */
	public abstract void setElement(String value);

	public abstract void unsetElement();

	public abstract boolean isSetElement();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexDescription#getSecondaryResource()
	 */
	public abstract String getSecondaryResource();

	/**
	 * Stores the URI string that getSecondaryResource returns.
	 */
	public abstract void setSecondaryResource(String value);

	public abstract void unsetSecondaryResource();

	public abstract boolean isSetSecondaryResource();

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexDescription#getPredicate()
	 */
	public abstract String getPredicate();

	public abstract void setPredicate(String value);

	public abstract void unsetPredicate();

	public abstract boolean isSetPredicate();

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexDescription#getObject()
	 */
	public abstract String getObject();

	/**
	 * The object is kept as a string whatever its kind, so it must be written in the form its
	 * object type calls for, or left null.
	 */
	public abstract void setObject(String value);

	public abstract void unsetObject();

	public abstract boolean isSetObject();

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexDescription#getObjectType()
	 */
	public abstract IndexType getObjectType();

	/**
	 * Takes one of the five IndexType instances, string, int, boolean, date or uri, which decides
	 * how the object string is read.
	 */
	public abstract void setObjectType(IndexType value);

	public abstract void unsetObjectType();

	public abstract boolean isSetObjectType();

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexDescription#getPropertyGroup()
	 */
	public abstract String getPropertyGroup();

	public abstract void setPropertyGroup(String value);

	public abstract void unsetPropertyGroup();

	public abstract boolean isSetPropertyGroup();

}
