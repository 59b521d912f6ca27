/*
 * Stores a scheme, an entry path, a media path and a clash policy as strings, plus an int serial
 * counter; AtomCollection reaches it through getMemberNamingPolicy.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * Sub-component containing the naming policy for the members of an Atom collection.
 *
 * @jsbindclass *
 * @generate
 */
public interface MemberNamingPolicy extends Helper {
	String getScheme();
	void setScheme(String value);
	void unsetScheme();
	boolean isSetScheme();
	
	String getEntryPath();
	void setEntryPath(String value);
	void unsetEntryPath();
	boolean isSetEntryPath();
	
	String getMediaPath();
	void setMediaPath(String value);
	void unsetMediaPath();
	boolean isSetMediaPath();	
	
	String getClashPolicy();
	void setClashPolicy(String value);
	void unsetClashPolicy();
	boolean isSetClashPolicy();
	
	/**
	 * A primitive int, so isSetSerialCounter is the way to tell an explicit 0 from an unset
	 * counter.
	 */
	int getSerialCounter();
	void setSerialCounter(int value);
	void unsetSerialCounter();
	boolean isSetSerialCounter();	
}
