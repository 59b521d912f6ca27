package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for an optional helper object which can be returned by
 * ISyncMigrationFactory.createDeliverHelper().  This object
 * is used to determine if deliver is allowed, and if so to
 * perform the deliver by accumulating changes and pushing them into
 * the sandbox.
 */
public interface IImportDeliverHelper {
    /**
     * This function is called by the importer to accumulate changes and
     * push them out to the sandbox
     * @param changeSetHandles
     * @param monitor
     * @throws IOException if an error occurs accessing local resources (e.g. while writing temporary files, etc)
     * @throws CoreException if an error occurs updating sandbox resources, accepting changesets or deliver changesets
     * @throws TeamRepositoryException if an error occurs accessing repository resources or network access
     */
    public void deliver(List<? extends IChangeSetHandle> changeSetHandles, IProgressMonitor monitor) throws IOException, CoreException, TeamRepositoryException;
    
    /**
     * Marks the given changesets as delivered without accumulating their changes.
     * @param changeSetHandles
     * @param monitor
     */
    public void markDelivered(List<? extends IChangeSetHandle> changeSetHandles, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;
    
    /**
     * Used by the importer to determine whether it should call deliver (true) or markDelivered (false)
     * @return true if deliver() should be called, false if markDelivered() should be called
     */
    public boolean allowsDeliver();
}
