package com.ibm.team.workitem.common.internal.util;

import java.util.Collection;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A hash set of item handles (and items) in which two handles are the same element when they name
 * the same item, whatever their state.
 *
 * @param <E> the kind of handle
 */
public class ItemHandleHashSet<E extends IItemHandle> extends ItemHandleAwareHashSet<E> {

	public ItemHandleHashSet() {
	}

	public ItemHandleHashSet(Collection<? extends E> handles) {
		super(handles);
	}
}
