/*
 * Opens the iteration plan editor on the active page when exactly one iteration plan record is
 * selected. isEnabled checks the selection's size and type, while run casts without checking, so
 * run depends on isEnabled having returned true first.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class OpenIterationPlanAction implements ITANAction {

    public boolean isEnabled(IStructuredSelection selection) {
        if (selection.size() != 1) {
            return false;
        }

        return selection.getFirstElement() instanceof IIterationPlanRecord;
    }

    public void run(IWorkbenchSite site, IStructuredSelection selection) {
        IIterationPlanRecord plan = (IIterationPlanRecord) selection.getFirstElement();
        PlanningUIPlugin.openIterationPlanEditor(plan, site.getWorkbenchWindow().getActivePage());
    }

}
