/*
 * Creates TanAction objects for the requested operation types and hooks them into a context menu
 * and into workbench global action handlers. Actions are built only for DELETE, "jazz.open" and
 * PROPERTIES; other type ids pass through without effect. The menu and handler steps each run only
 * when their target is not null, and both follow the order of the given type array.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.actions.TanAction;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.parts.IGlobalActionHandler;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Setup tan actions.
 * 
 * Most of the delegation happens in the action, but a few have to be at the top
 * level.
 */
public class TanActions {

	/**
	 * Add the tan actions of all types.
	 */
	public static void addTanActions(IGlobalActionHandler handler, final IMenuManager menuManager, IWorkbenchSite site, ISelectionProvider sel) {
		// Delegates with every operation type.
		addTanActions(handler, menuManager, site, sel, IMenuOperationTarget.ALL_TYPES);
	}

	/**
	 * Add the tan actions of the given types to the menu and the global action handler.
	 */
	public static void addTanActions(IGlobalActionHandler handler, final IMenuManager menuManager, IWorkbenchSite site, ISelectionProvider sel, String[] actionsToAdd) {
		// Keyed by type id: a type listed twice keeps its last action, yet the menu loop below
		// walks the array and would append that action once for each listing.
		Map<String, TanAction> actions = NewCollection.hashMap();
		for (int i = 0; i < actionsToAdd.length; i++) {
			String nextType = actionsToAdd[i];
			TanAction nextAction = null;
			if (nextType.equals(IMenuOperationTarget.DELETE)) {
				nextAction = new TanAction(null, Messages.TanActions_DeleteAction, nextType, site, sel);
			} else if (nextType.equals("jazz.open")) {
				nextAction = new TanAction(null, Messages.TanActions_OpenAction, nextType, site, sel);
			} else if (nextType.equals(IMenuOperationTarget.PROPERTIES)) {
				nextAction = new TanAction(null, Messages.TanActions_PropertiesAction, nextType, site, sel);
			}
			if (nextAction != null) {
				actions.put(nextType, nextAction);
			}
		}
		// menu actions
		if (menuManager != null) {
			for (int i = 0; i < actionsToAdd.length; i++) {
				String next = actionsToAdd[i];
				TanAction action = actions.get(next);
				if (action != null) {
					// Types without a dedicated group go to "additions".
					String group = "additions";
					if (next.equals("jazz.open")) {
						group = "jazz.open.group";
					} else if (next.equals(IMenuOperationTarget.PROPERTIES)) {
						group = "jazz.properties.group";
					} else if (next.equals(IMenuOperationTarget.DELETE) || next.equals(IMenuOperationTarget.REFRESH)) {
						group = "jazz.refactoring.group";
					}

					// The group id must already exist in the menu manager, since appendToGroup
					// does not create missing groups.
					menuManager.appendToGroup(group, new ActionExtContributionItem(action));
				}
			}
		}

		// global handler
		if (handler != null) {
			for (int i = 0; i < actionsToAdd.length; i++) {
				String next = actionsToAdd[i];
				TanAction action = actions.get(next);
				if (action != null) {
					if (next.equals(IMenuOperationTarget.DELETE)) {
						// Binding to the workbench's standard Delete and Properties ids lets the
						// global commands and key bindings run the matching TanAction.
						handler.setGlobalActionHandler(ActionFactory.DELETE.getId(), action);
					} else if (next.equals(IMenuOperationTarget.PROPERTIES)) {
						handler.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), action);
					} else if (next.equals(IMenuOperationTarget.REFRESH)) {
						handler.setGlobalActionHandler(ActionFactory.REFRESH.getId(), action);
					}
				}
			}
		}
	}
}
