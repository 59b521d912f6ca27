package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for optional helper object which can be returned by
 * ISyncMigrationFactory.createAcceptHelper().
 * This object is optionally used to help people accept incoming
 * changesets outside of the auto-accept/deliver logic.  It's used
 * to keep the sync_state file up to date when users accept
 * changesets outside of the ordered accept/deliver mechanism.
 */
public interface IImportAcceptHelper {
    /**
     * This function is invoked by whatever clients accept changesets immediately
     * after the accept is complete, prior to anyone else doing work with the
     * accepted changeset.
     * 
     * @param acceptedChangeSetHandles a List of IChangeSetHandles representing
     * the changesets that were accepted.
     * @param monitor a progress monitor
     * 
     * @throws TeamRepositoryException if an error occurs.
     */
    public void postAccept(List acceptedChangeSetHandles, IProgressMonitor monitor)
        throws TeamRepositoryException;
}
