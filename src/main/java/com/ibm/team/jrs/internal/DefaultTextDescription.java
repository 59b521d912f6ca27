/*
 * Describes default text indexing as one index mode from DefaultTextIndexType plus an untyped list
 * of the types it covers, which has no setter.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * Represents default text indexing
 *
 * @jsbindclass *
 * @generate
 */
public interface DefaultTextDescription extends SimpleItem, DefaultTextDescriptionHandle {
	DefaultTextIndexType getIndex();
	void setIndex(DefaultTextIndexType value);
	void unsetIndex();
	boolean isSetIndex();
	
	List getForTypes();
	void unsetForTypes();	
	boolean isSetForTypes();	
}
