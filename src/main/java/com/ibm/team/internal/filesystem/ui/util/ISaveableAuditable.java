package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Objects that can persist themselves to a repository. A failed save must leave the object as it
 * was.
 */
public interface ISaveableAuditable {
    /**
     * Save this object.  Throws an exception if the operation fails.  Should not modify the existing object unless the operation succeeds.
     * @param repo The repo for this instance.
     * @param monitor The monitor to use for updating the UI.
     * @throws TeamRepositoryException
     */
    public void save(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException;
}
