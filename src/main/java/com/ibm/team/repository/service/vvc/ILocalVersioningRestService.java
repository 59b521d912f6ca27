/*
 * Declares the contract for a servlet-facing local versioning REST service. It has three groups of
 * methods: handlers that take an HTTP request and response, lookups that return configuration and
 * change-set beans for URN strings, and getters for collaborating services. The lookup methods
 * report failure with TeamRepositoryException, and the handlers report failure with IOException.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILocalVersioningRestService {

    /**
     * The handlers return nothing, so any outcome a caller sees must be written to the supplied
     * response.
     */
    void perform_GET(String method, HttpServletRequest request, HttpServletResponse response) throws IOException;

    void perform_PUT(String method, HttpServletRequest request, HttpServletResponse response) throws IOException;

    void perform_POST(String method, HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * PUT2 and POST2 take an extra id string, which perform_PUT and perform_POST lack.
     */
    void perform_PUT2(String method, HttpServletRequest request, String id, HttpServletResponse response) throws IOException;

    void perform_POST2(String method, HttpServletRequest request, String id, HttpServletResponse response) throws IOException;

    ILocalVersioningRestResource getResourceForUri(String requestUri);

	LocalVersioningRestResourceBeans.ConfigurationDataBean getLocalConfigurationData(String configUrn) throws TeamRepositoryException;

    /**
     * This is the batch form of getLocalConfigurationData: it takes a collection of URNs and
     * returns a map of beans keyed by string.
     */
    Map<String, LocalVersioningRestResourceBeans.ConfigurationDataBean> getLocalConfigurationsData(Collection<String> urns) throws TeamRepositoryException;
    
    /**
     * Three flags decide whether version URIs, container URIs and comments are requested. The
     * batch getChangeSetDatas takes no such flags.
     */
    LocalVersioningRestResourceBeans.ChangeSetDataBean getChangeSetData(String changesetUrn, boolean getVersionUris, boolean getVersionContainerUris, boolean getComments) throws TeamRepositoryException;

    Map<String, LocalVersioningRestResourceBeans.ChangeSetDataBean> getChangeSetDatas(Collection<String> csUrns) throws TeamRepositoryException;

    UUID getComponentId(String componentContext) throws TeamRepositoryException;

    /**
     * These getters expose the collaborating services without any lookup arguments.
     */
    ILocalConfigurationManagementService getConfigManagementService();
    IInternalConfigurationManagementService getInternalConfigManagementService();
    IGlobalConfigurationCacheService getGlobalConfigurationCacheService();
    IConfigurationManagementService getConfigAwareManagementService();
    IContributorService getContributorService();
}
