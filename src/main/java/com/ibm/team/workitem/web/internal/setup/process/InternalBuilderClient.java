/*
 * Fetches a process definition for test-data setup by sending a getProcessDefinition request,
 * carrying an id and a location, to one fixed internal service interface; the string result
 * reaches the caller only through the handler.
 */
package com.ibm.team.workitem.web.internal.setup.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;

/**
 * Endpoint for retrieving process definitions used to set up test data.  The
 * methods invoke an internal service endpoint.
 */
public class InternalBuilderClient extends DojoObject {

	private static final String SERVICE_INTERFACE = "com.ibm.team.workitem.service.internal.rest.IInternalBuilderService";
	
	public static class ProcessDefinitionParams {
		public String processDefinitionId;
		public String processDefinitionLocation;
	}
	
	public static void getProcessDefinition(ServiceResponseHandler<String> handler,
											ProcessDefinitionParams parms) {
		// The request pairs the fixed interface name with the operation name and passes parms
		// unchanged as its arguments.
		ServiceRequest request = new ServiceRequest(SERVICE_INTERFACE, "getProcessDefinition", parms);
		TeamServerClient.invokeService(request, handler);
	}
}
