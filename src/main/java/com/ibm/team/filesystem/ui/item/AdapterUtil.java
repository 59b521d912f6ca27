package com.ibm.team.filesystem.ui.item;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;

public class AdapterUtil {
	/**
	 * Attempts to create a list of adapters compatible with the given target type.
	 * Only objects that are compatible to the target type will be added to the list
	 * 
	 * This utility should only be used when it is not possible to know a priori if
	 * an object is of an adaptable type
	 * 
	 * The returned list is mutable
	 * @param <T>
	 * @param toAdapt
	 * @param targetType
	 * @return non-null list
	 */
	public static <T> List<T> adaptList(Collection<?> toAdapt, Class<T> targetType) {
		// Returns a new list even when toAdapt is empty. A null collection throws
		// NullPointerException in the loop.
		List<T> ret = NewCollection.arrayList();

		for (Object next : toAdapt) {
			T adapted = (T) Adapters.getAdapter(next, targetType);
			// Elements with no adapter are dropped, so the result can be shorter than toAdapt.
			if (adapted != null) {
				ret.add(adapted);
			}
		}

		return ret;
	}
}
