/*
 * Base for actions that fetch data off the UI thread and then act on the active workbench page.
 * run checks for an active page and schedules a background job that calls fetchItems. If
 * fetchItems succeeds, that job schedules a UI job that calls the subclass's run(page, monitor).
 * Subclasses supply both steps and can share state between them through fields.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public abstract class AbstractCoreAction extends Action {
  
  /**
   * Used when the action runs to find the workbench window, and through it the active page.
   */
  protected final IWorkbenchSite site;
  
  public AbstractCoreAction(IWorkbenchSite site) {
    this.site = site;
  }
  
  public AbstractCoreAction(IWorkbenchSite site, String text) {
    super(text);
    this.site = site;
  }
  
  protected AbstractCoreAction(IWorkbenchSite site, String text, ImageDescriptor image) {
    super(text, image);
    this.site = site;
  }
  
  public void run() {
    final IWorkbenchPage page;
    IWorkbenchWindow workbenchWindow = this.site.getWorkbenchWindow();
    if (workbenchWindow != null)
      page = workbenchWindow.getActivePage();
    else
      page = null;
    
    // With no window or no active page, run does nothing and fetches nothing.
    if (page != null) {
      Job job = new Job(Messages.getString("AbstractCoreAction.0")) { //$NON-NLS-1$
        protected IStatus run(IProgressMonitor monitor) {
          try {
            // fetchItems finishes before the UI step is scheduled. A TeamRepositoryException skips
            // the UI step and becomes this job's ERROR status.
            fetchItems(monitor);
            Job uiJob = new UIJob(Messages.getString("AbstractCoreAction.0")) { //$NON-NLS-1$
              public IStatus runInUIThread(IProgressMonitor monitor) {
                // Qualified with AbstractCoreAction.this because an unqualified run would be
                // looked up in the UIJob, which has its own run methods.
                return AbstractCoreAction.this.run(page, monitor);
              }
            };
            uiJob.setUser(true);
            uiJob.schedule();
            return Status.OK_STATUS;
          } catch (TeamRepositoryException e) {
            return new Status(
                IStatus.ERROR,
                "com.ibm.team.reports.ide.ui", //$NON-NLS-1$
                Messages.getString("AbstractCoreAction.0"), //$NON-NLS-1$
                e);
          }
        }
      };
      job.setUser(true);
      job.schedule();
    }
  }
  
  /**
   * Runs on the UI thread only after fetchItems succeeded, and its status becomes the UI job's
   * result.
   */
  protected abstract IStatus run(IWorkbenchPage page, IProgressMonitor monitor);
  
  /**
   * Runs in the background job; throwing stops the action before the UI step.
   */
  protected abstract void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException;
  
}
