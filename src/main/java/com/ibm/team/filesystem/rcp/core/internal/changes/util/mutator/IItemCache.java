package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A cache for the life time of a cleaning operation.  An instance of this cache
 * is passed to IMutate#clean().  It provides methods to get the latested state
 * of IItems.
 */
public interface IItemCache {
    /**
     * @see ITeamRepository.getItemManagetr.fetchComplete
     * @param repo
     * @param handle
     * @param monitor
     * @return An IItem or null
     */
    public IAuditable fetchCurrent(ITeamRepository repo, IAuditableHandle handle, IProgressMonitor monitor);

    /**
     * @see ITeamRepository.getItemManagetr.fetchCompleteItems
     * @param repo
     * @param handles list of IItemHandle
     * @param flags
     * @param monitor
     * @return A list of IItem or null
     */
    public List fetchCurrent(ITeamRepository repo, List handles, int flags, IProgressMonitor monitor);

    /**
     * @return The exception of the last fetch operation, null otherwise
     */
    public Exception lastException();
}
