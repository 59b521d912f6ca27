/*
 * One boolean-valued index triple: a subject id, a predicate and an object, each with get, set,
 * unset and isSet accessors.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public abstract interface BooleanTriple extends Helper {
	public abstract String getSubjectId();

	public abstract void setSubjectId(String value);

	public abstract void unsetSubjectId();

	public abstract boolean isSetSubjectId();

	public abstract String getPredicate();

	public abstract void setPredicate(String value);

	public abstract void unsetPredicate();

	public abstract boolean isSetPredicate();

	/**
	 * The object is a primitive boolean read through isObject, so unlike the two string fields it
	 * has no null value.
	 */
	public abstract boolean isObject();

	public abstract void setObject(boolean value);

	public abstract void unsetObject();

	public abstract boolean isSetObject();

}
