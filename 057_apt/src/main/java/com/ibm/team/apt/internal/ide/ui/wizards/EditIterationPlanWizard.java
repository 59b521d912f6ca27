/*
 * Runs a one-page wizard that edits an existing iteration plan and saves it on Finish.
 * performFinish runs the save in the wizard container on a forked, cancellable thread. It first
 * compares the page's original iteration with the edited one. When the save status is OK, it fires
 * a PlanChangedEvent that records whether the iteration moved. Otherwise it shows the status
 * details on the page and disables Finish through fCanFinish.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanSaveResult;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.core.PlanChangedEvent;
import com.ibm.team.apt.internal.ide.core.PlanModel;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.wizard.Wizard;

public class EditIterationPlanWizard extends Wizard {

  private EditIterationPlanWizardPage fEditIterationPlanPage;
  /**
   * Once set to false, nothing shown here sets it back to true, so Finish stays disabled for the
   * rest of the wizard's life.
   */
  private boolean fCanFinish = true;
  
  public EditIterationPlanWizard(IterationPlanWizardContext context) {
    super();
    setWindowTitle(Messages.EditIterationPlanWizardPage_CONFIGURE_PLAN); 
    fEditIterationPlanPage = new EditIterationPlanWizardPage(context);
    addPage(fEditIterationPlanPage);
  }

  @Override
  public boolean needsProgressMonitor() {
    return true;
  }

  @Override
  public boolean performFinish() {
    // A one-element array lets the anonymous runnable pass the save outcome back to this method.
    final boolean[] success = new boolean[]{true};
    try {
      getContainer().run(true, true, new TeamRunnable() {
        @Override
        public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
          // The 4 units break down as 1 for the iteration comparison, 1 for the save sub-monitor
          // and 2 at the end.
          monitor.beginTask(Messages.EditIterationPlanWizard_MONITOR_SAVE_CHANGES, 4);
          IIterationPlanRecord result = fEditIterationPlanPage.getResult();
          // First determine if the iteration changed
          boolean intervalChanged = false;
          IIterationHandle oldInterval = fEditIterationPlanPage.getOriginalInterval();
          // A missing original iteration also counts as a change; for example, null compared with
          // any edited iteration sets intervalChanged to true.
          if (oldInterval == null || !oldInterval.sameItemId(result.getIteration())) {
            intervalChanged = true;
          }
          monitor.worked(1);
          
          ITeamRepository repository = fEditIterationPlanPage.getContext().getTeamRepository();
          IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(repository);
          final IterationPlanSaveResult saveResult = ((IterationPlanClient)client).save(
              result,
              fEditIterationPlanPage.getContext().getAuxiliaryDataStore(),
              new SubProgressMonitor(monitor, 1));
          // Only an OK status counts as success, so a status with warning or info severity still
          // keeps the wizard open.
          success[0] = saveResult.getStatus().getSeverity() == IStatus.OK;
          if (success[0]) {
            IIterationPlanRecord savedPlan = saveResult.getPlanRecord();
            PlanModel.INSTANCE.firePlanEvent(new PlanChangedEvent(repository, savedPlan, intervalChanged));
          } else {
            // The runnable runs off the UI thread, so the page error message and flag are set
            // through a synchronous UI call.
            UI.syncExec(fEditIterationPlanPage.getControl(), new Runnable() {
              public void run() {
                fEditIterationPlanPage.setErrorMessage(saveResult.getStatus().getDetails());
                fCanFinish = false;
              }
            });
          }
          monitor.worked(2);
          monitor.done();
        }
      });
    } catch (InvocationTargetException e) {
      // A failure thrown out of the runnable is shown in an error dialog, and Finish is disabled.
      ExceptionHandler.handle(e, getShell(), Messages.EditIterationPlanWizard_FAILURE_EDIT_PLAN, e.getLocalizedMessage());
      fCanFinish = false;
    } catch (InterruptedException e) {
    } 
    // Buttons are refreshed so that a Finish button disabled by fCanFinish shows as disabled.
    getContainer().updateButtons();
    return success[0];
  }

  @Override
  public boolean canFinish() {
    // Finish is enabled only while no save has failed and the superclass allows finishing.
    if (fCanFinish && super.canFinish()) {
      return true;
    }
    return false;
  }

}
