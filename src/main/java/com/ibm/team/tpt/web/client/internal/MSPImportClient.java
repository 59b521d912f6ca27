/*
 * Wraps five operations of the MSP import REST service as static calls, each taking a small
 * parameter class with public fields. Every public method passes a fixed operation name, the
 * caller's parameter object and the response handler to one private helper. That helper builds a
 * ServiceRequest against Services.IMPORT_SVC and hands it to TeamServerClient. The class keeps no
 * state and requires no call order.
 */
package com.ibm.team.tpt.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;

public class MSPImportClient extends DojoObject {

  /**
   * Params for import-service::postMSPImport()
   */
  public static final class ParamsMSPImport {
    public String jsonValue;
  }

  /**
   * Params for import-service::getImportProgress()
   */
  public static final class ParamsMSPImportProgress {
    public String jobId;
  }
  
  /**
   * Carries the item id of an earlier import request and is sent by getXMLDataForImport.
   */
  public static final class ParamsMSPImportMappingData {
    public String importRequestItemId;
  }
  
  /**
   * Holds two work item type ids and a project area id, all filled in by the caller before calling
   * getDoneStatesForWorkItemType.
   */
  public static final class ParamsDoneStatesForWorkItemType {
    public String workItemTypeIdSummaryTask;
    public String workItemTypeIdTask;
    public String projectAreaId;
  }

  /**
   * Invoke the import service to post an MSP import request.
   * 
   * @param responseHandler
   * @param params
   */
  public static void postMSPImport(ServiceResponseHandler<?> responseHandler, ParamsMSPImport params) {
    _invokeImportService("postMSPImport", params, responseHandler);
  }

  /**
   * Invoke the import service to get import progress.
   * 
   * @param responseHandler
   * @param params
   */
  public static void getImportProgress(ServiceResponseHandler<?> responseHandler, ParamsMSPImportProgress params) {
    _invokeImportService("getImportProgress", params, responseHandler);
  }
  
  /**
   * Invoke the import service to get import XML data for mapping.
   * 
   * @param responseHandler
   * @param params
   */
  public static void getXMLDataForImport(ServiceResponseHandler<?> responseHandler, ParamsMSPImportMappingData params) {
    _invokeImportService("getXMLDataForImport", params, responseHandler);
  }
  
  public static void getDoneStatesForWorkItemType(ServiceResponseHandler<?> responseHandler, ParamsDoneStatesForWorkItemType params) {
    _invokeImportService("getDoneStatesForWorkItemType", params, responseHandler);
  }

  /**
   * The only parameter class here with a numeric field; pageSize is forwarded without any range
   * check.
   */
  public static class ParamsGetContributors {
    public int pageSize;
    public String jsonValue;
  }
  public static void getContributors(ServiceResponseHandler<?> responseHandler, ParamsGetContributors params) {
    _invokeImportService("getContributors", params, responseHandler);
  }
  

  /**
   * Shared by every public call in this class. The remote operation name is the literal passed in,
   * so renaming a Java method leaves the remote name unchanged, and param is sent as given without
   * null checks.
   */
  private static void _invokeImportService(String method, Object param, ServiceResponseHandler<?> responseHandler) {

    ServiceRequest request = new ServiceRequest(Services.IMPORT_SVC, method, param);
    TeamServerClient.invokeService(request, responseHandler);
  }
}
