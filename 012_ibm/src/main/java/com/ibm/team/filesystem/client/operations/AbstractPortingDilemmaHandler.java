/*
 * Routes porting dilemma queries to existing handlers. Deleted-content and backup queries go to
 * the out-of-sync handler, which is reached through the commit handler. Update-access and
 * sibling-share queries go to the commit handler itself.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;

import java.util.Collection;

public class AbstractPortingDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler{

    public BackupDilemmaHandler getBackupDilemmaHandler() {
        return getOutOfSyncDilemmaHandler().getBackupDilemmaHandler();
    }

    public int deletedContent(Collection<IShareable> contentDeleted) {
        return getOutOfSyncDilemmaHandler().deletedContent(contentDeleted);
    }


    public int inaccessibleForUpdate(Collection<IShareable> shareables) {
        return getCommitDilemmaHandler().inaccessibleForUpdate(shareables);
    }

    public int siblingSharesToAdd(Collection<IShareable> shareables) {
        return getCommitDilemmaHandler().siblingSharesToAdd(shareables);
    }
    
    /**
     * Reached through getCommitDilemmaHandler, so a subclass that overrides that method also
     * changes which out-of-sync handler the deleted-content and backup queries use, unless it
     * overrides those queries too.
     */
    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        return getCommitDilemmaHandler().getOutOfSyncDilemmaHandler();
    }
    
}
