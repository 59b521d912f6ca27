/*
 * Builds the flow visualisation editor's menus and toolbar. buildActions registers undo, redo,
 * zoom-in and zoom-out retarget actions plus a save-image action. The contribute methods then
 * fetch these by id, so every id they use must match one registered there.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class FlowVisActionBarContributor extends ActionBarContributor {

    protected void buildActions() {
        addRetargetAction(new UndoRetargetAction());
        addRetargetAction(new RedoRetargetAction());
        addRetargetAction(new ZoomInRetargetAction());
        addRetargetAction(new ZoomOutRetargetAction());

        // A plain action bound to the page rather than a retarget action, looked up later under
        // SaveImageAction.ID.
        addAction(new SaveImageAction(getPage()));
    }

    public void contributeToMenu(IMenuManager menuManager) {
        super.contributeToMenu(menuManager);
        MenuManager viewMenu = new MenuManager(Messages.FlowVisActionBarContributor_0);
        viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
        viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));
        // The new view menu, holding zoom in and out, is placed directly after the Edit menu.
        menuManager.insertAfter(GEFActionConstants.M_EDIT, viewMenu);

        // Add "save as image" to File menu
        IMenuManager findMenuUsingPath = menuManager.findMenuUsingPath(GEFActionConstants.M_FILE);
        // Save-as-image is inserted into the File menu right after the Save All item.
        findMenuUsingPath.insertAfter((org.eclipse.ui.actions.ActionFactory.SAVE_ALL.getId()), getAction(SaveImageAction.ID));

    }

    public void contributeToToolBar(IToolBarManager toolBarManager) {
        toolBarManager.add(getAction(SaveImageAction.ID));
        toolBarManager.add(getAction(org.eclipse.ui.actions.ActionFactory.UNDO.getId()));
        toolBarManager.add(getAction(org.eclipse.ui.actions.ActionFactory.REDO.getId()));
        toolBarManager.add(new Separator());
        // Fit-all, fit-height and fit-width are given to the zoom combo as its initial entries.
        String[] zoomStrings = new String[] { ZoomManager.FIT_ALL, ZoomManager.FIT_HEIGHT, ZoomManager.FIT_WIDTH };
        toolBarManager.add(new ZoomComboContributionItem(getPage(), zoomStrings));
    }

    protected void declareGlobalActionKeys() {
        // No-op
    }
}
