/*
 * Supplies the plan details page for the new plan wizard. computeFuture asynchronously completes
 * and validates the shared wizard context and requires a team member area. It also sets
 * fIsTraditional from the project area's process nature, then fetches the NewIterationPlanData
 * that futureResolved passes to setInput. computeResult builds an unsaved plan record from the
 * context, which the wizard's createPlan then saves.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.NewIterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.IterationPlanNoTeamAreaException;
import com.ibm.team.apt.internal.ide.core.util.Resolver;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Page for creating a new team plan.
 * 
 */
public class NewIterationPlanWizardPage extends AbstractIterationPlanWizardPage<NewIterationPlanData> {

    /**
     * Prefixing the plugin id makes the page name unique within the wizard.
     */
    public static final String PAGE_NAME = PlanningUIPlugin.getPluginId() + ".NewIterationPlanWizardPage"; //$NON-NLS-1$
    
    protected NewIterationPlanWizardPage(IterationPlanWizardContext context) {
        super(context, PAGE_NAME, Messages.NewIterationPlanWizardPage_NEW_PLAN, "com.ibm.team.apt.ide.ui.dialog_newIterationPlan"); //$NON-NLS-1$
        setTitle(Messages.NewIterationPlanWizardPage_PLAN);
        setDescription(Messages.NewIterationPlanWizardPage_DSC_NEW_PLAN);
    }
    
    @Override
    protected TeamFuture<NewIterationPlanData> computeFuture() {
        TeamFuture<NewIterationPlanData> future = new TeamFuture<NewIterationPlanData>(new Resolver<NewIterationPlanData>() {
            @Override
            public NewIterationPlanData resolve(IProgressMonitor monitor) throws TeamRepositoryException {
                IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(fContext.getTeamRepository());
                try {
                    // Two units of work: one for validation and one for fetching the plan data;
                    // the project area fetch uses a unit only on the throwing path.
                    monitor.beginTask("", 2); //$NON-NLS-1$
                    // The context is replaced by the validated one, so the checks below and
                    // computeResult see its completed values.
                    fContext = client.completeAndValidateContext(fContext, new SubProgressMonitor(monitor, 1));
                    if (fContext.getTeamMemberArea() == null) {
        				// The project area is fetched only to put its name into the exception
        				// reporting that no team area is available.
        				IProjectArea projectArea = (IProjectArea) fContext.getTeamRepository().itemManager().fetchCompleteItem(fContext.getProjectArea(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
            			throw new IterationPlanNoTeamAreaException(fContext.getProjectArea(), projectArea.getName());
            		}
                    if (fContext.getProjectArea() != null) {
                        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fContext.getProjectArea());
	                    ProcessNatureSupport support = new ProcessNatureSupport(fContext.getProjectArea(), auditableClient);                    
	                    support.initialize(monitor);
	                    // Traditional mode is on whenever the process nature does not hide
	                    // predecessor links.
	                    fIsTraditional = !support.hidePredecessorLinks();
                    }
                    return client.fetchNewIterationPlanData(fContext, new SubProgressMonitor(monitor, 1));
                } finally {
                    monitor.done();
                }
            }
        }, true);
        return future;
    }

    @Override
    protected void futureResolved(NewIterationPlanData result) {
        setInput(result, null);
    }

    @Override
    public void computeResult() {
        // Creates a fresh item on each call and copies name, plan type, owner and iteration from
        // the current context; nothing is saved here.
        fResult = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
        fResult.setName(fContext.getName());
        fResult.setPlanType(fContext.getSelectedPlanType());
        fResult.setOwner(fContext.getTeamMemberArea());
        fResult.setIteration(fContext.getIteration());
      
    }

}
