package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.ui.internal.viewers.EmptySetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;

import java.util.Comparator;

/**
 * A menu containing no entries
 */
public class EmptyMenu implements IMenuExt {

	private static EmptyMenu instance;

	private EmptyMenu() {
	}
	
	/**
	 * Get an empty menu
	 * @return the singleton empty menu instance
	 */
	public static EmptyMenu getInstance() {
		// Created on first request; every later call returns that same object.
		if (instance == null)
			instance = new EmptyMenu();
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt#getEntries()
	 */
	public ISetWithListeners getEntries() {
		return EmptySetWithListeners.getInstance();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt#getOrder()
	 */
	public Comparator getOrder() {
		// With no entries there is nothing to order; a new comparator object is returned on each
		// call.
		return new Comparator () { 
			public int compare(Object o1, Object o2) { 
				return o1.hashCode() - o2.hashCode(); 
			} };
	}

}
