/*
 * Models one index tuple pairing a subject id and a predicate with an int object.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * A tuple representing a single index entry
 *
 * @jsbindclass *
 * @generate
 */
public interface IntegerTriple extends Helper {
	String getSubjectId();
	void setSubjectId(String value);
	void unsetSubjectId();
	boolean isSetSubjectId();
	
	String getPredicate();
	void setPredicate(String value);
	void unsetPredicate();
	boolean isSetPredicate();
	
	/**
	 * A primitive int, so isSetObject tells an explicit 0 from no value.
	 */
	int getObject();
	void setObject(int value);
	void unsetObject();
	boolean isSetObject();
}
