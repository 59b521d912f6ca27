package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Collection;

import com.ibm.team.repository.rcp.common.IChangeListener;

/**
 * A function from the elements of one set to the elements of another, its range, that may
 * change; its listeners are told when it does.
 */
public interface IDynamicFunction<K, V> {

	public ISetWithListeners<V> getRange();

	public V computeResult(K input);

	/**
	 * The elements that the function takes to the value.
	 */
	public Collection<K> getKeysFor(V value);

	public void addListener(IChangeListener listener);

	public void removeListener(IChangeListener listener);
}
