/*
 * Static wrappers around the server's CALM foundation REST service. Each public method names one
 * service operation and passes its parameter object to invokeService, which builds a
 * ServiceRequest for SERVICE_INTERFACE and dispatches it through TeamServerClient. Calls are
 * asynchronous: results and errors arrive on the supplied ServiceResponseHandler, typed by what
 * the operation returns. The nested parameter classes are plain field holders sent as the request
 * parameters.
 */
package com.ibm.team.calm.foundation.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.web.client.dtos.PickerType;
import com.ibm.team.calm.foundation.web.client.dtos.ResourceResultDTO;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;

public class CALMFoundationClient extends DojoObject {

	/**
	 * Every operation in this class targets this single interface name; the operation string
	 * passed to invokeService picks the method on it.
	 */
	private static final String SERVICE_INTERFACE = "com.ibm.team.calm.foundation.server.internal.rest.ICALMFoundationRestService";
	

	/* getPickerDescription */
	
	public static final class ParmsGetPickerDescription {
		public String projectAreaItemId;
		public String serviceDocumentUrl;
		public String itemLinkType;
		/**
		 * RemoteItemPickerOpener leaves pickerType unset and instead filters the array from
		 * getAllPickerDescriptions by type on the client.
		 */
		public PickerType pickerType;
	}

	/**
	 * Single-result variant: the handler receives one PickerDescriptionDTO rather than an array.
	 */
	public static void getPickerDescription(ServiceResponseHandler<PickerDescriptionDTO> responseHandler, ParmsGetPickerDescription appArgs) {
		invokeService("getPickerDescription", responseHandler, appArgs);
	}
	
	
	/* getAllPickerDescriptions  */
	
	// parameter object is the same as for getPickerDescription
	public static void getAllPickerDescriptions(ServiceResponseHandler<PickerDescriptionDTO[]> responseHandler, ParmsGetPickerDescription appArgs) {
		invokeService("getAllPickerDescriptions", responseHandler, appArgs);
	}


	public static class ParmsGetServiceProvider {
		public String projectAreaItemId;
		public String itemType;
		/**
		 * Several link type ids can be sent in one request.
		 */
		public String[] itemLinkTypeIds;
	}
	
	
    public static void getServiceProviders(ServiceResponseHandler<ServiceProviderDTO[]> responseHandler, ParmsGetServiceProvider parms) {
        invokeService("getServiceProviders", responseHandler, parms);
    }

	public static final class GetRDFResourceParams {
        public String resourceURL;
		/**
		 * Unlike GetResourceParams, the version travels here under the name oslcCoreVersion.
		 */
		public String oslcCoreVersion;
		public String oslcResourceID;
	}
	
    public static void getRDFResource(ServiceResponseHandler<ResourceResultDTO> responseHandler, GetRDFResourceParams oslcResource){
    	invokeService("getRDFResource", responseHandler, oslcResource);
    }


    public static final class GetResourceParams {
        public String resourceURL;
		public String version;
		public String oslcResourceID;
		/**
		 * propertyIDs is an array, so several properties can be named in one getResource call.
		 */
		public String[] propertyIDs;
	}
	
    public static void getResource(ServiceResponseHandler<ResourceResultDTO> responseHandler, GetResourceParams oslcResource) {
    	invokeService("getResource", responseHandler, oslcResource);
    }


    public static final class PostResourceParams {
        public String resourceURL;
		public String version;
		public String oslcResourceID;
		public String[] addedLinks;
		public String[] removedLinks;
	}
	
    /**
     * The Void handler carries no result; only success or failure reaches it.
     */
    public static void postResource(ServiceResponseHandler<Void> responseHandler, PostResourceParams oslcResource) {
    	invokeService("postResource", responseHandler, oslcResource);
    }

    
    /**
     * Shared by every public method; the parameter object is passed unchanged as the request's
     * parameters.
     */
    private static void invokeService(String serviceName, ServiceResponseHandler<?> responseHandler, Object params) {
		ServiceRequest serviceRequest = new ServiceRequest(SERVICE_INTERFACE, serviceName, params);
		TeamServerClient.invokeService(serviceRequest, responseHandler);
	}
    
    
    

	public static final class PostAssertLicenseParms {
		public String id;
	}

    /**
     * Sends a PostAssertLicenseParms carrying only an id to the "getAssertLicense" operation; the
     * handler receives a String.
     */
    public static void getAssertLicense(ServiceResponseHandler<String> responseHandler, PostAssertLicenseParms params) {
        invokeService("getAssertLicense", responseHandler, params);
    }
    
    
    public static final class PostBackLinksParams {
    	
    	public String resourceUrl;
    	public String resourceName;
    	/**
    	 * The back links travel as one already-serialized string, so callers must serialize them
    	 * before this call.
    	 */
    	public String serializedBackLinks;
    }


    public static void postBackLinks(ServiceResponseHandler<String> responseHandler, PostBackLinksParams params) {
        invokeService("postBackLinks", responseHandler, params);
    }

    
    public static final class GetResourceTestResultsParams {
        public String resourceURL;
		public String version;
		public String oslcResourceID;
	}

    
    public static void getResourceTestResults(ServiceResponseHandler<String> responseHandler,GetResourceTestResultsParams params) {
    	invokeService("getResourceTestResults", responseHandler, params);
    }
    	
    
    
    
    
}
