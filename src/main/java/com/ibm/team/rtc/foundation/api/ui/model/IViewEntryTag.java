/*
 * Value-carrying marker attached to entries. Equality is redeclared, so tag lookup depends on each
 * implementation's equals, which is identity for ColumnTag.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

public interface IViewEntryTag<V> {
	public V getValue();
	
	@Override
	public boolean equals(Object obj);
}
