/*
 * Describes one text-indexing field: a match string, a name and a double weight.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * Represents a single field for indexing
 *
 * @jsbindclass *
 * @generate
 */
public interface FieldDescription extends Helper {
	String getMatch();
	void setMatch(String value);
	void unsetMatch();
	boolean isSetMatch();
	
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
	
	/**
	 * A primitive double, so isSetWeight tells an explicit 0.0 from an unset weight.
	 */
	double getWeight();
	void setWeight(double value);
	void unsetWeight();
	boolean isSetWeight();
}
