package com.ibm.team.process.internal.common;

import java.util.Collection;

/**
 * A hash set in which item handles (and items) count as the same element when they name the same
 * item. The set of the work item component does the work; the process component uses it under
 * its own name.
 *
 * @param <E> the kind of element
 */
public class ItemHandleAwareHashSet<E> extends com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet<E> {

	public ItemHandleAwareHashSet() {
		super();
	}

	public ItemHandleAwareHashSet(Collection<? extends E> elements) {
		super(elements);
	}
}
