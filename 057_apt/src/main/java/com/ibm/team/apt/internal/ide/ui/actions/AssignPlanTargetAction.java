/*
 * Iteration assignment action used in the scheduling menu. It differs from its parent only in how
 * the checked state is computed.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.process.common.IIteration;

import org.eclipse.ui.IWorkbenchSite;

public class AssignPlanTargetAction extends AssignTargetAction {

    public AssignPlanTargetAction(IWorkbenchSite site, PlanViewModel planViewModel, IIteration interval, boolean setWorkAccepted) {
        super(site, planViewModel, interval, setWorkAccepted);
    }

    public AssignPlanTargetAction(IWorkbenchSite site, PlanViewModel planViewModel, IIteration interval, boolean setWorkAccepted, String label) {
        super(site, planViewModel, interval, setWorkAccepted, label);
    }
    
    @Override
    protected boolean computeChecked(PlanItem item) {
        if (item.getScheduledTime() != null) {
            return false;
        }
        return super.computeChecked(item);
    }
    
}
