package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Root of a collection of 'connections' used by the SCM client to interact
 * with server-side SCM repository service.
 * 
 * {@link IConnection} instances are considered immutable, and changes in state
 * to exposed resources will not be reflected in the state of the connection.
 * In order to 'synchronize' an connection to reflect state changes in SCM
 * state, it is necessary to discard an old instance, and open a new one. This
 * may occur by reopening the relevant activity or workspace.
 * 
 * <p>
 * Note: It is possible for additional interfaces to be implemented by specific
 * connections. In addition, all Team Repository resources include both
 * {@link IConnection#sameRepository(IConnection)} and
 * {@link ITeamRepository#sameRepository(ITeamRepository)} methods to identify
 * the server-side repository to which they resolve. However, SCM connections do
 * not inherit their parent resources, so sameRepository(..) methods or
 * visitations should not be used to try to explore the SCM object graph.
 * 
 * @see IChangeHistory
 */
public interface IConnection
    extends IEventSource
{
    /**
     * @return the underlying associated team repository to which the resources
     *         exposed by this connection belong
     */
    public ITeamRepository teamRepository();
    
    /**
     * Tests whether two connections are from the same repository.
     * Note that this check is in terms of the server-side repository, so connections
     * from different client-side repository instances to the same server are equivalent.
     * 
     * @return {@code true} if these connections reference the same repository 
     * 
     * @see #equals(Object)
     */
    public boolean sameRepository(IConnection other);
    
    /**
     * Name of the associated connection. This is not necessarily distinct
     * within the workspace, and the associated context handle should be used
     * to act as an 'identifier' for specific connection instances. This name
     * is used only for human-readable descriptions of the connection.
     * 
     * @return the name associated with the backing resource to which this
     *         connection applies
     */
    public String getName();
    
    /**
     * Identifier of the backing context. getName() is for display only and need not be distinct,
     * so compare or key connections by this handle, never by name.
     */
    public IContextHandle getContextHandle();

    /**
     * Checks whether a set of change sets are represented in the full active history
     * available to this connection. This takes into account live history and changes
     * that are in the process of being resolved or accepted. It also excludes change
     * sets that have been rolled-back.
     * 
     * @param handles change sets to test
     * @param monitor optional progress monitor
     * 
     * @return {@code true} if the change sets are represented in active history,
     * {@code false} otherwise.
     */
    public boolean hasChangeSets(final List handles, final IProgressMonitor monitor)
        throws TeamRepositoryException;
    
	/**
	 * Determines whether the specified changeset or baseline is in the history of the current connection
	 * 
	 * @param items list of IContextHandles
	 * @param monitor
	 * @return results corresponding to the given items
	 */
	public List changeSetsInHistory(final List items, final IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Sets or clears ACL entries on the given versionables.
     * IConfiguration.setVersionablePermissions needs no component because its configuration
     * already has one. A connection may cover several components, so componentContext selects
     * which one the versionables are in.
     */
    public void setVersionablePermissions(final IVersionableHandle[] plans, final IComponentHandle componentContext, final IPermissionContextProvider provider, final IProgressMonitor monitor) throws TeamRepositoryException;

}
