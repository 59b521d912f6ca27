/*
 * Looks up the repository root item and hands back its item ID. getRepoRootId runs a runnable
 * through the internal primitive transaction service, and that runnable asks the transaction's
 * data mediator for the root. The collaborating services are fetched from
 * AbstractService.getService on every call, and nothing is cached between calls.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.mapping.IRepoRootProviderService;

public class RepoRootProviderService extends AbstractService implements IRepoRootProviderService {

    /**
     * A missing root is reported as a TeamRepositoryException, so callers never receive a null ID.
     */
    public UUID getRepoRootId() throws TeamRepositoryException {
        IRepositoryRoot root = fetchRepositoryRoot();
        if (root == null) {
            throw new TeamRepositoryException("Repository root is null");
        }
        return root.getItemId();
    }

    private IRepositoryRoot fetchRepositoryRoot() throws TeamRepositoryException {
        // The runnable's return value passes straight through runInTransaction, so this method can
        // return null, which its caller checks.
        return getInternalPrimitiveTransactionService().runInTransaction(true, new IRepositoryRunnable<RepositoryRoot>() {

            public RepositoryRoot run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // The mediator needs the metadata provider manager and the mapping services to
                // build the root.
                return txMediator.getRepositoryRoot(getComponentMetadataProviderManagerService(), getMappingService());
            }
        });
    }

    /**
     * These three getters cast whatever getService returns for the requested interface.
     */
    private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
        return (IInternalPrimitiveTransactionService) getService(IInternalPrimitiveTransactionService.class);
    }

    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
        return (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class);
    }

    private IMappingService getMappingService() {
        return (IMappingService) getService(IMappingService.class);
    }
}
