/*
 * Edits an existing iteration plan. computeFuture loads the plan record, its iteration and
 * development line, the edit data and the process style in the background, and futureResolved
 * hands them to setInput. computeResult then takes a working copy of the current record and
 * overwrites its name, plan type, owner and iteration with the values from the context.
 * fOriginalInterval is recorded while loading and read by the wizard to tell whether the iteration
 * changed. updateStatus keeps the page incomplete when the user lacks permission.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.NewIterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.core.util.Resolver;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;

public class EditIterationPlanWizardPage extends AbstractIterationPlanWizardPage<EditIterationPlanData> {
  
  private final static String PAGE_NAME = PlanningUIPlugin.getPluginId() + '.' + "ConfigureIterationPlan"; //$NON-NLS-1$
  /**
   * Stays null until the background load has fetched the plan record.
   */
  private IIterationHandle fOriginalInterval;
  
  public EditIterationPlanWizardPage(IterationPlanWizardContext context) {
    super(context, PAGE_NAME, Messages.EditIterationPlanWizardPage_CONFIGURE_PLAN, "com.ibm.team.apt.ide.ui.dialog_configIterationPlan"); //$NON-NLS-1$
    setDescription(Messages.EditIterationPlanWizardPage_DSC_CONFIGURE_PLAN);
    setImageDescriptor(ImagePool.WIZBAN_CONF_ITERATION_PLAN);
  }
  
  /* (non-Javadoc)
   * @see com.ibm.team.apt.internal.ide.ui.wizards.AbstractIterationPlanWizardPage#setVisible(boolean)
   */
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    setPageComplete(true);
  }

  /** 
   * Creates a working copy of the current plan record and applies the values chosen in the wizard.
   */
  @Override
  public void computeResult() {
    // copy interesting attributes from the context into the working copy of the current record
    fResult = (IIterationPlanRecord)fCurrentRecord.getWorkingCopy();
    // Only these four attributes come from the wizard; every other attribute keeps the value
    // copied from fCurrentRecord.
    fResult.setName(fContext.getName());
    fResult.setPlanType(fContext.getSelectedPlanType());
    fResult.setOwner(fContext.getTeamMemberArea());
    fResult.setIteration(fContext.getIteration());

  }
  
  @Override
  protected TeamFuture<EditIterationPlanData> computeFuture() {
    TeamFuture<EditIterationPlanData> future = new TeamFuture<EditIterationPlanData>(new Resolver<EditIterationPlanData>() {
      @Override
      public EditIterationPlanData resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        try {
          // Of the 5 units, the plan fetch takes 1, the edit data takes 2, the iteration takes 1
          // and the development line takes 1. completeAndValidateContext and the process nature
          // setup run on the parent monitor itself.
          monitor.beginTask(Messages.EditIterationPlanWizardPage_MONITOR_LOADING_PLAN_DATA, 5);
          IItemManager manager = fContext.getTeamRepository().itemManager();
          IIterationPlanRecord iterationPlan = (IIterationPlanRecord)manager.fetchCompleteItem(
              fContext.getIterationPlanHandle(), 
              IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
          // The original iteration is recorded before any change, and it is also the handle
          // fetched in full further down.
          fOriginalInterval = iterationPlan.getIteration();
          IterationPlanClient client = (IterationPlanClient)PlanningClientPlugin.getIterationPlanClient(fContext.getTeamRepository());
          // The completed context replaces fContext, so later calls and the rest of this page use
          // the validated version.
          fContext = client.completeAndValidateContext(fContext, monitor);
          NewIterationPlanData newIterationPlanData = client.fetchEditIterationPlanData(fContext.getProjectArea(), iterationPlan.getOwner(), new SubProgressMonitor(monitor, 2));
          IIteration iteration = (IIteration)manager.fetchCompleteItem(fOriginalInterval, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
          newIterationPlanData.setIteration(iteration);
          IDevelopmentLine devLine = (IDevelopmentLine)manager.fetchCompleteItem(iteration.getDevelopmentLine(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
          newIterationPlanData.setDevelopmentLine(devLine);
          // Without a project area, fIsTraditional keeps whatever value it had before.
          if (fContext.getProjectArea() != null) {
            IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fContext.getProjectArea());
            ProcessNatureSupport support = new ProcessNatureSupport(fContext.getProjectArea(), auditableClient);
            support.initialize(monitor);
            // A plan counts as traditional when the process support does not hide predecessor
            // links.
            fIsTraditional = !support.hidePredecessorLinks();
          }
          return new EditIterationPlanData(iterationPlan, newIterationPlanData);
        } finally {
          // The monitor is closed even when a fetch throws.
          monitor.done();
        }
      }
    });
    return future;
  }
  
  @Override
  protected void futureResolved(EditIterationPlanData result) {
    // Sends the loaded edit data and plan record to the shared setInput once the background load
    // has finished.
    setInput(result.getNewIterationPlanData(), result.getIterationPlan());
  }
  
  @Override
  public void updateStatus() {
    // the page cannot be completed without the required permission
    if (!fHasPermission) {
      // Without permission the page shows an information message instead of the usual validation,
      // and it cannot be completed.
      setMessage(Messages.EditIterationPlanWizardPage_MSG_NO_PERMISSIONS, IMessageProvider.INFORMATION);
      setPageComplete(false);
    } else {
      super.updateStatus();
    }
  }
  
  public IIterationHandle getOriginalInterval() {
    return fOriginalInterval;
  }
}
