package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConnectToRepoAndProjAreaJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindAndUpdateLinksJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.OpenLinksJob;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class implements the behavior of the Open Work Items Action. When run,
 * this action opens all work items associated with the ClearCase resources
 * selected.
 */
public class OpenWorkItemsAction extends WorkItemsActionBase {
  
  /**
   * Open the work items associated with the ClearCase resources. Schedules a job to find the links
   * and a second job to open the work items associated with those links.
   * 
   * @param action
   *          The IAction.
   */
  public void run(IAction action) {
    if (!ConnectToRepoAndProjAreaJob.login()) {
      JFaceUtils.showMessage(
          Messages.WorkItemActionUtils_TITLE_NOT_LOGGED_IN,
          Messages.WorkItemActionUtils_MESSAGE_NOT_LOGGED_IN,
          SWT.NONE);
      return;
    }
    
    if (!m_selStatus.isOK()) {
      JFaceUtils.showMessage(
          Messages.OpenWorkItemsAction_TITLE_OPENING_WORK_ITEMS,
          m_selStatus.getErrorMessage(),
          SWT.NONE);
   
      return;
    }
        
    // An empty selection does nothing and shows no message.
    if (!m_selection.isEmpty()) {
      // The set removes duplicate resource strings before the search; order is not kept.
      Set<String> selectionStrings = new HashSet<String>(m_selection.size());
      
      for (Object obj : m_selection) {
        String str = obj.toString();
        if (str != null) {
          selectionStrings.add(str);
        }
      }
      
      // With no logged-in repository the action returns silently.
      Object repo = WorkItemActionUtils.findLoggedInRepo();
      if (repo == null) {
        return;
      }
      
      final FindAndUpdateLinksJob findAndUpdateJob = new FindAndUpdateLinksJob(
          Messages.FindLinksJob_ACTION_FINDING_LINKS,
          selectionStrings.toArray(new String[0]),
          repo);
      
      // Create the open links job, which is dependent on the link finding job.
      final OpenLinksJob openLinksJob = new OpenLinksJob(
          Messages.OpenWorkItemsAction_ACTION_OPENING_LINKS,
          findAndUpdateJob);
      
      // One progress group shows both jobs as one task. Its 10 units are split 5 and 5 between the
      // two jobs.
      final IProgressMonitor pm = OpenLinksJob.getJobManager().createProgressGroup();
      
      // Schedule and configure the jobs sequentially.
      try {
        pm.beginTask(Messages.OpenWorkItemsAction_ACTION_OPENING_LINKS, 10);
        
        findAndUpdateJob.setProgressGroup(pm, 5);
        // Both jobs take the rule from getMutexJobRule. The find job is scheduled first because
        // the open job depends on its result, so keep this order.
        findAndUpdateJob.setRule(WorkItemActionUtils.getMutexJobRule());
        findAndUpdateJob.schedule();
        
        openLinksJob.setProgressGroup(pm, 5);
        openLinksJob.setRule(WorkItemActionUtils.getMutexJobRule());
        // Only the open job is marked as user-initiated, so only its progress is shown to the
        // user.
        openLinksJob.setUser(true);
        openLinksJob.schedule();
        
      } finally {
        // done is called as soon as both jobs are scheduled, not when they finish.
        pm.done();
      }
    }
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    // do nothing
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
   */
  public void runWithEvent(IAction action, Event event) {
    run(action);
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
   */
  public void init(IAction action) {
    // do nothing
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate2#dispose()
   */
  public void dispose() {
    // do nothing
  }
  
}
