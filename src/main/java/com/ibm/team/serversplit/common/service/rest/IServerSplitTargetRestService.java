package com.ibm.team.serversplit.common.service.rest;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Content;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;

import java.util.Map;

public interface IServerSplitTargetRestService extends IJazzRestResource {

    /**
     * Returns <code>true</code> if the service is able to fully respond to a request. May return
     * <code>false</code> in a service whose capabilities are degraded but available.
     *
     * @return A boolean stating if this target server is active and ready to respond to requests
     */
    Boolean isServerActive();

    /**
     * Returns string keys mapped to string values. Nothing here promises an order or says how
     * missing components are shown.
     */
    Map<String, String> getComponentVersions();

    /**
     * Service method to copy a set of given items
     * 
     * @param itemDataList
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    ServerSplitRestResourceBeans.Status storeItems(@Content ServerSplitRestResourceBeans.ItemDataBeans itemDataList) throws TeamRepositoryException;

    /**
     * Service method to add contents to a content index
     * Parameters come into this request in the request body as per Juno.
     * 
     * @param request
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    ServerSplitRestResourceBeans.Status storeContents(final RestRequest request) throws TeamRepositoryException;

    /**
     * Service method to add version info to the version tables
     * 
     * @param versionDataList
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    ServerSplitRestResourceBeans.Status storeVersionTables(@Content ServerSplitRestResourceBeans.VersionDataBeans versionDataList) throws TeamRepositoryException;

    /**
     * Service method to add a set of context and extended context removals/additons for a given set of configurations
     * 
     * @param contextData
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    ServerSplitRestResourceBeans.Status storeContextDetails(@Content ServerSplitRestResourceBeans.ContextDataBean contextData) throws TeamRepositoryException;

    /**
     * Get the requesting user's ple activation key & return to server split source so we can make a call to
     * create the target server's activation key
     * 
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    ServerSplitRestResourceBeans.Status setPLEActivationKey() throws TeamRepositoryException;

}
