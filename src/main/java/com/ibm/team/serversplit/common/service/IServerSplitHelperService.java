/*
 * Declares getters for a fixed set of repository services, so that one implementing object can
 * hand all of them to its callers. Public services and their internal counterparts are declared
 * side by side, for example content, repository item and transaction services. The interface only
 * declares the getters; how each service is found and how long it lives is left to the
 * implementation.
 */
package com.ibm.team.serversplit.common.service;

import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.vvc.IInternalConfigurationManagementService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.rest.client.IAuthenticatingRestClientService;

/**
 * This is an utility mixin interface to group together a bunch of services.
 * 
 */
@SuppressWarnings("nls")
public interface IServerSplitHelperService
{

    /**
     * Client service from the oauth package; the next getter returns its REST-client counterpart
     * from the rest.client package.
     */
    IAuthenticatingClientService getClientService();

    IAuthenticatingRestClientService getAuthenticatingRestClientService();

    /**
     * The public content service; the getter after it returns the internal variant, so callers
     * pick whichever interface has the calls they need.
     */
    IContentService getContentService();

    IInternalContentService getInternalContentService();
    
    /**
     * Item service that is aware of configurations, next to the plain item service and its
     * internal form declared below it.
     */
    IConfigurationAwareRepositoryItemService getConfigItemService();

    IRepositoryImportService getImportService();

    IRepositoryItemService getItemService();

    IInternalRepositoryItemService getInternalRepositoryItemSerice();

    /**
     * The internal transaction service; the getter after it returns the primitive transaction
     * service, which is a separate type.
     */
    IInternalTransactionService getInternalTransactionService();

    IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService();

    IMappingService getMappingService();

    IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService();

    IComponentService getComponentService();

    IServerQueryService getServerQueryService();

    IInternalConfigurationManagementService getInternalConfigurationManagementService();

}
