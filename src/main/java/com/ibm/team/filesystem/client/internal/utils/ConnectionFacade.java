package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A connection (a workspace or a baseline) that a flow or a collaboration names: either one the
 * client already holds, or a descriptor of one (its repository's id and URI and its handle) that
 * is resolved into a connection when it is first asked for and kept from then on. Two facades are
 * equal when they name the same repository and the same connection item, resolved or not.
 */
public class ConnectionFacade extends ConnectionDescriptor {

    private final IRepositoryResolver resolver;

    private final String knownName;

    private ITeamRepository repository;

    private volatile IConnection connection;

    /**
     * A facade over a connection the client holds.
     */
    public ConnectionFacade(IConnection connection) {
        super(connection);
        this.connection = connection;
        this.repository = connection.teamRepository();
        this.knownName = null;
        this.resolver = null;
    }

    /**
     * A facade over the described connection, whose repository the resolver finds when the
     * connection is first asked for.
     */
    public ConnectionFacade(ConnectionDescriptor descriptor, IRepositoryResolver resolver) {
        super(descriptor.id, descriptor.uri, descriptor.connectionHandle);
        this.resolver = resolver;
        this.knownName = null;
    }

    /**
     * A facade over a workspace of a repository, connected to when it is first asked for.
     */
    public ConnectionFacade(ITeamRepository repository, IWorkspace workspace) {
        super(repository.getId(), repository.getRepositoryURI(), (IContextHandle) workspace.getItemHandle());
        this.repository = repository;
        this.knownName = workspace.getName();
        this.resolver = null;
    }

    /**
     * @return the connection, where it is held or has been resolved; else null
     */
    public IConnection getCachedConnection() {
        return connection;
    }

    /**
     * @return the handle of the workspace or baseline
     */
    public IContextHandle getContextHandle() {
        return connectionHandle;
    }

    /**
     * @return the repository of the connection
     * @throws TeamRepositoryException where the resolver can't find it
     */
    public synchronized ITeamRepository getTeamRepository() throws TeamRepositoryException {
        IConnection cached = connection;
        if (cached != null) {
            return cached.teamRepository();
        }
        if (repository == null) {
            repository = resolver.getRepoFor(uri, id);
        }
        return repository;
    }

    /**
     * @return the connection, connected to (through its repository's workspace manager) where it
     *         isn't held yet; it is kept from then on
     */
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        IConnection cached = connection;
        if (cached != null) {
            return cached;
        }
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(getTeamRepository());
        IConnection resolved;
        if (connectionHandle instanceof IWorkspaceHandle) {
            resolved = manager.getWorkspaceConnection((IWorkspaceHandle) connectionHandle, monitor);
        } else if (connectionHandle instanceof IBaselineHandle) {
            resolved = manager.getBaselineConnection((IBaselineHandle) connectionHandle, monitor);
        } else {
            throw new IllegalStateException(String.valueOf(connectionHandle));
        }
        synchronized (this) {
            if (connection == null) {
                connection = resolved;
            }
            return connection;
        }
    }

    public IConnection getConnection(SubMonitor monitor) throws TeamRepositoryException {
        return getConnection((IProgressMonitor) monitor);
    }

    /**
     * @return the connection, which names a workspace
     * @throws ClassCastException where it names a baseline
     */
    public IWorkspaceConnection getWorkspaceConnection(SubMonitor monitor) throws TeamRepositoryException {
        return (IWorkspaceConnection) getConnection((IProgressMonitor) monitor);
    }

    /**
     * @return the name of the workspace or baseline; where it has not been resolved and its name
     *         isn't known, a label naming its item
     */
    public String getName() {
        IConnection cached = connection;
        if (cached != null) {
            return cached.getName();
        }
        if (knownName != null) {
            return knownName;
        }
        if (connectionHandle instanceof IWorkspace) {
            return ((IWorkspace) connectionHandle).getName();
        }
        return NLS.bind(Messages.ConnectionFacade_UNRESOLVED_NAME, connectionHandle.getItemId().getUuidValue(), uri);
    }

    /**
     * @return whether the connection is the one this facade names: the same item in the same
     *         repository
     */
    public boolean describesConnection(IConnection other) {
        if (other == null) {
            return false;
        }
        return sameRepository(other.teamRepository()) && connectionHandle.sameItemId(other.getContextHandle());
    }

    public boolean describesConnection(IWorkspaceConnection other) {
        return describesConnection((IConnection) other);
    }

    /**
     * @return whether the workspace is of the repository of this facade
     */
    public boolean sameRepository(IWorkspaceConnection other) {
        return sameRepository(other.teamRepository());
    }

    private boolean sameRepository(ITeamRepository other) {
        if (id != null && other.getId() != null) {
            return id.equals(other.getId());
        }
        return uri != null && uri.equals(other.getRepositoryURI());
    }
}
