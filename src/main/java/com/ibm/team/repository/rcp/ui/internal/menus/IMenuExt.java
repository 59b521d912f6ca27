package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;

import java.util.Comparator;

/**
 * The interface for displaying a menu including a list of entries and
 * the order those entries should be shown in.
 * 
 * Clients may implement this class directly or instantiate {@link MenuExt}
 */
public interface IMenuExt {

	/**
	 * Returns a list of entries to be shown in this submenu as an {@link ISetWithListeners}
	 * 
	 * @return a list of entries to be shown in this submenu
	 */
	public ISetWithListeners getEntries();
	
	/**
	 * Returns a comparator that can be used to order the entries in the submenu
	 * 
	 * @return a comparator that can be used to order the entries in the submenu
	 */
	public Comparator getOrder();
	
}
