package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * An item in a {@link IToolBarManager}
 * The intention is to separate the display from the action.
 * Thus, this item maps to an {@link IAction} and only core features
 * of the latter (e.g. state) are exposed.
 * For this implementation, the intention is that this is a {@link IAction}
 * with parameter. 
 * @see {@link IPopupMenuItem} that is as well directly associated with an action,
 * but session-less and thus the ID is the only parameter of that association.  
 * 
 */
public interface IToolBarItem extends IAbstractItem {
	// no further methods
}
