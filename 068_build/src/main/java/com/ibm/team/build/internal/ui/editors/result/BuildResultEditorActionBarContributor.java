/*
 * Contributes the select-all, cut, copy and paste handlers for the build result editor. Each
 * handler is a GlobalAction that forwards its action id to whichever BuildResultEditor was last
 * activated. The four handlers are created once in the constructor, stored by id, and
 * re-registered with the action bars every time the active page changes.
 */
package com.ibm.team.build.internal.ui.editors.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class BuildResultEditorActionBarContributor extends MultiPageEditorActionBarContributor {

    /**
     * Updated only when a BuildResultEditor becomes active; activating any other editor leaves the
     * previous one here.
     */
    private BuildResultEditor fActiveEditor;
    /**
     * Maps each global action id to the GlobalAction that handles it.
     */
    private Map fGlobalActions = new HashMap();


    public class GlobalAction extends Action {
        private String fId;
        
        public GlobalAction(String id) {
            fId=id;
        }
        
        public void run() {
            // Requires that a BuildResultEditor has been activated first; the editor decides what
            // the id means for its current page.
            fActiveEditor.performGlobalAction(fId);
        }
    }
    
    public void setActiveEditor(IEditorPart part) {
        if (part instanceof BuildResultEditor) {
            fActiveEditor=(BuildResultEditor)part;
        }
        super.setActiveEditor(part);
    }
    
    public BuildResultEditorActionBarContributor() {
        super();
        makeActions();
    }

    private void makeActions() {
        addGlobalAction(ActionFactory.SELECT_ALL.getId());
        addGlobalAction(ActionFactory.CUT.getId());
        addGlobalAction(ActionFactory.COPY.getId());
        addGlobalAction(ActionFactory.PASTE.getId());
    }

    private void addGlobalAction(String id) {
        GlobalAction action = new GlobalAction(id);
        fGlobalActions.put(id, action);
    }
    
    public void setActivePage(IEditorPart part) {

        IActionBars actionBars = getActionBars();
        if (actionBars != null) {

            // Clears all handlers and then registers the same four again, whatever page is passed,
            // so every page of the editor gets the same handlers.
            actionBars.clearGlobalActionHandlers();
            actionBars.updateActionBars();
            // Set global actions that the root editor supports
            setAllGlobalActionHandlers(actionBars);
            actionBars.updateActionBars();
        }
    }

    /**
     * Registers each stored action under its own id as the global handler.
     */
    private void setAllGlobalActionHandlers(IActionBars actionBars) {
        Iterator keyIterator = fGlobalActions.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            GlobalAction action = (GlobalAction)fGlobalActions.get(key);
            actionBars.setGlobalActionHandler(key, action);
        }
    }
    
}
