/*
 * Models one index tuple of a subject id, a predicate and an object, all held as plain strings
 * with get, set, unset and isSet accessors.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * A tuple representing a single index entry
 *
 * @jsbindclass *
 * @generate
 */
public interface UrlTriple extends Helper {
	String getSubjectId();
	void setSubjectId(String value);
	void unsetSubjectId();
	boolean isSetSubjectId();
	
	String getPredicate();
	void setPredicate(String value);
	void unsetPredicate();
	boolean isSetPredicate();
	
	String getObject();
	void setObject(String value);
	void unsetObject();
	boolean isSetObject();
}
