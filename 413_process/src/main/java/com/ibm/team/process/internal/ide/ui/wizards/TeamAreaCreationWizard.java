/*
 * Creates a new team area inside a project area and commits it to the repository. init fills a
 * WizardContext, shared with the overview page, from the workbench selection. When that selection
 * yields no repository, addPages puts repository selection and creation pages ahead of the
 * overview page, and getNextPage lets the overview page choose the route through them. canFinish
 * and doFinish read the name, project area, parent team area or development line, and summary from
 * that context. performFinish runs doFinish as a cancelable operation, which saves the project
 * area together with the new team area and opens its editor, then shows the project area explorer.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class TeamAreaCreationWizard extends Wizard implements INewWizard {
  /**
   * Shared state for the whole wizard: the repository, workbench page and selection set in init,
   * plus the values doFinish turns into the new team area.
   */
  private WizardContext fWizardContext = new WizardContext();
  /**
   * After a successful save this holds the saved copy returned by the service, not the instance
   * first created.
   */
  private ITeamArea fTeamArea;
  private TeamAreaOverviewWizardPage fTeamAreaOverviewWizardPage;
  private RepositorySelectionPage fRepositorySelectionPage;
  private RepositoryCreationPage fRepositoryCreationPage;

  public TeamAreaCreationWizard() {
    setNeedsProgressMonitor(true);
    setWindowTitle(Messages.TeamAreaCreationWizard_0);
    setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/new_ta_wizban.gif")); //$NON-NLS-1$
  }

  @Override
  public void createPageControls(Composite pageContainer) {
    HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_new_team_area"); //$NON-NLS-1$
    super.createPageControls(pageContainer);
  }

  @Override
  public void addPages() {
    // The repository is known only if init found a process item in the selection, so this relies
    // on init running before addPages.
    if (fWizardContext.fTeamRepository == null) {
      fRepositorySelectionPage = new RepositorySelectionPage(Messages.TeamAreaCreationWizard_2);
      addPage(fRepositorySelectionPage);
      fRepositoryCreationPage = new RepositoryCreationPage(Messages.TeamAreaCreationWizard_3);
      addPage(fRepositoryCreationPage);
    }
    fTeamAreaOverviewWizardPage = new TeamAreaOverviewWizardPage(fWizardContext);
    addPage(fTeamAreaOverviewWizardPage);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    fWizardContext.fPage = workbench.getActiveWorkbenchWindow().getActivePage();
    fWizardContext.fSelection = selection.getFirstElement();
    // A process item's origin is taken to be its team repository, which preselects where the team
    // area will be created.
    if (fWizardContext.fSelection instanceof IProcessItem) {
      fWizardContext.fTeamRepository = (ITeamRepository) ((IProcessItem) fWizardContext.fSelection).getOrigin();
    }
  }

  @Override
  public boolean performFinish() {
    IRunnableWithProgress op = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException {
        try {
          // The cancel catch lets run end normally, so performFinish still goes on to show the
          // view and return true.
          doFinish(monitor);
        } catch (TeamOperationCanceledException e) {
          // if the user cancelled the operation, no error needs reporting
        } catch (TeamRepositoryException x) {
          // Wrapping lets the checked repository error cross the runnable boundary; performFinish
          // unwraps it in reportError.
          throw new InvocationTargetException(x);
        } finally {
          monitor.done();
        }
      }
    };

    try {
      // fork=true runs the operation off the UI thread and cancelable=true enables the Cancel
      // button; cancelling the container raises InterruptedException.
      getContainer().run(true, true, op);

      // make the project area explorer visible so the newly created team area
      // can be seen
      fWizardContext.fPage.showView("com.ibm.team.process.projectAreaExplorer", null, IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$

    } catch (InterruptedException x) {
      // Returning false keeps the wizard open so the user can retry.
      return false;
    } catch (InvocationTargetException x) {
      reportError(x);
      return false;
    } catch (PartInitException x) {
      // ignore - error showing the view, but creation worked
      return true;
    }

    return true;
  }

  protected void reportError(InvocationTargetException x) {
    // The underlying cause is attached to the status so the dialog can show its details, and the
    // same status is logged.
    Throwable targetException = x.getTargetException();
    String message = Messages.TeamAreaCreationWizard_4;
    Status status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, message, targetException); //$NON-NLS-1$
    ErrorDialog.openError(getShell(), Messages.TeamAreaCreationWizard_5, message, status);
    ProcessIdeUIPlugin.getDefault().log(status);
  }

  private void doFinish(IProgressMonitor monitor) throws TeamRepositoryException {
    // 1000 units in total; save consumes 600 of them through a sub-monitor, and done() in finally
    // completes the rest.
    monitor.beginTask(NLS.bind(Messages.TeamAreaCreationWizard_6, fWizardContext.fName), 1000);
    try {
      IProjectArea projectArea = fWizardContext.fProjectArea;
      IProcessItemService service = (IProcessItemService) ((ITeamRepository) projectArea.getOrigin())
          .getClientLibrary(IProcessItemService.class);
      // The hierarchy is edited on a mutable copy of the project area, which must be saved along
      // with the team area for the change to take effect.
      projectArea = (IProjectArea) service.getMutableCopy(projectArea);
      fTeamArea = service.createTeamArea();
      fTeamArea.setProjectArea(projectArea);

      // Modify the project area hierarchy to include the new team area in the
      // appropriate place(s)
      ITeamArea parentTeamArea = fWizardContext.fParentTeamArea;
      ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
      // With a parent team area the new area becomes its child; otherwise it becomes a root bound
      // to the chosen development line.
      if (parentTeamArea != null) {
        teamAreaHierarchy.addChild(parentTeamArea, fTeamArea);
      } else {
        IDevelopmentLine line = fWizardContext.fDevelopmentLine;
        teamAreaHierarchy.addRoot(fTeamArea, line);
      }

      // A null or empty summary leaves the team area's description untouched.
      if (fWizardContext.fSummary != null && fWizardContext.fSummary.length() > 0) {
        IDescription description = fTeamArea.getDescription();
        description.setSummary(fWizardContext.fSummary);
      }
      fTeamArea.setName(fWizardContext.fName);

      // Commit the project area and new team area together
      IProcessItem[] savedItems = service.save(new IProcessItem[] { projectArea, fTeamArea }, new SubProgressMonitor(
          monitor, 600));
      // Index 1 matches the position of fTeamArea in the array passed to save.
      fTeamArea = (ITeamArea) savedItems[1];

      EditorUtilities.openProcessContainerEditor(fWizardContext.fPage, fTeamArea);
    } finally {
      monitor.done();
    }
  }

  @Override
  public boolean canFinish() {
    // Only the repository login, name and project area are checked; an empty name passes because
    // only null is rejected.
    if (fWizardContext.fTeamRepository == null || !fWizardContext.fTeamRepository.loggedIn()
        || fWizardContext.fName == null || fWizardContext.fProjectArea == null) {
      return false;
    }
    return true;
  }

  @Override
  public IWizardPage getNextPage(IWizardPage page) {
    IWizardPage nextPage = fTeamAreaOverviewWizardPage.getNextPage(page, fRepositorySelectionPage,
        fRepositoryCreationPage, fWizardContext);
    // A null answer from the overview page falls back to the default page order.
    if (nextPage != null)
      return nextPage;
    return super.getNextPage(page);
  }

}
