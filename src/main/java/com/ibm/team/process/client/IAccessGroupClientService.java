package com.ibm.team.process.client;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interface for clients to access the {@link IAccessGroup}.
 * 
 * Clients can obtain an {@link IAccessGroupClientService} instance by using
 * {@link ITeamRepository#getClientLibrary(Class)} with the passing class define as
 * {@link IAccessGroupClientService} e.g.
 * 
 * <pre>
 * {@code
 * ITeamRepository teamRepository = ...;
 * IAccessGroupClientService accessGroupClientService = teamRepository.getClientLibrary(IAccessGroupClientService.class);
 * }
 * </pre>
 */
public interface IAccessGroupClientService {
    /**
     * Retrieve an array of {@link IAccessGroup} available.
     * 
     * @param projectAreaItemId the project area handle id.
     * @param monitor a progress monitor, or <code>null</code> .
     * @return array of IAccessGroup
     * @throws TeamRepositoryException on error
     */
    public IAccessGroup[] getAccessGroups(final String projectAreaItemId, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Retrieve an {@link IAccessGroup} available.
     * 
     * @param groupContextId the group context Id.
     * @param monitor a progress monitor, or <code>null</code> .
     * @return IAccessGroup
     * @throws TeamRepositoryException on error
     */
    public IAccessGroup getAccessGroupForGroupContextId(UUID groupContextId, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Saves the given access group on the server.
     * 
     * @param group the access group to save.
     * @param monitor a progress monitor, or <code>null</code> .
     * @return the saved {@link IAccessGroup}
     * @throws TeamRepositoryException on error
     */
    public IAccessGroup save(IAccessGroup group, IProgressMonitor monitor) throws TeamRepositoryException;
}
