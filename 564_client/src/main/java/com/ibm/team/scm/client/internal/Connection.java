/*
 * Base for SCM connections that can fire events. Each connection reaches its team repository and
 * client library context through the workspace manager given at construction, which must not be
 * null. hasChangeSets checks a requested list against what changeSetsInHistory returns for it, and
 * sameRepository compares repositories by id.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.SynchronizationInfo;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An abstract SCM connection. 
 */
public abstract class Connection extends EventSource implements IConnection {

    Connection(WorkspaceManager workspaceManager) {
        super();
        if (workspaceManager == null)
            throw new IllegalArgumentException();
        this.workspaceManager = workspaceManager;
    }
    
    /**
     * @see com.ibm.team.scm.client.IConnection#teamRepository()
     */
    public ITeamRepository teamRepository() {
        return workspaceManager.teamRepository();
    }

    /**
     * @see com.ibm.team.scm.client.IConnection#hasChangeSets(List, IProgressMonitor)
     */
    public boolean hasChangeSets(List changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        // True only when ItemUtil.isSame judges the requested list and the history's answer to be
        // the same; the raw List cast only adapts the argument's type.
        return ItemUtil.isSame((List)changeSets, changeSetsInHistory(changeSets, monitor));
    }
    
    protected IClientLibraryContext getContext() {
        return workspaceManager().getContext();
    }

    WorkspaceManager workspaceManager() {
        return workspaceManager;
    }
    
    /**
     * Does nothing here; the declared ItemNotFoundException lets overrides report that the
     * connection's item no longer exists.
     */
    void validate() throws ItemNotFoundException {}

    /** 
     * Retrieves the synchronization times of the given synchronization info.
     * 
     * @param syncInfo
     * @return the synchronization times, or <code>null</code> if no info is given
     */
    protected static ISynchronizationTimes[] getSyncTimes(ISynchronizationInfo syncInfo) {
        if (syncInfo == null)
            return null;
        final SynchronizationInfo synchronizationInfo = (SynchronizationInfo)syncInfo;
        // Casting through Object allows a cast to ISynchronizationTimes[]; at run time the array
        // must actually have that type, or a ClassCastException is thrown.
        return (ISynchronizationTimes[]) (Object) synchronizationInfo.getSyncTimes();
    }

    /**
     * @see com.ibm.team.scm.client.IConnection#sameRepository(com.ibm.team.scm.client.IConnection)
     */
    public boolean sameRepository(IConnection other) {
        // A null argument is rejected with IllegalArgumentException instead of failing later on
        // the dereference.
        if (other == null) {
            throw new IllegalArgumentException();
        }
        // Compares repository ids, so two distinct repository objects for the same repository
        // count as the same.
        return teamRepository().getId().equals(other.teamRepository().getId());
    }

    /** Whether connections are managed */
    protected static final boolean MANAGE_CONNECTIONS = true;
    /** The owning workspace manager */
    protected final WorkspaceManager workspaceManager;

}
