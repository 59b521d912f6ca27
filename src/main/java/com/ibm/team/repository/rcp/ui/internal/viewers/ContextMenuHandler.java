/*
 * Forwards both context-menu registration calls to a wrapped handler, and does nothing when that
 * handler is null.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;

public class ContextMenuHandler implements IContextMenuHandler {
    
    /**
     * May be null; every call is then ignored.
     */
    private IContextMenuHandler site;
    
    public ContextMenuHandler(IContextMenuHandler site) {
        this.site = site;
    }
    
    public void registerContextMenu(MenuManager mgr, ISelectionProvider provider) {
        if(site != null){
            site.registerContextMenu(mgr,provider);
        }
    }
    
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
        if(site != null){
            site.registerContextMenu(menuId, menuManager, selectionProvider);
        }
    }
    
}
