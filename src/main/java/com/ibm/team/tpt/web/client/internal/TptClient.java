/*
 * Client-side entry points for project-area queries and a user availability search, each sent as a
 * remote service call. The three project-area methods each build a GetTptArgs holding only the
 * project area id, and differ only in the operation name they pass to _invokeTptService, which
 * targets Services.CURRENCY_SVC for all of them. The availability search forwards a
 * GetUserAvailabilityParams filled in by the caller to _invokeAvailabilityService, which targets
 * Services.AVAILABILITY_SVC. Both helpers wrap the service name, operation name and argument
 * object in a ServiceRequest and hand it, with the response handler, to TeamServerClient. The
 * class keeps no state.
 */
package com.ibm.team.tpt.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;

public class TptClient extends DojoObject {

	/********************************************************************************************************************************************************************************************************************************************************
	 * Project area client APIs. Provides currency, timecode and time tracking information for a project area.
	 ********************************************************************************************************************************************************************************************************************************************************/

	/***************************************************************************************************************************************************************************************************************************************************************************
	 * Invoke the TPT service to get the default currency name of the project area
	 */
	public static void getCurrencyForProjectArea(
			ServiceResponseHandler<?> responseHandler, String projectAreaId) {

		// A new argument object is built on every call, so separate requests never share one; the
		// id is passed through unchecked, null included.
		GetTptArgs args = new GetTptArgs();
		args.projectAreaItemId = projectAreaId;
    _invokeTptService("getProjectDefaultCurrencyName", args, responseHandler);

	}
	
	/**
	 * Built exactly like getCurrencyForProjectArea; only the operation name sent to the service
	 * changes.
	 */
	public static void getTimecodeForProjectArea(
      ServiceResponseHandler<?> responseHandler, String projectAreaId) {

    GetTptArgs args = new GetTptArgs();
    args.projectAreaItemId = projectAreaId;
    _invokeTptService("getProjectAreaTimecodeList", args, responseHandler);

  }

  /**
   * The third project-area query, again routed through _invokeTptService and so sent to
   * Services.CURRENCY_SVC.
   */
  public static void getTimetrackingInfo(
      ServiceResponseHandler<?> responseHandler, String projectAreaId) {
    GetTptArgs args = new GetTptArgs();
    args.projectAreaItemId = projectAreaId;
    _invokeTptService("getProjectTimetrackingInfo", args, responseHandler);
  }

  /********************************************************************************************************************************************************************************************************************************************************
   * Availability client APIs
   ********************************************************************************************************************************************************************************************************************************************************/

	/**
	 * Contains the arguments required to get the user
	 * availability hours
	 * 
	 */
	public static class GetUserAvailabilityParams
	{
		/**
		 * Every field is a String, the hours and time bounds included; this class does no parsing
		 * or validation, so the values are sent in whatever format the caller sets.
		 */
		public String hoursRequired;
		public String startTime;
		public String endTime;
		/**
		 * Ids of the contributors to consider; an empty or null array is passed on as it is.
		 */
		public String [] contributorIds;
	}
	
	/***************************************************************************************************************************************************************************************************************************************************************************
	 * Invoke the AVAILABILITY POST service to search for users based on 
	 * the provided availability parameters
	 */
	public static void postSearchUsersByAvailability(ServiceResponseHandler<?> responseHandler, GetUserAvailabilityParams params) {
		// The whole params object becomes the request argument; unlike the project-area calls, no
		// wrapper object is built here.
		_invokeAvailabilityService("postSearchUsersByAvailability", params, responseHandler);
	}
  
	
  /***************************************************************************************************************************************************************************************************************************************************************************
   * Arguments identifying the project area for the TPT service calls.
   */
  public static class GetTptArgs {
    /**
     * The only argument that the project-area operations receive.
     */
    public String projectAreaItemId;
  }

  /********************************************************************************************************************************************************************************************************************************************************
   * private methods
   ********************************************************************************************************************************************************************************************************************************************************/

  private static void _invokeTptService(String method, Object param, ServiceResponseHandler<?> responseHandler) {

    // The service name comes from the package-private Services constants, and method is the
    // literal operation name chosen by the public caller.
    ServiceRequest request = new ServiceRequest(Services.CURRENCY_SVC, method, param);
    TeamServerClient.invokeService(request, responseHandler);
  }

  private static void _invokeAvailabilityService(String method, Object param, ServiceResponseHandler<?> responseHandler) {

    // Identical to _invokeTptService except for the target service constant.
    ServiceRequest request = new ServiceRequest(Services.AVAILABILITY_SVC, method, param);
    TeamServerClient.invokeService(request, responseHandler);
  }

}
