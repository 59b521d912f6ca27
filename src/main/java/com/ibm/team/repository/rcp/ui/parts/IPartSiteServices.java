/*
 * Exposes the workbench page, window and part that host a part site.
 */
package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public interface IPartSiteServices {
    public IWorkbenchPage getPage();             
    public IWorkbenchWindow getWorkbenchWindow();
    /**
     * Compared with the page's active part to decide whether a linked view follows the selection.
     */
    public IWorkbenchPart getPart();
}
