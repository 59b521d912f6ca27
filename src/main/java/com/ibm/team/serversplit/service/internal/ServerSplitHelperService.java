/*
 * Supplies the server split code with handles to the repository services it needs, each fetched on
 * demand from the service framework. The class holds no state: every getter calls the inherited
 * getService with one interface class and casts the result to that type. The service annotation
 * declares the classes that may be requested and that this class provides
 * IServerSplitHelperService, whose methods the getters override.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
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
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;

/**
 * Each class returned by a getter below appears in requiredServices, so keep this list and the
 * getters in step when adding one.
 */
@SuppressWarnings("nls")
@Service(provides = @ProvidesService(service = IServerSplitHelperService.class), requiredServices = {
		IAuthenticatingRestClientService.class, IAuthenticatingClientService.class, IContentService.class,
		IInternalContentService.class, IConfigurationAwareRepositoryItemService.class, IRepositoryImportService.class,
		IRepositoryItemService.class, IInternalRepositoryItemService.class, IInternalTransactionService.class,
		IInternalPrimitiveTransactionService.class, IMappingService.class, IComponentMetadataProviderManagerService.class,
		IServerDescriptionService.class, IComponentService.class, IServerQueryService.class, IInternalConfigurationManagementService.class })
@ServiceName("ServerSplitHelperService")
@ServiceDescription("ServerSplitHelperService provides access to all required services for server split.")
@ServiceMotivation("Helper class provides access to services")
@Visibility("public")
@Comment("ServerSplitHelperService provides access to all required services for server split.")
public class ServerSplitHelperService extends AbstractService implements IServerSplitHelperService {

	// Returns the authenticating client from the OAuth service package, distinct from the REST
	// client returned by the next getter.
	@Override
	public IAuthenticatingClientService getClientService() {
		return (IAuthenticatingClientService) getService(IAuthenticatingClientService.class);
	}

	@Override
	public IAuthenticatingRestClientService getAuthenticatingRestClientService() {
		return (IAuthenticatingRestClientService) getService(IAuthenticatingRestClientService.class);
	}

	// This public content service and the internal one from the next getter are the pair that
	// ServerSplitContentProducer's constructor takes, chosen between by its application-managed
	// flag.
	@Override
	public IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}

	@Override
	public IInternalContentService getInternalContentService() {
		return (IInternalContentService) getService(IInternalContentService.class);
	}

	// Configuration-aware variant of the item service; getItemService below returns the plain
	// IRepositoryItemService.
	@Override
	public IConfigurationAwareRepositoryItemService getConfigItemService() {
		return (IConfigurationAwareRepositoryItemService) getService(IConfigurationAwareRepositoryItemService.class);
	}

	@Override
	public IRepositoryImportService getImportService() {
		return (IRepositoryImportService) getService(IRepositoryImportService.class);
	}

	@Override
	public IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	// The method name matches the interface method it overrides, so renaming it means changing
	// IServerSplitHelperService too.
	@Override
	public IInternalRepositoryItemService getInternalRepositoryItemSerice() {
		return (IInternalRepositoryItemService) getService(IInternalRepositoryItemService.class);
	}

	@Override
	public IInternalTransactionService getInternalTransactionService() {
		return (IInternalTransactionService) getService(IInternalTransactionService.class);
	}

	// The primitive transaction service is the kind ServerSplitLinkFixRestService hands to
	// ServerSplitUtils when it reads and writes link blobs.
	@Override
	public IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return (IInternalPrimitiveTransactionService) getService(IInternalPrimitiveTransactionService.class);
	}

	@Override
	public IMappingService getMappingService() {
		return (IMappingService) getService(IMappingService.class);
	}

	@Override
	public IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class);
	}

	@Override
	public IComponentService getComponentService() {
		return (IComponentService) getService(IComponentService.class);
	}

	// ServerSplitProgressService looks up IServerQueryService the same way through its own private
	// getter.
	@Override
	public IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	@Override
	public IInternalConfigurationManagementService getInternalConfigurationManagementService() {
		// The looked-up service is cast without a check, so a service of another type would
		// surface as a ClassCastException at this call.
		return (IInternalConfigurationManagementService) getService(IInternalConfigurationManagementService.class);
	}

}
