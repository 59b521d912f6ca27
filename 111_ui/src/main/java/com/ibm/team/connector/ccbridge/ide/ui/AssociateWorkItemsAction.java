package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConnectToRepoAndProjAreaJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.CreateLinksJob;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * This class implements the behavior for the Associate Work Items action. When
 * run, this action prompts the user to select work items and includes them to
 * the current association between ClearCase resources selected and work items.
 */
public class AssociateWorkItemsAction extends WorkItemsActionBase {

  /**
   * Associate work items with links from the ClearCase resources.
   * 
   * @param action
   *          The IAction.
   */
  public void run(IAction action) {
    // Nothing is prompted or linked until login succeeds; a failed login only shows a message.
    if (!ConnectToRepoAndProjAreaJob.login()) {
      JFaceUtils.showMessage(
          Messages.WorkItemActionUtils_TITLE_NOT_LOGGED_IN,
          Messages.WorkItemActionUtils_MESSAGE_NOT_LOGGED_IN,
          SWT.NONE);
      return;
    }
    
    // A selection that failed validation is reported with its own error text, and no work item
    // dialog opens.
    if (!m_selStatus.isOK()) {
      JFaceUtils.showMessage(
          Messages.AssociateWorkItemsAction_TITLE_ASSOCIATING_WORK_ITEMS,
          m_selStatus.getErrorMessage(),
          SWT.NONE);
      return;
    }
    
    // An empty selection does nothing and shows no message.
    if (!m_selection.isEmpty()) {
      // The set drops duplicate resource strings, so a resource selected twice is linked once;
      // selection order is not kept.
      Set<String> selectionStrings = new HashSet<String>(m_selection.size());
      
      for (Object obj : m_selection) {
        String str = obj.toString();
        if (str != null) {
          selectionStrings.add(str);
        }
      }
      
      IWorkItemHandle[] workItemHandles = WorkItemSelectionDialog.getWorkItems(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
      
      // An empty result from the dialog schedules no job.
      if (workItemHandles.length > 0) {
        Job job = new CreateLinksJob(
            Messages.AssociateWorkItemsAction_ACTION_SAVING_LINKS,
            selectionStrings.toArray(new String[0]),
            workItemHandles);
        // Links are saved in a background job, so run returns before they exist.
        job.schedule();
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
