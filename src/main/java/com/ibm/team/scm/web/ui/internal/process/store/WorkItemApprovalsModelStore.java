/*
 * Loads approval types and approval states for a project area from the work item REST service. It
 * caches one Deferred per project area id for each kind. The static fetch methods go through a
 * private singleton whose two JSMaps are keyed by project area id. Each load builds ParmsApprovals
 * and calls invokeService with callbacks bound to that id's Deferred. The callbacks turn each
 * UIItemDTO into an ApprovalType or ApprovalState, or reject. When util.workItemsInstalled() is
 * false, no request is sent and the Deferred is rejected at once.
 */
package com.ibm.team.scm.web.ui.internal.process.store;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.scm.web.client.util;

/**
 * Collection of data for ApprovalType and ApprovalState
 * 
 */
public class WorkItemApprovalsModelStore extends DojoObject {

  private static WorkItemApprovalsModelStore STORE = new WorkItemApprovalsModelStore();

  /**
   * Maps a project area id to the Deferred for that area's approval types. Entries are never
   * removed, so a rejected Deferred stays cached for its id.
   */
  private JSMap<Deferred<ApprovalType[]>> _approvalTypePerProjectArea;
  /**
   * Same rule as the type map, for approval states; the two caches are independent.
   */
  private JSMap<Deferred<ApprovalState[]>> _approvalStatePerProjectArea;

  public static Deferred<ApprovalType[]> fetchApprovalTypeData(String projectAreaId) {
    return STORE._fetchApprovalTypeData(projectAreaId);
  }

  public static Deferred<ApprovalState[]> fetchApprovalStateData(String projectAreaId) {
    return STORE._fetchApprovalStateData(projectAreaId);
  }

  private WorkItemApprovalsModelStore() {
    super();
    _approvalTypePerProjectArea = new JSMap<Deferred<ApprovalType[]>>();
    _approvalStatePerProjectArea = new JSMap<Deferred<ApprovalState[]>>();
  }

  /**
   * The Deferred is stored before the load starts. That way even a rejection made inside
   * _loadApprovalType stays cached, and a second call with the same id, say "A" twice, returns the
   * identical Deferred without a second request.
   */
  public Deferred<ApprovalType[]> _fetchApprovalTypeData(String projectAreaId) {
    Deferred<ApprovalType[]> deferred = _approvalTypePerProjectArea.get(projectAreaId);
    if (deferred == null) {
      deferred = new Deferred<ApprovalType[]>();
      _approvalTypePerProjectArea.put(projectAreaId, deferred);
      _loadApprovalType(projectAreaId, deferred);
    }
    return deferred;
  }

  /**
   * Mirrors _fetchApprovalTypeData on the state map, so fetching types for an id leaves its states
   * unfetched.
   */
  public Deferred<ApprovalState[]> _fetchApprovalStateData(String projectAreaId) {
    Deferred<ApprovalState[]> deferred = _approvalStatePerProjectArea.get(projectAreaId);
    if (deferred == null) {
      deferred = new Deferred<ApprovalState[]>();
      _approvalStatePerProjectArea.put(projectAreaId, deferred);
      _loadApprovalState(projectAreaId, deferred);
    }
    return deferred;
  }

  /**
   * The callbacks capture the deferred parameter instead of reading the map. Each response
   * therefore settles the Deferred of the project area it was requested for, even when several
   * areas load at once.
   */
  private void _loadApprovalType(String projectAreaId, final Deferred<ApprovalType[]> deferred) {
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
    ParmsApprovals parameters = new ParmsApprovals();
    parameters.projectAreaItemId = projectAreaId;
    // Without work items no request goes out. The rejection carries an empty JSError, unlike the
    // service failure path, which wraps the exception data.
    if (util.workItemsInstalled()) {
      invokeService("getApprovalTypes", new ServiceResponseHandler<UIItemDTO[]>(onSuccess, onFailure), parameters);
    } else {
      // if work items component is not installed then reject
      deferred.reject(new JSError(), true);
    }
  }

  /**
   * Keeps only the id, label and iconUrl of each entry, in response order; a null result resolves
   * to an empty array.
   */
  protected void onApprovalTypeFetchSuccess(UIItemDTO[] result, Deferred<ApprovalType[]> deferred) {
    JSArray<ApprovalType> attributes = JSArray.create();
    if (result != null) {
      for (int i = 0; i < result.length; i++) {
        attributes.push(new ApprovalType(result[i].id, result[i].label, result[i].iconUrl));
      }
    }
    deferred.resolve((ApprovalType[])attributes.toArray(), true);
  }

  protected void onApprovalTypeFetchFailed(TeamRepositoryExceptionData result, Deferred<ApprovalType[]> deferred) {
    deferred.reject(new JSError(result), true);
  }

  private void _loadApprovalState(String projectAreaId, final Deferred<ApprovalState[]> deferred) {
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
    if (util.workItemsInstalled()) {
      ParmsApprovals parameters = new ParmsApprovals();
      parameters.projectAreaItemId = projectAreaId;
      invokeService("getApprovalStates", new ServiceResponseHandler<UIItemDTO[]>(onSuccess, onFailure), parameters);
    } else {
      // if work items component is not installed then reject
      deferred.reject(new JSError(), true);
    }
  }

  /**
   * Same mapping as for types, but it produces ApprovalState objects.
   */
  protected void onApprovalStateFetchSuccess(UIItemDTO[] result, Deferred<ApprovalState[]> deferred) {
    JSArray<ApprovalState> attributes = JSArray.create();
    if (result != null) {
      for (int i = 0; i < result.length; i++) {
        attributes.push(new ApprovalState(result[i].id, result[i].label, result[i].iconUrl));
      }
    }
    deferred.resolve((ApprovalState[])attributes.toArray(), true);
  }

  protected void onApprovalStateFetchFailed(TeamRepositoryExceptionData result, Deferred<ApprovalState[]> deferred) {
    deferred.reject(new JSError(result), true);
  }

  /**
   * Shape of each entry in the service response; this class reads only label, iconUrl and id. The
   * native setters return UIItemDTO, so calls can be chained.
   */
  private static class UIItemDTO {
    
    public String label;
    public String iconUrl;
    public String id;
    public String itemType;
    public String validationRegex;
    public boolean isNullValue;
    public String arguments;
    public boolean isArchived;
    public String name;
    
    public UIItemDTO() {
    }
    
    public native UIItemDTO label(String label);
    public native UIItemDTO iconUrl(String iconUrl);
    public native UIItemDTO id(String id);
    public native UIItemDTO itemType(String itemType);
    public native UIItemDTO validationRegex(String validationRegex);
    public native UIItemDTO isNullValue(boolean isNullValue);
    public native UIItemDTO arguments(String arguments);
    public native UIItemDTO isArchived(boolean isArchived);
    public native UIItemDTO name(String name);
    
  }

  /**
   * Holds an approval type's id, label and icon URL; they are set once in the constructor and
   * exposed only through getters.
   */
  public static class ApprovalType extends DojoObject {

    private String _approvalId;
    private String _label;
    private String _iconUrl;

    public ApprovalType(String id, String label, String iconURL) {
      this._approvalId = id;
      this._label = label;
      this._iconUrl = iconURL;
    }

    public String getApprovalId() {
      return _approvalId;
    }

    public String getLabel() {
      return _label;
    }

    public String getIconUrl() {
      return _iconUrl;
    }
  }

  /**
   * Same shape as ApprovalType; its id getter is also named getApprovalId even though the field is
   * _stateId.
   */
  public static class ApprovalState extends DojoObject {

    private String _stateId;
    private String _label;
    private String _iconUrl;

    public ApprovalState(String id, String label, String iconURL) {
      this._stateId = id;
      this._label = label;
      this._iconUrl = iconURL;
    }

    public String getApprovalId() {
      return _stateId;
    }

    public String getLabel() {
      return _label;
    }

    public String getIconUrl() {
      return _iconUrl;
    }

  }

  /**
   * Request parameters shared by both approval services. Only projectAreaItemId is assigned in
   * this class; absoluteURIs never is.
   */
  @SuppressWarnings("unused")
  private final static class ParmsApprovals {

    public String projectAreaItemId;
    public Boolean absoluteURIs;

    private ParmsApprovals() {
      // No op constructor
    }
    
  }

  /**
   * Builds a ServiceRequest that names the work item REST service interface and the given method.
   * TeamServerClient then routes the outcome to the handler's success or failure callback.
   */
  private static void invokeService(String serviceName, ServiceResponseHandler<?> responseHandler, Object params) {
    ServiceRequest serviceRequest = new ServiceRequest("com.ibm.team.workitem.common.internal.rest.IWorkItemRestService", serviceName, params);
    TeamServerClient.invokeService(serviceRequest, responseHandler);
  }

}
