/*
 * Lets a user cancel one scan result chosen in the scan query view, after confirming in a dialog.
 * The workbench calls init with the hosting view, and selectionChanged keeps the scan result
 * handle of the first selected row. run asks for confirmation and then hands the work to a
 * background job. The job gets the client library from the repository the handle came from and
 * asks it to cancel. When the job succeeds, a listener reruns the view's query on the UI thread.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryRow;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CancelScanResultAction implements IViewActionDelegate {

  /**
   * Handle taken from the first selected row; it is reset to null on every selection change, so
   * run does nothing after an empty selection.
   */
  private IScanResultHandle scanResultHandle;
  private ScanQueryView view;

  /* (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  @Override
  public void run(IAction action) {
    // Both a prior init and a non-empty selection are required before any dialog is shown.
    if (view == null || scanResultHandle == null) {
      return;
    }
    boolean doCancelScanResult =
        MessageDialog.openConfirm(view.getSite().getShell(),
            Messages.CONFIRM_DIALOG_TITLE,
            Messages.CancelScanResultAction_CONFIRM);
    if (!doCancelScanResult) {
      return;
    }
    cancelScanResult();
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    // Cleared first so that a stale handle never survives a null or empty selection.
    scanResultHandle = null;
    if (selection == null || selection.isEmpty()) {
      return;
    }
    // Only the first element counts; any further selected rows are ignored by this action.
    ScanQueryRow row =
        (ScanQueryRow) ((IStructuredSelection) selection).getFirstElement();
    scanResultHandle = row.getScanResult();
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
   */
  @Override
  public void init(IViewPart view) {
    this.view = (ScanQueryView) view;
  }

  private void cancelScanResult() {
    Job job = new Job(Messages.CancelScanResultAction_JOB_LABEL) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        // The handle's origin is the team repository it was fetched from, which supplies the
        // client library used for the cancel call.
        ITeamRepository repository =
            ((ITeamRepository) scanResultHandle.getOrigin());
        IScdClient scdClient =
            (IScdClient) repository.getClientLibrary(IScdClient.class);
        try {
          scdClient.cancelScanResults(scanResultHandle);
        } catch (TeamRepositoryException ex) {
          return new Status(IStatus.ERROR, "com.ibm.team.enterprise.scd.ide.ui", //$NON-NLS-1$
              ex.getLocalizedMessage(), ex);
        }

        return Status.OK_STATUS;
      }
    };
    // The done callback may arrive off the UI thread, so the view refresh is posted with
    // asyncExec; a job that ended with an error status leaves the view unchanged.
    job.addJobChangeListener(new JobChangeAdapter() {
      public void done(final IJobChangeEvent event) {
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            IStatus rc = event.getResult();
            if (rc.isOK()) {
              view.rerunQuery();
            }
          }
        });
      }
    });
    job.schedule();
  }

}
