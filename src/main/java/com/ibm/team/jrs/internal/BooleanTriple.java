/*
 * Models one index tuple pairing a subject id and a predicate with a boolean object.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * A tuple representing a single index entry
 *
 * @jsbindclass *
 * @generate
 */
public interface BooleanTriple extends Helper {
	String getSubjectId();
	void setSubjectId(String value);
	void unsetSubjectId();
	boolean isSetSubjectId();
	
	String getPredicate();
	void setPredicate(String value);
	void unsetPredicate();
	boolean isSetPredicate();
	
	/**
	 * A primitive boolean cannot be null, so isSetObject tells a stored false from no value.
	 */
	boolean isObject();
	void setObject(boolean value);
	void unsetObject();
	boolean isSetObject();
}
