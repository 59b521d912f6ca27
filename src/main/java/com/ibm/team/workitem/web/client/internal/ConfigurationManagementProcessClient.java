/*
 * Calls remote operations of a configuration-management process service. These look up a work
 * item's configuration URI for a link type, the attribute names mapped to link types, and the
 * releases for a configuration or an iteration. Each public method passes its handler, an
 * operation name and a parameter object to _invokeService. _invokeService wraps them in a
 * ServiceRequest for SERVICE_URI and sends it through TeamServerClient. Results arrive
 * asynchronously in the handler, typed by its generic parameter.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class ConfigurationManagementProcessClient extends DojoObject {

	/**
	 * Interface name that every request in this class addresses. The method string picks the
	 * operation on it.
	 */
	public static final String SERVICE_URI = "com.ibm.team.workitem.common.IConfigurationManagementProcessService";

	/**
	 * The parameter classes hold only public fields and are passed unchanged as the request
	 * arguments.
	 */
	public static final class ParamsGetConfig {
		public String projectAreaItemId;
		public String itemHandle;
		public String linkTypeId;
	}	

	public static final class ParamsGetMappedAttributeNames {
		public String projectAreaItemId;
		public String[] linkTypeIds;
	}	
	
	public static final class ParamsGetReleasesForConfiguration {
		public String projectAreaItemId;
		public String configurationURI;
	}	
	
	public static final class ParamsGetReleasesForIteration{
		
		public String projectAreaItemId;
		public String iterationItemId;
		
	}
	
	public static void getConfigurationUriForWorkItemByLinkType(
			final ServiceResponseHandler<LinkDTO> responseHandler, final ParamsGetConfig appArgs) {
		_invokeService(responseHandler, "getConfigurationUriForWorkItemByLinkType", appArgs);
	}
	
	public static void getMappedAttributeNames(
			final ServiceResponseHandler<String[]> responseHandler, final ParamsGetMappedAttributeNames appArgs) {
		_invokeService(responseHandler, "getMappedAttributeNames", appArgs);
	}	

	public static void getReleasesForConfiguration(
			final ServiceResponseHandler<ReleaseDTO[]> responseHandler, final ParamsGetReleasesForConfiguration appArgs) {
		_invokeService(responseHandler, "getReleasesForConfiguration", appArgs);
	}	
	
	public static void getReleasesForIteration(
			final ServiceResponseHandler<ReleaseDTO[]> responseHandler, final ParamsGetReleasesForIteration params){
		
		_invokeService(responseHandler,"getReleasesForIteration", params);
	}
	
	

	/**
	 * The method string names the remote operation, so each public method's literal has to match
	 * an operation of SERVICE_URI.
	 */
	private static void _invokeService(ServiceResponseHandler<? extends Object> responseHandler, String method, Object appArgs) {
		ServiceRequest serviceRequest = new ServiceRequest(SERVICE_URI, method, appArgs);
		TeamServerClient.invokeService(serviceRequest, responseHandler);
	}

}
