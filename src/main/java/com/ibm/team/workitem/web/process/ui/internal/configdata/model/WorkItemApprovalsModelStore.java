/*
 * Caches approval types and approval states per project area, so each is fetched from the server
 * once per id. Callers use the two static methods, which forward to one shared instance that
 * keeps, for each kind, a map from project area id to a Deferred. The first request for an id
 * creates the Deferred, stores it, then starts a WorkItemClient call. That call's success or
 * failure callback converts the UIItemDTO list and resolves the Deferred, or rejects it. Later
 * requests return the cached Deferred whether it is pending, resolved or rejected.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals;

public class WorkItemApprovalsModelStore extends DojoObject {

  private JSMap<Deferred<WorkItemApprovals.ApprovalType[]>> _approvalTypePerProjectArea;
  private JSMap<Deferred<WorkItemApprovals.ApprovalState[]>> _approvalStatePerProjectArea;
  /**
   * Single shared instance created at class load; the constructor is private, so code outside this
   * class gets in only through the static fetch methods.
   */
  private static WorkItemApprovalsModelStore STORE = new WorkItemApprovalsModelStore();
  
  public static Deferred<WorkItemApprovals.ApprovalType[]> fetchApprovalTypeData(String projectAreaId) {
    return STORE._fetchApprovalTypeData(projectAreaId);
  }
  
  public static Deferred<WorkItemApprovals.ApprovalState[]> fetchApprovalStateData(String projectAreaId) {
    return STORE._fetchApprovalStateData(projectAreaId);
  }

  private WorkItemApprovalsModelStore() {
    _approvalTypePerProjectArea = new JSMap<Deferred<WorkItemApprovals.ApprovalType[]>>();
    _approvalStatePerProjectArea = new JSMap<Deferred<WorkItemApprovals.ApprovalState[]>>();
  }

  public Deferred<WorkItemApprovals.ApprovalType[]> _fetchApprovalTypeData(String projectAreaId) {
    // Example: two calls with "A" before the server answers; the first finds nothing, stores a new
    // Deferred and sends one getApprovalTypes request, the second finds that same Deferred and
    // sends nothing, so both callers are settled by the one response.
    Deferred<WorkItemApprovals.ApprovalType[]> approvals = _approvalTypePerProjectArea.get(projectAreaId);
    if (approvals == null) {
        approvals = new Deferred<WorkItemApprovals.ApprovalType[]>();
        // Stored before the load starts so that a call arriving while the request is in flight
        // reuses this Deferred instead of sending a second request.
        _approvalTypePerProjectArea.put(projectAreaId, approvals);
        _loadApprovalType(projectAreaId, approvals);
    }

    return approvals;
  }
  
  public Deferred<WorkItemApprovals.ApprovalState[]> _fetchApprovalStateData(String projectAreaId) {
    // Same caching as the type lookup, but kept in a separate map, so types and states for one
    // project area are fetched and cached independently.
    Deferred<WorkItemApprovals.ApprovalState[]> approvalStates = _approvalStatePerProjectArea.get(projectAreaId);
    if (approvalStates == null) {
      approvalStates = new Deferred<WorkItemApprovals.ApprovalState[]>();
      _approvalStatePerProjectArea.put(projectAreaId, approvalStates);
      _loadApprovalState(projectAreaId, approvalStates);
    }

    return approvalStates;
  }

  private void _loadApprovalType(String projectAreaId, final Deferred<WorkItemApprovals.ApprovalType[]> deferred) {
      // The callbacks capture this Deferred, so the response settles exactly the entry cached for
      // this project area.
      ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]>() {
        public void invoke(UIItemDTO[] result) {
          onApprovalTypeFetchSuccess(result, deferred);
        }
      };

      ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
        public void invoke(TeamRepositoryExceptionData result) {
          onApprovalTypeFetchFailed(result, deferred);
        }
      };

      WorkItemClient.ParmsApprovals parameters = new WorkItemClient.ParmsApprovals();
      parameters.projectAreaItemId = projectAreaId;
      WorkItemClient.getApprovalTypes(new ServiceResponseHandler<UIItemDTO[]>(onSuccess, onFailure), parameters);
  }

  protected void onApprovalTypeFetchSuccess(UIItemDTO[] result, Deferred<WorkItemApprovals.ApprovalType[]> deferred) {
      JSArray<WorkItemApprovals.ApprovalType> approvals = JSArray.create();
      
      // A null result is treated as no types; the Deferred still resolves, with an empty array.
      if (null != result ) {
        for (int i = 0; i < result.length; i++) {
          // Each DTO's id, label and iconUrl become one ApprovalType, kept in the order the server
          // returned them.
          approvals.push(new WorkItemApprovals.ApprovalType(result[i].id, result[i].label, result[i].iconUrl));
        } // end for
      } // end if
      
      deferred.resolve(approvals.toArray(), true);
  }
  
  protected void onApprovalTypeFetchFailed(TeamRepositoryExceptionData result, Deferred<WorkItemApprovals.ApprovalType[]> deferred) {
      // The server's exception data is wrapped in a JSError so waiters receive an error; the
      // rejected Deferred stays in the cache for this id.
      deferred.reject(new JSError(result), true);
  }
  
  private void _loadApprovalState(String projectAreaId, final Deferred<WorkItemApprovals.ApprovalState[]> deferred) {
      ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]>() {
        public void invoke(UIItemDTO[] result) {
          onApprovalStateFetchSuccess(result, deferred);
        }
      };

      ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
        public void invoke(TeamRepositoryExceptionData result) {
          onApprovalStateFetchFailed(result, deferred);
        }
      };

      WorkItemClient.ParmsApprovals parameters = new WorkItemClient.ParmsApprovals();
      parameters.projectAreaItemId = projectAreaId;
      WorkItemClient.getApprovalStates(new ServiceResponseHandler<UIItemDTO[]>(onSuccess, onFailure), parameters);
  }

  protected void onApprovalStateFetchSuccess(UIItemDTO[] result, Deferred<WorkItemApprovals.ApprovalState[]> deferred) {
      JSArray<WorkItemApprovals.ApprovalState> approvals = JSArray.create();
      
      if (null != result ) {
        for (int i = 0; i < result.length; i++) {
          // Mirrors the type conversion; a null result here also yields an empty array.
          approvals.push(new WorkItemApprovals.ApprovalState(result[i].id, result[i].label, result[i].iconUrl));
        } // end for
      } // end if
      
      deferred.resolve(approvals.toArray(), true);
  }
  
  protected void onApprovalStateFetchFailed(TeamRepositoryExceptionData result, Deferred<WorkItemApprovals.ApprovalState[]> deferred) {
      deferred.reject(new JSError(result), true);
  }
}
