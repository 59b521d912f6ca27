package com.ibm.team.process.internal.client;

import com.ibm.team.repository.common.IItem;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * An LRU cache for storing items read from cache / providers 
 * This cache uses a size independent of ProcessService - process caches are bound by the entries in the process and so probably have a different size from the stat caches in the client libraries (which are based on load).
 *
 */
public class ItemTrap {
	
 	/**
 	 * Fixed-size ring. fInsertIndex is the next slot and wraps to 0, so the oldest entry is
 	 * overwritten. With size 3, the fourth add replaces slot 0.
 	 */
 	private Object[]  fLRU        = null;
 	private int fInsertIndex = 0;

	public ItemTrap(int size) {
		Assert.isLegal(size > 0);
		fLRU        = new Object[size];
	}
	
 	public synchronized void add(IItem item) {
 		if (item == null) return;
 		fLRU[fInsertIndex++] = item;
 		if (fInsertIndex == fLRU.length) fInsertIndex = 0;
 	}

 	/**
 	 * Each add locks separately. Every element must be an IItem.
 	 */
 	public void addAll(List items) {
 		for (Iterator iter = items.iterator(); iter.hasNext();)
			add((IItem)iter.next());
	}

}
