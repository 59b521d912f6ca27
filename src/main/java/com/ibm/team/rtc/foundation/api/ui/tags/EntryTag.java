package com.ibm.team.rtc.foundation.api.ui.tags;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;

/**
 * A tag of a view entry that carries a value. Tags of the same class with equal values are equal,
 * so a subclass with a fixed value (such as a singleton) marks entries by its class alone.
 */
public class EntryTag<V> implements IViewEntryTag<V> {

	private final V fValue;

	public EntryTag(V value) {
		fValue = value;
	}

	public V getValue() {
		return fValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Object value = ((EntryTag<?>) obj).fValue;
		return fValue == null ? value == null : fValue.equals(value);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().hashCode() + (fValue == null ? 0 : fValue.hashCode());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + fValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
