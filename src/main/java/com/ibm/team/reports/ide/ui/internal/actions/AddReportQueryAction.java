/*
 * For each selected report, lets the user pick a folder and saves a new report query that points
 * at that report. The work runs in three stages. A background job fetches the project area name
 * and the candidate folders, a UI job shows FolderSelectionDialog, and a further background job
 * builds and saves the query. The selected reports are refilled on each selection change, and the
 * page recorded by setActivePart supplies the dialog's shell, so setActivePart must run before
 * run.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.FolderSelectionDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

public class AddReportQueryAction implements IObjectActionDelegate {
  /**
   * Holds only the descriptors of ReportNode elements; other selected objects are ignored.
   */
  private List<IReportDescriptor> reports = new LinkedList<IReportDescriptor>();
  private IWorkbenchPage page = null;

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    this.page = targetPart.getSite().getPage();
  }

  public void run(IAction action) {
    // With nothing selected, no job is scheduled.
    if (reports.isEmpty())
      return;
    Job job = new Job(Messages.getString("AddReportQueryAction.0")) { //$NON-NLS-1$
      protected IStatus run(IProgressMonitor monitor) {
        try {
          
          // Each report is budgeted 600 units, and each fetch below takes a 100-unit slice of it.
          monitor.beginTask("", 600 * reports.size()); //$NON-NLS-1$
          ITeamRepository repository;
          for (final IReportDescriptor report : reports) {
            repository = (ITeamRepository) report.getOrigin();
            final IProjectAreaHandle projectAreaHandle = report.getProjectArea();
            // Reports without a project area are skipped without any message.
            if (projectAreaHandle != null) {
              // Only the name property is fetched, which is all the dialog needs from its input.
              final IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchPartialItem(projectAreaHandle, 0, Collections.singleton("name"), //$NON-NLS-1$
                                                                                                        new SubProgressMonitor(monitor, 100));
              
              final IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
              
              // fetch the folder descriptors
              final List<IFolderDescriptor> folders = new ArrayList<IFolderDescriptor>();
              // Folders from both fetches go into one list for the dialog. The first call passes
              // the logged-in contributor in the owner position and the second passes null there.
              folders.addAll(reportManager.fetchFolderDescriptors(repository.loggedInContributor(), projectAreaHandle, null, null, 4,
                                                                  new SubProgressMonitor(monitor, 100)));
              folders.addAll(reportManager.fetchFolderDescriptors(null, projectAreaHandle, null, null, 9,
                                                                  new SubProgressMonitor(monitor, 100)));
              // The dialog must open on the UI thread, so it is handed to a UIJob. Each report
              // schedules its own UIJob, so selecting two reports queues two dialogs one after
              // another.
              Job uiJob = new UIJob(Messages.getString("AddReportQueryAction.0")) { //$NON-NLS-1$
                public IStatus runInUIThread(IProgressMonitor monitor) {
                  FolderSelectionDialog dialog = new FolderSelectionDialog(page.getWorkbenchWindow().getShell(), folders);
                  dialog.setInput(projectArea);
                  dialog.open();
                  // A null selection means the user picked nothing, and no query is saved.
                  final IFolderDescriptor newFolder = dialog.getSelectedFolder();
                  if (newFolder != null) {
                    // Saving talks to the repository, so it moves off the UI thread into its own
                    // job.
                    Job job = new Job(Messages.getString("AddReportQueryAction.0")) { //$NON-NLS-1$
                      protected IStatus run(IProgressMonitor monitor) {
                        // The new query copies the report's name and description and keeps a
                        // handle back to the report.
                        IReportQueryDescriptor queryWorkingCopy = (IReportQueryDescriptor) (IReportQueryDescriptor.ITEM_TYPE.createItem());
                        queryWorkingCopy.setName(report.getName());
                        queryWorkingCopy.setDescription(report.getDescription());
                        queryWorkingCopy.setReport((IReportDescriptorHandle) report.getItemHandle());
                        // A system folder is stored as a null folder reference rather than as a
                        // handle to that folder.
                        if (newFolder.isSystem())
                          queryWorkingCopy.setFolder(null);
                        else
                          queryWorkingCopy.setFolder((IFolderDescriptorHandle) newFolder.getItemHandle());
                        try {
                          // The query's shared setting follows the chosen folder, and a save
                          // failure becomes an error status for this job alone.
                          reportManager.saveQueryDescriptor(queryWorkingCopy, newFolder.isShared(), monitor);
                        } catch (TeamRepositoryException e) {
                          return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("AddReportQueryAction.1"), e); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        return Status.OK_STATUS;
                      }
                    };
                    job.setUser(true);
                    job.schedule();
                  }
                  return Status.OK_STATUS;
                }
              };
              uiJob.setUser(true);
              uiJob.schedule();
            }
          }
          return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
          return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("AddReportQueryAction.1"), e); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
          monitor.done();
        }
      }
    };
    job.setUser(true);
    job.schedule();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    // Cleared first so an empty or non-structured selection leaves nothing to process.
    reports.clear();
    if (selection instanceof IStructuredSelection) {
      for (final Object obj : ((IStructuredSelection) selection).toArray())
        if (obj instanceof ReportNode)
          reports.add(((ReportNode) obj).getDescriptor());
    }
  }

}
