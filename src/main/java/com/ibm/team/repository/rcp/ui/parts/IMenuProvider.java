package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;

/**
 * Interface for providing toolbar and menu contributions
 *
 */
public interface IMenuProvider {
    /**
     * Provide a new toolbar contributor for the part.
     * Override this method to supply a new toolbar.
     */
    public IMenuExt getToolbarContributions();


    /**
     * Provide a new menu contributor for the part
     * Override this method to supply a new main menu.
     */
    public IMenuExt getMenuContributions();

}
