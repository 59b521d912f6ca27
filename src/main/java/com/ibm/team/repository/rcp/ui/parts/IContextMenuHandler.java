package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Interface for a type that can dynamically register new context menus, to allow context
 * menus to be populated dynamically.
 *
 */
public interface IContextMenuHandler {
    /**
     * This overload takes no menu id. The other one names the menu explicitly.
     */
    void registerContextMenu(MenuManager menuMgr, ISelectionProvider selectionProvider);
    void registerContextMenu(String menuId, MenuManager menuMgr, ISelectionProvider selectionProvider);
}
