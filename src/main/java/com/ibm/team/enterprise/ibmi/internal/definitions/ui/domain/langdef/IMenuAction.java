/*
 * An action that can be told the workbench part site it runs in.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPartSite;

public interface IMenuAction extends IAction
{

    void setPartSite(IWorkbenchPartSite page);

}
