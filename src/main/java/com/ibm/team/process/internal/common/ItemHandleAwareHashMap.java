package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.ISimpleMap;

/**
 * A hash map in which item handle (and item) keys count as the same key when they name the same
 * item. The map of the work item component does the work; the process component uses it under its
 * own name, as an {@link ISimpleMap}.
 *
 * @param <K> the kind of key
 * @param <V> the kind of value
 */
public class ItemHandleAwareHashMap<K, V> extends com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap<K, V> implements ISimpleMap<K, V> {

	public ItemHandleAwareHashMap() {
		super();
	}
}
