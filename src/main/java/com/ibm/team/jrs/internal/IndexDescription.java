/*
 * Describes how one element of a resource is indexed: a predicate and an object typed by
 * IndexType, plus a secondary resource and a property group. Each property has get, set, unset and
 * isSet accessors.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Describes how an element of a resource is indexed as a predicate and typed object
 *
 * @jsbindclass *
 * @generate
 */
public interface IndexDescription extends SimpleItem, IndexDescriptionHandle, IIndexDescription {
	String getElement();
	void setElement(String value);
	void unsetElement();
	boolean isSetElement();
	
	String getSecondaryResource();
	void setSecondaryResource(String value);
	void unsetSecondaryResource();
	boolean isSetSecondaryResource();
	
	String getPredicate();
	void setPredicate(String value);
	void unsetPredicate();
	boolean isSetPredicate();
	
	String getObject();
	void setObject(String value);
	void unsetObject();
	boolean isSetObject();
	
	/**
	 * Takes one of the five IndexType literals: string, int, boolean, date or uri.
	 */
	IndexType getObjectType();
	void setObjectType(IndexType value);
	void unsetObjectType();
	boolean isSetObjectType();
	
	String getPropertyGroup();
	void setPropertyGroup(String value);
	void unsetPropertyGroup();
	boolean isSetPropertyGroup();
}
