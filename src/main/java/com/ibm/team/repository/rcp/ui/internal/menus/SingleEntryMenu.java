/*
 * A menu whose entry set holds exactly the one action passed in, wrapped in an
 * InvariantSetWithListeners, with an order in which every entry compares equal.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.InvariantSetWithListeners;

import java.util.Collections;
import java.util.Comparator;

/**
 * A menu with a single entry
 */
public final class SingleEntryMenu implements IMenuExt {

	private IActionExt onlyEntry;
	private ISetWithListeners<IActionExt> entries;
	/**
	 * Returning 0 for every pair is enough here, since a single entry needs no ordering.
	 */
	private static Comparator emptyComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			// all objects are equal in position
			return 0;
		};
	};
	
	public SingleEntryMenu(IActionExt action) {
		onlyEntry = action;
		entries = new InvariantSetWithListeners(Collections.singleton(onlyEntry));
	}
	
	public ISetWithListeners getEntries() {
		return entries;
	}

	public Comparator getOrder() {
		return emptyComparator;
	}

}
