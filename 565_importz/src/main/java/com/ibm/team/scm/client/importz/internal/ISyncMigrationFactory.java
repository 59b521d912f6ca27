package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;

/**
 * Factory for the pieces of a sync-state import: the reader, the participant built from it, the
 * change set filter, and the accept and deliver helpers.
 */
public interface ISyncMigrationFactory extends IMigrationFactory {
    public ISyncFileReader createSyncFileReader();
    
    public IChangeSetFilter createChangeSetFilter(ISyncImportParticipant participant);
    
    /**
     * The participant is built from the given reader.
     */
    public ISyncImportParticipant createImportParticipant(ISyncFileReader reader);
   
    /**
     * Creates an IImportAcceptHelper for the supplied participant.
     *  
     * @param participant The import participant whose state is kept up to date.
     * @return An object implementing IImportAcceptHelper.
     */
    public IImportAcceptHelper createAcceptHelper(ISyncImportParticipant participant);
    
    /**
     * Creates an IImportDeliverHelper for the supplied participant and workspace.
     * 
     * @param participant The import participant
     * @param workspace The WorkspaceConnection that is being imported
     * @return The IImportDeliverHelper or null if it shouldn't be used
     */
    public IImportDeliverHelper createDeliverHelper(ISyncImportParticipant participant, IWorkspaceConnection workspace);
    
    /**
     * Fetches an IChangeSetFilter which has already been created.
     * @param data
     */
    public IChangeSetFilter getChangeSetFilter(IImportData data);
}
