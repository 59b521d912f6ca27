/*
 * Holds the workbench site and a wizard context built from the first selected iteration plan
 * handle, for subclasses to pass to their wizards. setActivePart records the site.
 * selectionChanged builds a fresh IterationPlanWizardContext from every connected project area,
 * the plan's repository and the handle. It sets the team member area only when the plan's owning
 * project area can be resolved and is among the connected areas. Subclass run methods read fSite
 * and fContext, so both callbacks must have fired before run.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class AbstractIterationPlanAction {
	/**
	 * Set by setActivePart; supplies the shell and site for the wizards opened by subclasses.
	 */
	protected IWorkbenchPartSite fSite;
    /**
     * Stays null until a selection with a first element arrives; rebuilt on each such selection.
     */
    protected IterationPlanWizardContext fContext;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fSite= targetPart.getSite();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Non-structured selections, and empty ones through the early return, leave the previous
        // context untouched.
        if (selection != null && selection instanceof IStructuredSelection) {
            Object element= ((IStructuredSelection)selection).getFirstElement();
            if (element == null) {
                return;
            }
            // The first element must be an iteration plan handle; any other type throws
            // ClassCastException here.
            IIterationPlanRecordHandle planHandle= (IIterationPlanRecordHandle) element;
            List<IProjectAreaHandle> allProjectAreas= ProjectAreaPicker.getAllConnectedProjectAreas(true);
            // A new context replaces the old one, so nothing from an earlier selection carries
            // over.
            fContext= new IterationPlanWizardContext(allProjectAreas);
			fContext.setTeamRepository((ITeamRepository) planHandle.getOrigin());
			fContext.setIterationPlanHandle(planHandle);
            
            IProjectAreaHandle projectArea= getProjectArea(planHandle);
            // Without a resolvable project area, the context keeps no team member area.
            if (projectArea != null) {
                ItemSet<IProjectAreaHandle> allSet= new ItemHashSet<IProjectAreaHandle>(allProjectAreas);
                // The member area is set only when the owning project area is one of the connected
                // areas returned above.
                if (allSet.contains(projectArea)) {
                    fContext.setTeamMemberArea(projectArea);
                }
            }
        }
    }
    
    /**
     * Resolves the plan and then its owner through getSharedItemIfKnown, so only items the item
     * manager already holds are used and nothing is fetched. Returns null when the plan itself is
     * not known.
     */
    private IProjectAreaHandle getProjectArea(IIterationPlanRecordHandle handle) {
        IItemManager manager= ((ITeamRepository) handle.getOrigin()).itemManager();
		IIterationPlanRecord plan= (IIterationPlanRecord) manager.getSharedItemIfKnown(handle);
        if (plan == null) {
            return null;
        }
        return ((IProcessArea) manager.getSharedItemIfKnown(plan.getOwner())).getProjectArea();
    }
}
