/*
 * Splits each SetDiff into per-element callbacks on the wrapped listener: one added call per
 * addition first, then one removed call per removal.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

/**
 * Converter from a {@link ISetListener} to a {@link IAddRemoveListener}.
 * 
 */
public class AddRemoveConverter<T> extends ISetListener<T> {
	private IAddRemoveListener<T> listener;
	
	public AddRemoveConverter(IAddRemoveListener<T> listener) {
		this.listener= listener;
	}
	
	@Override
	public void changed(SetDiff<T> diff) {
		for (T next : diff.getAdditions()) {
			listener.added(next);
		}
		for (T next : diff.getRemovals()) {
			listener.removed(next);
		}
	}
	
	/**
	 * Equality and hashCode both follow the wrapped listener, so two converters around equal
	 * listeners count as the same.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AddRemoveConverter) {
			AddRemoveConverter other= (AddRemoveConverter)obj;
			return other.listener.equals(listener);
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return listener.hashCode();
	}
}
