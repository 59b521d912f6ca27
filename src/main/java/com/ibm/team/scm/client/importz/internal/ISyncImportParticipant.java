package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Import participant for the sync-state based importer, built by
 * ISyncMigrationFactory.createImportParticipant from a sync file reader.
 */
public interface ISyncImportParticipant extends IImportParticipant {

    public List<IChangeSetHandle> getIncomingChangeSets();
    
    /**
     * Return true if this participant's state is out of sync with the
     * contents of the local sandbox.
     * @param monitor
     * @throws TeamRepositoryException
     */
    public boolean needsReinit(IProgressMonitor monitor) throws TeamRepositoryException;

}
