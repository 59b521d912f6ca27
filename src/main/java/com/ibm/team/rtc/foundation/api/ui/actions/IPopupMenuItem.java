package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * An item in a {@link IPopupMenuManager}.
 * Supports evaluating state, performing the action
 * and defining the content.
 * In addition to a generic {@link IMenuItem}, 
 * it may be configured with a default action and a child popup menu.
 *  
 */
public interface IPopupMenuItem extends IActionItem {
	/**
	 * Defines the default action associated with this item.
	 * To be used with {@link ItemStyle#PUSH} or {@link ItemStyle#DROP_DOWN}.
	 * @return default action, maybe <code>null</code> in case of {@link ItemStyle#DROP_DOWN}
	 * to notify that this item is solely opening the child popup menu.
	 */
	public IAbstractItem getDefaultAction();
	/**
	 * To be used with at least {@link ItemStyle#DROP_DOWN}.
	 * In this case, the default starts the child popup menu.
	 * @return popup menu spawning the child menu, maybe <code>null</code>.
	 */
	public IPopupMenuManager getPopupMenu();
}
