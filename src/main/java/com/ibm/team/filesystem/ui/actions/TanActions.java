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
 * Utility class for adding actions to menus
 */
public class TanActions {

    /**
     * @deprecated Use {@link #addTanActions(IGlobalActionHandler, IMenuManager, IWorkbenchSite, ISelectionProvider, String[])} instead
     */
    @Deprecated
    public static void addTanActions(IGlobalActionHandler handler, IMenuManager menuManager, IWorkbenchSite site,
            ISelectionProvider sel) {
        // Older callers get every type listed in IMenuOperationTarget.ALL_TYPES. Types without a
        // matching branch below are skipped.
        addTanActions(handler, menuManager, site, sel, IMenuOperationTarget.ALL_TYPES);
    }

    /**
     * Add the specified set of actions to the specified menu and global action
     * handler.
     * 
     * @param actionsToAdd
     *            the specified set of actions
     * @param handler
     *            The {@link IGlobalActionHandler} or null to not add. Often the
     *            handler of the {@link IWorkbenchPartSite} of the containing
     *            viewer.
     * @param menuManager
     *            The menu manager to add the actions to. If <code>null</code>,
     *            the creator is responsible for inserting the actions into the
     *            menu.
     * @param sel
     *            The selection provider for the selection
     * @param site
     *            The workbench site
     */
    public static void addTanActions(IGlobalActionHandler handler, IMenuManager menuManager, IWorkbenchSite site,
            ISelectionProvider sel, String[] actionsToAdd) {
        // Actions are keyed by type. If a type appears twice in actionsToAdd, the later action
        // replaces the earlier one, and the loops below then use that same action for every
        // occurrence.
        Map<String, TanAction> actions = NewCollection.hashMap();
        for (int i = 0; i < actionsToAdd.length; i++) {
            String nextType = actionsToAdd[i];
            TanAction nextAction = null;
            // Only these four types create an action. Any other type, REFRESH included, gets no
            // entry in the map, so the menu and handler loops below skip it.
            if (nextType.equals("jazz.rename")) { //$NON-NLS-1$
            	nextAction = new TanAction(null, Messages.TanActions_RenameAction, nextType,
                        site, sel);
            } else if (nextType.equals(IMenuOperationTarget.DELETE)) {
                nextAction = new TanAction(null, Messages.TanActions_DeleteAction, nextType,
                        site, sel);
            } else if (nextType.equals("jazz.open")) { //$NON-NLS-1$
                nextAction = new TanAction(null, Messages.TanActions_OpenAction, nextType, site, sel);
            } else if (nextType.equals(IMenuOperationTarget.PROPERTIES)) {
            	   nextAction = new TanAction(null, Messages.TanActions_PropertiesAction, nextType,
                           site, sel);
            	
            }
            if (nextAction != null) {
                actions.put(nextType, nextAction);
            }
        }
        // Menu items follow the order of actionsToAdd. JFace rejects appendToGroup for a group the
        // menu does not contain, so the menu must already define every group used here.
        if (menuManager != null) {
            for (int i = 0; i < actionsToAdd.length; i++) {
                String next = actionsToAdd[i];
                TanAction action = actions.get(next);
                if (action != null) {
                    // Types with no dedicated group fall back to the standard "additions" group.
                    String group = "additions";//$NON-NLS-1$
                    if (next.equals("jazz.open")) { //$NON-NLS-1$
                        group = "jazz.open.group"; //$NON-NLS-1$
                    } else if (next.equals(IMenuOperationTarget.PROPERTIES)) {
                        group = "jazz.properties.group"; //$NON-NLS-1$
                    } else if (next.equals("jazz.rename") || next.equals(IMenuOperationTarget.DELETE) //$NON-NLS-1$
                            || next.equals(IMenuOperationTarget.REFRESH)) {
                        group = "jazz.refactoring.group"; //$NON-NLS-1$
                    }
                    menuManager.appendToGroup(group, new ActionExtContributionItem(action));
                }
            }
        }
        // This binds the workbench's standard retargetable commands to these actions, so key
        // bindings such as Delete reach them. "jazz.open" gets no global handler.
        if (handler != null) {
            for (int i = 0; i < actionsToAdd.length; i++) {
                String next = actionsToAdd[i];
                TanAction action = actions.get(next);
                if (action != null) {
                    if (next.equals("jazz.rename")) { //$NON-NLS-1$
                        handler.setGlobalActionHandler(ActionFactory.RENAME.getId(), action);
                    } else if (next.equals(IMenuOperationTarget.DELETE)) {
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
