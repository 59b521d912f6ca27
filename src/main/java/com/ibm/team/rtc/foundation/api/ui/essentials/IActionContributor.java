package com.ibm.team.rtc.foundation.api.ui.essentials;

import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * Collaborator of a content provider that can contribute to the popup menu.
 * 
 */
public interface IActionContributor {
	/**
     * <p>Called when the popup menu is about to show to fill in
     * the menu with all appropriate text, images and actions.</p>
     * 
     * <p>Implementors are responsible for any necessary disposal
     * or reinitialization of Menu and MenuItem contents so that
     * the Menu reflects the current state of the Selection.</p>
     * 
     * <p>This is the abstract method that combines the following operations exposed directly at the popup menu manager
     * <ul>
     * <li>{@link IPopupMenuManager#addItem(com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem)}, 
     * <li>{@link IPopupMenuManager#addItemAt(int, com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem)}, 
     * <li>{@link IPopupMenuManager#addItemsAt(int, com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem[])}, 
     * <li>{@link IPopupMenuManager#addItemWithPath(String, com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem)}, 
     * <li>{@link IPopupMenuManager#addItemsWithPath(String, com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem[])}, 
     * <li>{@link IPopupMenuManager#addAction(com.ibm.team.rtc.foundation.api.ui.actions.IAction)},
     * <li>{@link IPopupMenuManager#addActionAt(int, com.ibm.team.rtc.foundation.api.ui.actions.IAction)}, 
     * <li>{@link IPopupMenuManager#addActionsAt(int, com.ibm.team.rtc.foundation.api.ui.actions.IAction[])}, 
     * <li>{@link IPopupMenuManager#addActionWithPath(String, com.ibm.team.rtc.foundation.api.ui.actions.IAction)}, 
     * <li>{@link IPopupMenuManager#addActionsWithPath(String, com.ibm.team.rtc.foundation.api.ui.actions.IAction[])}, 
     * <li>{@link IPopupMenuManager#removeItemWithID(String)}
     * <li>{@link IPopupMenuManager#removeItem(com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem)}
     * <li>{@link IPopupMenuManager#getItems()}
     * </ul>
     * </p>
     * 
     * <p>
	 * This method is invoked with different contexts, e.g.
	 * <ul>
	 * <li>On rich clients, for a specific selection inside a tree or
	 * table, with null being possible for selection on empty areas. This
	 * happens in reaction to a "pop-up menu" or "context menu" interaction
	 * event. The corresponding manager will be given exactly once, in a
	 * master-detail table case, for the root detail to which selection is
	 * added or removed.
	 * <li>On mobile clients, with the content managers provided at content
	 * providers after entries have been pushed. All selected entries will be
	 * given at once. Unlike in rich clients, this menu is the only one on mobiles
	 * and the rootEntry will stay <code>null</code>.
	 * </ul>
	 * </p>
	 * 
     * <p>The style of the menu items to be added should flat.</p>
     * 
	 * @param manager
     *            IPopupMenuManager of the corresponding presentation
     * @param rootEntry
     *            entry the popup menu is shown for, may be <code>null</code>
     */
    void contributePopupActions(IPopupMenuManager manager, IViewEntry<?> rootEntry);
}
