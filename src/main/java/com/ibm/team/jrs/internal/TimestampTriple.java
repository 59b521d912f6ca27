/*
 * Models one index tuple pairing a subject id and a predicate with a java.sql.Timestamp object,
 * each with get, set, unset and isSet accessors.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;

/**
 * A tuple representing a single index entry
 *
 * @jsbindclass *
 * @generate
 */
public interface TimestampTriple extends Helper {
	String getSubjectId();
	void setSubjectId(String value);
	void unsetSubjectId();
	boolean isSetSubjectId();
	
	String getPredicate();
	void setPredicate(String value);
	void unsetPredicate();
	boolean isSetPredicate();
	
	Timestamp getObject();
	void setObject(Timestamp value);
	void unsetObject();
	boolean isSetObject();
}
