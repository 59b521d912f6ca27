package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * An action that must be given the workbench part site before it runs.
 */
public interface IMenuAction extends IAction
{

    /**
     * Sets the part site to be used for the action
     * 
     * @param partSite
     */
    public void setPartSite(IWorkbenchPartSite partSite);
}
