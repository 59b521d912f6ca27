/*
 * Presents one action as a menu whose entry set never changes. The action is wrapped in a
 * singleton InvariantSetWithListeners, and the ordering comparator reports all entries as equal,
 * since there is only one entry to order.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.InvariantSetWithListeners;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public final class SingleEntryMenu implements IMenuExt {

    private IActionExt onlyEntry;
	private ISetWithListeners<IActionExt> entries;
	/**
	 * Returns 0 for every pair of entries.
	 */
	private static Comparator emptyComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			return 0;
		}
	};

    public SingleEntryMenu(IActionExt action) {
        onlyEntry = action;
		entries = new InvariantSetWithListeners<IActionExt>((Collection) Collections.singleton(onlyEntry));
    }
    
	public ISetWithListeners getEntries() {
		return entries;
    }

	public Comparator getOrder() {
		return emptyComparator;
    }

}
