/*
 * Sends value set requests to the value set REST service. getValueSet posts its parameter holder
 * as the postGetValueSet operation, and the reply reaches the caller through the given handler.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.team.workitem.web.client.dtos.ValueSetDTO;

public class ValueSetRestClient extends DojoObject {

	private static final String SERVICE_INTERFACE = "com.ibm.team.workitem.common.internal.rest.IValueSetRestService"; //$NON-NLS-1$
	
	/**
	 * Fields that are left unset stay null in the request.
	 */
	public final static class ParametersGetValueSet {
		public String attributeId;
		public String itemId;
		public String typeId;
		public String id;
		public String projectAreaItemId;
		public String categoryItemId;
		public String intervalItemId;
		public String[] attributeIdentifiers;
		public String[] attributeValues;
		public String filter;
	}
	
	public static void getValueSet(ServiceResponseHandler<ValueSetDTO> responseHandler, ValueSetRestClient.ParametersGetValueSet parameters) {
		invokeService("postGetValueSet", responseHandler, parameters); //$NON-NLS-1$
	}
	
	private static void invokeService(String serviceName, ServiceResponseHandler<?> responseHandler,
			Object params) {
		// Every call goes through the same service interface; only the operation name and the
		// parameter object vary.
		ServiceRequest serviceRequest= new ServiceRequest(SERVICE_INTERFACE,serviceName,params);
		TeamServerClient.invokeService(serviceRequest, responseHandler);
	}
	
}
