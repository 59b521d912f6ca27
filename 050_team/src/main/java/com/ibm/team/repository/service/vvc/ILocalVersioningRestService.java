package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Entry point for the local versioning REST resources. The perform_ methods declare only
 * IOException, so a TeamRepositoryException from the underlying services cannot propagate out of
 * them and must be caught inside the implementation. perform_PUT2 and perform_POST2 take a
 * uriPrefix plus a separate dataResourceURI instead of one full uri. The accessors at the end
 * expose the local, internal and configuration-aware management services and the contributor
 * service, so resource code can reach all of them through this one object.
 */
public interface ILocalVersioningRestService
{

    /**
     * Services the get request from client
     * 
     * @param uri -
     *            the uri of request
     * @param req -
     *            the request
     * @param response -
     *            the response
     */
    public void perform_GET(final String uri, final HttpServletRequest req, final HttpServletResponse response)
        throws IOException;

    /**
     * Services the put request from client
     * 
     * @param uri -
     *            the uri of request
     * @param req -
     *            the request
     * @param response -
     *            the response
     */
    public void perform_PUT(final String uri, HttpServletRequest req, HttpServletResponse response)
        throws IOException;

    /**
     * Services the post request from client
     * 
     * @param uri -
     *            the request uri
     * @param req -
     *            the request
     * @param response -
     *            the response
     */
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse response)
        throws IOException;
    
    /**
     * Services nested PUT Requests.
     */
    public void perform_PUT2(final String uriPrefix, HttpServletRequest req, final String dataResourceURI,
            HttpServletResponse response) throws IOException;
    
    /**
     * Services nested POST Requests.
     */
    public void perform_POST2(final String uriPrefix, HttpServletRequest req, final String dataResourceURI,
            HttpServletResponse response) throws IOException;
    
    /**
     * @param uri -
     *            the request uri
     * @return ILocalVersioningRestResource representing the uri, or null if no
     *         resource exists
     */
    public ILocalVersioningRestResource getResourceForUri(String uri);

    /**
     * Get the ComponentDataBean for the component with id: componentId
     * 
     * @param componentId
     * @return a DTO for the resource(s) requested
     */
    public LocalVersioningRestResourceBeans.ComponentDataBean
            getComponentData(String componentId) throws TeamRepositoryException;

    /**
     * Takes a String and returns a bare UUID rather than a DTO, unlike getComponentData. Like the
     * other data getters it declares TeamRepositoryException. By contrast, getResourceForUri
     * signals an unknown uri by returning null and throws nothing checked.
     */
    UUID getComponentId(String uuid)
            throws TeamRepositoryException;
    
        
    /**
     * Get the Local ConfigurationData for the configuration with id: configId
     * 
     * @param configId
     * @return a DTO for the resource(s) requested
     */
    public LocalVersioningRestResourceBeans.ConfigurationDataBean
            getLocalConfigurationData(String configId) throws TeamRepositoryException;

    /**
     * Get the ConfigurationData for a collection of configurations.
     * 
     * @param configIds
     * @return the DTO's for the requested configurations, keyed by configuration id
     * @throws TeamRepositoryException
     */
    public Map<String, LocalVersioningRestResourceBeans.ConfigurationDataBean>
            getLocalConfigurationsData(Collection<String> configIds) throws TeamRepositoryException;

    /**
     * Get the ChangeSetData for the change set with id: changeSetId
     * 
     * @param changeSetId
     * @return a DTO for the resource requested
     */
    public LocalVersioningRestResourceBeans.ChangeSetDataBean getChangeSetData(String changeSetId,
            boolean addItemVersions, boolean addConfigurations, boolean addStates, boolean addExtras)
        throws TeamRepositoryException;
    
    /**
     * Get the ChangeSetData for the collection of changeSetIds
     * 
     * @param changeSetIds
     * @return the DTO's for the resources requested
     */
    public Map<String, LocalVersioningRestResourceBeans.ChangeSetDataBean> getChangeSetDatas(Collection<String> changeSetIds) 
        throws TeamRepositoryException;
    
    /**
     * Get the ChangeSetData for the list of changeSetIds
     * 
     * @param changeSetRequestResource
     * @return a list of DTO's for the resources requested
     */
    public Map<String, LocalVersioningRestResourceBeans.ChangeSetDataBean> getChangeSetDatasWithExtras(LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans changeSetRequestResource) 
        throws TeamRepositoryException;
    

    /**
     * @return a IConfigurationManagement for executing operations on local
     *         resources
     */
    public ILocalConfigurationManagementService getConfigManagementService();

    /**
     * @return a IInternalConfigurationManagementService for executing
     *          operations on local resources
     */
    public IInternalConfigurationManagementService getInternalConfigManagementService();

    /**
     * @return IConfigurationManagementService that provides the context
     *         config where the operations should occur
     */
    public IConfigurationManagementService getConfigAwareManagementService();

    /**
     * @return IContributorService needed for converting from a handle into its
     *         full representation.
     */
    public IContributorService getContributorService();
}
