package com.ibm.team.calm.foundation.client;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client for accessing service providers of a project area.
 */
public interface IServiceProviderClient {

    /**
     * Finds the service providers of the specified project area whose link-ids
     * are contained in <code>linkIds</code>.
     * 
     * @param linkIds
     *            The link-ids of the service providers to be found.
     * @param projectAreaHandle
     *            The handle of the project area that owns the service providers.
     * @param monitor
     *            The progress monitor to use for reporting progress to the user
     *            and for canceling.
     * @return The service providers matching the specified link-ids
     * @throws TeamRepositoryException
     */
    public abstract Collection<ServiceProvider> findServiceProviderByLinkIds(String[] linkIds,
            IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the service providers of the specified project area corresponding
     * to a project link with the specified type.
     * 
     * @param projectLinkType
     *            the project link type of interest
     * @param projectAreaHandle
     *            The handle of the project area that owns the service providers.
     * @param monitor
     *            The progress monitor to use for reporting progress to the user
     *            and for canceling.
     * @return a collection of {@link ServiceProvider}s
     * @throws TeamRepositoryException
     */
    public abstract Collection<ServiceProvider> findServiceProviders(IItemType projectLinkType,
            IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Fetches the service document for the specified service provider.
     * 
     * @param serviceProvider
     *            the service provider
     * @param monitor
     *            The progress monitor to use for reporting progress to the user
     *            and for canceling.
     * @return the service document.
     * @throws TeamRepositoryException
     */
    public abstract OSLCResourceDescription.ServiceDocument fetchServiceDocument(ServiceProvider serviceProvider,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Finds the project area that corresponds to the specified project link.
     * 
     * @param projectLink
     *            The project link for which the repository connection should be
     *            found
     * @param monitor
     *            The progress monitor to use for reporting progress to the user
     *            and for canceling.
     * @return The repository connection for the project area that corresponds
     *         to the project link.
     * @throws TeamRepositoryException
     */
    public abstract IProjectAreaHandle findRepositoryConnection(IProjectLink projectLink, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Finds the project area that corresponds to the specified service
     * provider.
     * 
     * @param serviceProvider
     *            The service provider for which the repository connection is
     *            being asked
     * @param monitor
     *            The progress monitor to use for reporting progress to the user
     *            and for canceling.
     * @return The repository connection for the project area that corresponds
     *         to the service provider.
     * @throws TeamRepositoryException
     */
    public abstract IProjectAreaHandle findRepositoryConnection(ServiceProvider serviceProvider,
            IProgressMonitor monitor) throws TeamRepositoryException;

}
