/*
 * Turns each SetDiff into one added call per new element, followed by one removed call per removed
 * element, on a wrapped listener.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.Iterator;

public class AddRemoveConverter<T> implements ISetListener<T> {
	private IAddRemoveListener<T> listener;

	public AddRemoveConverter(IAddRemoveListener<T> listener) {
		super();
		this.listener = listener;
	}

	public void changed(SetDiff<T> diff) {
		for (Iterator<T> iter = diff.getAdditions().iterator(); iter.hasNext();) {
			T next = iter.next();
			listener.added(next);
		}
		for (Iterator<T> iter = diff.getRemovals().iterator(); iter.hasNext();) {
			T next = iter.next();
			listener.removed(next);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two converters are equal when they wrap equal listeners, so a fresh converter can remove
		// one registered earlier.
		if(obj instanceof AddRemoveConverter) {
			AddRemoveConverter other = (AddRemoveConverter) obj;
			return other.listener.equals(listener);
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return listener.hashCode();
	}
}
