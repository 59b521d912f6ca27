package com.ibm.team.integration.reporting.common.metamodel;

import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface IMetaModelManager  {
	

	/**
	 * Reports whether initialization still has to run. How that is decided is left to the
	 * implementation.
	 */
	public boolean shouldInitialize();
	
	/**
	 * Initialize metamodel for an endpoint.
	 * 
	 * @param jenkinsUrls - urls of CI endpoints to initialize
	 * @param restService
	 * @param logout - check for reauthorization if true
	 * @param validateProject
	 * @param includeHiddenProperties - include hidden/deprecated properties
	 * @throws ModelHandleException
	 */
	public void initializeForEndpoint(String[] jenkinsUrls, BaseRestService restService, boolean logout, boolean validateProject, boolean includeHiddenProperties) throws ModelHandleException;
	
	/**
	 * Given the url of an endpoint(source of data to be reported on), add the metamodel to MetaModelManager and association with the url
	 * @param urls - Urls of the CI endpoints
	 * @param restService
	 * @throws ModelHandleException 
	 */
	public void initialize(BaseRestService restService, List<String> urls) throws ModelHandleException;
		
	/**
	 * Get metamodel by format from URI
	 * @param uri - The CI endpoint to get the metamodel from
	 * @param format - The format(XMI, etc) to get the metamodel in
	 * @return metamodel (or null)
	 */
	public IMetaModel getMetaModel(String uri, String format) throws ModelHandleException;
	
	/**
	 * Overload of getMetaModel that takes the CI endpoint as a ResourceBean instead of its URI.
	 * serverFormat names the format to fetch the metamodel in.
	 */
	public IMetaModel getMetaModel(ResourceBean resource, String serverFormat) throws ModelHandleException;
	
	/**
	 * Gets the list of IMetaModel of all CI endpoints
	 * 
	 * @return
	 */
	public List<IMetaModel> getListOfAllMetaModels();
	
	/**
	 * Get all active metamodels of all CI enpoints in system
	 * @return
	 */
	public Map<String, Map<String, IMetaModel>> getMetaModelsForEndpoints();
			
	/**
	 * Get metamodel uri to UIGroup map
	 * @return Map of metamodel uri to UIGroup
	 */
	public Map<String, List<IUIGroup>> getEndpointGroups();
	
	/**
	 * Get map of CI services to metamodel prefix
	 */
	public Map<String, String> getResourceURLToPrefixMap();
	
	/**
	 * Get map of metamodel prefix to CI services
	 */
	public Map<String, String> getPrefixToResourceURLMap();
	
	/*
	 * Set the map of metamodel prefix to CI services
	 */
	public void setPrefixToResourceURL(Map<String, String> prefixToService);
	
	/**
	 * Get the CI endpoint url for the metamodel prefix
	 * @param prefix
	 * @return url
	 */
	public String getURLForPrefix(String prefix);
	
	/**
	 * Get the metamodel prefix for the service
	 * @param url - URL of the service
	 * @return metamodel prefix
	 */
	public String getPrefixForURL(String url);
	
	/**
	 * Get specific metamodel type from url
	 * @param url - Url of the CI endpoint
	 * @param type - The name of the type to get
	 * @return
	 */
	public IMetaType getType(String url, String type);
	
	/**
	 * Get specific metamodel type from resource
	 * @param rbean - The CI endpoint resource
	 * @param type - The name of the type to get
	 * @return
	 */
	public IMetaType getType(ResourceBean rbean, String type);

	
	/**
	 * Get the ontology URI for the short ID
	 * @param shortID
	 * @return
	 */
	public String getOntologyURI(String shortID);
		
	/**
	 * Get MetaType by its short ID.
	 * @param resource
	 * @param shortID
	 * @return
	 * @throws ModelHandleException 
	 */
	public IMetaType getTypeForShortId(ResourceBean resource, String shortID) throws ModelHandleException; 

	/**
	 * Lists the users of the endpoint at url, limited to group. Disabled users are included only
	 * when includeDisabledUsers is true. Lookup failures surface as ModelHandleException.
	 */
	public List<IUser> getEndpointUsers(String url, String group, boolean includeDisabledUsers, BaseRestService restService) throws ModelHandleException;
	
	/**
	 * Lists the projects visible to userAccount on the endpoint at url. metaModels gives the
	 * metamodels the lookup works against.
	 */
	public List<IProject> getEndpointUserProjects(String url, UserAccountBean userAccount, Set<IMetaModel> metaModels, BaseRestService restService) throws ModelHandleException;
	
	/**
	 * Builds the response object for the requested metamodel format, the same kind of format
	 * argument that getMetaModel takes.
	 */
	public IMetamodelServletResponse createMetamodelServletResponse(String format);
	
	/**
	 * Results come back through the list arguments rather than a return value, so callers pass
	 * mutable lists for the basic and custom properties of typeName in the metamodel named by
	 * prefix.
	 */
	public boolean getDefaultColumns(String prefix, String typeName, List<IMetaProperty> basicPropsForType, List<String[]> customPropsForType, BaseRestService restService, Locale locale) throws ModelHandleException;
	
}
