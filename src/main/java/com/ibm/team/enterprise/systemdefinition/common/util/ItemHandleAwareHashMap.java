package com.ibm.team.enterprise.systemdefinition.common.util;

/**
 * A hash map in which item handle (and item) keys count as the same key when they name the same
 * item. The map of the work item component does the work; the system definitions use it under
 * their own name.
 *
 * @param <K> the kind of key
 * @param <V> the kind of value
 */
public class ItemHandleAwareHashMap<K, V> extends com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap<K, V> {

	public ItemHandleAwareHashMap() {
		super();
	}
}
