/*
 * Deletes one or more work items after the user confirms, and the action is offered only to users
 * with the administrator role. run takes the item ids and display ids from the action spec's
 * DeleteParameters or, when that is absent, from the open working copy. _deleteWorkItems then
 * posts the ids to the work item service. On success it reports the outcome in an alert, publishes
 * the deleted ids and a menu refresh, and navigates to the welcome page only when the delete came
 * from the working copy. Errors are shown as alerts.
 */
package com.ibm.team.workitem.web.ui2.internal.action;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.client.dtos.OperationReportDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

import java.io.Serializable;

public class DeleteWorkItemsAction extends AbstractAction
{
  public DeleteWorkItemsAction(ActionParameters params)
  {
    super(params);
  }

  @Override
  public void run(ActionParameters params)
  {
    // A null parameter means the action works on the open working copy. A non-null one supplies
    // parallel itemIds and ids arrays and sets the isFromQuery flag passed on below.
    DeleteParameters deleteParams = (DeleteParameters) params.actionSpec.parameter;
    String[] itemIds = new String[0];
    String[] ids = new String[0];

    if (deleteParams == null)
    {
      // With neither a parameter nor a working copy there is nothing to delete, so the action ends
      // silently.
      if (params.workingCopy == null)
        return;

      JSArrays.push(itemIds, params.workingCopy.getItemId(), new String[0]);
      JSArrays.push(ids, params.workingCopy.getId(), new Serializable[0]);
    }
    else
    {
      itemIds = deleteParams.itemIds;
      ids = deleteParams.ids;
    }

    String messageString;
    // A single item is named by its display id, while several items are only counted; for example,
    // three item ids give "delete 3 work items".
    if (itemIds.length == 1)
    {
      messageString = JSStrings
        .substitute("Are you sure you want to delete work item ${0}? This operation cannot be undone. Any open query will be refreshed. Proceed?", ids[0] + "");
    }
    else
    {
      messageString = JSStrings.substitute(
        "Are you sure you want to delete ${0} work items? This operation cannot be undone. Any open query will be refreshed. Proceed?", itemIds.length + "");
    }

    if (BrowserEnvironment.window.confirm(messageString))
    {
      // Only the first display id is passed on, because the success message names an item only
      // when exactly one was deleted.
      _deleteWorkItems(itemIds, ids[0], deleteParams != null);
    }
  }

  @Override
  public boolean isVisible(ActionParameters parms)
  {
    // The action is visible only to administrators and only for a work item that has already been
    // saved; a null parms hides it.
    boolean isAdmin = WorkItemUtil.hasAdministratorRole();
    if (isAdmin)
    {
      if (parms != null
          && parms.workingCopy.isNewWorkItem() == false)
      {
        return true;
      }
    }
    return false;
  }

  private void _deleteWorkItems(final String[] itemIdsToDelete, final String id, final boolean isFromQuery)
  {
    ServiceResponseHandler.IServiceResponseCallback<OperationReportDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<OperationReportDTO[]>()
    {
      public void invoke(OperationReportDTO[] reports)
      {
        // Only the first report is checked. A positive severity shows its message and returns
        // before any publish or redirect, so subscribers hear nothing about the deletion.
        if (reports.length > 0)
        {
          OperationReportDTO reportDTO = reports[0];
          if (reportDTO.severity > 0)
          {
            BrowserEnvironment.window.alert(reportDTO.message);
            return;
          }
        }

        if (itemIdsToDelete.length == 1)
        {
          String message = JSStrings.substitute("Work Item ${0} has been deleted.", id + "");
          BrowserEnvironment.window.alert(message);
        }
        else
        {
          String message = JSStrings.substitute("${0} work items have been deleted.", itemIdsToDelete.length + "");
          BrowserEnvironment.window.alert(message);
        }

        // Subscribers receive the whole array of deleted item ids as a single argument, and the
        // menu refresh topic is published after it.
        dojo.publish("rtc/workitems/items/deleted", new Object[]{itemIdsToDelete});
        dojo.publish("rtc/workitems/page/menu/refresh", new Object[0]);
        
        // Redirect to the welcome page
        if (!isFromQuery)
          WindowContext.setWindowLocation2(WorkItemUtil.getWelcomePageUri());
      }
    };

    ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>()
    {
      public void invoke(TeamRepositoryExceptionData result)
      {
        // A failure only alerts the server message; nothing is published and the page stays where
        // it is.
        BrowserEnvironment.window.alert(result.message);
      }
    };

    WorkItemClient.ParamsPostDeleteWorkItems params = new WorkItemClient.ParamsPostDeleteWorkItems();
    params.workItemIds = itemIdsToDelete;

    ServiceResponseHandler<OperationReportDTO[]> handler = new ServiceResponseHandler<OperationReportDTO[]>(onSuccess, onFailure);
    WorkItemClient.postDeleteWorkItems(handler, params);
  }
}
