/*
 * Static wrappers for the repository's contributor REST service. Each public method passes an
 * operation name and parameter object to the private invokeService, which wraps them in a
 * ServiceRequest for that interface and sends it through TeamServerClient. Responses arrive
 * asynchronously on the supplied handler.
 */
package com.ibm.team.calm.foundation.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;

public class ContributorClient extends DojoObject {
	
		/**
		 * Result shape for contributor lookups; the address field is email here but emailAddress
		 * in ParmsPostContributor.
		 */
		public static class Contributor {
	        public String name;
	        public String userId;
	        public String email;
	        public boolean archived;
	    }

	    
	    public static void getCurrentContributor(ServiceResponseHandler<Contributor> responseHandler) {
	        // No parameters are needed, so null is sent as the request parameters.
	        invokeService("getCurrentContributor", null, responseHandler); //$NON-NLS-1$
	    }

	    

	    public static final class ParmsGetContributors {
	        public String name;
	        public String userId;
	    }

	    
	    public static void getContributors(ServiceResponseHandler<Contributor[]> responseHandler, ParmsGetContributors parms) {
	        invokeService("getContributors", parms, responseHandler); //$NON-NLS-1$
	    }

	    
	    public static void postContributor(ServiceResponseHandler<Contributor> responseHandler, ParmsPostContributor parms) {
	        invokeService("postContributor", parms, responseHandler); //$NON-NLS-1$
	    }

	    
	    
	    public static final class ParmsPostContributor {
	        public String name;
	        public String userId;
	        public String emailAddress;
	        public boolean newContributor;
	    }

	    
	    

	    /**
	     * Takes params before the handler, the reverse of CALMFoundationClient's invokeService.
	     */
	    private static void invokeService(String method, Object params, ServiceResponseHandler<?> responseHandler) {
	        ServiceRequest request = new ServiceRequest("com.ibm.team.repository.common.internal.IContributorRestService", //$NON-NLS-1$
	            method, params);
	        TeamServerClient.invokeService(request, responseHandler);
	    }
}
