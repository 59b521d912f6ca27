package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.ui.internal.viewers.EmptySetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;

import java.util.Comparator;

/**
 * A menu without any entries, shared as a single instance.
 * 
 * Clients may NOT instantiate or subclass this class
 */
public class EmptyMenu implements IMenuExt {

	private static EmptyMenu instance;
	
	/**
	 * Created on first use and shared afterwards.
	 */
	public static EmptyMenu getInstance() {
		if (instance == null) {
			instance = new EmptyMenu();
		}
		return instance;
	}
	
	private EmptyMenu() {
		
	}
	
	public ISetWithListeners getEntries() {
		return EmptySetWithListeners.createInstance();
	}

	public Comparator getOrder() {
		// An empty menu has no entries, so this order has nothing to sort.
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				return o1.hashCode() - o2.hashCode();
			}			
		};
	}
	
}
