/*
 * Answers every porting dilemma, including unchecked-in changes and the commit and backup
 * handlers, by forwarding to the shared handler returned by
 * UpdateCurrentPatchDilemmaHandler.getDefault. Its behaviour therefore follows that default
 * handler rather than the inherited routing.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;

import java.util.Collection;
import java.util.Map;

public class CreateCurrentPatchDilemmaHandler extends AbstractPortingDilemmaHandler{

    /**
     * Called afresh on each query, so every method here uses whatever getDefault returns at that
     * moment; no handler is cached in the instance.
     */
    public UpdateCurrentPatchDilemmaHandler getUpdateCurrentPortDilemmaHandler() {
        return UpdateCurrentPatchDilemmaHandler.getDefault();
    }

    public int uncheckedInChanges(Map<ConfigurationFacade,Collection<ILocalChange>> configToChanges) {
        return getUpdateCurrentPortDilemmaHandler().uncheckedInChanges(configToChanges);
    }

    /**
     * Overriding this also redirects the inherited getOutOfSyncDilemmaHandler, which reaches the
     * out-of-sync handler through this method.
     */
    @Override
    public CommitDilemmaHandler getCommitDilemmaHandler() {
        return getUpdateCurrentPortDilemmaHandler().getCommitDilemmaHandler();
    }
    
    @Override
    public BackupDilemmaHandler getBackupDilemmaHandler() {
        return getUpdateCurrentPortDilemmaHandler().getBackupDilemmaHandler();
    }

    @Override
    public int deletedContent(Collection<IShareable> contentDeleted) {
        return getUpdateCurrentPortDilemmaHandler().deletedContent(contentDeleted);
    }

    @Override
    public int inaccessibleForUpdate(Collection<IShareable> shareables) {
        return getUpdateCurrentPortDilemmaHandler().inaccessibleForUpdate(shareables);
    }

    @Override
    public int siblingSharesToAdd(Collection<IShareable> shareables) {
        return getUpdateCurrentPortDilemmaHandler().siblingSharesToAdd(shareables);
    }
}
