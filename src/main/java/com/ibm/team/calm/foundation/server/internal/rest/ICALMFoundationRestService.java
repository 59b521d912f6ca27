package com.ibm.team.calm.foundation.server.internal.rest;

import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * REST interface for RTC to query and modifying the OSLC links of a resource.
 */
public interface ICALMFoundationRestService extends ITeamModelledRestService {

	/**
	 * Parameters of getPickerDescription. serviceDocumentUrl must be set when pickerType is the
	 * external picker type; for other picker types it may be left empty.
	 */
	final class ParmsGetPickerDescription implements IParameterWrapper {
		public String projectAreaItemId; // project item id
		public String serviceDocumentUrl; // optional, externel picker
		public String pickerType; // optional, external picker
		public String itemLinkType; // link type
	}
	/**
	 * Returns the resource picker description (including the picker URL) for a given project area, service document and link type.
	 * Note, the pickerType and serviceDocuementURL is used to specify which external provider should
	 * be used for querying. If pickerType == OslcConstants.EXTERNAL_PICKER serviceDocumentURL must contain the url
	 * of the service document. For other pickerTypes serviceDocumentURL is optional. It should match the url of the
	 * local service document.
	 * @param parms The project area item id, picker type, service document URL and link type
	 * @return The resource picker description. 
	 * @throws TeamRepositoryException
	 */
	PickerDescriptionDTO getPickerDescription(ParmsGetPickerDescription parms) throws TeamRepositoryException;
	
	/**
	 * Parameters of getServiceProviders. Only projectAreaItemId is needed; the other fields narrow
	 * the result.
	 */
	final class ServiceProviderParams implements IParameterWrapper {
		public String projectAreaItemId;	// project area UUID
		public String itemType; // item type of the owning resource. If this parameter is empty, the item and state ids are ignored and only filtered based on link type and project area
		/**
		 * Several link type ids may be given; each one is a filter on the link type of the
		 * providers' query capability.
		 */
		public String[] itemLinkTypeIds;	// filter for the link type of the query capability of the service providers.
	}

	/* returns the resource picker descriptions for the given resource types and project area */
	PickerDescriptionDTO[] getAllPickerDescriptions(ParmsGetPickerDescription parms) throws TeamRepositoryException;
	
	/* returns service providers for given parameters */
	ServiceProviderDTO[] getServiceProviders(ServiceProviderParams parms) throws TeamRepositoryException;

	
	/**
	 * Parameters of getRDFResource. The resource is read for the given OSLC core version and OSLC
	 * resource id.
	 */
	final class GetRDFResourceParams implements IParameterWrapper {
		public String resourceURL;
		public String oslcCoreVersion;
		public String oslcResourceID;
	}

	/**
	 * Returns an OSLC RDF resource for the given resource URL.
	 * @throws TeamRepositoryException
	 */
	ResourceResultDTO getRDFResource(GetRDFResourceParams parms) throws TeamRepositoryException;


	/**
	 * Parameters of getResource. version and oslcResourceID select how the resource is read;
	 * propertyIDs limits which properties are loaded.
	 */
	final class GetResourceParams implements IParameterWrapper {
		public String resourceURL;
		public String version;
		public String oslcResourceID;
		public String[] propertyIDs;
	}
	/**
	 * Loads a resource for given resource URL, version and property IDs and returns it as a resource result.
	 * Returning a DTO allows to encapsulate exceptions.
	 * @throws TeamRepositoryException
	 */
	ResourceResultDTO getResource(GetResourceParams parms) throws TeamRepositoryException;
	
	/**
	 * Parameters of postResource. Each addedLinks entry is one link packed into a single string as
	 * propertyId|relationType|linkURI|linkComment.
	 */
	final class PostResourceParams implements IParameterWrapper {
		public String resourceURL;
		public String version;
		public String oslcResourceID;
		public String[] addedLinks;
		public String[] removedLinks;
	}
	/**
	 * Loads a resource of given URL, version and oslcResourceID, adds the addedLinks and posts them back to the resource.
	 * The list of addedLinks is structured like this: propertyId|relationType|linkURI|linkComment
	 * @throws TeamRepositoryException
	 */
	void postResource(PostResourceParams parms) throws TeamRepositoryException;
	
	/**
	 * Carries only the id of the license acceptance reported by getAssertLicense.
	 */
	final class PostAssertLicenseParms implements IParameterWrapper {
		public String id;
	}
	
	/***
	 * The callback from OSLC to indicate that the user has accepted the license needed to perform an action
	 * 
	 * @param parms
	 * @throws TeamRepositoryException
	 */
	void getAssertLicense(PostAssertLicenseParms parms) throws TeamRepositoryException;

	/**
	 * serializedBackLinks holds the JSON array described on postBackLinks, as a single string.
	 */
	final class PostBackLinksParams implements IParameterWrapper {
		public String resourceUrl; // self link of source resource implementation
		public String resourceName; // name of source resource implementation
		public String serializedBackLinks;
	}

	/**
	 * Creates the back links for a list of target artifacts which are given as part of a serialized HashMap in
	 * form of a JSON array. Each entry of this JSON array has the
	 * structure: {"target": "TARGET URL", "backLinks": [BACK_LINKS]}. BACK_LINKS is another JSON array which lists all
	 * links that should be changed while creating the back links. Each of these links has the structure: {"source":"SOURCE URL", "relationType":"RELATIONTYPE", "sourcePropertyId":"SOURCE PROPERTY ID"}"
	 * 
	 * As example: 
	 * [
	 *		{"target": "https://localhost:9443/qm/oslc/contexts/_-YUKMcOMEeOa3sEhHqdhgw/artifacts/_tBTNEMaiEeOXXaUsUzJsaw", "backLinks": [{"source": "https://localhost:9443/ccm/oslc/contexts/_pz6zYMgIEeOAZsEhHqdhgw/workitems/1", "relationType": "rtc_cm:impactedByArtifact", "sourcePropertyId": "http://open-services.net/ns/cm#affectedByDefect"}]},
	 * 		{"target": "https://localhost:9443/qm/oslc/contexts/_-YUKMcOMEeOa3sEhHqdhgw/artifacts/_vF2Z8MaiEeOXXaUsUzJsaw", "backLinks": [{"source": "https://localhost:9443/ccm/oslc/contexts/_pz6zYMgIEeOAZsEhHqdhgw/workitems/1", "relationType": "rtc_cm:impactedByArtifact", "sourcePropertyId": "http://open-services.net/ns/cm#affectedByDefect"}]}
	 * ]
	 * 			
	 * @param parms The source resource URL, its name and the serialized back links
	 * @throws TeamRepositoryException
	 */
	void postBackLinks(PostBackLinksParams parms) throws TeamRepositoryException;
	
	/**
	 * Same resource selectors as GetResourceParams, but without property ids, because the tester
	 * checks every link property of the resource.
	 */
	final class GetResourceTestResultsParams implements IParameterWrapper {
		public String resourceURL;
		public String version;
		public String oslcResourceID;
	}
	
	/**
	 * Calls the resource test of the resource provider for given resource URL and version.
	 * The result of the test is returned as string which is supposed to be shown in a text area.
	 * @param parms
	 * @throws TeamRepositoryException
	 */
	String getResourceTestResults(GetResourceTestResultsParams parms) throws TeamRepositoryException;
}
